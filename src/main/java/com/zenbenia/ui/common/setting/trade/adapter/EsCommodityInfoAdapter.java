/*
 * Shows every commodity of a plate as a row with its name and an editable number, and writes each
 * edit back through EsSPHelper keyed by the commodity number with "|Z|" or "|O|" turned into
 * "|F|". The rows are filled from the plate's contents through EsDataApi, both at construction and
 * on update. Each bind reads the stored number, attaches a fresh text watcher that saves edits,
 * and wires the field to an EsTradeLotsKeyboard in place of the system keyboard. The view holder
 * keeps the last watcher so a recycled row can drop it before the next one is added.
 */
package com.zenbenia.ui.common.setting.trade.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.quote.bean.Plate;
import com.zenbenia.data.quote.bean.PlateContent;
import com.zenbenia.ui.R;
import com.zenbenia.ui.dialog.EsTradeLotsKeyboard;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.view.EsFixTextView;

import java.util.ArrayList;
import java.util.List;

public class EsCommodityInfoAdapter extends RecyclerView.Adapter<EsCommodityInfoAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Flat list of all commodities from all contents of the plate, in content order; adapter
     * positions index into it directly.
     */
    private List<Commodity> mCommodityData;

    public EsCommodityInfoAdapter(Context context, Plate plate) {
        mContext = context;
        mCommodityData = new ArrayList<>();

        // A null plate leaves the list empty, so no rows show until update is called with a plate.
        if (plate != null) {
            List<PlateContent> contents = EsDataApi.getContentOfPlate(plate);
            for (PlateContent content : contents) {
                mCommodityData.addAll(EsDataApi.getCommodityOfContent(content));
            }
        }
    }

    /**
     * Empties the rows only; numbers already saved through EsSPHelper stay stored.
     */
    public void clear() {
        mCommodityData.clear();
        notifyDataSetChanged();
    }

    /**
     * Reloads the commodities of the given plate.
     *
     * @param plate Plate
     */
    public void update(Plate plate) {
        // A null plate is ignored and the current rows stay, unlike clear.
        if (plate != null) {
            mCommodityData.clear();
            List<PlateContent> contents = EsDataApi.getContentOfPlate(plate);
            for (PlateContent content : contents) {
                mCommodityData.addAll(EsDataApi.getCommodityOfContent(content));
            }

            // on the main plate, "|Z|" commodity numbers are stored as "|F|"
            if ("MAIN".equals(plate.getPlateNo())) {
                // The rename changes the Commodity objects in the list themselves, so later binds
                // read the "|F|" form from getCommodityNo, and the tag and watcher check compare
                // against it.
                for (Commodity commodity : mCommodityData) {
                    if (commodity.getCommodityNo().contains("|Z|")) {
                        commodity.setCommodityNo(commodity.getCommodityNo().replace("|Z|", "|F|"));
                    }
                }
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.es_item_commodity_info, viewGroup, false);
        // Always binds the views; the false case of the holder would leave its fields null.
        return new ViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        if (i < getItemCount()) {
            final Commodity commodityInfo = getItem(i);

            if (commodityInfo != null) {
                String commodityName = commodityInfo.getCommodityName();
                String commodityNo = commodityInfo.getCommodityNo();
                // Only one kind of segment is converted: a number holding "|Z|" keeps any "|O|".
                // For example "A|O|B" is read and saved under "A|F|B".
                if (commodityNo.contains("|Z|")) {
                    commodityNo = commodityNo.replace("|Z|", "|F|");
                } else if (commodityNo.contains("|O|")) {
                    commodityNo = commodityNo.replace("|O|", "|F|");
                }

                // Read under the converted key, so the "|Z|", "|O|" and "|F|" forms of one number
                // share one stored value.
                long number = EsSPHelper.getCommodityNumByNo(mContext, commodityNo);
                viewHolder.tv_commodity_name.setText(commodityName);

                // The tag holds this item's unconverted number. The watcher of an earlier bind of
                // this recycled view, still attached while the text below is set, compares against
                // it and skips saving once the view shows another commodity.
                viewHolder.et_commodity_num.setTag(commodityInfo.getCommodityNo());
                viewHolder.et_commodity_num.setText(String.valueOf(number));
                final EditText editText = viewHolder.et_commodity_num;
                final String finalCommodityNo = commodityNo;
                // Without this removal each rebind of a recycled row would stack one more watcher
                // on the same field, and every edit would run all of them.
                if (viewHolder.mTextWatcher != null) {
                    editText.removeTextChangedListener(viewHolder.mTextWatcher);
                }
                viewHolder.mTextWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // A tag that differs from this bind's commodity number means the view was
                        // rebound to another row, so saving here would write under the wrong key.
                        if (!editText.getTag().equals(commodityInfo.getCommodityNo())) {
                            return;
                        }

                        // Defaults to 1: text that is not a whole number, such as an empty field,
                        // is saved as 1.
                        long number = 1;
                        String num = editText.getText().toString();
                        if (num.matches("-?\\d+")) {
                            // A negative value such as "-3" resets the text to "1"; that setText
                            // runs this watcher again, which saves 1, and the outer call then
                            // saves its own default of 1 too.
                            if (Long.parseLong(num) >= 0) {
                                number = Long.parseLong(num);
                            } else {
                                // default
                                editText.setText(String.valueOf(1));
                            }
                        }

                        EsSPHelper.setCommodityNum(mContext, finalCommodityNo, number);
                    }
                };
                editText.addTextChangedListener(viewHolder.mTextWatcher);

                // TYPE_NULL turns off typing through the system soft keyboard, so entry goes
                // through the lots keyboard created below for this field.
                viewHolder.et_commodity_num.setInputType(InputType.TYPE_NULL);
                // A new keyboard is built on each bind, and the focus and click listeners set
                // below replace the earlier bind's, so they use this bind's keyboard and key.
                final EsTradeLotsKeyboard mKeyboardLots = new EsTradeLotsKeyboard(mContext, viewHolder.et_commodity_num);
                mKeyboardLots.showOpenQty(false, 0);
                viewHolder.et_commodity_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            // On focus loss an empty or zero field becomes 1 both on screen and in
                            // storage; for example, clearing the field and leaving it stores 1.
                            if (editText.getText().length() == 0 || Long.parseLong(editText.getText().toString()) == 0) {
                                editText.setText("1");
                                EsSPHelper.setCommodityNum(mContext, finalCommodityNo, 1L);
                            }
                        } else {
                            mKeyboardLots.showAtLocation(v.getRootView(),
                                    Gravity.BOTTOM, 0, 0);
                        }
                    }
                });
                viewHolder.et_commodity_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click toggles the keyboard, so a second tap on the focused field
                        // closes it.
                        if (mKeyboardLots.isShowing()) {
                            mKeyboardLots.dismiss();
                        } else {
                            mKeyboardLots.showAtLocation(v.getRootView(),
                                    Gravity.BOTTOM, 0, 0);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mCommodityData.size();
    }

    /**
     * Returns null for positions past the end instead of throwing; onBindViewHolder checks for
     * that.
     */
    public Commodity getItem(int position) {
        if (position < mCommodityData.size()) {
            return mCommodityData.get(position);
        } else {
            return null;
        }
    }

    /**
     * Holds the row's views and the watcher added at its last bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        EditText et_commodity_num;
        public EsFixTextView tv_commodity_name;
        /**
         * Watcher attached by the last bind, kept so the next bind can remove it; null until the
         * first bind.
         */
        TextWatcher mTextWatcher;

        public ViewHolder(View itemView, boolean bindViews) {
            super(itemView);
            if (bindViews) {
                tv_commodity_name = (EsFixTextView) itemView.findViewById(R.id.es_item_commodity_info_tv_commodity_name);
                et_commodity_num = (EditText) itemView.findViewById(R.id.es_item_commofity_info_et_commodity_num);
            }
        }
    }
}
