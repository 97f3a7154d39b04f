/*
 * Shows a paged list of news for the current contract, with one footer row that reports the load
 * state. updateContract or show fetch the first page through EsWebApi, keyed by the last segment
 * of the commodity number. Reaching the bottom after scrolling toward the end fetches the next
 * page, using the id of the last news received as the cursor. Responses are parsed in the network
 * callback, then posted to the main looper, where they are dropped if the contract changed
 * meanwhile. Touches feed a gesture detector that highlights and opens a pressed row, while a long
 * horizontal swipe posts a KLineEvent through EventBus.
 */
package com.zenbenia.ui.quote.kline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.zenbenia.data.api.EsWebApi;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.EsNewsData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.event.KLineEvent;
import com.zenbenia.ui.util.imageuitl.ImageLoader;
import com.zenbenia.ui.util.imageuitl.ProgressLoadListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import skin.support.content.res.SkinCompatResources;

public class EsKLineNewsView extends RecyclerView {
    /**
     * Page size asked of the server; a page of exactly this many rows means more may follow, and a
     * shorter one ends paging.
     */
    private static final int NEWS_SIZE_ONE_TIMES = 20;
    /**
     * Last offset passed to setOffsetY, compared with the next one to decide mIsOffsetY.
     */
    private int mOffsetY;
    /**
     * Raw screen coordinates saved at ACTION_DOWN, used on ACTION_UP to measure the swipe.
     */
    private int mLastY;
    private int mLastX;
    /**
     * The same list instance is handed to the adapter, so clearing or appending here changes its
     * rows once notifyDataSetChanged runs.
     */
    private ArrayList<EsNewsData> mDataList;
    private InfoAdapter mAdapter;
    private GestureDetectorCompat mGestureDetector;
    /**
     * Row pressed in onDown and drawn with the pressed colour; the other gesture callbacks restore
     * the default colour and clear it.
     */
    private View mSelectedView;
    /**
     * True when the last setOffsetY call moved by more than 5, which stops a tap from opening a
     * news item.
     */
    private boolean mIsOffsetY;

    /**
     * Network callbacks post here so the list and adapter change only on the main thread.
     */
    Handler mHander = new Handler(Looper.getMainLooper());

    private int mNewsCount;
    private String mCommodityName;
    /**
     * Id of the last news in the latest accepted response; onLoadMore sends it as the starting
     * point of the next page.
     */
    private int mNewsId;
    /**
     * True while the list is dragged or settling; onDown and onSingleTapUp ignore rows while it is
     * set.
     */
    private boolean mIsScrolling;

    public EsKLineNewsView(Context context) {
        super(context);
        init();
    }

    public EsKLineNewsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EsKLineNewsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), VERTICAL, false);

        mDataList = new ArrayList<>();
        mAdapter = new InfoAdapter(getContext(), mDataList);

        setLayoutManager(layoutManager);
        setAdapter(mAdapter);

        addOnScrollListener(new OnScrollListener() {

            // Whether the latest onScrolled moved the content toward the end (dy > 0); load-more
            // fires only when the last movement went that way.
            private boolean mIsUp;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // The footer is the last adapter position, so this holds when the footer
                        // row is fully on screen.
                        if (manager.findLastCompletelyVisibleItemPosition() ==
                                manager.getItemCount() - 1) {
                            //滑到底部
                            if (mIsUp) {
                                onLoadMore();
                            }
                        }
                    // IDLE falls through to this case, so coming to rest also clears mIsScrolling.
                    default:
                        mIsScrolling = false;
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        mIsScrolling = true;
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mIsUp = dy > 0;
            }
        });

        mGestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector
                .OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                if (!mIsScrolling) {
                    // Only rows with a tag are selectable: onBindViewHolder tags news rows with
                    // their EsNewsData, while the footer row carries no tag.
                    mSelectedView = findChildViewUnder(e.getX(), e.getY());
                    if (mSelectedView != null) {
                        if (mSelectedView.getTag() == null) {
                            mSelectedView = null;
                            return false;
                        }
                        mSelectedView.setBackgroundColor(getItemColor(true));
                    }
                }else {
                    mSelectedView = null;
                }
                // onTouchEvent ignores the detector's result, so these return values do not change
                // how the list handles touches.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mSelectedView != null) {
                    EsNewsData esNewsData = (EsNewsData) mSelectedView.getTag();
                    // A tap opens the detail page only when the view was not just moved through
                    // setOffsetY and the list is not scrolling; either way the row returns to its
                    // default colour.
                    if (!mIsOffsetY && !mIsScrolling && esNewsData != null) {
                        jumpToNewsDetail(esNewsData);
                        mIsOffsetY = false;
                    }
                    mSelectedView.setBackgroundColor(getItemColor(false));
                    mSelectedView = null;
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float
                    distanceY) {
                // Any scroll, long press or fling cancels the press highlight, so only a clean tap
                // ends in jumpToNewsDetail.
                if (mSelectedView != null) {
                    mSelectedView.setBackgroundColor(getItemColor(false));
                    mSelectedView = null;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mSelectedView != null) {
                    mSelectedView.setBackgroundColor(getItemColor(false));
                    mSelectedView = null;
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float
                    velocityY) {
                if (mSelectedView != null) {
                    mSelectedView.setBackgroundColor(getItemColor(false));
                    mSelectedView = null;
                }
                return false;
            }
        });
    }

    /**
     * 跳转到新闻详情界面
     */
    private void jumpToNewsDetail(EsNewsData esNewsData) {
        // The numeric news id is turned into a string for the detail activity.
        EsUIApi.startNewsDetailActivity(getContext(), esNewsData.getNewsID() + "");
    }

    public void setListener(ItemClickListener listener) {
        mAdapter.setListener(listener);
    }

    /**
     * Resolves the colour through the skin library at each call, so the current skin's pressed or
     * default background is used.
     */
    private int getItemColor(boolean isHover) {

        int backGroundColorRes = R.color.es_kline_info_view_default_background_color;

        if (isHover) {
            backGroundColorRes = R.color.es_kline_info_view_item_pressed_color;
        }

        return SkinCompatResources.getColor(getContext(), backGroundColorRes);
    }

    /**
     * Skips while a page is in flight or after a short page marked the end, so repeated idle
     * events at the bottom send at most one request.
     */
    private void onLoadMore() {
        if (mAdapter.getLoadState() == InfoAdapter.LOADING_END
                || mAdapter.getLoadState() == InfoAdapter.LOADING) {
            return;
        }
        // Setting LOADING before the request both guards against duplicates and shows the loading
        // text in the footer.
        mAdapter.setLoadState(InfoAdapter.LOADING);
        mNewsCount = 0;
        // A non-zero mNewsId makes the response append to the rows rather than replace them.
        loadNewsData(NEWS_SIZE_ONE_TIMES, mCommodityName, mNewsId, true);
    }

    public void updateContract() {
        // Returns without change when no contract or commodity is set, leaving the list and load
        // state as they were.
        if (EsKLineData.getInstance().getContract() == null) {
            return;
        }

        Commodity commodity = EsKLineData.getInstance().getContract().getCommodity();
        if (commodity == null) {
            return;
        }

        String commodityNo = commodity.getCommodityNo();
        // The commodity number is split on '|' and needs at least three parts; the last part names
        // the commodity for the news query, so "a|b|c" gives "c", while "a|b" returns early.
        String[] split = commodityNo.split("\\|");
        if (split.length < 3) {
            return;
        }

        mCommodityName = split[split.length - 1];
        mNewsCount = 0;
        // The list stays empty until the first page of the new commodity arrives; passing 0 as the
        // id marks that request as a first page.
        mDataList.clear();
        mAdapter.setLoadState(InfoAdapter.LOADING);
        loadNewsData(NEWS_SIZE_ONE_TIMES, mCommodityName, 0, true);
    }

    /**
     * commodityName is captured per request so each callback can compare it with mCommodityName
     * and discard results for a contract that has since changed.
     */
    private void loadNewsData(int newsSize, String commodityName,
                              int privateNewsId, boolean isPrivateRefresh) {
        EsWebApi.getTagNews(newsSize, commodityName, privateNewsId,
                "", isPrivateRefresh, new Callback() {

                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        postLoadFailed(commodityName);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) {
                        // An empty body, empty array or missing JsonRspData returns here without
                        // changing the footer; a network failure or parse error posts the failure
                        // state instead.
                        if (response.body() == null) {
                            return;
                        }
                        //获取返回的数据
                        JSONArray dataJsonArr = null;
                        try {
                            dataJsonArr = JSONArray.parseArray(response.body().string());
                        } catch (JSONException | IOException e) {
                            postLoadFailed(commodityName);
                            return;
                        }
                        if (dataJsonArr == null || dataJsonArr.size() < 1) {
                            return;
                        }
                        // Only the first element of the outer array is read; its JsonRspData array
                        // holds the news objects.
                        JSONObject dataJsonObj = dataJsonArr.getJSONObject(0);
                        JSONArray contentJsonArr = dataJsonObj.getJSONArray("JsonRspData");
                        if (contentJsonArr == null) {
                            return;
                        }
                        //对返回的数据做过滤
                        final List<EsNewsData> newsDataList = new ArrayList<>();
                        int size = contentJsonArr.size();
                        for (int index = 0; index < size; index++) {
                            JSONObject jsonObject = contentJsonArr.getJSONObject(index);
                            // Each object is serialised again and mapped onto EsNewsData; null
                            // results are skipped.
                            EsNewsData analysis = JSON.parseObject(jsonObject.toJSONString(),
                                    EsNewsData.class);
                            if (analysis != null) {
                                newsDataList.add(analysis);
                            }
                        }

                        // Checked before mNewsId is updated, so a stale response cannot move the
                        // paging cursor of the current commodity.
                        if (!TextUtils.equals(commodityName, mCommodityName)) {
                            return;
                        }
                        if (!newsDataList.isEmpty()) {
                            EsNewsData newsData = newsDataList.get(newsDataList.size() - 1);
                            if (newsData != null) {
                                // The last item's id becomes the cursor for the next onLoadMore.
                                mNewsId = newsData.getNewsID();
                            }
                        }

                        mAdapter.setData(mDataList);
                        mHander.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the main thread, because the contract may
                                // change between the parse and this post running.
                                if (!TextUtils.equals(commodityName, mCommodityName)) {
                                    return;
                                }
                                // A first page replaces the rows, as a contract's news and its
                                // tab's show may both ask for it; a later page appends.
                                if (privateNewsId == 0) {
                                    mDataList.clear();
                                }
                                mDataList.addAll(newsDataList);
                                // With a page size of 20, a page of 20 rows sets LOADING_COMPLETE
                                // and allows further loads, while a page of 13 sets LOADING_END,
                                // which makes onLoadMore return early.
                                if (newsDataList.size() == NEWS_SIZE_ONE_TIMES) {
                                    mAdapter.setLoadState(InfoAdapter.LOADING_COMPLETE);
                                } else if (newsDataList.size() < NEWS_SIZE_ONE_TIMES) {
                                    mAdapter.setLoadState(InfoAdapter.LOADING_END);
                                }

                                mAdapter.notifyDataSetChanged();

                            }
                        });
                    }
                });

    }

    /**
     * Puts the footer back to LOADING_COMPLETE on the main thread, so a later scroll to the bottom
     * can try again; failures for a commodity no longer shown are ignored.
     */
    private void postLoadFailed(final String commodityName) {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(commodityName, mCommodityName)) {
                    mAdapter.setLoadState(InfoAdapter.LOADING_COMPLETE);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 让GestureDetector响应触碰事件
        mGestureDetector.onTouchEvent(ev);
        // Raw coordinates measure the swipe on screen, unaffected by the list scrolling under the
        // finger.
        int y = (int) ev.getRawY();
        int x = (int) ev.getRawX();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                mLastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // A swipe counts only when mostly horizontal and longer than 360 pixels: down at
                // x=100 and up at x=500 with 50 px of vertical travel gives judgeX=400, so action
                // 1902 is posted, while a leftward swipe of that length posts 1901.
                int judgeX = x - mLastX;
                int judgeY = y - mLastY;
                if (Math.abs(judgeX) > Math.abs(judgeY)) {
                    int distance = 360;
                    if (judgeX > distance) {
                        KLineEvent event = new KLineEvent.Builder().setSender(2)
                                .setAction(1902).buildEvent();
                        EventBus.getDefault().post(event);
                    } else if (judgeX < -distance) {
                        KLineEvent event = new KLineEvent.Builder().setSender(2)
                                .setAction(1901).buildEvent();
                        EventBus.getDefault().post(event);
                    }

                }
                break;
        }
        // The parent still handles every event, so list scrolling and flinging work alongside the
        // gesture detector and the swipe check.
        return super.onTouchEvent(ev);
    }

    public void setOffsetY(int offset) {
        // Moving the offset from 100 to 103 leaves mIsOffsetY false, while 100 to 110 sets it and
        // blocks tap navigation until a later call moves by 5 or less.
        this.mIsOffsetY = Math.abs(offset - this.mOffsetY) > 5;
        this.mOffsetY = offset;
    }

    /**
     * Reloads the first page of the known commodity, or resolves the commodity through
     * updateContract when none is known yet; the list is scrolled back to the top either way.
     */
    public void show() {
        //清理缓存
        mDataList.clear();

        if (mCommodityName != null) {
            mAdapter.setLoadState(InfoAdapter.LOADING);
            loadNewsData(NEWS_SIZE_ONE_TIMES, mCommodityName, 0, true);
        } else {
            updateContract();
        }
        //滚动到item 0 的位置
        scrollToPosition(0);
    }

    /**
     * Receives the URL of a news picture that was tapped.
     */
    public interface ItemClickListener {
        void onPicClick(String url);
    }

    /**
     * Adapts the shared news list plus one trailing footer row whose text follows mLoadState.
     */
    class InfoAdapter extends Adapter<ViewHolder> {
        private final static int TYPE_ITEM = 1;
        private final static int TYPE_FOOTER = 2;
        final static int LOADING = 1;
        final static int LOADING_COMPLETE = 2;
        final static int LOADING_END = 3;
        /**
         * 当前的加载状态，默认为正在加载
         */
        private int mLoadState = LOADING;
        private Context mContext;
        private ArrayList<EsNewsData> mData;
        private ItemClickListener mListener;

        InfoAdapter(Context context, ArrayList<EsNewsData> data) {
            this.mContext = context;
            this.mData = data;
        }

        /**
         * Replaces the list reference; the view passes its own mDataList, so the adapter keeps
         * sharing it.
         */
        public void setData(ArrayList<EsNewsData> data) {
            this.mData = data;
        }

        public void setListener(ItemClickListener listener) {
            this.mListener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                return new FootViewHolder(LayoutInflater.from(parent.getContext()).inflate(R
                        .layout.es_kline_info_refresh_footer, parent, false));
            }
            return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R
                    .layout.es_kline_info_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (holder instanceof RecyclerViewHolder) {
                final RecyclerViewHolder newsViewHolder = (RecyclerViewHolder) holder;
                // Position here is below mData.size(), because the last position is reserved for
                // the footer type.
                EsNewsData esNewsData = mData.get(position);
                newsViewHolder.mTv.setText(esNewsData.getNewsTitle());
                newsViewHolder.mTime.setText(esNewsData.getNewsPublishTime());
                newsViewHolder.mSource.setText(esNewsData.getNewsTag());
                newsViewHolder.mTvContent.setText(esNewsData.getNewsSummary());
                // onDown and onSingleTapUp read this tag to recognise a news row and get its data.
                newsViewHolder.itemView.setTag(esNewsData);

                loadPicture(esNewsData.getNewsPic(), newsViewHolder);

            } else if (holder instanceof FootViewHolder) {
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                switch (mLoadState) {
                    case LOADING:
                        footViewHolder.mLoadingText.setText(mContext.getString(R.string
                                .es_kline_view_info_loading));
                        break;
                    case LOADING_COMPLETE:
                        footViewHolder.mLoadingText.setText(mContext.getString(R.string
                                .es_kline_view_info_load_complete));
                        break;
                    case LOADING_END:
                        footViewHolder.mLoadingText.setText(mContext.getString(R.string
                                .es_kline_view_info_load_end));
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra position for the footer, so an empty list still shows one row with the
            // load state.
            return mData.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (isFooterView(position)) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }

        private boolean isFooterView(int position) {
            // With three news rows, getItemCount is 4 and position 3 is the footer.
            return position >= getItemCount() - 1;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // Under a grid manager the footer spans the whole row; other managers need nothing.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) manager);

                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return getItemViewType(position) == TYPE_FOOTER ? gridManager
                                .getSpanCount() : 1;
                    }
                });
            }
        }

        // 设置上拉加载文案
        void setLoadState(int loadState) {
            // notifyDataSetChanged rebinds every row so the footer shows the new text.
            this.mLoadState = loadState;
            notifyDataSetChanged();
        }

        int getLoadState() {
            return mLoadState;
        }

        //设置图片内容
        private void loadPicture(String urls, RecyclerViewHolder newsViewHolder) {
            // A fresh token per bind marks the container; image callbacks from an earlier bind of
            // a recycled holder find a different tag and drop their bitmap.
            final Object bindToken = new Object();
            newsViewHolder.mLlPicContainer.setTag(bindToken);
            // With no URLs the container is only hidden; its old images stay until a later bind
            // with pictures clears them.
            if (urls == null || urls.isEmpty()) {
                newsViewHolder.mLlPicContainer.setVisibility(GONE);
                return;
            }

            // Each web URL found anywhere in the string becomes one ImageView of fixed size, added
            // to the container only when its bitmap arrives, so pictures appear in the order they
            // finish loading.
            newsViewHolder.mLlPicContainer.removeAllViews();
            Matcher matcher = Patterns.WEB_URL.matcher(urls);
            while (matcher.find()) {
                final String realUrl = matcher.group();
                final ImageView ivPic = new ImageView(mContext);
                ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (mContext.getResources().getDimensionPixelSize(R.dimen.x250),
                                mContext.getResources().getDimensionPixelSize(R.dimen.y100));

                params.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.x22);
                ivPic.setLayoutParams(params);
                ImageLoader.getInstance().loadImage(realUrl, ivPic, new ProgressLoadListener() {
                    @Override
                    public void update(Bitmap value) {
                        if (newsViewHolder.mLlPicContainer.getTag() != bindToken) {
                            return;
                        }
                        ivPic.setImageBitmap(value);
                        newsViewHolder.mLlPicContainer.addView(ivPic);
                    }
                });

                // Tapping a picture reports its URL through the listener set with setListener.
                ivPic.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onPicClick(realUrl);
                    }
                });
            }

            newsViewHolder.mLlPicContainer.setVisibility(VISIBLE);
        }

        class RecyclerViewHolder extends ViewHolder {
            TextView mTv;
            TextView mTime;
            TextView mTvContent;
            TextView mSource;
            LinearLayout mLlPicContainer;

            RecyclerViewHolder(View itemView) {
                super(itemView);
                mTv = itemView.findViewById(R.id.es_kline_info_item_title);
                mTime = itemView.findViewById(R.id.es_kline_info_item_time);
                mSource = itemView.findViewById(R.id.es_kline_info_item_source);
                mTvContent = itemView.findViewById(R.id.es_kline_info_item_content);
                mLlPicContainer = itemView.findViewById(R.id.es_kline_info_item_ll_pic_container);
            }
        }

        class FootViewHolder extends ViewHolder {
            TextView mLoadingText;

            FootViewHolder(View view) {
                super(view);
                mLoadingText = view.findViewById(R.id.es_kline_info_footer_loading);
            }
        }
    }
}
