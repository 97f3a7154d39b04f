/*
 * Lists the commodities of a plate, each with a stop-loss and a stop-profit point field. Both
 * values are loaded from and saved to EsSPHelperProxy under the commodity number with "|Z|" or
 * "|O|" turned into "|F|". On every bind both fields of a row go through dealEditText, which
 * returns the new watcher for the holder to keep so the following bind can remove it. Each field
 * gets its own EsTradeLotsKeyboard, shown on focus or click in place of the system keyboard. Input
 * that is not a whole number is stored as 0, and losing focus leaves the text as it is.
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
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.dialog.EsTradeLotsKeyboard;
import com.zenbenia.ui.view.EsFixTextView;

import java.util.ArrayList;
import java.util.List;

public class EsStopLossPointAdapter extends RecyclerView.Adapter<EsStopLossPointAdapter.ViewHolder> {
    private Context mContext;
    /**
     * All commodities of all contents of the plate, in content order.
     */
    private List<Commodity> mCommodityData;

    public EsStopLossPointAdapter(Context context, Plate plate) {
        mContext = context;
        mCommodityData = new ArrayList<>();
        // A null plate leaves the list empty until update is called with a plate.
        if (plate != null) {
            List<PlateContent> contents = EsDataApi.getContentOfPlate(plate);
            for (PlateContent content : contents) {
                mCommodityData.addAll(EsDataApi.getCommodityOfContent(content));
            }
        }
    }

    /**
     * Reloads the commodities of the given plate.
     *
     * @param plate Plate
     */
    public void update(Plate plate) {
        // A null plate is ignored and the current rows stay.
        if (plate != null) {
            mCommodityData.clear();
            List<PlateContent> contents = EsDataApi.getContentOfPlate(plate);
            for (PlateContent content : contents) {
                mCommodityData.addAll(EsDataApi.getCommodityOfContent(content));
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.es_item_stop_loss_point_info, viewGroup, false);
        return new ViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        if (i < getItemCount()) {
            final Commodity commodity = getItem(i);
            if (commodity != null) {
                String commodityName = commodity.getCommodityName();
                String commodityNo = commodity.getCommodityNo();
                viewHolder.tv_commodity_name.setText(commodityName);
                // Only the first matching kind of segment is converted; for example "A|O|B" is
                // read and saved as "A|F|B".
                if (commodityNo.contains("|Z|")) {
                    commodityNo = commodityNo.replace("|Z|", "|F|");
                } else if (commodityNo.contains("|O|")) {
                    commodityNo = commodityNo.replace("|O|", "|F|");
                }
                final String finalCommodityNo = commodityNo;
                // The holder's previous watcher for each field is passed in and the new one is
                // stored back, so the next bind can remove it.
                viewHolder.mLossWatcher = dealEditText(finalCommodityNo, viewHolder.et_loss_point, true, viewHolder.mLossWatcher);
                viewHolder.mProfitWatcher = dealEditText(finalCommodityNo, viewHolder.et_profit_point, false, viewHolder.mProfitWatcher);
            }
        }
    }

    /**
     * Loads the stored point into the field, tags the field with the key, saves every edit through
     * a watcher that replaces the earlier bind's (the new one is returned), and attaches the lots
     * keyboard.
     */
    private TextWatcher dealEditText(final String commodityNo, final EditText et_point, final boolean isStopLoss,
                                     TextWatcher oldWatcher) {
        // isStopLoss picks which of the two stored values is read here and written by the watcher.
        long loss_point = isStopLoss ? EsSPHelperProxy.getStopLossPoint(mContext, commodityNo) : EsSPHelperProxy.getStopProfitPoint(mContext, commodityNo);
        // The tag is the converted key the watcher compares against, so the earlier bind's watcher,
        // still attached while the text below is set, stops saving once the field shows another
        // commodity.
        et_point.setTag(commodityNo);
        et_point.setText(String.valueOf(loss_point));
        final EditText editText = et_point;
        if (oldWatcher != null) {
            editText.removeTextChangedListener(oldWatcher);
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!editText.getTag().equals(commodityNo)) {
                    return;
                }

                // Text that is not a whole number, such as an empty field, is saved as 0.
                long number = 0;
                String num = editText.getText().toString();
                if (num.matches("-?\\d+")) {
                    // The check > -1 accepts 0 and up; "-4" resets the text to "0", whose own
                    // watcher run saves 0 before this call saves its default 0.
                    if (Long.parseLong(num) > -1) {
                        number = Long.parseLong(num);
                    } else {
                        // default
                        editText.setText(String.valueOf(0));
                    }
                }
                if (isStopLoss) {
                    EsSPHelperProxy.setStopLossPoint(mContext, commodityNo, number);
                } else {
                    EsSPHelperProxy.setStopProfitPoint(mContext, commodityNo, number);
                }
            }
        };
        editText.addTextChangedListener(watcher);

        // TYPE_NULL turns off typing through the system soft keyboard; input comes from the lots
        // keyboard made below.
        et_point.setInputType(InputType.TYPE_NULL);
        // One keyboard per field per bind; the listeners below replace the earlier bind's and use
        // this keyboard.
        final EsTradeLotsKeyboard mKeyboardLots = new EsTradeLotsKeyboard(mContext, et_point);
        mKeyboardLots.showOpenQty(false, 0);
        et_point.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus only closes the keyboard; whatever text is left was already saved
                // by the watcher.
                if (!hasFocus) {
                    mKeyboardLots.dismiss();
                } else {
                    mKeyboardLots.showAtLocation(v.getRootView(),
                            Gravity.BOTTOM, 0, 0);
                }
            }
        });
        et_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click toggles the keyboard, so tapping the focused field again closes it.
                if (mKeyboardLots.isShowing()) {
                    mKeyboardLots.dismiss();
                } else {
                    mKeyboardLots.showAtLocation(v.getRootView(),
                            Gravity.BOTTOM, 0, 0);
                }
            }
        });
        // Returned so the caller can pass it back as oldWatcher on the next bind of this field.
        return watcher;
    }

    @Override
    public int getItemCount() {
        return mCommodityData.size();
    }

    /**
     * Returns null past the end instead of throwing; onBindViewHolder checks for that.
     */
    public Commodity getItem(int position) {
        if (position < mCommodityData.size()) {
            return mCommodityData.get(position);
        } else {
            return null;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        EditText et_loss_point;
        EditText et_profit_point;
        private EsFixTextView tv_commodity_name;
        /**
         * Watchers of the latest bind for each field, null before the first bind.
         */
        TextWatcher mLossWatcher;
        TextWatcher mProfitWatcher;

        public ViewHolder(View itemView, boolean bindViews) {
            super(itemView);
            if (bindViews) {
                tv_commodity_name = (EsFixTextView) itemView.findViewById(R.id.es_item_stop_loss_point_tv_commodity_name);
                et_loss_point = (EditText) itemView.findViewById(R.id.es_item_stop_loss_point_et_commodity_num);
                et_profit_point = (EditText) itemView.findViewById(R.id.es_item_stop_profit_point_et_commodity_num);
            }
        }
    }
}
