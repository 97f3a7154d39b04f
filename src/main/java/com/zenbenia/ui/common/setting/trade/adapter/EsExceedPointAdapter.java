/*
 * Lists the commodities of a plate, each with its name, its price tick formatted by EsDataApi, and
 * an editable point count. The point is read from and written to EsSPHelper under the commodity
 * number with "|Z|" or "|O|" turned into "|F|". Rows come from the plate's contents at
 * construction and on update. Each bind loads the stored point, swaps the field's text watcher for
 * a new one that saves edits, and hooks the field to an EsTradeLotsKeyboard instead of the system
 * keyboard, closing it when the field loses focus.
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
import android.widget.TextView;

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

public class EsExceedPointAdapter extends RecyclerView.Adapter<EsExceedPointAdapter.ViewHolder> {
    private Context mContext;
    /**
     * All commodities of all contents of the plate, in content order; update here does not rewrite
     * their numbers, so the "|F|" form exists only in the storage keys.
     */
    private List<Commodity> mCommodityData;

    public EsExceedPointAdapter(Context context, Plate plate) {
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
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.es_item_exceed_point_info, viewGroup, false);
        return new ViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        if (i < getItemCount()) {
            final Commodity commodity = getItem(i);

            if (commodity != null) {
                String commodityName = commodity.getCommodityName();
                // The commodity's price tick, formatted the way EsDataApi formats this commodity's
                // prices and shown as a label beside the point.
                String exceedPrice = EsDataApi.formatPrice(commodity, commodity.getPriceTick());
                String commodityNo = commodity.getCommodityNo();
                // Only the first matching kind of segment is converted; for example "A|Z|B" is
                // read and saved as "A|F|B".
                if (commodityNo.contains("|Z|")) {
                    commodityNo = commodityNo.replace("|Z|", "|F|");
                } else if (commodityNo.contains("|O|")) {
                    commodityNo = commodityNo.replace("|O|", "|F|");
                }
                final String finalCommodityNo = commodityNo;
                // Stored point for the converted key, shown in the field below.
                long exceedPoint = EsSPHelper.getCommodityPoint(mContext, finalCommodityNo);
                viewHolder.tv_commodity_name.setText(commodityName);
                viewHolder.tv_exceed_price.setText(exceedPrice);

                // The tag keeps the unconverted number. The watcher of an earlier bind of this
                // recycled view, still attached while the text below is set, compares against it
                // and stops saving once the view shows another commodity.
                viewHolder.et_point.setTag(commodity.getCommodityNo());
                viewHolder.et_point.setText(String.valueOf(exceedPoint));
                final EditText editText = viewHolder.et_point;
                // Without this removal every rebind would add one more watcher to the field, and
                // each edit would run all of them.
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
                        // A tag that differs from this bind's number means the row now shows
                        // another commodity, so nothing is saved.
                        if (!editText.getTag().equals(commodity.getCommodityNo())) {
                            return;
                        }

                        // Text that is not a whole number, including an empty field, is saved as
                        // 1.
                        long number = 1;
                        String num = editText.getText().toString();
                        if (num.matches("-?\\d+")) {
                            // Negative input such as "-2" is put back to "1"; the watcher runs
                            // again on that setText and saves 1, then this call saves its default
                            // 1 too.
                            if (Long.parseLong(num) >= 0) {
                                number = Long.parseLong(num);
                            } else {
                                // default
                                editText.setText(String.valueOf(1));
                            }
                        }

                        EsSPHelper.setCommodityPoint(mContext, finalCommodityNo, number);
                    }
                };
                editText.addTextChangedListener(viewHolder.mTextWatcher);

                // TYPE_NULL turns off typing through the system soft keyboard; input comes from
                // the lots keyboard made below.
                viewHolder.et_point.setInputType(InputType.TYPE_NULL);
                // A new keyboard per bind; the listeners below replace the earlier bind's and
                // refer to this keyboard and key.
                final EsTradeLotsKeyboard mKeyboardLots = new EsTradeLotsKeyboard(mContext, viewHolder.et_point);
                mKeyboardLots.showOpenQty(false, 0);
                viewHolder.et_point.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            // A 0 or non-integer text left on focus loss becomes 1 and is saved.
                            // The keyboard closes whether or not the value changed.
                            String text = editText.getText().toString();
                            // The regex is tested first, so Long.parseLong only sees an optional
                            // minus followed by digits.
                            if (!text.matches("-?\\d+") || Long.parseLong(text) == 0) {
                                editText.setText("1");
                                EsSPHelper.setCommodityPoint(mContext, finalCommodityNo, 1);
                            }
                            mKeyboardLots.dismiss();
                        } else {
                            mKeyboardLots.showAtLocation(v.getRootView(),
                                    Gravity.BOTTOM, 0, 0);
                        }
                    }
                });
                viewHolder.et_point.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click toggles the keyboard, so tapping the focused field again closes
                        // it.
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
     * Returns null past the end instead of throwing; onBindViewHolder checks for that.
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

        EditText et_point;
        TextView tv_exceed_price;
        private EsFixTextView tv_commodity_name;
        /**
         * Watcher of the last bind, kept so the next bind can detach it; null before the first
         * bind.
         */
        TextWatcher mTextWatcher;

        public ViewHolder(View itemView, boolean bindViews) {
            super(itemView);
            if (bindViews) {
                tv_commodity_name = (EsFixTextView) itemView.findViewById(R.id.es_item_exceed_point_tv_commodity_name);
                tv_exceed_price = (TextView) itemView.findViewById(R.id.es_item_exceed_point_tv_exceed_price);
                et_point = (EditText) itemView.findViewById(R.id.es_item_exceed_point_et_commodity_num);
            }
        }
    }
}
