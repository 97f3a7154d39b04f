/*
 * Shows the user's favorite contracts as a grid of chart cells in one or two columns, with a
 * horizontal row of chart periods above it. Quotes are subscribed only for cells near the screen.
 * Each scroll callback compares the current first and last visible positions with the stored ones.
 * It then asks the presenter to subscribe positions that entered and unsubscribe positions that
 * left. The presenter reports changes back through refreshQuoteItemUI. State shared across these
 * paths includes mIsFirstScroll, the stored visible range and the column flag in
 * FavoriteQuoteData. Pausing drops every subscription, and resuming resets mIsFirstScroll so the
 * next scroll pass subscribes the whole visible range again.
 */
package com.zenbenia.ui.quote.favorite.favoritequote;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.KLinePeriod;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.ui.R;
import com.zenbenia.ui.R2;
import com.zenbenia.ui.common.EsMVPActivity;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.view.EsBaseToolBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

/**
 * 自选合约多图行情页面
 */

public class EsFavoriteQuoteActivity extends EsMVPActivity<EsFavoriteQuotePresenterImpl>
        implements EsFavoriteQuoteView, EsQuoteTypeAdapter.OnItemClick {

    /**
     * Also used as the log tag inside EsGridLayoutManager.
     */
    private static final String TAG = "EsFavoriteQuoteActivity";

    @BindView(R2.id.es_rv_quote_chart)
    RecyclerView mRvChart;

    @BindView(R2.id.es_rv_quote_type)
    RecyclerView mRvType;

    @BindView(R2.id.es_toolbar)
    EsBaseToolBar mToolbar;

    private EsQuoteTypeAdapter mTypeAdapter;
    private EsQuoteChartAdapter mChartAdapter;

    /**
     * While true, the next scroll pass subscribes the whole visible range in one presenter call
     * and records it. It is reset on resume and on a column toggle.
     */
    private boolean mIsFirstScroll = true;

    /**
     * quote type
     */
    private List<KLinePeriod> mTypeData;
    /**
     * Passed to the chart adapter. clickItem compares against it with equals to ignore
     * reselection.
     */
    private KLinePeriod mCurrentPeriod; // current type

    private List<Contract> mContractData;

    /**
     * Visible range from the previous scroll pass, used for diffing. The value -1 means nothing
     * has been recorded yet.
     */
    private int mFirstVisibleItem = -1;
    private int mLastVisibleItem = -1;

    private GridLayoutManager mGridLayoutManager;

    /**
     * A single reusable holder: checkIdleRecyclerview loads each visible contract into it only to
     * ask isValid.
     */
    private final QuoteBetData mBetData = new QuoteBetData();

    @Override
    protected int getContentView() {
        return R.layout.es_activity_favorite_quote;
    }

    @Override
    protected void initData() {
        super.initData();
        // Registers the presenter; this is paired with unRegister in onDestroy.
        mPresenter.register();
        // Every launch starts in two-column mode, whatever mode was last used. The grid's span
        // count of 2 in initRecyclerView matches this.
        FavoriteQuoteData.getInstance().setIsDoubleColumn(true);
        initQuoteTypeData();
        initContractData();
    }

    private void initContractData() {
        // The presenter must load the list before getContractData can return it.
        mPresenter.initContratData();
        mContractData = mPresenter.getContractData();
    }

    /**
     * Initialize quote type
     */
    private void initQuoteTypeData() {
        mTypeData = new ArrayList<>();
        // There are five periods, and the first one added becomes the default selection.
        mTypeData.add(new KLinePeriod('T', 1));
        mTypeData.add(new KLinePeriod('D', 1));
        mTypeData.add(new KLinePeriod('M', 1));
        mTypeData.add(new KLinePeriod('M', 5));
        mTypeData.add(new KLinePeriod('M', 15));

        mCurrentPeriod = mTypeData.get(0); // default select the first item
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        initToolbar();
        initRecyclerView();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Refreshes subscriptions once fragments resume. The work is posted, so it runs after the
        // pending layout.
        updateQuoteList();
    }

    @Override
    protected EsFavoriteQuotePresenterImpl createPresenter() {
        return new EsFavoriteQuotePresenterImpl(this);
    }

    private void initRecyclerView() {
        // Set the background color of the line graph
        boolean lmSkin = EsSPHelper.getTheme(this);

        if (lmSkin) {
            mRvChart.setBackgroundColor(SkinCompatResources.getColor(this, R.color.es_viewBkColor));
        } else {
            mRvChart.setBackgroundColor(Color.parseColor("#101410"));
        }


        // Adapters are created only once, so a repeated call keeps the same instance and only
        // resets its data.
        if (mTypeAdapter == null) {
            mTypeAdapter = new EsQuoteTypeAdapter(getApplicationContext());
        }
        mTypeAdapter.setDatas(mTypeData);
        mTypeAdapter.setListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRvType.setLayoutManager(layoutManager);
        mRvType.setAdapter(mTypeAdapter);

        if (mChartAdapter == null) {
            mChartAdapter = new EsQuoteChartAdapter(getApplicationContext());
        }
        mChartAdapter.setData(mPresenter.getContractData());

        // Starts with two spans to match the double-column flag. The toolbar toggle later switches
        // it between 1 and 2.
        mGridLayoutManager = new EsGridLayoutManager(getApplicationContext(), 2);

        mRvChart.setHasFixedSize(true);
        mChartAdapter.setHasStableIds(false);
        mChartAdapter.setKlinePeriod(mCurrentPeriod);

        mRvChart.setLayoutManager(mGridLayoutManager);
        ((SimpleItemAnimator) mRvChart.getItemAnimator()).setSupportsChangeAnimations(false);
        mRvChart.setAdapter(mChartAdapter);
        // During movement, only the edges of the visible range are diffed. When scrolling stops,
        // checkIdleRecyclerview also sweeps every visible cell.
        mRvChart.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onDealScroll();
                    checkIdleRecyclerview();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onDealScroll();
            }
        });

        // Halves the platform's fling limit; for example, a reported 8000 pixels per second
        // becomes 4000.
        setMaxFlingVelocity(mRvChart, mRvChart.getMaxFlingVelocity() / 2); // Reduce the sliding speed of the favorite list
    }

    /**
     * For each visible position that exists in the contract list and whose data isValid rejects,
     * this resubscribes that position and redraws it. Example: with first=4, last=7 and 6
     * contracts, only positions 4 and 5 are checked. A first value of -1 is stepped over without
     * any lookup.
     */
    private void checkIdleRecyclerview() {
        if (mGridLayoutManager == null) {
            return;
        }

        int first = mGridLayoutManager.findFirstVisibleItemPosition();
        int last = mGridLayoutManager.findLastVisibleItemPosition();
        int maxSize = mContractData.size();

        while (first <= last && first < maxSize) {
            if (first >= 0) {
                Contract contract = mContractData.get(first);
                mBetData.setContractData(contract);
                if (!mBetData.isValid()) {
                    mPresenter.subscribeSingleShowingQuote(first);
                    mChartAdapter.notifyItemChanged(first);
                }
            }
            first++;
        }
    }


    public void updateQuoteList() {
        // Posting waits for pending layout, so the visible positions read by onDealScroll reflect
        // the latest data.
        mRvChart.post(new Runnable() {
            @Override
            public void run() {
                onDealScroll();
            }
        });
    }

    private void onDealScroll() {
        if (FavoriteQuoteData.getInstance().isIsDoubleColumn()) {
            onDealDoubleScroll();
        } else {
            onDealSingleScroll();
        }
    }

    /**
     * 设置首行与最后一行可见的 position(物理意义上）
     */
    private void onDealSingleScroll() {
        // Only the two edges of the range are compared. Example: the stored range is 3..6 and the
        // new range is 4..7. First moved up, so position 3 is unsubscribed. Last moved up, so
        // position 7 is subscribed and redrawn.
        if (mGridLayoutManager == null) {
            return;
        }

        int first = mGridLayoutManager.findFirstVisibleItemPosition();
        int last = mGridLayoutManager.findLastVisibleItemPosition();

        // Either value is -1 when nothing is laid out. The method then returns without touching
        // the stored range.
        if (first < 0 || last < 0) {
            return;
        }

        // 判断是否第一次滑动
        if (mIsFirstScroll) {
            mPresenter.subscribeQuoteInList(first, last);
            mIsFirstScroll = false;
            mFirstVisibleItem = first;
            mLastVisibleItem = last;
            return;
        }

        // 第一行进入或离开
        if (mFirstVisibleItem != first) {
            // 进入可见范围
            if (mFirstVisibleItem > first) {

                // The guard skips positions beyond the contract list, and the same kind of check
                // protects every presenter call below.
                if (first < mContractData.size()) {
                    mPresenter.subscribeSingleShowingQuote(first);
                    initItemInfo(first);
                }

            } else if (mFirstVisibleItem < first) {
                // 离开可见范围
                if (mFirstVisibleItem < mContractData.size()) {
                    mPresenter.unSubscribeSingleShowingQuote(mFirstVisibleItem);
                }
            }
            mFirstVisibleItem = first;
        }

        // 最后一行进入或离开
        if (mLastVisibleItem != last) {

            if (mLastVisibleItem < last) {
                // 进入可见范围

                if (last < mContractData.size()) {
                    mPresenter.subscribeSingleShowingQuote(last);
                    initItemInfo(last);
                }

            } else if (mLastVisibleItem > last) {
                // 离开可见范围
                if (mLastVisibleItem < mContractData.size()) {
                    mPresenter.unSubscribeSingleShowingQuote(mLastVisibleItem);
                }
            }

            mLastVisibleItem = last;
        }
    }

    /**
     * to deal double scroll
     */
    private void onDealDoubleScroll() {
        // Same diffing as the single-column case, but each row holds positions 2k and 2k+1.
        // Example: the stored range is 2..5 and the new range is 4..7. Positions 2 and 3 are
        // unsubscribed. Last is 7, which is odd, so 6 and 7 are subscribed and redrawn.
        if (mGridLayoutManager == null) {
            return;
        }

        int first = mGridLayoutManager.findFirstVisibleItemPosition();
        int last = mGridLayoutManager.findLastVisibleItemPosition();

        if (first < 0 || last < 0) {
            return;
        }

        // 判断是否第一次滑动
        if (mIsFirstScroll) {
            mPresenter.subscribeQuoteInList(first, last);
            mIsFirstScroll = false;
            mFirstVisibleItem = first;
            mLastVisibleItem = last;
            return;
        }

        // 第一行进入或离开
        if (mFirstVisibleItem != first) {
            // 进入可见范围
            if (mFirstVisibleItem > first) {

                if (first < mContractData.size()) {
                    // The partner cell is checked separately because the final row can hold one
                    // item. For example, with 5 contracts and first=4, there is no position 5.
                    if (first + 1 < mContractData.size()) {
                        mPresenter.subscribeSingleShowingQuote(first + 1);
                        initItemInfo(first + 1);
                    }
                    mPresenter.subscribeSingleShowingQuote(first);
                    initItemInfo(first);
                }

            } else if (mFirstVisibleItem < first) {
                // 离开可见范围
                if (mFirstVisibleItem < mContractData.size()) {
                    mPresenter.unSubscribeSingleShowingQuote(mFirstVisibleItem);
                    if (mFirstVisibleItem + 1 < mContractData.size()) {
                        mPresenter.unSubscribeSingleShowingQuote(mFirstVisibleItem + 1);
                    }
                }

            }
            mFirstVisibleItem = first;
        }

        // 最后一行进入或离开
        if (mLastVisibleItem != last) {

            if (mLastVisibleItem < last) {
                // 进入可见范围

                if (last < mContractData.size()) {
                    boolean singleItem = last % 2 == 1; // 奇数位置位于一行的右列，同一行左列为 last - 1
                    if (singleItem) {
                        mPresenter.subscribeSingleShowingQuote(last - 1);
                        initItemInfo(last - 1);
                    }
                    mPresenter.subscribeSingleShowingQuote(last);
                    initItemInfo(last);
                }

            } else if (mLastVisibleItem > last) {
                // 离开可见范围
                if (mLastVisibleItem < mContractData.size()) {
                    mPresenter.unSubscribeSingleShowingQuote(mLastVisibleItem);
                    if (mLastVisibleItem % 2 == 1) { // 奇数位置位于右列，同时取消同一行左列
                        mPresenter.unSubscribeSingleShowingQuote(mLastVisibleItem - 1);
                    }
                }
            }
            mLastVisibleItem = last;
        }
    }

    /**
     * Defers the redraw to a later main-thread turn instead of notifying the adapter inside the
     * scroll callback that requested it.
     */
    private void initItemInfo(final int lastVisible) {
        mRvChart.post(new Runnable() {
            @Override
            public void run() {
                mChartAdapter.notifyItemChanged(lastVisible);
            }
        });
    }

    /**
     * Writes RecyclerView's private mMaxFlingVelocity field by reflection. The field is looked up
     * on the runtime class of the argument. Any failure prints its stack trace and leaves the
     * limit unchanged.
     */
    public static void setMaxFlingVelocity(RecyclerView recyclerView, int velocity) {
        try {
            Field field = recyclerView.getClass().getDeclaredField("mMaxFlingVelocity");
            field.setAccessible(true);
            field.set(recyclerView, velocity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        mToolbar.setTitle("自选");
        mToolbar.setLeftIcons(R.string.es_icon_toolbar_back);
        // The right icon shows the mode a tap switches to: the single icon while in two columns,
        // and the double icon otherwise.
        if (FavoriteQuoteData.getInstance().isIsDoubleColumn()) {
            mToolbar.setRightIcons(new int[]{R.string.es_icon_toolbar_multi_kline_single});
        } else {
            mToolbar.setRightIcons(new int[]{R.string.es_icon_toolbar_multi_kline_double});
        }
        mToolbar.setToolbarClickListener(new EsBaseToolBar.ToolbarClickListener() {
            @Override
            public void onClick(int id) {
                if (id == R.id.toolbar_left_first) {
                    finish();
                } else if (id == R.id.toolbar_right_first) {
                    // Every subscription is dropped before switching, because the rows map to
                    // positions differently after the span changes.
                    EsDataApi.unSubAllQuote();
                    EsDataApi.unSubAllHisQuote();
                    FavoriteQuoteData.getInstance().setIsDoubleColumn(!FavoriteQuoteData.getInstance().isIsDoubleColumn());
                    if (FavoriteQuoteData.getInstance().isIsDoubleColumn()) {
                        mGridLayoutManager.setSpanCount(2);
                        mToolbar.setRightIcons(new int[]{R.string.es_icon_toolbar_multi_kline_single});
                    } else {
                        mGridLayoutManager.setSpanCount(1);
                        mToolbar.setRightIcons(new int[]{R.string.es_icon_toolbar_multi_kline_double});
                    }
                    mChartAdapter.notifyDataSetChanged();
                    // Resetting the flag and nudging the list by 2 pixels triggers a scroll
                    // callback, which subscribes the newly visible range in one call.
                    mIsFirstScroll = true;
                    mRvChart.smoothScrollBy(2, 2);
                }
            }
        });
    }

    @Override
    public void clickItem(KLinePeriod period) {
        // Reselecting the current period does nothing.
        if (period.equals(mCurrentPeriod)) {
            // nothing to do
            return;
        }

        mChartAdapter.setKlinePeriod(period);
        mCurrentPeriod = period;
        // Every cell draws with the period, so the whole list is refreshed rather than single
        // items.
        mChartAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads contracts from the presenter, hands them to the adapter and re-arms the
        // first-scroll path, replacing the subscriptions that onPause dropped.
        mIsFirstScroll = true;
        initContractData();
        mChartAdapter.setData(mContractData);
        mChartAdapter.notifyDataSetChanged();
        updateQuoteList();
        mRvChart.scrollTo(1, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops all live and historical quote subscriptions, and they are rebuilt on resume.
        EsDataApi.unSubAllQuote();
        EsDataApi.unSubAllHisQuote();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in initData.
        mPresenter.unRegister();
    }

    /**
     * 通知修改的 item
     *
     * @param changeItem 要修改的 item
     */
    @Override
    public void refreshQuoteItemUI(int changeItem) {
        // The position here is both the adapter position and the index into the contract list.
        mChartAdapter.notifyItemChanged(changeItem);
    }

    /**
     * Logs and skips an IndexOutOfBoundsException raised during a layout pass instead of letting
     * it crash the activity.
     */
    public static class EsGridLayoutManager extends GridLayoutManager {
        public EsGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public EsGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public EsGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                EsLog.e(TAG, "onLayoutChildren: error", e);
            }
        }
    }
}
