/*
 * Shows trading positions in a RecyclerView: one row per position, plus a trailing summary row
 * when there are two or more. The summary row is backed by an empty PositionData and shows the
 * count, total quantity and total profit. updatePosData loads rows, subscribes quotes through
 * subQuote and carries the selection over by contract, direction and hedge. Binding fills each row
 * from EsDataApi lookups and hides columns whose keys are missing from mTitleData. A row click
 * toggles mSelectedPos and the expanded toolbar index and reports to the listeners, while all row
 * scroll views share one horizontal offset kept in mOffset.
 */
package com.zenbenia.ui.trade.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.util.EstarTransformation;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.F10Content;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.AvailableQty;
import com.zenbenia.data.trade.bean.MoneyData;
import com.zenbenia.data.trade.bean.MoneyField;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.trade.TradeInstance;
import com.zenbenia.ui.util.EsCalculateUtil;
import com.zenbenia.ui.util.EsQuoteUtil;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.view.EsFixTextView;
import com.zenbenia.ui.view.EsHorizontalScrollView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EsTradePositionListAdapter extends RecyclerView.Adapter {

    private static final String TAG = "EsTradePositionListAdapter";

    /**
     * Marks "no row selected" in mSelectedPos and is the value given to
     * TradeInstance.setSelectedInPositon; it differs from the -1 that marks "no toolbar open".
     */
    public static final int SELECTED_POS_NONE = -100;

    // 持仓数据
    private final List<PositionData> mPositionDataList = new ArrayList<>();
    /**
     * Column keys chosen for display, such as "positionQty" or "totalGains"; columns whose key is
     * absent are hidden in every row. An empty list leaves column visibility as it was.
     */
    private List<String> mTitleData = new ArrayList<>();

    /**
     * The toolbar button handlers call this directly, while dealOnItemClick checks it for null, so
     * it should be set before any toolbar can be opened.
     */
    private OnPositionSelectListener mListener = null;
    /**
     * Called first on every row click, with no null check, so it should be set before rows can be
     * tapped.
     */
    private OnItemClickListener mClickListener = null;
    /**
     * Optional; given the new x each time any row's scroll view scrolls.
     */
    private OnScrollListener mScrollListener = null;

    /**
     * Index of the selected row, or SELECTED_POS_NONE. dealOnItemClick toggles it, updatePosData
     * remaps it, resetSelected clears it, and onBindViewHolder compares it to pick the row
     * background.
     */
    private int mSelectedPos = SELECTED_POS_NONE;

    // 展开工具栏的位置
    private int mOpenedIndex = -1;

    private final Context mContext;

    /**
     * Set by bind when a data row has a quote contract that is not foreign, not an LME month and
     * not in stock mode. Reset on every updatePosData; the summary row's cover-all toolbar can
     * open only while it is true.
     */
    private boolean mShowCoverAll = false;

    /**
     * Holders bound since the last updatePosData; the scroll listener walks this list to mirror
     * one row's horizontal scroll onto every other row. Exposed through getViewHolderCacheList.
     */
    private final List<ViewHolder> mViewHolderList = new ArrayList<>();

    /**
     * Last horizontal x reported by any row; a holder on its first layout scrolls to it, so new
     * rows line up with rows already scrolled.
     */
    private int mOffset = 0;

    /**
     * Views and click handling for one row, either a position row or the summary row. It reads the
     * adapter's list and selection fields directly, and its handlers resolve the row through
     * getLayoutPosition at tap time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Becomes true once this holder's scroll view has been moved to mOffset after a layout;
         * nothing shown sets it back, so that first-layout scroll happens once per holder.
         */
        private boolean mLayoutIsFinished;

        private boolean getLayoutFinish() {
            return mLayoutIsFinished;
        }

        private void setLayoutFinish(boolean layoutFinish) {
            mLayoutIsFinished = layoutFinish;
        }

        /*标签*/
        //合约代码
        private final EsFixTextView mTvContractNo;
        private final EsFixTextView mTvContractName;
        //多空
        private final EsFixTextView mTvLongShort;
        //总持仓数量
        private final EsFixTextView mTvTotalQty;
        //可平仓数量
        private final EsFixTextView mTvAvailableQty;
        //今持仓
        private final EsFixTextView mTvTodayQty;
        //可平仓数量
        private final EsFixTextView mTvCoverQTy;
        //平仓冻结
        private final EsFixTextView mTvCoverFreeze;
        //总盈亏
        private final EsFixTextView mTvTotalGains;
        //盯市盈亏
        private final EsFixTextView mTvGains;
        //计算价
        private final EsFixTextView mTvCalculatePrice;
        //结算价
        private final EsFixTextView mTvSettlePrice;
        //开仓均价
        private final EsFixTextView mTvOpenPrice;
        //投机套保
        private final EsFixTextView mTvHedge;
        //期货期权
        private final EsFixTextView mTvContractType;
        //交易所
        private final EsFixTextView mTvExchange;
        //合约市值
        private final EsFixTextView mTvMarketValue;
        //虚实值
        private final EsFixTextView mTvVirtualActual;
        //期权可行权数量
        private final EsFixTextView mTvExcerseQty;

        /*布局*/
        //合约代码
        private final LinearLayout mLlContractName;
        //多空
        private final LinearLayout mLlLongShort;
        //总持仓数量
        private final LinearLayout mLlTotalQty;
        //可平仓数量
        private final LinearLayout mLlAvailableQty;
        //今持仓
        private final LinearLayout mLlTodayQty;
        //可平仓数量
        private final LinearLayout mLlCoverQTy;
        //平仓冻结
        private final LinearLayout mLlCoverFreeze;
        //总盈亏
        private final LinearLayout mLlTotalGains;
        //盯市盈亏
        private final LinearLayout mLlGains;
        //计算价
        private final LinearLayout mLlCalculatePrice;
        //结算价
        private final LinearLayout mLlSettlePrice;
        //开仓均价
        private final LinearLayout mLlOpenPrice;
        //投机套保
        private final LinearLayout mLlHedge;
        //期货期权
        private final LinearLayout mLlContractType;
        //交易所
        private final LinearLayout mLlExchange;
        //合约市值
        private final LinearLayout mLlMarketValue;
        //虚实值
        private final LinearLayout mLlVirtualActual;
        //期权可行权数量
        private final LinearLayout mLlExerciseQty;

        /**
         * Public so the adapter's scroll listener can call scrollTo on every other row's scroll
         * view.
         */
        public EsHorizontalScrollView mScrollViewPosition;

        private final LinearLayout mLinearLayoutScroll;

        private final LinearLayout mLinearLayoutTool;
        private final LinearLayout mLinearLayoutItems;

        private final TextView mTextViewReverse;
        private final TextView mTextViewStopTrade;
        private final TextView mTvHedging;
        private final TextView mTvExerciseOrWaiver;
        private final TextView mTvCover;

        /**
         * Looks up each view once and wires the click handlers. Handlers read getLayoutPosition
         * when tapped, not now, so a recycled holder acts on whatever row it currently shows.
         */
        @SuppressLint("ClickableViewAccessibility")
        public ViewHolder(View itemView) {
            super(itemView);

            mTvContractNo = itemView.findViewById(R.id.textView_trade_position_list_contractName);
            mTvContractName = itemView.findViewById(R.id.textView_trade_position_contract_name);
            mTvLongShort = itemView.findViewById(R.id.textView_trade_position_long_short);
            mTvTotalQty = itemView.findViewById(R.id.textView_trade_position_total_qty);
            mTvAvailableQty = itemView.findViewById(R.id.textView_trade_position_available_qty);
            mTvTodayQty = itemView.findViewById(R.id.textView_trade_position_today_available_qty);
            mTvCoverQTy = itemView.findViewById(R.id.textView_trade_position_cover_qty);
            mTvCoverFreeze = itemView.findViewById(R.id.textView_trade_position_covered_freeze);
            mTvTotalGains = itemView.findViewById(R.id.textView_trade_position_total_gains);
            mTvGains = itemView.findViewById(R.id.textView_trade_position_gains);
            mTvCalculatePrice = itemView.findViewById(R.id.textView_trade_position_calculate_price);
            mTvSettlePrice = itemView.findViewById(R.id.textView_trade_position_settle_price);
            mTvOpenPrice = itemView.findViewById(R.id.textView_trade_position_open_price);
            mTvHedge = itemView.findViewById(R.id.textView_trade_position_hedge);
            mTvContractType = itemView.findViewById(R.id.textView_trade_position_contract_type);
            mTvExchange = itemView.findViewById(R.id.textView_trade_position_exchange);
            mTvMarketValue = itemView.findViewById(R.id.textView_trade_position_market_value);
            mTvVirtualActual = itemView.findViewById(R.id.textView_trade_position_virtual_actual);
            mTvExcerseQty = itemView.findViewById(R.id.textView_trade_position_option_available_qty);
            mLlContractName = itemView.findViewById(R.id.ll_trade_position_contract_name);
            mLlLongShort = itemView.findViewById(R.id.ll_trade_position_long_short);
            mLlTotalQty = itemView.findViewById(R.id.ll_trade_position_total_qty);
            mLlAvailableQty = itemView.findViewById(R.id.ll_trade_position_available_qty);
            mLlTodayQty = itemView.findViewById(R.id.ll_trade_position_today_available_qty);
            mLlCoverQTy = itemView.findViewById(R.id.ll_trade_position_cover_qty);
            mLlCoverFreeze = itemView.findViewById(R.id.ll_trade_position_covered_freeze);
            mLlTotalGains = itemView.findViewById(R.id.ll_trade_position_total_gains);
            mLlGains = itemView.findViewById(R.id.ll_trade_position_gains);
            mLlCalculatePrice = itemView.findViewById(R.id.ll_trade_position_calculate_price);
            mLlSettlePrice = itemView.findViewById(R.id.ll_trade_position_settle_price);
            mLlOpenPrice = itemView.findViewById(R.id.ll_trade_position_open_price);
            mLlHedge = itemView.findViewById(R.id.ll_trade_position_hedge);
            mLlContractType = itemView.findViewById(R.id.ll_trade_position_contract_type);
            mLlExchange = itemView.findViewById(R.id.ll_trade_position_exchange);
            mLlMarketValue = itemView.findViewById(R.id.ll_trade_position_market_value);
            mLlVirtualActual = itemView.findViewById(R.id.ll_trade_position_virtual_actual);
            mLlExerciseQty = itemView.findViewById(R.id.ll_trade_position_option_available_qty);
            mScrollViewPosition = itemView.findViewById(R.id.scrollView_trade_position_list_items);

            mLinearLayoutScroll = itemView.findViewById(R.id.linear_layout_trade_position_horizontal_ScrollView_items);
            mLinearLayoutTool = itemView.findViewById(R.id.linear_layout_trade_position_list_item_tool);
            mLinearLayoutItems = itemView.findViewById(R.id.linear_layout_trade_position_list_items);

            mTextViewReverse = itemView.findViewById(R.id.tv_trade_position_list_reversetrade);
            mTextViewStopTrade = itemView.findViewById(R.id.tv_trade_position_stop_trade);
            mTvHedging = itemView.findViewById(R.id.tv_trade_position_self_hedging);
            mTvExerciseOrWaiver = itemView.findViewById(R.id.tv_trade_position_exercise_or_waiver);
            mTvCover = itemView.findViewById(R.id.tv_trade_position_cover);

            mTvContractNo.setIsNewLine(true);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dealOnItemClick();
                }
            });

            // The scrolling column area gets the same handler as itemView, so a tap on the columns
            // or on the rest of the row selects it alike.
            mLinearLayoutScroll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dealOnItemClick();
                }
            });

            // Cover-all carries no position; bindBottomViewOpen is the only code shown that makes
            // this button visible, and it runs for the summary row.
            mTvCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.coverAll();
                }
            });

            // The only toolbar view checked for null before a listener is attached.
            if (mTvHedging != null) {
                mTvHedging.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The available quantity passed on is the text currently shown in this
                        // row, not a fresh lookup. Afterwards resetSelected clears both the
                        // selection and the open toolbar.
                        PositionData positionData =
                                mPositionDataList.get(getLayoutPosition());
                        if (positionData != null) {
                            mListener.selfHedging(positionData,
                                    mTvAvailableQty.getText().toString());
                        }

                        resetSelected();
                    }
                });
            }

            mTextViewReverse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PositionData positionData =
                            mPositionDataList.get(getLayoutPosition());
                    if (positionData != null) {
                        // Reverse receives only the position; selection and the open toolbar are
                        // cleared after the call.
                        mListener.reverse(positionData);
                    }

                    resetSelected();
                }
            });

            mTextViewStopTrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PositionData positionData =
                            mPositionDataList.get(getLayoutPosition());
                    if (positionData != null) {
                        // Passes the open average price as displayed. Unlike the other toolbar
                        // actions, this one leaves the selection and the open toolbar unchanged.
                        mListener.stopTrade(positionData,
                                mTvOpenPrice.getText().toString());
                    }
                }
            });

            mTvExerciseOrWaiver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PositionData positionData = mPositionDataList.get(getLayoutPosition());
                    if (positionData != null) {
                        // Rewrites this row's contract code text from dealContractNo, then hands
                        // the displayed available quantity to the listener.
                        mTvContractNo.setText(dealContractNo(positionData.getContractNo()));
                        mListener.exerciseOrWaiver(positionData,
                                mTvAvailableQty.getText().toString());
                    }

                    resetSelected();
                }
            });
        }

        /**
         * Stock mode hides the direction and hedge columns; otherwise the cover-freeze column is
         * hidden. This applies on top of the visibility set from mTitleData.
         */
        private void dealStockItemVisible() {

            if (TradeInstance.getInstance().isStock()) {

                mLlLongShort.setVisibility(View.GONE);
                mLlHedge.setVisibility(View.GONE);
            } else {
                mLlCoverFreeze.setVisibility(View.GONE);
            }
        }

        /**
         * Fills every column of a position row from the PositionData and from quote and account
         * data looked up through EsDataApi; a null position leaves the row as it was. It also
         * stores the computed total profit into the PositionData, where getTotalProfit later reads
         * it.
         */
        public void setDataOnView(PositionData positionData) {

            if (positionData == null) {
                return;
            }

            EsLoginAccountData.LoginAccount loginAccount = EsLoginAccountData.getInstance().getCurrentAccount();
            String contractNo = positionData.getContractNo();
            //合约代码
            mTvContractNo.setText(dealContractNo(contractNo));
            String contractName = EsDataApi.getContractName(contractNo);
            // Falls back to the raw contract number when EsDataApi knows no name for it.
            contractName = contractName == null ? contractNo : contractName;

            mTvContractName.setText(contractName);

            Contract contract = EsDataApi.getQuoteContract(contractNo);
            char direct = positionData.getDirect();
            char hegde = positionData.getHedge();
            BigInteger positionQty = positionData.getPositionQty();
            // Today's quantity is total minus previous-day quantity: 10 held with 6 carried over
            // shows 4.
            BigInteger todayAvaiQty =
                    positionData.getPositionQty().subtract(positionData.getPrePositionQty());
            BigInteger coverFreeze = positionData.getFrozenQty();
            BigInteger coverQty = positionData.getCanCoverQty();
            //开仓均价
            double openPrice = positionData.getPositionPrice();

            String exchangeName = "";
            String contractType = "";
            String settlePrice = "";

            // Contract type, exchange and settle price need a quote contract and stay empty
            // without one. The type comes from the first character of the second "|"-separated
            // field of the commodity number.
            if (contract != null) {
                char[] obtionFlag = contract.getCommodity().getCommodityNo().split("\\|")[1].toCharArray();
                QuoteBetData quoteBetData = new QuoteBetData(contract);
                settlePrice = quoteBetData.getPreSettlePriceString();

                //期货期权
                contractType = EstarTransformation.contractTypeToStr(mContext, obtionFlag[0]);
                //交易所
                exchangeName = contract.getCommodity().getExchange().getExchangeName();
            }

            //期货期权
            mTvContractType.setText(contractType);
            //结算价
            mTvSettlePrice.setText(settlePrice);

            //多空
            mTvLongShort.setText(EstarTransformation.Direct2LongShortString(mContext, direct));
            // 'B' takes the price-up color, 'S' the price-down color and 'A' the main text color.
            // Any other direction keeps whatever color this recycled view last had.
            if (direct == 'A') {
                mTvLongShort.setTextColor(ContextCompat.getColor(mContext, R.color.es_trade_editsets_mainTextColor));
            } else if (direct == 'B') {
                mTvLongShort.setTextColor(ContextCompat.getColor(mContext, R.color.es_priceUpColor));
            } else if (direct == 'S') {
                mTvLongShort.setTextColor(ContextCompat.getColor(mContext, R.color.es_priceDownColor));
            }
            //总持仓数量
            mTvTotalQty.setText(String.format(Locale.getDefault(), "%d", positionQty));
            //今持仓
            mTvTodayQty.setText(String.format(Locale.getDefault(), "%d", todayAvaiQty));
            //可平仓数量
            mTvCoverQTy.setText(String.format(Locale.getDefault(), "%d", coverQty));
            //平仓冻结
            mTvCoverFreeze.setText(String.format(Locale.getDefault(), "%d", coverFreeze));

            // Shows "0" when no account is logged in or no AvailableQty is returned.
            AvailableQty availableQty = null;
            String availableQtyString = "0";
            //可平仓数量
            if (EsDataApi.isLMEMonth(contractNo)) {
                availableQtyString = String.format(Locale.getDefault(), "%d", positionQty);
                exchangeName = mContext.getString(R.string.es_trade_item_trade_lme_exchange);
            } else {
                if (loginAccount != null) {
                    availableQty = EsDataApi.getAvailableQty(contract,
                            direct,
                            hegde,
                            loginAccount.getCompanyNo(),
                            loginAccount.getUserNo(),
                            loginAccount.getAddrTypeNo());
                }

                if (availableQty != null) {
                    availableQtyString =
                            String.format(Locale.getDefault(), "%d", availableQty.getAvailable());
                }
            }

            // The option exercisable column shows the same figure as the available column.
            mTvAvailableQty.setText(availableQtyString);
            mTvExcerseQty.setText(availableQtyString);

            // With a quote contract the price is formatted by commodity rules; without one it is
            // shown to two decimals.
            String openPriceStr;
            //开仓均价
            if (contract != null) {
                openPriceStr = EsDataApi.formatPrice(contract.getCommodity(), openPrice);
            } else {
                openPriceStr = String.format(Locale.getDefault(), "%.2f", openPrice);
            }
            mTvOpenPrice.setText(openPriceStr);
            //收益(总盈亏)
            double totalProfit = EsCalculateUtil.calculateFloatTB(positionData, loginAccount);
            // Caching the result lets the summary row's getTotalProfit reuse it instead of
            // recomputing each row.
            positionData.setFloatProfitTBT(totalProfit);

            // The sign picks the color: positive up, negative down, zero blue. NaN matches none of
            // the branches and keeps the previous color.
            if (totalProfit > 0) {
                mTvTotalGains.setTextColor(ContextCompat.getColor(mContext, R.color.es_priceUpColor));
            } else if (totalProfit < 0) {
                mTvTotalGains.setTextColor(ContextCompat.getColor(mContext, R.color.es_priceDownColor));
            } else if (totalProfit == 0) {
                mTvTotalGains.setTextColor(ContextCompat.getColor(mContext, R.color.es_blueTextColor));
            }

            mTvTotalGains.setText(String.format(Locale.getDefault(), "%.2f", totalProfit));
            //盯市盈亏
            double profit = positionData.getFloatProfit();
            // Mark-to-market profit is shown as stored in the position, not recomputed, with the
            // same sign coloring.
            if (profit > 0) {
                mTvGains.setTextColor(ContextCompat.getColor(mContext, R.color.es_priceUpColor));
            } else if (profit < 0) {
                mTvGains.setTextColor(ContextCompat.getColor(mContext, R.color.es_priceDownColor));
            } else if (profit == 0) {
                mTvGains.setTextColor(ContextCompat.getColor(mContext, R.color.es_blueTextColor));
            }

            mTvGains.setText(String.format(Locale.getDefault(), "%.2f", profit));

            //投机套保
            mTvHedge.setText(EstarTransformation.Hedge2String(mContext, hegde, contractNo));
            //交易所
            mTvExchange.setText(exchangeName);
            //计算价
            if (contract != null) {
                // The calculation string is parsed back to a double so formatPrice can apply the
                // commodity's price format.
                String calculateString = EsCalculateUtil.getCalculateString(positionData, contract);

                mTvCalculatePrice.setText(EsDataApi.formatPrice(contract.getCommodity()
                        , Double.parseDouble(calculateString)));
            } else {
                mTvCalculatePrice.setText(
                        String.format(Locale.getDefault(), "%.2f", positionData.getProfitCalcPrice()));
            }

            // Moneyness and market value are filled only for option contracts that have a quote;
            // every other row gets both columns blank.
            if (contract != null && contract.isOptionContract()) {

                //虚实值
                int judgeOptionValue = getJudgeOptionValue(positionData);
                String judgeOption = "";

                // 0, 1 and 2 select the three option status strings. Any other result, such as -1
                // when the underlying has no quote, leaves the column blank.
                if (judgeOptionValue == 0) {
                    judgeOption = mContext.getString(R.string.es_activity_trade_table_title_setting_option_virtual);
                } else if (judgeOptionValue == 1) {
                    judgeOption = mContext.getString(R.string.es_activity_trade_table_title_setting_option_flat);
                } else if (judgeOptionValue == 2) {
                    judgeOption = mContext.getString(R.string.es_activity_trade_table_title_setting_option_actual);
                }

                mTvVirtualActual.setText(judgeOption);

                F10Content content = TradeInstance.getInstance().getF10Content(contractNo);
                double multiple = 1.0;
                // The multiplier is the F10 unit text with every character except digits, '.' and
                // '|' removed ('|' is literal inside the class). For example, "10 units" gives 10.
                // Without F10 data the multiplier stays 1; subQuote requests F10 data for option
                // commodities.
                if (content != null && !TextUtils.isEmpty(content.getNewsUnit())) {
                    Pattern pattern = Pattern.compile("[^0-9|.]");
                    Matcher matcher = pattern.matcher(content.getNewsUnit());
                    multiple = Double.parseDouble(matcher.replaceAll("").trim());
                }
                //合约市值
                String contractAcount =
                        String.format(Locale.getDefault(), "%.2f", openPrice * multiple * positionQty.doubleValue());

                // Market value is open price × multiplier × quantity: 3500 × 10 × 2 shows
                // "70000.00".
                mTvMarketValue.setText(contractAcount);
            } else {
                mTvMarketValue.setText("");
                mTvVirtualActual.setText("");
            }
        }

        /**
         * 计算资金占比
         *
         * @return 占比字串
         */
        private String getFundsProportion(double totalProfit) {

            // Returns "0.00%" for profit at or below zero. Returns "--" when there is no account
            // or no money record matching the account's currency and currency group. Otherwise it
            // returns profit as a percentage of entry 27 of that record's extended data: 50
            // against 1000 gives "5.00%".
            if (totalProfit <= 0.0) {

                return "0.00%";
            }

            EsLoginAccountData.LoginAccount loginAccount = EsLoginAccountData.getInstance()
                    .getCurrentAccount();
            if (loginAccount == null) {

                return "--";
            }

            //获取总的资金
            List<MoneyData> moneyDataList =
                    EsDataApi.getMoneyData(loginAccount.getCompanyNo(),
                            loginAccount.getUserNo(),
                            loginAccount.getAddrTypeNo());

            MoneyData moneyData = null;
            // The first non-null record matching both the currency number and the currency group
            // is used.
            for (MoneyData moneyData1 : moneyDataList) {
                if (moneyData1 == null) {

                    continue;
                }
                if (moneyData1.getCurrencyNo()
                        .equals(loginAccount.getCurrencyNo()) &&
                        moneyData1.getCurrencyGroupNo()
                                .equals(loginAccount.getCurrencyGroupNo())) {

                    moneyData = moneyData1;
                    break;
                }
            }

            if (moneyData == null) {

                return "--";
            }

            // A missing entry or a non-positive total returns "0.00%" rather than dividing by it.
            MoneyField moneyField = moneyData.getDataEx()[27];
            if (moneyField == null) {

                return "0.00%";
            }

            double total = moneyField.getValue();
            if (total <= 0.0) {

                return "0.00%";
            }

            return String.format(Locale.getDefault(),
                    "%.2f%s",
                    totalProfit * 100.00 / total,
                    "%");
        }

        // 格式化合约代码
        private String dealContractNo(String contractNo) {

            // Joins the "|"-separated parts after dropping the first two. "a|b|c|d|e" gives
            // "cd|e", "a|b|c|d" gives "c d" and "a|b|c" gives "c"; null, empty or any other part
            // count gives "".
            StringBuilder stringBuilder = new StringBuilder();

            if (!TextUtils.isEmpty(contractNo)) {

                String[] strings = contractNo.split("\\|");

                if (strings.length == 5) {

                    stringBuilder.append(strings[2]).append(strings[3]).append("|").append(strings[4]);
                } else if (strings.length == 4) {
                    stringBuilder.append(strings[2]).append(" ").append(strings[3]);
                } else if (strings.length == 3) {
                    stringBuilder.append(strings[2]);
                }
            }

            return stringBuilder.toString();
        }

        //设置选中颜色
        private void setColorSelected(boolean selected) {

            // Selecting colors both the item area and the toolbar, but deselecting resets only the
            // item area, so the toolbar keeps its last background.
            if (selected) {
                mLinearLayoutItems.setBackgroundResource(R.color.es_trade_bg_ll_trade_position_list_adapter_main_content);
                mLinearLayoutTool.setBackgroundResource(R.color.es_trade_bg_ll_trade_position_list_adapter_main_content);
            } else {
                mLinearLayoutItems.setBackgroundResource(R.color.es_viewBkColor);
            }
        }

        /**
         * Decides which toolbar buttons a data row shows and whether its toolbar is expanded.
         * Reverse and cover-all start hidden and stop-trade visible before the checks below. The
         * row data comes from getLayoutPosition, while the open check uses the position argument.
         */
        void bind(int position) {

            PositionData positionData = mPositionDataList.get(getLayoutPosition());
            Contract contract = EsDataApi.getQuoteContract(positionData.getContractNo());

            mTextViewReverse.setVisibility(View.GONE);
            mTextViewStopTrade.setVisibility(View.VISIBLE);
            mTvCover.setVisibility(View.GONE);

            // The toolbar is possible only for rows with a quote contract that is not an LME
            // month, and only outside stock mode; every other row stays collapsed.
            if ((contract != null) && !EsDataApi.isLMEMonth(contract.getContractNo()) && !TradeInstance.getInstance().isStock()) {

                // Exercise/waive appears only for non-foreign long ('B') positions whose contract
                // number has "O" as its second field.
                if (!contract.isForeignContract() && 'B' == positionData.getDirect()) {
                    String obtionFlag = contract.getContractNo().split("\\|")[1];
                    if ("O".equals(obtionFlag)) {
                        mTvExerciseOrWaiver.setVisibility(View.VISIBLE);
                    } else {
                        mTvExerciseOrWaiver.setVisibility(View.GONE);
                    }
                } else {
                    mTvExerciseOrWaiver.setVisibility(View.GONE);
                }

                // Only the row at the open index expands. Reverse needs a non-foreign contract
                // with hedge other than 'C'; self-hedging shows only when EsDataApi reports a CAU
                // or DCE option contract.
                if (position == mOpenedIndex) {
                    mLinearLayoutTool.setVisibility(View.VISIBLE);
                    if (!contract.isForeignContract()
                            && positionData.getHedge() != 'C') {
                        mTextViewReverse.setVisibility(View.VISIBLE);
                    }
                    if (EsDataApi.isCAUContract(contract) || EsDataApi.isDCEOptionContract(contract)) {
                        mTvHedging.setVisibility(View.VISIBLE);
                    } else {
                        mTvHedging.setVisibility(View.GONE);
                    }
                } else {
                    mLinearLayoutTool.setVisibility(View.GONE);
                }
                // One qualifying non-foreign row is enough to allow the summary row's cover-all
                // toolbar until the next updatePosData.
                if (!contract.isForeignContract()) {
                    mShowCoverAll = true;
                }
            } else {
                mLinearLayoutTool.setVisibility(View.GONE);
            }
        }


        /**
         * Summary-row toolbar: it expands only when the summary row is the open one and
         * mShowCoverAll is set, and it shows only cover-all. Stock mode collapses it and returns
         * before the buttons are changed.
         */
        private void bindBottomViewOpen(int position) {
            if (TradeInstance.getInstance().isStock()) {
                mLinearLayoutTool.setVisibility(View.GONE);

                return;
            }
            if ((position == mOpenedIndex) && mShowCoverAll) {
                mLinearLayoutTool.setVisibility(View.VISIBLE);
            } else {
                mLinearLayoutTool.setVisibility(View.GONE);
            }

            mTvExerciseOrWaiver.setVisibility(View.GONE);
            mTextViewStopTrade.setVisibility(View.GONE);
            mTextViewReverse.setVisibility(View.GONE);
            mTvHedging.setVisibility(View.GONE);
            mTvCover.setVisibility(View.VISIBLE);

        }

        /**
         * Classifies an option by comparing its strike with the underlying's last price. The last
         * contract field decides call ("C") or put. The text after the final "C" or "P" is the
         * strike: "x|O|y|2401C100" gives strike 100. The underlying is the option series' target
         * (IO's is IF, which no "|O|" to "|F|" swap gives). Expects the position to have a known
         * quote contract.
         */
        private int getJudgeOptionValue(PositionData positionData) {

            Contract contract = EsDataApi.getQuoteContract(positionData.getContractNo());
            String strPrice;
            boolean isC;
            double dbPrice;
            String[] obtionFlag = contract.getContractNo().split("\\|");
            if (obtionFlag[obtionFlag.length - 1].contains("C")) {
                strPrice = contract.getContractNo().split("C")[contract
                        .getContractNo().split("C").length - 1];
                isC = true;
            } else {
                strPrice = contract.getContractNo().split("P")[contract.getContractNo()
                        .split("P").length - 1];
                isC = false;
            }

            dbPrice = Double.valueOf(strPrice);

            // Returns -1 before reading any price when the underlying contract has no quote.
            Contract targetContract = EsDataApi.getQuoteContract(EsDataApi.optionToTarget(contract.getContractNo()));
            if (targetContract == null) {
                return -1;
            }

            double lastPrice = new QuoteBetData(targetContract).getLastPrice();
            // EsQuoteUtil.judgeOption makes the comparison from the underlying's last price, the
            // strike, the commodity price multiple and the call/put flag.
            return EsQuoteUtil.judgeOption(lastPrice, dbPrice, contract.getCommodity()
                    .getPriceMultiple(), isC);
        }

        /**
         * Order of work: notify the click listener, toggle the selection, publish it to
         * TradeInstance, report the selection with an order quantity, then toggle the toolbar.
         * Tapping the selected row again clears the selection.
         */
        private void dealOnItemClick() {

            mClickListener.onItemClick(EsTradePositionListAdapter.this, getLayoutPosition());

            int pos = getLayoutPosition();
            if (pos == mSelectedPos) {

                mSelectedPos = SELECTED_POS_NONE;
            } else {

                mSelectedPos = pos;
            }

            TradeInstance.getInstance().setSelectedInPositon(mSelectedPos);

            // True for every data row when a summary row exists, and for the lone row when the
            // list holds one entry. A tap on the summary row therefore never reaches
            // onPositionSelect, though it still toggles selection and toolbar.
            if (((getLayoutPosition() != getItemCount() - 1) && getItemCount() > 1)
                    || getLayoutPosition() == 0 && getItemCount() == 1) {

                if (mListener != null) {

                    PositionData positionData =
                            mPositionDataList.get(pos);

                    EsLoginAccountData.LoginAccount loginAccount =
                            EsLoginAccountData.getInstance().getCurrentAccount();

                    long qty;

                    // 未设置默认下单手数时取可用数量，否则取品种默认手数
                    Contract contract =
                            EsDataApi.getQuoteContract(positionData.getContractNo());
                    // Without a quote contract the full position quantity is used. With the
                    // default-lot setting off, the available quantity is used, falling back to the
                    // position quantity when the lookup returns null and to the default lot when
                    // it is 0. So available 0 with a stored lot of 3 gives 3. With the setting on,
                    // the default lot is always used.
                    if (contract == null) {
                        qty = positionData.getPositionQty().longValue();
                    } else {
                        boolean isDefaultQty = EsSPHelperProxy.getIsTradeDefaultQty(mContext);
                        if (!isDefaultQty) {
                            AvailableQty availableQty =
                                    EsDataApi.getAvailableQty(contract,
                                            positionData.getDirect(),
                                            positionData.getHedge(),
                                            loginAccount.getCompanyNo(),
                                            loginAccount.getUserNo(),
                                            loginAccount.getAddrTypeNo());

                            if (availableQty == null) {
                                qty = positionData.getPositionQty().longValue();
                            } else {
                                Long availableQtyLong =
                                        availableQty.getAvailable().longValue() == 0 ?
                                                EsTradePositionListAdapter.this.getDefaultLotOfCommodity(contract) :
                                                availableQty.getAvailable().longValue();
                                qty = availableQtyLong;
                            }
                        } else {
                            qty = getDefaultLotOfCommodity(contract);
                        }
                    }

                    // The first argument is true when this tap cleared the selection, so the
                    // listener can treat it as a cancel.
                    mListener.onPositionSelect(mSelectedPos == SELECTED_POS_NONE,
                            positionData.getContractNo(),
                            positionData.getDirect(),
                            positionData.getHedge(),
                            qty);
                }
            }

            // Tapping the open row collapses it. Otherwise the previously open row and this row
            // are both redrawn, so at most one toolbar stays expanded.
            if (mOpenedIndex == getLayoutPosition()) {

                mOpenedIndex = -1;
                notifyItemChanged(getLayoutPosition());
            } else {

                int previousOpen = mOpenedIndex;
                mOpenedIndex = getLayoutPosition();
                notifyItemChanged(previousOpen);
                notifyItemChanged(mOpenedIndex);
            }
        }
    }

    /**
     * Gets every row tap, including the summary row, before selection changes.
     */
    public interface OnItemClickListener {

        void onItemClick(RecyclerView.Adapter adapter, int pos);
    }

    /**
     * Told the shared horizontal offset whenever any row scrolls.
     */
    public interface OnScrollListener {

        void scrollTo(int x);
    }

    /**
     * Keeps the given list itself as the column keys. No notify is sent, so rows change on their
     * next bind.
     */
    public void setOrderListTitleData(List<String> titleData) {

        mTitleData = titleData;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {

        mScrollListener = onScrollListener;
    }


    /**
     * Receives row selection with a suggested quantity, and one callback per toolbar button.
     */
    public interface OnPositionSelectListener {

        void onPositionSelect(boolean isCancel, String contractNo, char direct,
                              char hedge, long qty);

        void stopTrade(PositionData positionData,String price);

        void reverse(PositionData positionData);

        void selfHedging(PositionData positionData,String available);

        void exerciseOrWaiver(PositionData positionData,String available);

        void coverAll();
    }

    /**
     * Running updatePosData on an empty list resets selection state and publishes it to
     * TradeInstance; subQuote returns at once for an empty list.
     */
    public EsTradePositionListAdapter(Context context) {

        mContext = context;

        List<PositionData> positionDataList = new ArrayList<>();
        updatePosData(positionDataList);
    }

    public void setOnPositionSelectListener(OnPositionSelectListener listener) {

        mListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {

        this.mClickListener = clickListener;
    }

    /**
     * Replaces the data. The selected contract, direction and hedge are read before the clear.
     * This lets the selection, and the open toolbar, follow the same position to its new index; if
     * that position is gone, both are cleared. A selected summary row stays selected only while the
     * count is unchanged.
     */
    public void updatePosData(List<PositionData> positionDataList) {

        // 保存之前选中的，防止在更新数据后，找不到之前选中的合约
        String oldContractNo = null;
        char oldDirect = '\0';
        char hedge = '\0';

        int size = mPositionDataList.size();

        mShowCoverAll = false;

        // An index past the old list's end is treated as having no remembered contract.
        if (mSelectedPos != SELECTED_POS_NONE && mSelectedPos < size) {

            PositionData selectedData = mPositionDataList.get(mSelectedPos);

            oldContractNo = selectedData.getContractNo();
            oldDirect = selectedData.getDirect();
            hedge = selectedData.getHedge();
        }

        mPositionDataList.clear();
        mPositionDataList.addAll(positionDataList);
        // The holder cache is emptied; holders rejoin it when onBindViewHolder next runs for them.
        mViewHolderList.clear();

        // Runs before the summary placeholder is added, so only real positions are subscribed.
        subQuote();

        // One position gets no summary row, and an empty list gets none either.
        if (mPositionDataList.size() > 1) {

            mPositionDataList.add(new PositionData());
        }

        // The first row matching contract, direction and hedge wins, and the toolbar opens on it
        // even if it was closed. For example, a selection at index 3 that reappears at index 1
        // sets both indices to 1.
        if (oldContractNo != null && oldDirect != '\0') {

            boolean find = false;

            for (int i = 0; i < mPositionDataList.size(); i++) {
                PositionData positionData = mPositionDataList.get(i);
                if (positionData != null &&
                        oldContractNo.equals(positionData.getContractNo()) &&
                        positionData.getDirect() == oldDirect &&
                        positionData.getHedge() == hedge) {

                    mSelectedPos = i;
                    mOpenedIndex = mSelectedPos;

                    find = true;
                    break;
                }
            }

            if (!find) {

                mSelectedPos = SELECTED_POS_NONE;
                mOpenedIndex = -1;
            }
        } else if (mSelectedPos != SELECTED_POS_NONE && mPositionDataList.size() != size) {

            mSelectedPos = SELECTED_POS_NONE;
            mOpenedIndex = -1;
        }

        // Published on every update, whether or not the selection changed.
        TradeInstance.getInstance().setSelectedInPositon(mSelectedPos);
    }

    /**
     * Notifies the selected row before clearing the index; the redraw runs later and so draws the
     * row unselected. mOpenedIndex is cleared without its own notify, so a toolbar open on another
     * row collapses only when that row is next bound.
     */
    public void resetSelected() {

        notifyItemChanged(mSelectedPos);
        mSelectedPos = SELECTED_POS_NONE;
        TradeInstance.getInstance().setSelectedInPositon(mSelectedPos);

        mOpenedIndex = -1;
    }

    /**
     * Sums profit over the data rows, excluding the summary row, and returns 0 with fewer than two
     * rows or no account. A cached profit of exactly 0 is recomputed. When any money record is in
     * USD, each profit is multiplied by its trade contract's currency rate and the sum by the USD
     * rate. Profits 10 at rate 1 and 20 at rate 7, with USD rate 0.5, give (10 + 140) × 0.5 = 75.
     */
    private double getTotalProfit() {

        double profit;
        double totalProfit = 0;
        EsLoginAccountData.LoginAccount loginAccount =
                EsLoginAccountData.getInstance().getCurrentAccount();

        if (getItemCount() > 1 && loginAccount != null) {

            List<MoneyData> moneyDataList =
                    EsDataApi.getMoneyData(loginAccount.getCompanyNo(),
                            loginAccount.getUserNo(),
                            loginAccount.getAddrTypeNo());

            boolean hasUSD = whetherHasUSDRate(moneyDataList);
            double rate = obtainRateForUSD(moneyDataList);
            for (int i = 0; i < getItemCount() - 1; i++) {

                PositionData pd = mPositionDataList.get(i);
                profit = pd.getFloatProfitTBT();

                if (profit == 0) {

                    profit = EsCalculateUtil.calculateFloatTB(pd,
                            EsLoginAccountData.getInstance().getCurrentAccount());
                }

                if (hasUSD) {
                    Contract contract = EsDataApi.getTradeContract(pd.getContractNo());
                    if (contract != null) {
                        double exchangeRate = contract.getCommodity().getCurrency().getExchangeRate();
                        profit = profit * exchangeRate;
                    }
                }

                totalProfit += profit;
                // Logs each row's converted profit at verbose level.
                EsLog.v(TAG, "Profit = " + profit + "；contractNo = " + pd.getContractNo());
            }

            if (hasUSD) {
                totalProfit = totalProfit * rate;
            }
        }

        return totalProfit;
    }


    /**
     * 是否有美元
     *
     * @param moneyDataList 币种数据
     */
    private boolean whetherHasUSDRate(List<MoneyData> moneyDataList) {
        // True at the first record whose currency number is "USD"; a null list or no such record
        // gives false.
        if (moneyDataList != null) {
            for (int i = 0; i < moneyDataList.size(); i++) {
                if (moneyDataList.get(i) != null) {
                    if (moneyDataList.get(i).getCurrencyNo().equals("USD")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 取得美元汇率
     *
     * @param moneyDataList 币种数据
     */
    private double obtainRateForUSD(List<MoneyData> moneyDataList) {
        // Returns the first USD record's exchange rate, or 1 when there is none, which leaves a
        // product unchanged.
        if (moneyDataList != null) {
            for (int i = 0; i < moneyDataList.size(); i++) {
                if (moneyDataList.get(i) != null) {
                    if (moneyDataList.get(i).getCurrencyNo().equals("USD")) {
                        return moneyDataList.get(i).getExchangeRate();
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Adds position quantities over the data rows only; the result is zero when there is no
     * summary row.
     */
    private BigInteger getTotalPositionQty() {
        BigInteger positionQty = BigInteger.ZERO;

        if (getItemCount() > 1) {
            for (int i = 0; i < getItemCount() - 1; i++) {
                BigInteger qty = mPositionDataList.get(i).getPositionQty();
                positionQty = positionQty.add(qty);
            }
        }
        return positionQty;
    }

    /**
     * Returns the adapter's own holder list; the caller sees later additions and clears.
     */
    public List<ViewHolder> getViewHolderCacheList() {
        return mViewHolderList;
    }

    public int getOffset() {
        return mOffset;
    }

    /**
     * With no payloads this does a full bind. Otherwise only the first payload is checked, and
     * empty text there skips the update. The row's total profit is recomputed, cached, colored and
     * shown, and the calculation price is refreshed.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // 持仓实时更新盈亏
            if (TextUtils.isEmpty(payloads.get(0).toString())) {
                return;
            }
            PositionData pd = mPositionDataList.get(position);
            double totalProfit = 0;
            totalProfit = EsCalculateUtil.calculateFloatTB(pd,
                    EsLoginAccountData.getInstance().getCurrentAccount());
            pd.setFloatProfitTBT(totalProfit);

            // The summary row shows the aggregate from getTotalProfit in place of the value
            // computed for its empty placeholder.
            if (position == getItemCount() - 1 && getItemCount() > 1) {
                double profit = getTotalProfit();
                totalProfit = profit;
            }
            if (totalProfit > 0) {
                ((ViewHolder) holder).mTvTotalGains
                        .setTextColor(ContextCompat.getColor(mContext, R.color.es_priceUpColor));
            } else if (totalProfit < 0) {
                ((ViewHolder) holder).mTvTotalGains
                        .setTextColor(ContextCompat.getColor(mContext, R.color.es_priceDownColor));
            } else if (totalProfit == 0) {
                ((ViewHolder) holder).mTvTotalGains
                        .setTextColor(ContextCompat.getColor(mContext, R.color.es_blueTextColor));
            }

            ((ViewHolder) holder).mTvTotalGains.setText(String.format(Locale.getDefault(), "%.2f", totalProfit));

            // 计算价
            Contract contract = EsDataApi.getQuoteContract(pd.getContractNo());
            if (contract != null) {
                String calculateString = EsCalculateUtil.getCalculateString(pd, contract);
                ((ViewHolder) holder).mTvCalculatePrice.setText(EsDataApi.formatPrice(contract.getCommodity()
                        , Double.parseDouble(calculateString)));
            } else {
                ((ViewHolder) holder).mTvCalculatePrice.setText(
                        String.format(Locale.getDefault(), "%.2f", pd.getProfitCalcPrice()));
            }
            // an option's row also reads its underlying's last price (in or out of the money)
            if (contract != null && contract.isOptionContract()) {
                ((ViewHolder) holder).setDataOnView(pd);
            }
        }
    }

    // 汇总行各列的显示
    private void dealItemShow(RecyclerView.ViewHolder holder) {
        // Summary-row columns; with no column keys, visibility stays as previously set.
        if (mTitleData.size() <= 0) return;
        ViewHolder viewHolder = (ViewHolder) holder;

        setItemShow(viewHolder.mLlContractName, "contractName");
        setItemShow(viewHolder.mLlLongShort, "longShort");
        setItemShow(viewHolder.mLlAvailableQty, "availableQty");
        setItemShow(viewHolder.mLlTodayQty, "todayQty");
        setItemShow(viewHolder.mLlTotalQty, "positionQty");
        setItemShow(viewHolder.mLlCoverQTy, "coverQty");
        setItemShow(viewHolder.mLlTotalGains, "totalGains");
        setItemShow(viewHolder.mLlCoverFreeze, "coveredFreeze");
        setItemShow(viewHolder.mLlGains, "gains");
        setItemShow(viewHolder.mLlCalculatePrice, "calculatePrice");
        setItemShow(viewHolder.mLlSettlePrice, "settlePrice");
        setItemShow(viewHolder.mLlOpenPrice, "positionAveragePrice");
        setItemShow(viewHolder.mLlHedge, "hedge");
        setItemShow(viewHolder.mLlContractType, "contractType");
        setItemShow(viewHolder.mLlExchange, "exchange");
        setItemShow(viewHolder.mLlMarketValue, "marketValue");
        setItemShow(viewHolder.mLlVirtualActual, "virtualActual");
        setItemShow(viewHolder.mLlExerciseQty, "optionAvailableQty");
    }

    /**
     * Unchosen columns are GONE here just as in setItemVisible, so the summary row and data rows
     * keep the same set of columns and stay aligned.
     */
    private void setItemShow(View view, String key) {
        if (!mTitleData.contains(key)) {
            view.setVisibility(View.GONE);
        } else {
            // 汇总行只显示总持仓和总盈亏，其余列占位
            if ("positionQty".equals(key) || "totalGains".equals(key)) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Data-row columns; with no column keys, visibility stays as previously set.
     */
    private void dealItemVisible(RecyclerView.ViewHolder holder) {
        if (mTitleData.size() <= 0) return;
        ViewHolder viewHolder = (ViewHolder) holder;
        setItemVisible(viewHolder.mLlContractName, "contractName");
        setItemVisible(viewHolder.mLlLongShort, "longShort");
        setItemVisible(viewHolder.mLlTotalQty, "positionQty");
        setItemVisible(viewHolder.mLlAvailableQty, "availableQty");
        setItemVisible(viewHolder.mLlTodayQty, "todayQty");
        setItemVisible(viewHolder.mLlCoverQTy, "coverQty");
        setItemVisible(viewHolder.mLlTotalGains, "totalGains");
        setItemVisible(viewHolder.mLlCoverFreeze, "coveredFreeze");
        setItemVisible(viewHolder.mLlGains, "gains");
        setItemVisible(viewHolder.mLlCalculatePrice, "calculatePrice");
        setItemVisible(viewHolder.mLlSettlePrice, "settlePrice");
        setItemVisible(viewHolder.mLlOpenPrice, "positionAveragePrice");
        setItemVisible(viewHolder.mLlHedge, "hedge");
        setItemVisible(viewHolder.mLlContractType, "contractType");
        setItemVisible(viewHolder.mLlExchange, "exchange");
        setItemVisible(viewHolder.mLlMarketValue, "marketValue");
        setItemVisible(viewHolder.mLlVirtualActual, "virtualActual");
        setItemVisible(viewHolder.mLlExerciseQty, "optionAvailableQty");
    }

    /**
     * Chosen columns are shown and all others removed from layout.
     */
    private void setItemVisible(View view, String key) {
        if (!mTitleData.contains(key)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the holder to the cache once and attaches a scroll listener. The listener copies x to
     * every other cached row and to mScrollListener, and records it in mOffset. A one-shot layout
     * listener then applies mOffset, the selection background is set, and the row is filled as the
     * summary row or a position row.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (!mViewHolderList.contains(holder)) {
            mViewHolderList.add((ViewHolder) holder);
        }
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mScrollViewPosition
                .setOnScrollChangeListener(new EsHorizontalScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(int x, int y, int oldX, int oldY) {

                        // The row that scrolled is skipped; only the others are moved to its x.
                        for (int i = 0; i < mViewHolderList.size(); i++) {
                            ViewHolder viewHolder = mViewHolderList.get(i);

                            if (viewHolder != holder) {
                                viewHolder.mScrollViewPosition.scrollTo(x, 0);
                            }
                        }

                        if (mScrollListener != null) {

                            mScrollListener.scrollTo(x);
                        }

                        mOffset = x;
                    }
                });

        // Removes itself on the first callback. Together with the layout-finish flag, this applies
        // mOffset once per holder after layout, so a freshly shown row matches the others.
        viewHolder.mScrollViewPosition.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ((ViewHolder) holder).mScrollViewPosition.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!((ViewHolder) holder).getLayoutFinish()) {
                    ((ViewHolder) holder).mScrollViewPosition.scrollTo(mOffset, 0);
                    ((ViewHolder) holder).setLayoutFinish(true);
                }
            }
        });

        // The selection background applies to the summary row as well.
        viewHolder.setColorSelected(position == mSelectedPos);

        // The summary row is the last row of a list with two or more entries; its count leaves out
        // the placeholder.
        if (position == getItemCount() - 1 && getItemCount() > 1) {
            // 汇总行
            int totalTrade = mPositionDataList.size() - 1;
            double totalProfit = getTotalProfit();

            String contractNo =
                    mContext.getString(R.string.es_trade_item_trade_total, totalTrade);

            viewHolder.mTvContractNo.setText(contractNo);
            viewHolder.mTvTotalQty.setText(getTotalPositionQty().toString());
            if (totalProfit > 0) {
                viewHolder.mTvTotalGains.setTextColor(ContextCompat.getColor(mContext, R.color.es_priceUpColor));
            } else if (totalProfit < 0) {
                viewHolder.mTvTotalGains.setTextColor(ContextCompat.getColor(mContext, R.color.es_priceDownColor));
            } else if (totalProfit == 0) {
                viewHolder.mTvTotalGains.setTextColor(ContextCompat.getColor(mContext, R.color.es_blueTextColor));
            }

            viewHolder.mTvTotalGains.setText(String.format(Locale.getDefault(), "%.2f", totalProfit));

            dealItemShow(holder);

            viewHolder.bindBottomViewOpen(position);
        } else {
            // Data rows: content first, then column visibility, then toolbar state.
            viewHolder.setDataOnView(mPositionDataList.get(position));
            dealItemVisible(holder);
            viewHolder.bind(position);
        }
    }

    @Override
    public int getItemCount() {
        // Includes the summary placeholder when one is present.
        return mPositionDataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Position rows and the summary row share one layout; viewType is not used.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.es_trade_item_trade_position_list_normal, parent, false);

        return new ViewHolder(view);
    }

    // 订阅所有持仓合约的实时行情
    public void subQuote() {
        // Reconciles quote subscriptions with the list held by TradeInstance. Options subscribe
        // both their underlying and themselves and request F10 data for their commodity, and LME
        // month contracts subscribe the "3M" form. Numbers already listed are kept without
        // resubscribing; the rest are subscribed. Listed numbers left over are unsubscribed, and
        // the list is then set to this call's contract numbers.
        if (mPositionDataList == null || mPositionDataList.isEmpty()) {
            return;
        }

        List<String> contractNos = new ArrayList<>();
        List<String> list = TradeInstance.getInstance().getSubQuoteContractsNo();

        for (PositionData positionData : mPositionDataList) {
            if (positionData == null) {
                continue;
            }

            String contractNo = positionData.getContractNo();

            boolean isOption = false;
            Contract contract = EsDataApi.getQuoteContract(contractNo);
            if (contract != null && contract.isOptionContract()) {
                isOption = true;
            }

            // 期权改为订阅其标的合约
            if (isOption) {
                contractNo = EsDataApi.optionToTarget(contractNo);
            }

            if (EsDataApi.isLMEMonth(contractNo)) {

                // The last "|" field becomes "3M": "a|b|c|2403" gives "a|b|c|3M". String.replace
                // swaps every occurrence of that field's text.
                String[] monthString = contractNo.split("\\|");
                if (monthString.length > 0) {

                    String newContractNo = monthString[monthString.length - 1];
                    contractNo = contractNo.replace(newContractNo, "3M");
                }
            }

            contractNos.add(contractNo);

            // The option itself is subscribed each time and taken out of the leftovers, so it is
            // not unsubscribed below.
            if (isOption) {
                contractNos.add(contract.getContractNo());
                EsDataApi.subQuote(contract.getContractNo());
                EsDataApi.queryF10ByCommodity(contract.getCommodity().getCommodityNo());
                list.remove(contract.getContractNo());
            }
            // Keeps an already listed target number, or else the position's own listed contract
            // number; only when neither is listed is a new subscription made.
            if (list.contains(contractNo)) {
                list.remove(contractNo);
            } else if (contract != null && list.contains(contract.getContractNo())) {
                list.remove(contract.getContractNo());
            } else {
                EsDataApi.subQuote(contractNo);
            }
        }

        // Leftover numbers are unsubscribed only when TradeInstance has a current contract, and
        // never that contract itself.
        for (String contractNo : list) {
            Contract contract = TradeInstance.getInstance().getCurrentContract();
            if (contract != null && !contractNo.equals(contract.getContractNo())) {
                EsDataApi.unSubQuote(contractNo);
            }
        }
        // The list from getSubQuoteContractsNo now holds this call's numbers, with repeats when
        // two positions share an underlying.
        list.clear();
        list.addAll(contractNos);
    }

    // 取消订阅实时行情
    public void unSubQuote() {
        // Unsubscribes every number in the list but leaves the list's contents unchanged.
        List<String> list = TradeInstance.getInstance().getSubQuoteContractsNo();

        if (list != null && !list.isEmpty()) {
            for (String contractNo : list) {
                EsDataApi.unSubQuote(contractNo);
            }
        }
    }

    /**
     * @param contract Contract
     * @return default lots of this commodity
     */
    private long getDefaultLotOfCommodity(Contract contract){
        // A null contract or commodity gives 1. Otherwise "|Z|", or failing that "|O|", in the
        // commodity number becomes "|F|" before the stored lot count is read through EsSPHelper.
        if (contract == null||contract.getCommodity()==null){
            return 1;
        }else {
            String commodityNo = contract.getCommodity().getCommodityNo();
            if (commodityNo.contains("|Z|")){
                commodityNo = commodityNo.replace("|Z|", "|F|");
            }else if(commodityNo.contains("|O|")){
                commodityNo = commodityNo.replace("|O|", "|F|");
            }
            return EsSPHelper.getCommodityNumByNo(mContext,commodityNo);
        }
    }
}
