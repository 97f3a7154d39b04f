/*
 * Fills quote rows of a RecyclerView on the calling thread. Each row's layout holds TextViews,
 * matched to quote field ids through the PbFieldPair list. Binding a position looks up the item's
 * name table entry, loads fresh quote and base-info records from PbHQDataManager, and writes the
 * formatted text into each matched TextView, adding the field color when the pair asks for it.
 * updateItemView rebinds a visible holder directly instead of going through notifyItemChanged.
 */
package com.galrero.pbmobile.customui.push;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbCodeInterface;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;

public class PbBindFieldsAdapter extends PbPushAdapter<PbCodeInterface> {

    /**
     * Calls the base constructor with layout id -1 and no field pairs, so onCreateViewHolder
     * returns null for this instance.
     */
    public PbBindFieldsAdapter() {
    }

    public PbBindFieldsAdapter(int inflatedItemResId, ArrayList<PbFieldPair> bindAttrs) {
        super(inflatedItemResId, bindAttrs);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // -1 means there is no item layout, and in that case no holder is created.
        if (inflatedItemResId != -1){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(inflatedItemResId, parent,false);
            return new FieldsBindViewHolder(view,bindAttrs);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FieldsBindViewHolder){
            ((FieldsBindViewHolder) holder).bindPosition(position);
        }

    }

    @Override
    public void updateItemView(RecyclerView.ViewHolder holder, int position) {
        // Rebinds straight away and skips RecyclerView's notify path, so the row updates
        // immediately.
        if (holder != null && holder instanceof FieldsBindViewHolder){
            ((FieldsBindViewHolder) holder).bindPosition(position);
        }
    }

    class FieldsBindViewHolder extends RecyclerView.ViewHolder{
        HashMap<Integer, TextView> textViews = new HashMap<>();

        public FieldsBindViewHolder(View itemView,ArrayList<PbFieldPair> bindAttrs) {
            super(itemView);
            for (PbFieldPair fieldPair :bindAttrs) {
                // Keeps only ids that resolve to a TextView. If two pairs share a fieldId, the
                // later view replaces the earlier one.
                if (itemView.findViewById(fieldPair.resId) instanceof TextView){
                    this.textViews.put(fieldPair.fieldId, itemView.findViewById(fieldPair.resId));
                }
            }

        }
        protected void bindField(TextView textView, int fieldID, PbStockRecord quoteInfo, PbStockBaseInfoRecord stockBaseInfo, boolean keepColor){
            if (textView == null){
                return;
            }
            textView.setText(PbViewTools.getStringByFieldIDAllMarket(quoteInfo, fieldID, null, stockBaseInfo));
            // keepColor carries the pair's defaultColor flag. When it is false, the TextView keeps
            // whatever color it already had.
            if (keepColor){
                int color = PbViewTools.getColorByFieldID(quoteInfo, fieldID);
                textView.setTextColor(color);
            }

        }
        private void bindPosition(int position){
            if (datas == null){
                return;
            }
            PbCodeInterface quote = datas.get(position);
            if (quote == null){
                return;
            }
            short market = quote.getMarket();
            String code = quote.getCode();

            PbNameTableItem mNameTableItem = PbHQDataManager.getInstance().getNameTableItem(market, code);
            // A code missing from the name table leaves the row's views as they were from their
            // previous binding.
            if (mNameTableItem == null){
                return;
            }

            // New records are filled on every bind, so each bind reads the latest quote data
            // rather than a kept copy.
            PbStockRecord quoteInfo = new PbStockRecord();
            PbStockBaseInfoRecord stockBaseInfo = new PbStockBaseInfoRecord();
            PbHQDataManager.getInstance().getHQData(quoteInfo, mNameTableItem.MarketID, mNameTableItem.ContractID, mNameTableItem.GroupFlag);
            PbHQDataManager.getInstance().getStockBaseInfo(stockBaseInfo, mNameTableItem.MarketID, mNameTableItem.ContractID);
            if (bindAttrs != null && bindAttrs.size() > 0){
                for (PbFieldPair fieldPair : bindAttrs) {

                    TextView textView = textViews.get(fieldPair.fieldId);
                    bindField(textView, fieldPair.fieldId, quoteInfo, stockBaseInfo, fieldPair.defaultColor);
                }

            }

        }

    }
}
