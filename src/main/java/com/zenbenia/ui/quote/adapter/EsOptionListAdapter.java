/*
 * Shows a list of option contract pairs, one row per pair, filled with quote fields for the pair's
 * first contract. Callers supply the pairs, a target contract and a click listener through the
 * setters. onCreateViewHolder sizes each new row and fills it with "--" placeholders.
 * onBindViewHolder builds QuoteBetData for the row contract and the target, then colours the text
 * by price change and the background by comparing the scaled strike with the target's last price,
 * fills the fields and attaches click handlers. Every row shares one LayoutParams object whose
 * height initUI rewrites from the saved text-size setting.
 */
package com.zenbenia.ui.quote.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.OptionContractPair;
import com.zenbenia.data.common.bean.OptionSeries;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsOptionListData;

import java.util.List;

import skin.support.content.res.SkinCompatResources;

/**
 * @description 期权列表
 */

public class EsOptionListAdapter extends RecyclerView.Adapter<EsOptionListAdapter.ViewHolder> {
    /**
     * Replaced only by setPairs, which ignores null lists, so the previous list stays shown in
     * that case.
     */
    private List<OptionContractPair> mPairs;
    /**
     * May be null; clicks and long clicks then do nothing beyond consuming the long press.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * Rows are not filled until this is set, and setTargetContract ignores null, so once set it
     * can be replaced but never cleared.
     */
    private Contract mTargetContract;
    final private Context mContext;
    /**
     * While true, every bind re-runs initUI. That re-reads the text-size setting and resets the
     * row background before the row is recoloured.
     */
    private boolean mIsRefresh = false;

    /**
     * One instance is handed to every row's main layout, so a height change in initUI applies to
     * all rows that share it; getItemHeight reports the last height written.
     */
    private final LinearLayout.LayoutParams layoutParams;
    private static final String TAG = EsOptionListAdapter.class.getSimpleName();

    /**
     * 期权列表构造方法，初始化Adapter内部使用的布局参数
     * 初始化高度，且长度占满全屏
     * @param context context
     */
    public EsOptionListAdapter(Context context) {
        this.mContext = context;
        // Width fills the parent; the starting height is the y84 dimension until initUI overwrites
        // it.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mContext.getResources().getDimensionPixelSize(R.dimen.y84));
    }

    /**
     * 选择更新数据
     * @param isRefresh 是否更新
     */
    public void setIsRefresh(boolean isRefresh) {
        // The flag is not cleared automatically; it stays in effect for all later binds until set
        // to false again.
        mIsRefresh = isRefresh;
    }

    /**
     * onCreateViewHolder
     * @param parent parent
     * @param viewType viewType
     * @return ViewHolder
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.es_quote_es_item_list_option, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        // Sizing runs before placeholders, so a fresh row has its final height and text size even
        // if its first bind returns early.
        initUI(holder);
        initText(holder);
        return holder;
    }

    /**
     * getItemCount
     * @return <code> mPairs == null ? 0 : mPairs.size() </code>
     */
    @Override
    public int getItemCount() {
        return mPairs == null ? 0 : mPairs.size();
    }

    /**
     * 获取ItemHeight
     * @return <code> layoutParams.height </code>
     */
    public int getItemHeight() {
        // Gives the height from the most recent initUI call, e.g. after a setting of 1 it is the
        // pixel size of x100; before any row is created it is the y84 size set in the constructor.
        return layoutParams != null ? layoutParams.height : 0;
    }
    /**
     * onBindViewHolder方法，用于联系item和ViewHolder
     * 对传入值position对应的item进行对应背景，颜色的设置
     * @param holder holder
     * @param position position
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Guards against positions outside the current list, including an empty or null list where
        // getItemCount is 0.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        OptionContractPair pair = mPairs.get(position);
        // Returning here leaves a recycled holder showing whatever its previous bind set, since
        // nothing is reset first.
        if (pair == null || pair.getContract1() == null || mTargetContract == null) {
            return;
        }
        if (mIsRefresh) {
            initUI(holder);
        }
        Contract contract = pair.getContract1();
        QuoteBetData quoteBetData = new QuoteBetData(contract);
        QuoteBetData target = new QuoteBetData(mTargetContract);
        // When either quote is invalid, only the texts are reset to "--". Colours, background and
        // click listeners are not touched in this branch.
        if (!quoteBetData.isValid() || !target.isValid()) {
            initText(holder);
        } else {
            double PreSettlePrice = quoteBetData.getPreSettlePrice();
            double LastPrice = quoteBetData.getLastPrice();
            // The change is last minus previous settlement; e.g. last 12.5 and settlement 12.0
            // give +0.5 and the rising colour.
            setTextColor(holder, LastPrice - PreSettlePrice, LastPrice);
            // The background is only recomputed when a current option series with a commodity
            // exists. Otherwise it keeps the colour from initUI or an earlier bind.
            OptionSeries optionSeries = EsOptionListData.getInstance().getCurrentOptionSeries();
            if (optionSeries != null) {
                Commodity commodity = optionSeries.getCommodity();
                if (commodity != null) {
                    String price = pair.getStrikePrice();
                    int priceDep = commodity.getPriceDeno();
                    // With a price denominator above 1, the strike string is converted through
                    // EsDataApi.getDoubleStrFromFractionStr using that denominator. Otherwise the
                    // string is parsed as it is.
                    price = priceDep > 1
                            ? EsDataApi.getDoubleStrFromFractionStr(price, priceDep) : price;
                    // Double.parseDouble throws on null or non-numeric text, and nothing here
                    // catches it.
                    double doublePrice = Double.parseDouble(price);
                    // The strike is scaled by the row contract's commodity price multiple inside
                    // setTextBackgroundColor before it is compared with the target's last price.
                    setTextBackgroundColor(holder,
                            target.getLastPrice(),
                            doublePrice,
                            contract.getCommodity().getPriceMultiple());
                }
            }
            setTextValue(holder, quoteBetData, target);
            // set click listener
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The position is read when the click happens, not at bind time, so it
                        // follows later moves. RecyclerView returns NO_POSITION (-1) if the holder
                        // has been removed.
                        mOnItemClickListener.onClickInCallContract(v, holder.getAdapterPosition());
                    }
                }
            });
            // set long click listener
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onLongClickCallContract(v,
                                holder.getAdapterPosition());
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * Writes every field from the row's quote. Null quantities become empty strings, and implied
     * buy or sell quantities get a "*" prefix, e.g. an implied buy quantity of 5 shows as "*5".
     * The target parameter is not read.
     */
    private void setTextValue(ViewHolder holder, QuoteBetData quoteBetData, QuoteBetData target) {
        String lastPriceString = quoteBetData.getLastPriceString();
        holder.tv_last_price.setText(lastPriceString);
        String lastQtyString = quoteBetData.getLastQty() != null ? String.valueOf(quoteBetData.getLastQty()) : "";
        holder.tv_newvol.setText(lastQtyString);
        String buyPriceString = quoteBetData.getBuyPriceString();
        holder.tv_buy_price.setText(buyPriceString);
        String buyQtyString;
        if (quoteBetData.getBuyQty() != null) {
            buyQtyString = quoteBetData.isBuyQtyImplied() ? "*" + quoteBetData.getBuyQty() :
                    String.valueOf(quoteBetData.getBuyQty());
        } else {
            buyQtyString = "";
        }
        holder.tv_buy_amount.setText(buyQtyString);
        String sellQtyString = "";
        if (quoteBetData.getSellQty() != null) {
            sellQtyString = quoteBetData.isSellQtyImplied() ? "*" + quoteBetData.getSellQty() :
                    String.valueOf(quoteBetData.getSellQty());
        }
        holder.tv_sell_amount.setText(sellQtyString);
        String sellPriceString = quoteBetData.getSellPriceString();
        holder.tv_sell_price.setText(sellPriceString);
        String volatilityString = quoteBetData.getVolatilityString();
        holder.tv_implied_volatility.setText(volatilityString);
        String deltaString = quoteBetData.getDeltaString();
        holder.tv_delta.setText(deltaString);
        String gammaString = quoteBetData.getGammaString();
        holder.tv_gamma.setText(gammaString);
        String turnoverString = quoteBetData.getTotalQty() != null
                ? String.valueOf(quoteBetData.getTotalQty()) : "";
        holder.tv_turnover.setText(turnoverString);
        String preSettlePriceString = quoteBetData.getPreSettlePriceString();
        holder.tv_settle_price.setText(preSettlePriceString);
        double preSettlePrice = quoteBetData.getPreSettlePrice();
        // Change and change-percent come from QuoteBetData only when both last price and previous
        // settlement are nonzero; otherwise both show "0".
        if (quoteBetData.getLastPrice() != 0 && preSettlePrice != 0) {
            holder.tv_change_price.setText(quoteBetData.getPriceChangeString());
            holder.tv_change_price_percent.setText(quoteBetData.getPriceChangePercentageString());
        } else {
            holder.tv_change_price.setText("0");
            holder.tv_change_price_percent.setText("0");
        }
        // Position is shown through its toString, or as an empty string when null.
        String positionString = quoteBetData.getPosition() != null ? quoteBetData.getPosition().toString() : "";
        holder.tv_position_qty.setText(positionString);
        String thetaString = quoteBetData.getThetaString();
        holder.tv_theta.setText(thetaString);
        String vegaString = quoteBetData.getVegaString();
        holder.tv_vega.setText(vegaString);
        String rhoString = quoteBetData.getRhoString();
        holder.tv_rho.setText(rhoString);
    }
    /**
     * 用于设置对应position的item的背景
     * @param holder HOLDER
     * @param targetData Data
     * @param strikePrice Price
     * @param priceMultiple PriceMultiple
     */
    private void setTextBackgroundColor(ViewHolder holder, double targetData, double strikePrice, float priceMultiple) {
        // Example: strike 2.5 with multiple 100 becomes 250. Against a target last price of 260
        // the strike is lower, so last_bigger is used; at 250 it is equal; at 240 it is higher, so
        // last_smaller is used. If either side is NaN, no branch matches and color stays 0, which
        // is fully transparent.
        strikePrice *= priceMultiple;
        int color = 0;
        if (strikePrice == targetData) {
            color = SkinCompatResources.getColor(mContext, R.color.es_option_list_adapter);
        } else if (strikePrice < targetData) {
            color = SkinCompatResources.getColor(mContext, R.color.es_option_list_adapter_last_bigger);
        } else if (strikePrice > targetData) {
            color = SkinCompatResources.getColor(mContext, R.color.es_option_list_adapter_last_smaller);
        }
        holder.mLlmain.setBackgroundColor(color);
    }

    /**
     * 设置Item颜色
     *
     * @param holder ViewHolder
     * @param change double
     * @param price  double
     */
    private void setTextColor(ViewHolder holder, double change, double price) {
        int color;
        // A zero price or zero change both give the neutral blue, so an untraded contract is not
        // shown as rising or falling.
        if (price == 0 || change == 0) {
            color = ContextCompat.getColor(mContext,R.color.es_blueTextColor);
        } else {
            if (change > 0) {
                color = ContextCompat.getColor(mContext,R.color.es_priceUpColor);
            } else {
                color = ContextCompat.getColor(mContext,R.color.es_priceDownColor);
            }
        }
        // Only the price, greek, change and settlement fields are recoloured. The quantity fields
        // (new volume, buy/sell amounts, turnover, position) keep their layout colour.
        holder.tv_last_price.setTextColor(color);
        holder.tv_implied_volatility.setTextColor(color);
        holder.tv_delta.setTextColor(color);
        holder.tv_gamma.setTextColor(color);
        holder.tv_change_price_percent.setTextColor(color);
        holder.tv_change_price.setTextColor(color);
        holder.tv_buy_price.setTextColor(color);
        holder.tv_sell_price.setTextColor(color);
        holder.tv_theta.setTextColor(color);
        holder.tv_vega.setTextColor(color);
        holder.tv_rho.setTextColor(color);
        holder.tv_settle_price.setTextColor(color);
    }

    /**
     * Reads the quote text-size setting. Values 0 to 3 pick successively smaller text and row
     * heights, and any other value keeps the x44 text with the y84 height set first. Note that
     * setting 2 uses x84 for the height rather than y84.
     */
    private void initUI(ViewHolder holder) {
        //根据缩放格式设置参数
        float textSize = mContext.getResources().getDimensionPixelSize(R.dimen.x44);
        int viewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.y84);
        int type = EsSPHelperProxy.getQuoteTextSize(mContext);
        if (type == 0) {
            textSize = mContext.getResources().getDimensionPixelSize(R.dimen.x58);
            viewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.x112);
        } else if (type == 1) {
            textSize = mContext.getResources().getDimensionPixelSize(R.dimen.x50);
            viewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.x100);
        } else if (type == 2) {
            textSize = mContext.getResources().getDimensionPixelSize(R.dimen.x44);
            viewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.x84);
        } else if (type == 3) {
            textSize = mContext.getResources().getDimensionPixelSize(R.dimen.x38);
            viewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.x70);
        }
        // This mutates the shared LayoutParams, so the new height reaches every row that already
        // holds this object.
        layoutParams.height = viewHeight;
        holder.mLlmain.setLayoutParams(layoutParams);
        // Resets the background to the last_bigger colour. A later bind only replaces it when the
        // option series and commodity are available.
        holder.mLlmain.setBackgroundColor(SkinCompatResources.getColor(mContext,R.color.es_option_list_adapter_last_bigger));

        //显示字块的内容
        holder.tv_rho.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.tv_vega.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.tv_theta.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.tv_gamma.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.tv_delta.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.tv_implied_volatility.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.tv_sell_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.tv_buy_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.tv_newvol.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.tv_change_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.tv_change_price_percent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.tv_last_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.tv_buy_amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.tv_sell_amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.tv_turnover.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.tv_settle_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.tv_position_qty.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

    }
    /**
     * 重置View实体内TextView的Text
     * @param holder holder
     */
    private void initText(ViewHolder holder) {
        // Theta, vega and rho are not reset here, so a recycled row keeps their previous text when
        // the quote is invalid.
        holder.tv_gamma.setText("--");
        holder.tv_delta.setText("--");
        holder.tv_implied_volatility.setText("--");
        holder.tv_sell_price.setText("--");
        holder.tv_change_price.setText("--");
        holder.tv_change_price_percent.setText("--");
        holder.tv_last_price.setText("--");
        holder.tv_newvol.setText("--");
        holder.tv_buy_price.setText("--");
        holder.tv_buy_amount.setText("--");
        holder.tv_sell_amount.setText("--");
        holder.tv_turnover.setText("--");
        holder.tv_settle_price.setText("--");
        holder.tv_position_qty.setText("--");
    }

    /**
     * 设置Pairs
     * @param contractPairList list of OptionContractPair
     */
    public void setPairs(List<OptionContractPair> contractPairList) {
        // A null list is ignored and the current list is kept. The list is stored by reference,
        // not copied.
        if (contractPairList != null) {
            // The adapter is not notified here; the caller must trigger a RecyclerView refresh for
            // the new list to appear.
            this.mPairs = contractPairList;
        }
    }

    /**
     * 设置目标合约
     * @param contract Contract
     */
    public void setTargetContract(Contract contract) {
        // A null contract is ignored, so the previous target stays in use.
        if (contract != null) {
            this.mTargetContract = contract;
        }
    }

    /**
     * 设置OnItemClickListener
     * @param listener OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Unlike the other setters, null is accepted and removes the current listener.
        this.mOnItemClickListener = listener;
    }


    /**
     * Looks up every field view once per row, so binds never repeat findViewById. Theta, vega and
     * rho are not final, unlike the other fields.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout mLlmain;
        private final TextView tv_gamma;
        private final TextView tv_delta;
        private final TextView tv_implied_volatility;
        private final TextView tv_sell_price;
        private final TextView tv_change_price;
        private final TextView tv_change_price_percent;
        private final TextView tv_last_price;
        private final TextView tv_newvol;
        private final TextView tv_buy_price;
        private final TextView tv_buy_amount;
        private final TextView tv_sell_amount;
        private final TextView tv_turnover;
        private final TextView tv_settle_price;
        private final TextView tv_position_qty;
        private TextView tv_theta;
        private TextView tv_vega;
        private TextView tv_rho;

        /**
         * ViewHolder
         *
         * @param itemView item view
         */
        public ViewHolder(View itemView) {
            super(itemView);
            // The main layout is the view that receives the shared LayoutParams and the background
            // colour.
            mLlmain = itemView.findViewById(R.id.es_item_list_option_ll_main);
            tv_gamma = itemView.findViewById(R.id.es_item_list_option_tv_gamma);
            tv_delta = itemView.findViewById(R.id.es_item_list_option_tv_delta);
            tv_implied_volatility = itemView.findViewById(R.id.es_item_list_option_tv_implied_volatility);
            tv_sell_price = itemView.findViewById(R.id.es_item_list_option_tv_sell_price);
            tv_change_price = itemView.findViewById(R.id.es_item_list_option_tv_change_price);
            tv_change_price_percent = itemView.findViewById(R.id.es_item_list_option_tv_change_price_percent);
            tv_last_price = itemView.findViewById(R.id.es_item_list_option_tv_last_price);
            tv_newvol = itemView.findViewById(R.id.es_item_list_option_tv_newvol);
            tv_buy_price = itemView.findViewById(R.id.es_item_list_option_tv_buy_price);
            tv_buy_amount = itemView.findViewById(R.id.es_item_list_option_tv_buy_amount);
            tv_sell_amount = itemView.findViewById(R.id.es_item_list_option_tv_sell_amount);
            tv_turnover = itemView.findViewById(R.id.es_item_list_option_tv_turnover);
            tv_settle_price = itemView.findViewById(R.id.es_item_list_option_tv_settle_price);
            tv_position_qty = itemView.findViewById(R.id.es_item_list_option_tv_hold_position);
            tv_theta = itemView.findViewById(R.id.es_item_list_option_tv_theta);
            tv_vega = itemView.findViewById(R.id.es_item_list_option_tv_vega);
            tv_rho = itemView.findViewById(R.id.es_item_list_option_tv_rho);
        }
    }

    /**
     * OnItemClickListener
     */
    public interface OnItemClickListener {
        /**
         * onClickInCallContract
         * @param view View
         * @param position int
         */
        void onClickInCallContract(View view, int position);

        /**
         * onLongClickCallContract
         * @param view View
         * @param position int
         */
        void onLongClickCallContract(View view, int position);
    }
}
