/*
 * Shows contracts ranked by one of nine sort keys and keeps live quote subscriptions for the rows
 * on screen. A query sends the selected key, converted to a char by keyIndexToChar, along with the
 * contract numbers collected in initData. The reply arrives as a QuoteEvent on the main thread,
 * and sortQuote rebuilds mContractList from it, reversing the order for three of the keys.
 * onDealScroll then subscribes the visible rows and, as the list scrolls, moves subscriptions from
 * rows leaving the screen to rows entering it. onResume clears the list, registers for events and
 * queries; onPause unsubscribes the visible rows, unregisters and cancels the pending re-query.
 */
package com.zenbenia.ui.quote;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.ContractSortInfo;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.data.quote.EsQuoteListData;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.login.EsLoginActivity;
import com.zenbenia.ui.quote.adapter.BaseListAdapter;
import com.zenbenia.ui.quote.adapter.EsSortQuoteAdapter;
import com.zenbenia.ui.util.EsQuoteUtil;
import com.zenbenia.ui.view.EsBaseToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SortQuoteActivity extends EsBaseActivity {

    private static final String TAG = "SortQuoteActivity";

    /** 涨幅 */
    public static final int SORT_KEY_DAILY_GAINS = 0;
    /** 跌幅 */
    public static final int SORT_KEY_DAILY_DECLINES = 1;
    /** 成交量 */
    public static final int SORT_KEY_TRADING_VOLUME = 2;
    /** 持仓量 */
    public static final int SORT_KEY_POSITIONS = 3;
    /** 日增仓 */
    public static final int SORT_KEY_DAILY_MASUKURA = 4;
    /** 日增仓比例 */
    public static final int SORT_KEY_DAILY_MASUKURA_RATIO = 5;
    /** 日减仓 */
    public static final int SORT_KEY_DAILY_LIGHTENING = 6;
    /** 日减仓比例 */
    public static final int SORT_KEY_DAILY_LIGHTENING_RATIO = 7;
    /** 成交额 */
    public static final int SORT_KEY_DAILY_TURNOVER = 8;

    /** 响应时间1秒，未响应显示等待 */
    private static final int QRY_DATA_DELAY_TIME = 1000;



    @BindView(R.id.sort_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.recycler_list_choose_contract)
    RecyclerView mChooseCommodityView;
    @BindView(R.id.tv_change_title)
    TextView mChangeTitle;
    @BindView(R.id.open)
    TextView mLastTitle;
    @BindView(R.id.pb)
    ProgressBar mProgressBar;


    /**
     * Display labels indexed by the SORT_KEY constants, so the order of the adds in initData must
     * match the constant values 0 to 8.
     */
    private List<String> mSortKeyList;
    private LinearLayoutManager mRecyclerLinearLayoutMgr;
    private EsSortQuoteAdapter mQuoteListAdapter;
    /**
     * Maps a contract number to its Contract; sort replies and single-row updates are resolved
     * through it, and numbers missing from it are dropped.
     */
    private HashMap<String, Contract> mMainContractMap;
    /**
     * Rows currently shown by the adapter, in display order; positions from the scroll and click
     * callbacks index into it, and it is emptied and refilled on each accepted sort reply.
     */
    private ArrayList<Contract> mContractList;
    /**
     * Contract held while the login screen is open, so the trade can continue in onActivityResult.
     */
    private Contract mTradeContract;
    /**
     * Index of the chosen sort key, one of the SORT_KEY constants; it is also the highlighted
     * position in the key strip.
     */
    private int mSelectedKey;

    /**
     * Contract numbers captured once in initData and sent with every query, so queries still carry
     * them after onResume empties mContractList.
     */
    private String[] mContractNoArray;

    /**
     * When true, the next onDealScroll subscribes the whole visible range instead of comparing it
     * with the previous one.
     */
    private boolean isFirstScroll = true;
    /**
     * Last range handled by onDealScroll; -1 until a range is recorded, and used by onPause and
     * sortQuote to unsubscribe what is on screen.
     */
    private int mFirstVisibleItem = -1, mLastVisibleItem = -1;

    private Handler mHandle;
    private Runnable mRunnable;

    /**
     * Static so finishActivity can reach the latest instance; the weak reference does not keep a
     * finished activity in memory.
     */
    private static WeakReference<SortQuoteActivity> weakReference;

    @Override
    protected int getContentView() {
        return R.layout.es_quote_sort_activity;
    }

    @Override
    protected void initData() {
        super.initData();

        mMainContractMap = EsQuoteListData.getInstance().getMainContract();
        mContractList = EsQuoteListData.getInstance().getSortQuote();

        // Snapshot of the contract numbers in the list's current order; with an empty list the
        // array is empty and queries carry no numbers.
        int contractCount = mContractList.size();
        mContractNoArray = new String[contractCount];
        for (int i = 0; i < contractCount; i++) {
            mContractNoArray[i] = mContractList.get(i).getContractNo();
        }

        // Starts on daily gains, which keyIndexToChar maps to the same char as daily declines.
        mSelectedKey = SORT_KEY_DAILY_GAINS;

        mSortKeyList = new ArrayList<>();
        mSortKeyList.add(getString(R.string.es_quote_sort_key_daily_gains));
        mSortKeyList.add(getString(R.string.es_quote_sort_key_daily_declines));
        mSortKeyList.add(getString(R.string.es_quote_sort_key_trading_volume));
        mSortKeyList.add(getString(R.string.es_quote_sort_key_positions));
        mSortKeyList.add(getString(R.string.es_quote_sort_key_daliy_masukura));
        mSortKeyList.add(getString(R.string.es_quote_sort_key_daily_masukura_ratio));
        mSortKeyList.add(getString(R.string.es_quote_sort_key_daily_lightening));
        mSortKeyList.add(getString(R.string.es_quote_sort_key_daily_lightening_ratio));
        mSortKeyList.add(getString(R.string.es_quote_sort_key_turnover));

        mHandle = new Handler();
        // qrySortQuote posts this runnable again each time it runs, so the query repeats every
        // QRY_DATA_DELAY_TIME milliseconds until sortQuote, onPause or a new query removes it.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                //网络等待时间超过1秒，弹出加载中...
                qrySortQuote();
            }
        };
    }

    /**
     * Runs on the main thread, so it may touch views and the adapter directly; events arrive only
     * between the register in onResume and the unregister in onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent quoteEvent) {
        int action = quoteEvent.getAction();
        String contractNo = quoteEvent.getContractNo();
        Object data = quoteEvent.getData();

        switch (action) {
            case 126:
                // Only the first getCount() entries of getSortData() are read; the reply's sort
                // type is passed on so sortQuote can drop replies for another key.
                ContractSortInfo sortInfo = (ContractSortInfo) data;
                List<String> contractList = new ArrayList<>();
                for (int i = 0; i < sortInfo.getCount(); i++) {
                    contractList.add(sortInfo.getSortData()[i].getContractNo());
                }

                sortQuote(sortInfo.getSortType(), contractList);
                break;

            case 33:
                if (null != mContractList) {
                    // Re-issues the sort query for the current key, but only once the list has
                    // been obtained.
                    qrySortQuote();
                }
                break;

            case 32:
                if (null != mContractList) {
                    if (null == mMainContractMap || null == mQuoteListAdapter) {
                        return;
                    }

                    // Resolves the event's contract number through the map and redraws just that
                    // row; a number not in the map or a contract not currently listed causes no
                    // redraw.
                    Contract contract = mMainContractMap.get(contractNo);
                    int position = mContractList.indexOf(contract);
                    if (position >= 0) {
                        mQuoteListAdapter.notifyItemChanged(position);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Replies whose type differs from the current key's char are ignored, e.g. a reply for '0'
     * (trading volume) arriving after positions ('2') was picked. Daily gains and declines share
     * '6', so each accepts the other's reply and only the reversal step tells them apart.
     */
    private void sortQuote(char sortType, List<String> contractNoList) {

        if (sortType != keyIndexToChar(mSelectedKey)) {
            return;
        }

        if (null == mMainContractMap || null == mQuoteListAdapter) {
            return;
        }

        // A matching reply has arrived, so the repeating re-query stops here.
        mHandle.removeCallbacks(mRunnable);

        List<Contract> sortedContracts = new ArrayList<>();
        Contract contract;
        // Numbers with no entry in mMainContractMap are skipped, so the shown list can be shorter
        // than the reply.
        for (String contractNo : contractNoList) {
            contract = mMainContractMap.get(contractNo);
            if (contract == null) {
                continue;
            }

            sortedContracts.add(contract);
        }

        // Rows of the old order are released before the list is reordered.
        EsQuoteUtil.unSubShowContract(mFirstVisibleItem, mLastVisibleItem, mContractList);
        // Makes onDealScroll subscribe the new visible range from scratch instead of comparing it
        // with indexes of the old order.
        isFirstScroll = true;

        //更新显示的合约列表 mContractList
        mContractList.clear();
        mContractList.addAll(sortedContracts);

        // These keys share a query char with daily gains, daily masukura and daily masukura ratio
        // respectively, so they show the same reply reversed: A, B, C becomes C, B, A.
        if (mSelectedKey == SORT_KEY_DAILY_DECLINES || mSelectedKey == SORT_KEY_DAILY_LIGHTENING ||
                mSelectedKey == SORT_KEY_DAILY_LIGHTENING_RATIO) {
            Collections.reverse(mContractList);
        }

        mQuoteListAdapter.setSelected(mSelectedKey);
        mQuoteListAdapter.setListContract(mContractList);
        mRecyclerView.scrollToPosition(0);
        //排序更新完成，之前的订阅列表Item可能已经不再当前显示区域，所以此处需刷新当前显示的Item区域
        // Posted so it runs after the layout that applies the scroll to the top.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                onDealScroll();
            }
        });
        // Column titles change only here and at startup, so after a key tap they update once the
        // matching reply is accepted.
        changeTitle();
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        initToolbar();
        initQuoteRecyclerView();
        initCommodityChooseRecyclerView();
        initWeakReference();
    }

    /**
     * Finishes the most recently created instance if it is still reachable; otherwise does
     * nothing.
     */
    public static void finishActivity() {
        if (weakReference != null && weakReference.get() != null) {
            weakReference.get().finish();
        }
    }

    private void initWeakReference() {
        weakReference = new WeakReference<>(this);
    }

    private void initToolbar() {
        EsBaseToolBar toolbar = (EsBaseToolBar) findViewById(R.id.quote_base_toolbar);
        toolbar.setTitle(getString(R.string.es_quote_sort_title));
        toolbar.setLeftIcons(R.string.es_icon_toolbar_back);
        toolbar.setRightIcons(new int[]{R.string.es_icon_fresh});

        // The left icon closes the screen; the right one re-runs the query for the current key.
        toolbar.setToolbarClickListener(new EsBaseToolBar.ToolbarClickListener() {
            @Override
            public void onClick(int id) {
                if (id == R.id.toolbar_left_first) {
                    finish();
                } else if (id == R.id.toolbar_right_first) {
                    qrySortQuote();
                }
            }
        });
    }

    private void initQuoteRecyclerView() {
        mRecyclerLinearLayoutMgr = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mRecyclerLinearLayoutMgr);
        mRecyclerView.setHasFixedSize(true);
        mQuoteListAdapter = new EsSortQuoteAdapter(this);
        mQuoteListAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(View view, int position) {
                // Rejects RecyclerView.NO_POSITION (-1), indexes past the list and null rows
                // before opening the chart screen.
                if (position == -1 || position >= mContractList.size() || mContractList.get(position) == null) {
                    return;
                }

                EsUIApi.startEsKLineActivity(5, position, 4);
            }

            @Override
            public void onClickDealFavorite(View view, int position) {
                Contract contract = mContractList.get(position);
                // Toggles favourite membership and redraws only the tapped row.
                if (!EsFavoriteListData.getInstance().isFavoriteContract(contract)) {
                    EsFavoriteListData.getInstance().addFavoriteContract(contract);
                } else {
                    EsFavoriteListData.getInstance().removeFavoriteContract(contract);
                }

                mQuoteListAdapter.notifyItemChanged(position);
            }

            @Override
            public void onClickTrade(View view, int position) {
                Contract contract = mContractList.get(position);
                if (contract == null) {
                    return;
                }

                // With no logged-in account, the contract is parked in mTradeContract and the
                // login screen opened with request code 104; onActivityResult resumes the trade.
                if (EsLoginAccountData.getInstance().getCurrentAccount() == null) {
                    mTradeContract = contract;
                    startActivityForResult(new Intent(SortQuoteActivity.this,
                            EsLoginActivity.class), 104);
                } else {
                    toTrade(contract);
                }

            }
        });

        mRecyclerView.setAdapter(mQuoteListAdapter);

        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        // Change animations are turned off so the frequent notifyItemChanged calls from quote
        // updates redraw rows in place without a cross-fade.
        simpleItemAnimator.setSupportsChangeAnimations(false);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Each scroll step re-checks the visible range, so subscriptions follow the list
                // continuously.
                onDealScroll();
            }
        });
    }

    private void initCommodityChooseRecyclerView() {
        changeTitle();
        SortKeyAdapter sortKeyAdapter = new SortKeyAdapter(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); //设置横向显示
        mChooseCommodityView.setLayoutManager(layoutManager);
        mChooseCommodityView.setHasFixedSize(true);
        mChooseCommodityView.setAdapter(sortKeyAdapter);
        findViewById(R.id.es_quote_fragment_rv_commodity_choose).setVisibility(View.GONE);
    }

    /**
     * Keeps quote subscriptions in line with the visible rows. The first call subscribes the whole
     * range. Later calls compare the new range with the previous one: rows entering the range are
     * subscribed and refreshed, and rows leaving it are unsubscribed.
     */
    private void onDealScroll() {

        // Both calls return -1 (RecyclerView.NO_POSITION) when no row is laid out, e.g. with an
        // empty list, and then nothing changes.
        int firstVisibleItem = mRecyclerLinearLayoutMgr.findFirstVisibleItemPosition();
        int lastVisibleItem = mRecyclerLinearLayoutMgr.findLastVisibleItemPosition();

        if(firstVisibleItem < 0 || lastVisibleItem < 0) {
            return;
        }

        if (isFirstScroll) {
            EsQuoteUtil.subShowContract(firstVisibleItem, lastVisibleItem, mContractList);
            isFirstScroll = false;
            mFirstVisibleItem = firstVisibleItem;
            mLastVisibleItem = lastVisibleItem;
            return;
        }

        // Example: previous range 0..9 and new range 3..12 unsubscribe 0, 1 and 2, then subscribe
        // and redraw 10, 11 and 12; rows 3 to 9 keep their subscriptions.
        for (int i = mFirstVisibleItem; i <= mLastVisibleItem; i++) {
            if (i < firstVisibleItem || i > lastVisibleItem) {
                unSubscribeSingleShowingQuote(i);
            }
        }

        // The size bound skips positions past the list; the first loop relies on the bound check
        // inside unSubscribeSingleShowingQuote instead.
        for (int i = firstVisibleItem; i <= lastVisibleItem && i < mContractList.size(); i++) {
            if (i < mFirstVisibleItem || i > mLastVisibleItem) {
                subscribeSingleShowingQuote(i);
                initItemInfo(i);
            }
        }
        mFirstVisibleItem = firstVisibleItem;
        mLastVisibleItem = lastVisibleItem;

    }

    /**
     * Out-of-range indexes and null rows are ignored; the return code is only logged, with 1 taken
     * as success.
     */
    private void subscribeSingleShowingQuote(int firstVisibleItem) {
        if (firstVisibleItem < 0 || firstVisibleItem >= mContractList.size()) {
            return;
        }

        Contract contract = mContractList.get(firstVisibleItem);
        if (null == contract) {
            return;
        }

        int iRet = EsDataApi.subQuote(contract.getContractNo());
        if (iRet != 1) {
            EsLog.d(TAG, "subscribe fail, contract = " + contract.getContractNo());
        } else {
            EsLog.d(TAG, "subscribe success, contract = " + contract.getContractNo());
        }

    }

    /**
     * Mirrors subscribeSingleShowingQuote; a failure is only logged, and onDealScroll still
     * records the new range.
     */
    private void unSubscribeSingleShowingQuote(int lastVisibleItem) {
        if (lastVisibleItem < 0 || lastVisibleItem >= mContractList.size()) {
            return;
        }

        Contract contract = mContractList.get(lastVisibleItem);
        if (null == contract) {
            return;
        }

        int iRet = EsDataApi.unSubQuote(contract.getContractNo());
        if (iRet != 1) {
            EsLog.d(TAG, "unSubscribe fail, contract = " + contract.getContractNo());
        } else {
            EsLog.d(TAG, "unSubscribe success, contract = " + contract.getContractNo());
        }
    }

    /**
     * Called from inside a scroll callback, so the redraw is posted to run afterwards rather than
     * changing the adapter while RecyclerView is scrolling.
     */
    private void initItemInfo(final int position) {
        // 在列表下一次刷新时更新该位置的条目
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mQuoteListAdapter.notifyItemChanged(position);
            }
        });
    }

    private void qrySortQuote() {
        // A new reply may reorder the rows, so the next onDealScroll must subscribe the full range
        // afresh.
        isFirstScroll = true;

        // Removing the pending runnable first keeps at most one re-query queued when queries start
        // from several places.
        mHandle.removeCallbacks(mRunnable);

        // The return code is only logged; the ranking itself comes back later as a QuoteEvent.
        int rtn = EsDataApi.qryContractSort(keyIndexToChar(mSelectedKey), mContractNoArray);
        EsLog.d(TAG, "qrySortQuote = " + rtn);

        if (null != mProgressBar) {

            //避免重新刷新时动画重复显示
            if (mProgressBar.getVisibility() != View.VISIBLE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            // The repeat is scheduled only when the progress bar exists.
            mHandle.postDelayed(mRunnable, QRY_DATA_DELAY_TIME);
        }
    }

    //commodity choose recycler view adapter
    private class SortKeyAdapter extends RecyclerView.Adapter<SortKeyAdapter.ViewHolder> {

        private Context mContext;

        SortKeyAdapter(Context context) {
            mContext = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view;
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.es_quote_item_list_quote_commodity, viewGroup, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            viewHolder.mCommodityName.setText(mSortKeyList.get(i));
            // The position is stored as the tag so the click handler knows which key was tapped.
            viewHolder.itemView.setTag(i);

            if (i == mSelectedKey) {
                viewHolder.mCommodityName.setTextColor(ContextCompat.getColor(mContext, R.color.es_btnPressColor));
            } else {
                viewHolder.mCommodityName.setTextColor(ContextCompat.getColor(mContext, R.color.es_quote_text_color_choose_commodity));
            }
        }

        @Override
        public int getItemCount() {
            return mSortKeyList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView mCommodityName;

            public ViewHolder(View itemView) {
                super(itemView);
                mCommodityName = itemView.findViewById(R.id.tv_commodity_name);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The query is sent and the strip recolored at once, while the list and titles
                // wait for the matching reply.
                mSelectedKey = (Integer) v.getTag();
                qrySortQuote();
                notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from login, onActivityResult runs before onResume, so a pending trade has
        // already been handled when this clears it.
        mTradeContract = null;

        if (null != mQuoteListAdapter) {
            // Empties the rows while the fresh query is outstanding; the numbers sent still come
            // from mContractNoArray.
            mContractList.clear();
            mQuoteListAdapter.setListContract(mContractList);
        }

        EventBus.getDefault().register(this);
        qrySortQuote();
    }

    @Override
    protected void onPause() {
        // Uses the range last recorded by onDealScroll; subscriptions return once onResume's query
        // is answered and the list sorted again.
        EsQuoteUtil.unSubShowContract(mFirstVisibleItem, mLastVisibleItem, mContractList);
        EventBus.getDefault().unregister(this);
        if (mHandle != null) {
            mHandle.removeCallbacks(mRunnable);
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 104) {
            // The trade goes ahead only if an account is logged in after the login screen closes.
            if (mTradeContract != null && EsLoginAccountData.getInstance().getCurrentAccount() != null) {
                toTrade(mTradeContract);
            }
        }
    }

    private void changeTitle(){
        // mSelectedKey must be a valid index into mSortKeyList; the second title uses
        // es_quote_price_change for gains and declines and es_quote_price_amount_increase for the
        // other seven keys.
        String changeTitle = mSortKeyList.get(mSelectedKey);
        mChangeTitle.setText(changeTitle);
        if (mSelectedKey == SORT_KEY_DAILY_GAINS || mSelectedKey == SORT_KEY_DAILY_DECLINES) {
            mLastTitle.setText(R.string.es_quote_price_change);
        } else {
            mLastTitle.setText(R.string.es_quote_price_amount_increase);
        }
    }

    private void toTrade(Contract contract){
        // Hands the contract number to an event-bus subscriber and closes this screen.
        EsEventMessage esEventMessage = new EsEventMessage(0, 3, contract.getContractNo());
        EventBus.getDefault().post(esEventMessage);

        finish();
    }

    /**
     * Six chars cover nine keys: gains/declines, masukura/lightening and their two ratios each
     * share one, which is why sortQuote reverses three keys. An index outside 0 to 8 yields char
     * 0.
     */
    private char keyIndexToChar(int index){
        char key = 0;
        switch (index){
            case SORT_KEY_DAILY_GAINS:
            case SORT_KEY_DAILY_DECLINES:
                key = '6';
                break;
            case SORT_KEY_DAILY_LIGHTENING:
            case SORT_KEY_DAILY_MASUKURA:
                key = '3';
                break;
            case SORT_KEY_TRADING_VOLUME:
                key = '0';
                break;
            case SORT_KEY_POSITIONS:
                key = '2';
                break;
            case SORT_KEY_DAILY_MASUKURA_RATIO:
            case SORT_KEY_DAILY_LIGHTENING_RATIO:
                key = '4';
                break;
            case SORT_KEY_DAILY_TURNOVER:
                key = '1';
                break;
        }

        return key;
    }
}
