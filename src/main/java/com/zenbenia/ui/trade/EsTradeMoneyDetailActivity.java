/*
 * Shows a scrolling table of fund figures for the logged-in account in one currency: a title row,
 * then a formatted value per row. refreshFundInfo fetches the account's money records through
 * EsDataApi, and refreshCurrentMoneyData picks the record for the account's currency group and
 * currency and turns its getDataEx() entries into strings in mValues. The adapter then reads
 * mValues and mTitlesID by list position. Refreshes run on resume, after a currency is chosen from
 * the currency row, and after trade-fund or quote events. Those events are handled only between
 * onResume and onPause, and they are batched through a 100 ms delayed Handler message.
 */
package com.zenbenia.ui.trade;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.trade.bean.MoneyData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsIconTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.widget.SkinCompatTextView;

public class EsTradeMoneyDetailActivity extends EsBaseActivity implements View.OnClickListener {
    /**
     * The 39 rows match the lengths of mTitlesID and mValues. In dipper mode getItemCount returns
     * 25, so only positions 0 to 24 are bound and the later values are computed but never shown.
     */
    private static final int M_INNER_MONEY_COUNT = 39;
    private static final int M_DIPPER_MONEY_COUNT = 25;

    /**
     * Replaced as a whole on each refreshFundInfo, while mCurrentMoneyData keeps the entry last
     * chosen from it.
     */
    private List<MoneyData> mMoneyDatas = new ArrayList<>();
    private MoneyData mCurrentMoneyData = null;

    private static final int MSG_UPDATE_UI = 0;
    /**
     * Milliseconds to wait before a refresh; every event that arrives while a refresh message is
     * pending is absorbed into that one message.
     */
    private static final int DELAY_UPDATE_UI_TIME = 100;
    private Handler mHandle;

    /**
     * The array index is the list position. Entries 8, 15 and 26 use the separator string, and
     * setDataOnView draws them as divider rows. Titles 13 and 14 are replaced in onBindViewHolder
     * when the account is not in dipper mode.
     */
    @StringRes
    private int[] mTitlesID = new int[]{
            R.string.es_trade_activity_money_detail_update_date,//0
            R.string.es_trade_activity_money_detail_currency,//1
            R.string.es_trade_activity_money_detail_account_value,//2
            R.string.es_trade_activity_money_detail_cash_withdrawable,//3
            R.string.es_trade_activity_money_detail_excess_cash,//4
            R.string.es_trade_activity_money_detail_initial_value,//5
            R.string.es_trade_activity_money_detail_market_value,//6
            R.string.es_trade_activity_money_detail_total_value,//7
            R.string.es_trade_activity_money_detail_seperator,//8
            R.string.es_trade_activity_money_detail_fund_rate,//9
            R.string.es_trade_activity_money_detail_net_pnl,//10
            R.string.es_trade_activity_money_detail_pnl,//11
            R.string.es_trade_activity_money_detail_unexpro_profit_pnl,//12
            R.string.es_trade_activity_money_detail_cover_profit_pnl_tbt,//13
            R.string.es_trade_activity_money_detail_current_floating_pnl,//14
            R.string.es_trade_activity_money_detail_seperator,//15
            R.string.es_trade_activity_money_detail_inital_margin,//16
            R.string.es_trade_activity_money_detail_maintain_margin,//17
            R.string.es_trade_activity_money_detail_forzen_margin,//18
            R.string.es_trade_activity_money_detail_adjustment,//19
            R.string.es_trade_activity_money_detail_withdraw,//20
            R.string.es_trade_activity_money_detail_doposit,//21
            R.string.es_trade_activity_money_detail_commission,//22
            R.string.es_trade_activity_money_detail_frozen_commossion,//23
            R.string.es_trade_activity_money_detail_frozen_money,//24
            R.string.es_trade_activity_money_detail_pledge_money,//25
            R.string.es_trade_activity_money_detail_seperator,//26
            R.string.es_trade_activity_money_detail_last_fund_pledged_in,//27
            R.string.es_trade_activity_money_detail_last_fund_pledged_out,//28
            R.string.es_trade_activity_money_detail_fund_pledged_in,//29
            R.string.es_trade_activity_money_detail_fund_pledged_out,//30
            R.string.es_trade_activity_money_detail_last_fund_mortgage,//31
            R.string.es_trade_activity_money_detail_pledgedable_fund,//32
            R.string.es_trade_activity_money_detail_special_margin,//33
            R.string.es_trade_activity_money_detail_special_frozen_margin,//34
            R.string.es_trade_activity_money_detail_special_fee,//35
            R.string.es_trade_activity_money_detail_special_frozen_fee,//36
            R.string.es_trade_activity_money_detail_special_float_profit,//37
            R.string.es_trade_activity_money_detail_special_cover_profit//38
    };

    // getDataEx()中的下标，依次对应第27行开始的各项资金
    private short[] mBaseOil = new short[]{
            38,
            39,
            40,
            41,
            42,
            43,
            45,
            46,
            47,
            48,
            49,
            50
    };

    /**
     * Holds one formatted value per row, parallel to mTitlesID. Slots with no data get "--".
     */
    private String[] mValues = new String[M_INNER_MONEY_COUNT];


    @Override
    protected int getContentView() {
        return R.layout.es_activity_trade_money_detail;
    }

    @Override
    protected void initData() {
        super.initData();


        // Without a Looper argument this Handler is bound to the looper of the thread running
        // initData. The refresh it triggers therefore runs there, after the delay set by the
        // senders.
        mHandle = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_UPDATE_UI) {
                    refreshFundInfo();
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
                // Returning false lets the Handler's own handleMessage run as well. The base
                // Handler's version does nothing.
                return false;
            }
        });
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        initToolBar();
        initList();
    }

    /**
     * The toolbar title gets " (userNo)" appended only when a current account exists; otherwise
     * only the plain title is shown.
     */
    private void initToolBar() {
        EsBaseToolBar toolBar = findViewById(R.id.toolbar_activity_account_money_detail);
        String title = getString(R.string.es_trade_activity_money_detail_title);
        EsLoginAccountData.LoginAccount ac =
                EsLoginAccountData.getInstance().getCurrentAccount();
        if (ac != null)
            title += " (" + ac.getUserNo() + ")";
        toolBar.setSimpleBack(title);
    }

    private void initList() {
        RecyclerView recyclerView = findViewById(R.id.listView_trade_money_detail);
        // mAdapter is a field initialised at construction, so it already exists when initWidget
        // reaches this point.
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * 刷新资金信息
     */
    private void refreshFundInfo() {
        // With no current account the list, the selected entry and mValues all keep their previous
        // contents.
        EsLoginAccountData.LoginAccount ac =
                EsLoginAccountData.getInstance().getCurrentAccount();
        if (ac == null) return;
        // The money records are looked up by company number, user number and address type of the
        // current account.
        mMoneyDatas = EsDataApi.getMoneyData(ac.getCompanyNo(), ac.getUserNo(), ac.getAddrTypeNo());
        refreshCurrentMoneyData(ac);
    }

    /**
     * Selects the record whose currency number and currency group number both equal the account's,
     * then fills every mValues slot from that record's getDataEx() array. Null entries in the list
     * are skipped during the search.
     */
    private void refreshCurrentMoneyData(EsLoginAccountData.LoginAccount account) {
        // 根据账号往mMoneyData中查找当前正在显示资金信息
        for (int i = 0; i < mMoneyDatas.size(); i++) {
            if (mMoneyDatas.get(i) != null) {
                if (mMoneyDatas.get(i).getCurrencyNo()
                        .equals(account.getCurrencyNo())
                        && mMoneyDatas.get(i).getCurrencyGroupNo()
                        .equals(account.getCurrencyGroupNo())) {
                    mCurrentMoneyData = mMoneyDatas.get(i);
                    break;
                }
            }
        }
        // When no record matched and none was chosen before, the first record is used. An empty
        // list, or a null first entry, leaves mValues unchanged.
        if (null == mCurrentMoneyData) {
            if (mMoneyDatas.size() == 0 ||
                    mMoneyDatas.get(0) == null)
                return;
            mCurrentMoneyData = mMoneyDatas.get(0);
        }


        // 根据mCurrentMoneyData给mValues赋值
        mValues[13] = "|";
        mValues[8] = "|";
        SimpleDateFormat formatter =
                new SimpleDateFormat(getString(R.string.es_trade_activity_trademoneydetail_dateformat), Locale.getDefault());
        // Row 0 shows when this refresh ran, formatted with the pattern from resources; it is not
        // a time taken from the money data.
        Date curDate = new Date(System.currentTimeMillis());
        String dateStr = formatter.format(curDate);
        mValues[0] = dateStr;
        // Shown as group_currency, the same form setNewCurrencyNo splits on "_" when a new
        // currency comes back.
        mValues[1] = mCurrentMoneyData.getCurrencyGroupNo()
                + "_" + mCurrentMoneyData.getCurrencyNo();
        if (mCurrentMoneyData.getDataEx()[33] != null &&
                mCurrentMoneyData.getDataEx()[34] != null) {
            // Rate = (dataEx[33] - dataEx[34]) / dataEx[33], or 0 when dataEx[33] is 0, which
            // avoids dividing by zero. For example, 1000 and 250 give 0.75, which is shown as
            // "75.00%". Rows 9, 2 and 4 need both entries, so all three show "--" if either entry
            // is null.
            double FundRateRes =
                    (mCurrentMoneyData.getDataEx()[33].getValue() == 0 ? 0 :
                            (mCurrentMoneyData.getDataEx()[33].getValue()
                                    - mCurrentMoneyData.getDataEx()[34].getValue()) / mCurrentMoneyData.getDataEx()[33].getValue());

            mValues[9] = String.format(Locale.getDefault(), "%.2f%%", FundRateRes * 100);
            mValues[2] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[33].getValue());
            mValues[4] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[34].getValue());
        } else {
            mValues[9] = mValues[4] = mValues[2] = "--";
        }
        if (mCurrentMoneyData.getDataEx()[35] != null) {
            mValues[3] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[35].getValue());
        } else {
            mValues[3] = "--";
        }
        if (mCurrentMoneyData.getDataEx()[2] != null) {
            mValues[5] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[2].getValue());
        } else {
            mValues[5] = "--";
        }
        if (mCurrentMoneyData.getDataEx()[25] != null) {
            mValues[6] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[25].getValue());
        } else {
            mValues[6] = "--";
        }

        // Row 7 is the sum of dataEx[25] and dataEx[33]. For example, 200 and 1000 show as
        // "1200.00".
        if (mCurrentMoneyData.getDataEx()[25] != null && mCurrentMoneyData.getDataEx()[33] != null) {
            mValues[7] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[25].getValue() + mCurrentMoneyData.getDataEx()[33].getValue());
        } else {
            mValues[7] = "--";
        }
        if (mCurrentMoneyData.getDataEx()[53] != null) {
            mValues[10] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[53].getValue());
        } else {
            mValues[10] = "--";

        }
        if (mCurrentMoneyData.getDataEx()[54] != null) {
            // dataEx[54] is multiplied by 100 and shown as a percentage, so 0.0312 appears as
            // "3.12%".
            mValues[11] = String.format(Locale.getDefault(), "%.2f%%", mCurrentMoneyData.getDataEx()[54].getValue() * 100);
        } else {
            mValues[11] = "--";
        }
        if (mCurrentMoneyData.getDataEx()[20] != null) {
            mValues[12] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[20].getValue());
        } else {
            mValues[12] = "--";
        }


        // The dipper check is repeated here for the current account. Row 13 reads dataEx[18] in
        // dipper mode and dataEx[17] otherwise; row 14 below likewise reads dataEx[24] or
        // dataEx[22].
        if (EsDataApi.isDipperTradeStar(
                EsLoginAccountData.getInstance().getCurrentAccount())) {
            // 平仓盈亏（逐笔对冲）
            if (mCurrentMoneyData.getDataEx()[18] != null) {
                mValues[13] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[18].getValue());
            } else {
                mValues[13] = "--";
            }
        } else {
            // 平仓盈亏（其它交易）
            if (mCurrentMoneyData.getDataEx()[17] != null) {
                mValues[13] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[17].getValue());
            } else {
                mValues[13] = "--";
            }
        }
        if (EsDataApi.isDipperTradeStar(
                EsLoginAccountData.getInstance().getCurrentAccount())) {
            // 当前浮动盈亏（逐笔对冲实际记录值）
            if (mCurrentMoneyData.getDataEx()[24] != null) {
                mValues[14] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[24].getValue());
            } else {
                mValues[14] = "--";
            }
        } else {
            // 当前浮动盈亏（其它交易）
            if (mCurrentMoneyData.getDataEx()[22] != null) {
                mValues[14] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[22].getValue());
            } else {
                mValues[14] = "--";
            }
        }

        // From here on each row copies one dataEx entry with two decimals: rows 16 to 25 read
        // entries 27, 28, 10, 6, 8, 7, 11, 9, 21 and 55 in that order.
        if (mCurrentMoneyData.getDataEx()[27] != null) {
            mValues[16] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[27].getValue());
        } else {
            mValues[16] = "--";
        }
        if (mCurrentMoneyData.getDataEx()[28] != null) {
            mValues[17] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[28].getValue());
        } else {
            mValues[17] = "--";
        }
        if (mCurrentMoneyData.getDataEx()[10] != null) {
            mValues[18] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[10].getValue());
        } else {
            mValues[18] = "--";
        }
        if (mCurrentMoneyData.getDataEx()[6] != null) {
            mValues[19] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[6].getValue());
        } else {
            mValues[19] = "--";
        }
        if (mCurrentMoneyData.getDataEx()[8] != null) {
            mValues[20] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[8].getValue());
        } else {
            mValues[20] = "--";
        }
        if (mCurrentMoneyData.getDataEx()[7] != null) {
            mValues[21] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[7].getValue());
        } else {
            mValues[21] = "--";
        }
        if (mCurrentMoneyData.getDataEx()[11] != null) {
            mValues[22] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[11].getValue());
        } else {
            mValues[22] = "--";
        }
        if (mCurrentMoneyData.getDataEx()[9] != null) {
            mValues[23] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[9].getValue());
        } else {
            mValues[23] = "--";
        }
        if (mCurrentMoneyData.getDataEx()[21] != null) {
            mValues[24] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[21].getValue());
        } else {
            mValues[24] = "--";
        }
        if (mCurrentMoneyData.getDataEx()[55] != null) {
            mValues[25] = String.format(Locale.getDefault(), "%.2f", mCurrentMoneyData.getDataEx()[55].getValue());
        } else {
            mValues[25] = "--";
        }
        int counter = 0;
        // mBaseOil has 12 entries, which exactly fill rows 27 to 38. Counter 0 sets row 27 from
        // dataEx[38], counter 5 sets row 32 from dataEx[43], and counter 6 sets row 33 from
        // dataEx[45], so dataEx[44] is never shown. The second condition stops the loop if the
        // table is shorter than the rows.
        for (int i = 27; i < mValues.length && counter < mBaseOil.length; ++i, ++counter) {
            if (mCurrentMoneyData.getDataEx()[mBaseOil[counter]] != null) {
                mValues[i] = String.format(Locale.getDefault(), "%.2f",
                        mCurrentMoneyData.getDataEx()[mBaseOil[counter]].getValue());
            } else {
                mValues[i] = "--";
            }
        }
    }

    /**
     * Every row uses one item layout. Separator rows, the hidden rows 24 and 25, and the currency
     * row are all changed after binding, because holders are recycled between positions.
     */
    private RecyclerView.Adapter mAdapter = new RecyclerView.Adapter() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.es_trade_item_trade_money_detail_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // The position indexes both mTitlesID and mValues directly, so both arrays must stay
            // in the same order.
            String strTitle = getString(mTitlesID[position]);
            boolean isShowImage = position == 1;

            ViewHolder viewHolder = (ViewHolder) holder;

            // The full size is restored first because a recycled holder may have been collapsed at
            // position 24 or 25. Without this it would stay hidden when reused for another row.
            viewHolder.setVisibility(true);

            // Outside dipper mode all 39 rows are listed. Titles 13 and 14 take their other
            // wording, and rows 24 and 25 are collapsed to zero size rather than removed, so
            // positions still match the arrays.
            if (!EsDataApi.isDipperTradeStar(
                    EsLoginAccountData.getInstance().getCurrentAccount())) {
                // 不是逐笔对冲模式下的操作
                if (position == 13) {
                    strTitle = getString(R.string.es_trade_activity_money_detail_cover_profit_pnl);
                } else if (position == 14) {
                    strTitle = getString(R.string.es_trade_activity_money_detail_current_floating_pnl_tbt);
                } else if (position == 24 ||
                        position == 25) {
                    viewHolder.setVisibility(false);
                }
            }
            setDataOnView(viewHolder, strTitle, mValues[position], isShowImage);
        }

        @Override
        public int getItemCount() {
            // This count is read each time the RecyclerView asks for it, so a change of mode takes
            // effect on the next notifyDataSetChanged.
            if (EsDataApi.isDipperTradeStar(
                    EsLoginAccountData.getInstance().getCurrentAccount())) {
                return M_DIPPER_MONEY_COUNT;
            } else {
                return M_INNER_MONEY_COUNT;
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout mLinearLayout;
            private TextView mTextViewTitle;
            private SkinCompatTextView mTextViewValue;
            private EsIconTextView mImageSelect;

            ViewHolder(View itemView) {
                super(itemView);

                mLinearLayout = itemView.findViewById(R.id.ll_trade_money);
                mTextViewTitle = itemView.findViewById(R.id.textView_trade_money_title);
                mTextViewValue = itemView.findViewById(R.id.textView_trade_money_value);
                mImageSelect = itemView.findViewById(R.id.imageView_trade_money_right);
                // Hidden at creation; onBindViewHolder through setDataOnView decides per row
                // whether it is shown.
                mImageSelect.setVisibility(View.INVISIBLE);

                mLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the currency row at position 1 reacts to clicks. It opens the
                        // currency chooser, whose answer arrives in onActivityResult.
                        if (getLayoutPosition() == 1) {
                            EsLoginAccountData.LoginAccount account =
                                    EsLoginAccountData.getInstance().getCurrentAccount();

                            if (account != null) {
                                EsUIApi.startChooseCurrencyNoActivity(account, EsTradeMoneyDetailActivity.this);
                            }
                        }
                    }
                });
            }

            /**
             * Hiding sets GONE and a zero size so the row takes no space. Showing restores the
             * y100 dimension height and full width.
             */
            public void setVisibility(boolean isShow) {
                RecyclerView.LayoutParams layoutParams =
                        (RecyclerView.LayoutParams) itemView.getLayoutParams();
                if (isShow) {
                    layoutParams.height = getBaseContext()
                            .getResources().getDimensionPixelSize(R.dimen.y100);
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    itemView.setVisibility(View.VISIBLE);
                } else {
                    itemView.setVisibility(View.GONE);
                    layoutParams.height = 0;
                    layoutParams.width = 0;
                }
                itemView.setLayoutParams(layoutParams);
            }

        }

        private void setDataOnView(ViewHolder holder, String title, String value, boolean isShowImage) {
            // A title of exactly "|" marks a divider: the texts and icon are hidden, and the row
            // becomes a y36-high strip in the divider colour.
            if (title.equals("|")) {

                holder.mTextViewTitle.setVisibility(View.GONE);
                holder.mTextViewValue.setVisibility(View.GONE);
                holder.mImageSelect.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getBaseContext().getResources()
                                .getDimensionPixelSize(R.dimen.y36));
                holder.itemView.setLayoutParams(lp);
                holder.itemView.setBackgroundResource(
                        R.color.es_trade_money_detail_item_divider);
            } else {
                // The normal background is set again because a holder used earlier as a divider
                // keeps the divider colour.
                holder.itemView.setBackgroundResource(R.color.es_viewBkColor);
                holder.mTextViewTitle.setVisibility(View.VISIBLE);
                holder.mTextViewValue.setVisibility(View.VISIBLE);
                holder.mTextViewTitle.setText(title);
                holder.mTextViewValue.setText(value);
            }
            // Only the currency row shows the icon, and its value text uses its own style. The
            // style is set on every bind so recycled holders don't keep the wrong one.
            if (isShowImage) {
                holder.mImageSelect.setVisibility(View.VISIBLE);
                holder.mTextViewValue
                        .setTextAppearance(EsTradeMoneyDetailActivity.this,
                                R.style.es_trade_money_detail_activity_image_show);
            } else {
                holder.mImageSelect.setVisibility(View.INVISIBLE);
                holder.mTextViewValue
                        .setTextAppearance(EsTradeMoneyDetailActivity.this,
                                R.style.es_trade_money_detail_activity_image_not_show);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // 目前无控件需要点击事件
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes immediately, because events are not received while paused and the figures may
        // be out of date.
        refreshFundInfo();
        mAdapter.notifyDataSetChanged();

        // The isRegistered checks keep register and unregister balanced across repeated resume and
        // pause cycles.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {

        // Pending refresh messages are dropped so no refresh runs after the activity is destroyed.
        if (null != mHandle)
            mHandle.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the result code the currency chooser answers with, with the choice in the
        // "currencyNo" extra.
        if (resultCode == 101) {
            String currency = data.getStringExtra("currencyNo");
            setNewCurrencyNo(currency);
        }
    }

    public void setNewCurrencyNo(String currencyNo) {

        // "A_B" splits into group "A" and currency "B", which are saved on the account. Any other
        // number of parts leaves the account unchanged, but the data is still reselected and
        // redrawn.
        String[] groupAndCurrency = currencyNo.split("_");
        EsLoginAccountData.LoginAccount account =
                EsLoginAccountData.getInstance().getCurrentAccount();
        if (groupAndCurrency.length == 2) {
            account.setCurrencyGroupNo(groupAndCurrency[0]);
            account.setCurrencyNo(groupAndCurrency[1]);

            // 保存账号的币种设置
            EsLoginAccountData.getInstance().addNewSavedAccount(account);
            EsLoginAccountData.getInstance().setSavedData();
        }
        // 根据account刷新当前资金
        refreshCurrentMoneyData(account);
        // Only the selected record and mValues are rebuilt; the money list is not fetched again.
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent tradeEvent) {
        int eventAction = tradeEvent.getAction();
        String userNo = tradeEvent.getUserNo();

        switch (eventAction) {
            // Action 102 is the only trade action handled here; it schedules a fund refresh for
            // that user.
            case 102:
                tradeFund(userNo);
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent quoteEvent) {
        int action = quoteEvent.getAction();
        String contractNo = quoteEvent.getContractNo();
        switch (action) {
            // 处理报单行情数据
            case 32:
                // Quote action 32 schedules a refresh for any contract, since any price change can
                // move the floating figures.
                dealTradeBoardQuoteData(contractNo);
                break;
            default:
                break;
        }
    }

    private void tradeFund(String userNo) {
        EsLoginAccountData.LoginAccount account =
                EsLoginAccountData.getInstance().getCurrentAccount();
        if (null == account) {
            return;
        }

        // Events for other users are ignored, so only changes to the shown account trigger a
        // refresh.
        if (userNo != null && userNo.equals(account.getUserNo())) {

            // 已有待处理的刷新消息时不重复发送
            if (mHandle.hasMessages(MSG_UPDATE_UI)) {
                return;
            }

            // The message refreshes the data and redraws the list about 100 ms later. The
            // hasMessages check above merges a burst of events into one refresh.
            mHandle.sendMessageDelayed(Message.obtain(mHandle, MSG_UPDATE_UI)
                    , DELAY_UPDATE_UI_TIME);
        }
    }


    private void dealTradeBoardQuoteData(String contractNo) {
        EsLoginAccountData.LoginAccount account =
                EsLoginAccountData.getInstance().getCurrentAccount();

        if (null == account) {
            return;
        }

        // Same batching as tradeFund, but with no user check: any quote event schedules a refresh
        // whenever a current account exists.
        if (!mHandle.hasMessages(MSG_UPDATE_UI)) {
            mHandle.sendMessageDelayed(Message.obtain(mHandle, MSG_UPDATE_UI)
                    , DELAY_UPDATE_UI_TIME);
        }
    }
}
