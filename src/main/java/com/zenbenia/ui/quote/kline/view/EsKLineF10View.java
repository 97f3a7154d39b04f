/*
 * Shows a contract's reference details as a vertical list of label and value rows. setContract
 * picks one of two label lists, depending on whether the commodity number contains "|O|", and
 * installs a fresh layout manager and adapter. setQtyContractData then fills the value list in the
 * same order, and update asks the adapter to redraw. Both lists are read at the same position for
 * each row, and the row count comes from the label list alone. Call setContract before
 * setQtyContractData, because the data method repeats the option test on the stored contract. Call
 * setContract before update too, because it is what creates the adapter.
 */
package com.zenbenia.ui.quote.kline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.F10Content;
import com.zenbenia.ui.R;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * 描述：关联合约基本信息视图
 */

public class EsKLineF10View extends RecyclerView {
    private static final String TAG = "EsKLineF10View";
    /**
     * String resource ids, one per row; their count is the adapter's item count.
     */
    private ArrayList<Integer> mTitleList;
    /**
     * Row values, matched to mTitleList by position.
     */
    private ArrayList<String> mF10DataList;
    /**
     * Kept so setQtyContractData picks the same branch as the labels chosen in setContract.
     */
    private Contract mContract;
    private F10Adapter mAdapter;

    public EsKLineF10View(Context context) {
        super(context);
        init(context);
    }

    public EsKLineF10View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EsKLineF10View(Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化数据和配置
     *
     * @param context 上下文对象 {@link Context}
     */
    private void init(Context context) {
        // The lists are created only here and cleared later, so the adapter always reads these
        // same instances.
        mTitleList = new ArrayList<>();
        mF10DataList = new ArrayList<>();
    }

    /**
     * 设置查询的合约信息
     *
     * @param contract 合约
     */
    public void setContract(Contract contract) {

        // A null contract or a null commodity counts as non-option and gets the 16 regular labels.
        boolean isOption = contract != null
                && contract.getCommodity() != null
                && contract.getCommodity()
                .getCommodityNo()
                .contains("|O|");

        if (isOption) {
            initOptionTitle();
        } else {
            initTitle();
        }

        // Each call builds a new manager and adapter, so switching contracts replaces the previous
        // adapter.
        LinearLayoutManager mLinearLayoutManager
                = new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL,
                false);
        mAdapter = new F10Adapter();
        setLayoutManager(mLinearLayoutManager);
        setAdapter(mAdapter);
        // Stored after the labels are built; setQtyContractData reads it to choose its value
        // order.
        mContract = contract;
    }

    /**
     * 设置F10数据
     *
     * @param content F10数据
     */
    public void setQtyContractData(F10Content content) {
        // On null content the previous values stay in place.
        if (content == null) {
            return;
        }
        // Cleared before refilling so the values of earlier content can't remain in the rows.
        mF10DataList.clear();

        boolean isOption = mContract != null
                && mContract.getCommodity() != null
                && mContract.getCommodity()
                .getCommodityNo()
                .contains("|O|");

        // The option branch adds 14 values in the order of initOptionTitle's 14 labels; the other
        // branch adds 16 in the order of initTitle's 16 labels.
        if (isOption) {
            mF10DataList.add(content.getNewsDeliveryUnit());
            mF10DataList.add(content.getNewsDeliveryGrade());
            mF10DataList.add(content.getNewsUnit());
            mF10DataList.add(content.getNewsOffUnit());
            mF10DataList.add(content.getNewsTick());
            mF10DataList.add(content.getNewsRaisingLimit());
            mF10DataList.add(content.getNewsContractMonth());
            mF10DataList.add(content.getNewsTradingTime());
            mF10DataList.add(content.getNewsLastTradingDate());
            mF10DataList.add(content.getNewsLastDeliveryDate());
            mF10DataList.add(content.getNewsDeliverySite());
            mF10DataList.add(content.getNewsDeliveryMethod());
            mF10DataList.add(content.getNewsTradeCode());
            mF10DataList.add(content.getNewsExchange());
        } else {
            mF10DataList.add(content.getNewsTradeCommodityName());
            mF10DataList.add(content.getNewsUnit());
            mF10DataList.add(content.getNewsOffUnit());
            mF10DataList.add(content.getNewsTick());
            mF10DataList.add(content.getNewsRaisingLimit());
            mF10DataList.add(content.getNewsTradingMargin());
            mF10DataList.add(content.getNewsContractMonth());
            mF10DataList.add(content.getNewsTradingTime());
            mF10DataList.add(content.getNewsLastTradingDate());
            mF10DataList.add(content.getNewsLastDeliveryDate());
            mF10DataList.add(content.getNewsDeliveryGrade());
            mF10DataList.add(content.getNewsDeliverySite());
            mF10DataList.add(content.getNewsDeliveryMethod());
            mF10DataList.add(content.getNewsDeliveryUnit());
            mF10DataList.add(content.getNewsTradeCode());
            mF10DataList.add(content.getNewsExchange());
        }
    }

    public void update() {
        // Values set by setQtyContractData appear only after this call.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化普通合约视图标题
     */
    private void initTitle() {
        // The order here must match the non-option branch of setQtyContractData, or labels and
        // values are misaligned.
        mTitleList.clear();
        mTitleList.add(R.string.es_kline_f10_trade_commodity);
        mTitleList.add(R.string.es_kline_f10_trade_unit);
        mTitleList.add(R.string.es_kline_f10_offer_unit);
        mTitleList.add(R.string.es_kline_f10_price_tick);
        mTitleList.add(R.string.es_kline_f10_price_range);
        mTitleList.add(R.string.es_kline_f10_trade_kicker);
        mTitleList.add(R.string.es_kline_f10_delivery_month);
        mTitleList.add(R.string.es_kline_f10_delivery_time);
        mTitleList.add(R.string.es_kline_f10_last_trade_day);
        mTitleList.add(R.string.es_kline_f10_last_delivery_day);
        mTitleList.add(R.string.es_kline_f10_delivery_grade);
        mTitleList.add(R.string.es_kline_f10_delivery_position);
        mTitleList.add(R.string.es_kline_f10_delivery_method);
        mTitleList.add(R.string.es_kline_f10_delivery_unit);
        mTitleList.add(R.string.es_kline_f10_trade_code);
        mTitleList.add(R.string.es_kline_f10_listed_exchange);
    }

    /**
     * 初始化期权合约视图标题
     */
    private void initOptionTitle() {
        // The order here must match the option branch of setQtyContractData.
        mTitleList.clear();
        mTitleList.add(R.string.es_kline_f10_contract_target);
        mTitleList.add(R.string.es_kline_f10_contract_type);
        mTitleList.add(R.string.es_kline_f10_trade_type);
        mTitleList.add(R.string.es_kline_f10_price_type);
        mTitleList.add(R.string.es_kline_f10_min_price_change);
        mTitleList.add(R.string.es_kline_f10_price_change);
        mTitleList.add(R.string.es_kline_f10_contract_month);
        mTitleList.add(R.string.es_kline_f10_trade_time);
        mTitleList.add(R.string.es_kline_f10_last_trade_day);
        mTitleList.add(R.string.es_kline_f10_expire_day);
        mTitleList.add(R.string.es_kline_f10_exercise_price);
        mTitleList.add(R.string.es_kline_f10_exercise_type);
        mTitleList.add(R.string.es_kline_f10_trade_code);
        mTitleList.add(R.string.es_kline_f10_listed_exchange);
    }

    /**
     * As an inner class it reads the outer lists directly, so a refill is shown on the next notify
     * without handing data over.
     */
    class F10Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NotNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.es_kline_f10, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder mHolder = (ViewHolder) holder;

            // The emptiness checks let label-only rows bind before any values have been set.
            if (mTitleList != null && mTitleList.size() > 0) {
                mHolder.mTitle.setText(mTitleList.get(position));
            }

            if (mF10DataList != null && mF10DataList.size() > 0) {
                mHolder.mContent.setText(mF10DataList.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // Rows follow the label list, so labels appear even while the value list is still
            // empty.
            return mTitleList.size();
        }

        /**
         * Holds the label and value TextViews of one es_kline_f10 row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mTitle;
            TextView mContent;

            ViewHolder(View itemView) {
                super(itemView);
                mTitle = itemView.findViewById(R.id.es_kline_f10_title);
                mContent = itemView.findViewById(R.id.es_kline_f10_content);
            }
        }
    }
}
