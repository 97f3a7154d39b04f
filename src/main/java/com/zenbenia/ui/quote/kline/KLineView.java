/*
 * Hosts a quote chart screen made of a period tab strip and an order bar from the inflated layout,
 * a bottom pager holding news, panel, intraday and daily pages at indices 0 to 3, a pulsing red
 * dot over the intraday chart, and a button in the bottom-right corner. Most state lives in the
 * EsKLineData singleton, which switchView, resetScreen and the update methods read to pick between
 * intraday and daily charts and between portrait and landscape. startView registers with EventBus
 * and stopView unregisters. While registered, Event accepts only sender-2 events on the main
 * thread and routes each action code to a refresh of the current chart. The host forwards touches
 * through onKLineTouchEvent, and the intraday view reports its touch point back through a callback
 * that moves the red dot.
 */
package com.zenbenia.ui.quote.kline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.event.KLineEvent;
import com.zenbenia.ui.quote.kline.view.EsCustomViewPager;
import com.zenbenia.ui.quote.kline.view.EsKLineBetView;
import com.zenbenia.ui.quote.kline.view.EsKLineDayView;
import com.zenbenia.ui.quote.kline.view.EsKLineMinView;
import com.zenbenia.ui.quote.kline.view.EsKLineNewsView;
import com.zenbenia.ui.quote.kline.view.EsKLinePannelView;
import com.zenbenia.ui.quote.kline.view.EsKLinePeriodTabView;
import com.zenbenia.ui.quote.kline.view.EsKLineViewPagerAdapter;
import com.zenbenia.ui.util.ButtonUtils;
import com.zenbenia.ui.util.imageuitl.ImageLoader;
import com.zenbenia.ui.util.imageuitl.ProgressLoadListener;
import com.zenbenia.ui.view.EsIconTextView;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//K线控件
public class KLineView extends RelativeLayout {
    private static final String TAG = "KlineView";

    //分时图上的红色点
    private View mRedPointView;

    /**
     * Built once in initRedPoint and shared: showRedPoint starts it and hideRedPoint clears it.
     */
    private ScaleAnimation mAnim;

    //K线控件显示区域和控件焦点切换区域
    EsKLinePeriodTabView mPeriodTabView;
    EsKLineBetView mKLineBetView;
    /**
     * Unlike the tab strip and bet bar, these two charts are created in code rather than found in
     * the layout, and they become pages 2 and 3 of the bottom pager.
     */
    EsKLineMinView mKLineMinView;
    EsKLineDayView mKLineDayView;

    //横屏切换按钮
    private EsIconTextView mIconTextViewFull;

    private EsCustomViewPager mKLineViewPage;//底部区域

    /**
     * Pages 1 and 0 of the bottom pager, both created in initViewPager.
     */
    private EsKLinePannelView mPannelView;
    private EsKLineNewsView mNewsView;

    private EsKLineViewPagerAdapter mBottomAdapter;//底部区域适配器

    private RelativeLayout mRlNewsPicContainer;//新闻页查看大图的布局
    private PhotoView mPvNewsPic;//新闻页大图

    private ProgressBar mProgressBar; //加载loading

    private Context mContext;

    //构造方法
    public KLineView(Context context) {
        // Chains down to the three-argument constructor, which already stores the context and runs
        // init; the assignment afterwards stores the same context again.
        this(context, null);
        mContext = context;
    }

    public KLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    /**
     * Only this constructor calls init, and both shorter constructors chain here, so every
     * construction path inflates the layout once.
     */
    public KLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    //初始化
    public void init() {
        // Inflating with this view as the root attaches the layout's children directly to it,
        // which is what lets the findViewById calls below succeed.
        LayoutInflater.from(getContext()).inflate(R.layout.es_kline_view, this);

        mPeriodTabView = (EsKLinePeriodTabView) findViewById(R.id.es_kline_tab_view);
        mKLineBetView = (EsKLineBetView) findViewById(R.id.es_kline_bet_view);

        mRlNewsPicContainer = (RelativeLayout) findViewById(R.id.es_kline_view_news_rl_pic);
        mPvNewsPic = (PhotoView) findViewById(R.id.es_kline_view_news_iv_pic);

        // Order matters here: the intraday and daily views and the red dot must exist before
        // initViewPager puts them into the page list. switchMinOrDayView also needs the dot.
        initMinView();//分时初始化
        mKLineDayView = new EsKLineDayView(getContext());//日线初始化

        // initImageView must run before initViewPager, because the switchView call at the end of
        // initViewPager sets this button's visibility and would fail on a null button.
        initImageView();//初始化横屏按钮
        initViewPager();//初始化底部区域
        initPhotoView();//初始化新闻页大图显示View
        switchMinOrDayView();//根据是否分时显示或隐藏红点
        // Lets children, such as the red dot while scaled up to 1.4 times, draw past their own
        // bounds.
        setClipChildren(false);
    }

    //初始化分时控件
    private void initMinView() {
        mKLineMinView = new EsKLineMinView(getContext());
        initRedPoint();//初始化红色点View

        mKLineMinView.setOnMinViewRedPointCallback(new EsKLineMinView.OnRedPointCallback() {
            @Override
            public void onRedPointChange(Point point) {
                // Moves are ignored while the dot is hidden, so a hidden dot keeps its last
                // margins until showRedPoint makes it visible again.
                if (mRedPointView == null || mRedPointView.getVisibility() == View.GONE) {
                    return;
                }

                // A null point, or one outside the chart, hides the dot. Because of the check
                // above, later moves are then ignored until isPointShow(true) shows it again.
                if (point == null || !mKLineMinView.isTouchPointInChartView(point.x,
                        point.y)) {
                    hideRedPoint();
                    return;
                }

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                        mRedPointView.getLayoutParams();
                int leftMargin = lp.leftMargin;
                int topMargin = lp.topMargin;
                // Centres the dot on the point. For example, with the point at (100, 50), a 10 px
                // dot and a visible 40 px tab strip above the chart, leftMargin = 100 - 5 = 95 and
                // topMargin = 50 + 40 - 5 = 85. Without the tab strip, topMargin would be 45.
                lp.leftMargin = point.x - mRedPointView.getWidth() / 2;
                //根据tab是否显示调整红点位置
                if (mPeriodTabView.getVisibility() == VISIBLE) {
                    //加上tab高度
                    lp.topMargin = point.y + mPeriodTabView.getHeight() - mRedPointView.getHeight() / 2;
                } else {
                    lp.topMargin = point.y - mRedPointView.getHeight() / 2;
                }
                // Laid out again only when the dot moved: a new layout redraws the chart, which
                // reports the point again.
                if (lp.leftMargin != leftMargin || lp.topMargin != topMargin) {
                    mRedPointView.setLayoutParams(lp);
                }
            }

            @Override
            public void isPointShow(boolean isShow) {
                // The intraday view decides visibility; the guards in showRedPoint and
                // hideRedPoint make repeated calls with the same value do nothing.
                if (isShow)
                    showRedPoint();
                else
                    hideRedPoint();
            }
        });
    }

    //初始化红色点View
    private void initRedPoint() {
        Context context = getContext();
        mRedPointView = new View(context);
        mRedPointView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.es_kline_red_point));
        // getDimension gives pixels as a float, truncated here, and the dot is a square with that
        // side.
        int widthVal = (int) getResources().getDimension(R.dimen.x10);
        LayoutParams lp = new LayoutParams(widthVal, widthVal);
        addView(mRedPointView, lp);

        // Scales from 1 to 1.4 about the pixel point (widthVal/2, widthVal/2) inside the dot, its
        // centre. A 10 px dot pulses up to 14 px around (5, 5).
        mAnim = new ScaleAnimation(1, 1.4f, 1, 1.4f,
                widthVal/2, widthVal/2);
        mAnim.setDuration(1000);
        // INFINITE repeats forever. With REVERSE the dot grows and shrinks in one-second halves until
        // clearAnimation in hideRedPoint.
        mAnim.setRepeatCount(Animation.INFINITE);
        mAnim.setRepeatMode(Animation.REVERSE);

        // A new View starts VISIBLE, so this call passes the guard and sets the dot to GONE. At
        // startup the dot appears only if switchMinOrDayView shows it.
        hideRedPoint();
    }

    //初始化日线的横屏/竖屏图标控件
    private void initImageView() {
        mIconTextViewFull = new EsIconTextView(getContext());
        mIconTextViewFull.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts action 2100 from sender 2. The Event switch in this class has no 2100
                // case, so this view itself does not react to it.
                KLineEvent iv = new KLineEvent.Builder()
                        .setSender(2)
                        .setAction(2100)
                        .buildEvent();
                EventBus.getDefault().post(iv);
            }
        });
        RelativeLayout.LayoutParams relativeParams = new
                RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Pins the button to the bottom-right corner; setImageViewPosition then sets its right and
        // bottom margins after each measure.
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mIconTextViewFull.setLayoutParams(relativeParams);
        mIconTextViewFull.setTextColor(ContextCompat.getColor(getContext(), R.color.es_kline_full_screen));
        // The size is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
        // second time as sp.
        int textSize = getResources().getDimensionPixelSize(R.dimen.x90);
        mIconTextViewFull.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        addView(mIconTextViewFull);
    }

    //初始化底部区域的viewpage和各控件
    private void initViewPager() {
        mKLineViewPage = (EsCustomViewPager) findViewById(R.id.es_kline_bottom_pager_view);
        mKLineViewPage.setScroll(false);

        mPannelView = new EsKLinePannelView(getContext());

        mNewsView = new EsKLineNewsView(getContext());
        mNewsView.setListener(new EsKLineNewsView.ItemClickListener() {
            @Override
            public void onPicClick(String url) {
                // The large-picture layer becomes visible only inside update, after the bitmap has
                // been placed in mPvNewsPic.
                ImageLoader.getInstance().loadImage(url, mPvNewsPic,
                        new ProgressLoadListener() {
                            @Override
                            public void update(Bitmap bitmap) {
                                mPvNewsPic.setImageBitmap(bitmap);
                                mRlNewsPicContainer.setVisibility(View.VISIBLE);
                            }
                        });
            }
        });

        // Positions in this list are the page indices used throughout the class: 0 news, 1 panel,
        // 2 intraday, 3 daily. switchView, isTouchKLineChart, resetScreen, updateBetData and
        // updateHisData all compare against these numbers.
        ArrayList<View> views = new ArrayList<>();
        views.add(0, mNewsView);
        views.add(1, mPannelView);
        views.add(2, mKLineMinView);
        views.add(3, mKLineDayView);

        mPannelView.updateContract();

        mBottomAdapter = new EsKLineViewPagerAdapter(views);
        mKLineViewPage.setAdapter(mBottomAdapter);

        // Opens the page index saved in EsKLineData, so a newly built view starts on the last tab
        // chosen.
        switchView(EsKLineData.getInstance().getTabCurrentIndex());//设置tab默认选项
    }

    //初始化新闻页大图显示View
    private void initPhotoView() {
        mPvNewsPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that isFastDoubleClick flags for this view id are ignored; any other tap on
                // the picture closes the picture layer.
                if (ButtonUtils.isFastDoubleClick(v.getId())) {
                    return;
                }

                mRlNewsPicContainer.setVisibility(GONE);
            }
        });
    }

    //onMeasure后
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs on every measure pass. The positioning is posted, so it runs after the current
        // pass, when the bet bar's height reflects the layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setImageViewPosition();//设置横屏按键的位置
    }

    //设置横屏按键的位置
    private void setImageViewPosition() {
        if (mIconTextViewFull == null) {
            return;
        }

        mIconTextViewFull.post(new Runnable() {
            @Override
            public void run() {
                // Example: in portrait, with a 120 px bet bar, the bottom margin becomes x60 plus
                // 120. In landscape, where resetScreen and switchView hide the bet bar, only x60
                // is used, and the icon text switches between the portrait and landscape strings.
                int defaultMarginBottom = (int) getResources().getDimension(R.dimen.x60);
                int defaultMarginRight = (int) getResources().getDimension(R.dimen.x15);
                int marginBottom = defaultMarginBottom;
                if (EsKLineData.getInstance().isLand()) {
                    setFullScreenText(getResources().getString(R.string.es_icon_portrait));
                } else {
                    setFullScreenText(getResources().getString(R.string.es_icon_landscape));
                    marginBottom += mKLineBetView.getHeight();
                }

                int marginRight = defaultMarginRight;
                // On the intraday chart with quotes shown, the button moves left by the quote
                // column's width, so it stays beside that column.
                if (EsKLineData.getInstance().isMinTick() &&
                        EsKLineData.getInstance().isShowQuotes()) {
                    marginRight += (int) mKLineMinView.getQuoteWidth();
                }

                RelativeLayout.LayoutParams relativeParams = (LayoutParams)
                        mIconTextViewFull.getLayoutParams();
                // Set only on a change: setting them asks for a new measure, which posts this
                // again.
                if (relativeParams.rightMargin == marginRight && relativeParams.bottomMargin == marginBottom) {
                    return;
                }
                relativeParams.rightMargin = marginRight;
                relativeParams.bottomMargin = marginBottom;
                mIconTextViewFull.setLayoutParams(relativeParams);
            }
        });
    }

    /**
     * The same text is not set again: setting it asks for a new measure, which posts the position
     * update again.
     */
    private void setFullScreenText(String text) {
        // contentEquals compares characters with whatever CharSequence getText returns, so styled
        // text with the same characters still counts as equal.
        if (!text.contentEquals(mIconTextViewFull.getText())) {
            mIconTextViewFull.setText(text);
        }
    }

    //切换底部区域显示的页面
    public void switchView(int index) {
        // Returns early if the pager has not been set up yet.
        if (mKLineViewPage == null) {
            return;
        }

        boolean isLand = EsKLineData.getInstance().isLand();
        mKLineViewPage.setCurrentItem(index);

        // The index is stored right away; other methods read the current page through
        // getTabCurrentIndex, not from the pager.
        EsKLineData.getInstance().setTabCurrentIndex(index);

        // Example: index 2 in portrait shows the bet bar and button, hides the tab strip, reloads
        // intraday data and leaves the red dot as it is. Index 3 shows the tab strip and hides the
        // dot. Index 0 or 1 hides the bar, button and dot.
        if (index == 2 || index == 3) {//切换到显示K线图，将下单框显示
            if (!isLand) {//横屏不显示买卖信息控件
                mKLineBetView.setVisibility(View.VISIBLE);
            } else {
                mKLineBetView.setVisibility(GONE);
            }

            mIconTextViewFull.setVisibility(VISIBLE);
        } else {
            mKLineBetView.setVisibility(GONE);
            mIconTextViewFull.setVisibility(GONE);
        }

        if (index == 3) {//如果切换到日线显示日线tab
            mPeriodTabView.setVisibility(VISIBLE);
            hideRedPoint();// 隐藏红点
        } else {//不然隐藏
            mPeriodTabView.setVisibility(GONE);
        }

        if (index == 2) {
            //刷新分时线数据
            mKLineMinView.setAdapterData();
        } else {
            hideRedPoint();// 隐藏红点
        }

        // Any page switch closes the large news picture.
        if (mRlNewsPicContainer != null &&
                mRlNewsPicContainer.getVisibility() == VISIBLE) {
            mRlNewsPicContainer.setVisibility(GONE);// 隐藏大图
        }

        if (index == 0 && mNewsView != null) {
            // 如果切换到新闻页，开始拉取数据
            mNewsView.show();
        }
    }

    //根据是否分时控制红色点的显示
    private void switchMinOrDayView() {
        // Only the intraday mode shows the dot; every other mode hides it.
        boolean isMinTick = EsKLineData.getInstance().isMinTick();
        if (isMinTick) {
            showRedPoint();
        } else {
            hideRedPoint();
        }
    }

    //开始整个控件，界面相关，以及订阅
    public void startView() {
        // The check lets startView be called repeatedly, since EventBus throws when the same
        // subscriber registers twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Reapplies the orientation state each time the view starts, because EsKLineData may have
        // changed while it was stopped.
        resetScreen();//重置横竖屏状态显示
    }

    //停止整个控件，取消订阅
    public void stopView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    //清除页面状态
    public void resetView() {
        // The panel is always reset, but only the chart of the current mode is reset; the other
        // chart keeps its state.
        if (mPannelView != null)
            mPannelView.resetView();
        if (EsKLineData.getInstance().isMinTick()) {
            if (mKLineMinView != null) {
                mKLineMinView.resetView();
            }
        } else {
            if (mKLineDayView != null) {
                mKLineDayView.resetView();
            }
        }
    }

    //K线的触摸事件分发
    public void onKLineTouchEvent(MotionEvent event, boolean isKeyBoardShow,
                                  final int SCREEN_HEIGHT) {
        // SCREEN_HEIGHT is not read by this method.
        float x = event.getX();
        float y = event.getY();

        if (EsKLineData.getInstance().isKLinePage()) {//如果是日线则分发到日线View上
            if (mKLineDayView != null) {
                // On the daily page the tab strip sits above the chart, so y is shifted up by its
                // height into chart coordinates. setLocation changes the caller's event object
                // itself, not a copy.
                y = y - mPeriodTabView.getHeight();
                event.setLocation(x, y);

                // A touch below getViewHigh, or outside the chart area, is dropped and never
                // reaches the chart's own handler.
                if (y > mKLineDayView.getViewHigh() ||
                        !mKLineDayView.isTouchPointInChartView(x, y)) {
                    // 触摸点坐标不在K图内不触发数据处理
                    return;
                }

                mKLineDayView.onKLineTouchEvent(event, isKeyBoardShow);
            }
        } else if (EsKLineData.getInstance().isMinTick()) {//如果是分时则分发到分时View上
            if (mKLineMinView != null) {
                if (y > mKLineMinView.getViewHigh() ||
                        !mKLineMinView.isTouchPointInChartView(x, y)) {
                    // 触摸点坐标不在K图内不触发数据处理
                    return;
                }
                mKLineMinView.onKLineTouchEvent(event, isKeyBoardShow);
            }
        }
    }

    //设置分时线或日线的长按状态
    public void setLongPress(boolean longPress) {
        // There is no null check because init always creates both charts before this can be
        // called.
        if (EsKLineData.getInstance().isMinTick()) {
            mKLineMinView.setLongPress(longPress);
        } else {
            mKLineDayView.setLongPress(longPress);
        }
    }

    //是否有交叉线显示
    public boolean isCrossDraw() {
        // Reads only the intraday chart's crosshair flag, whatever page is current.
        boolean result = false;
        if (mKLineMinView != null) {
            result = mKLineMinView.getCrossDraw();
        }
        return result;
    }

    //是否点击到K线区域
    public boolean isTouchKLineChart(int mX, int mY) {
        if (mKLineMinView != null) {
            int kHeight = getHeight();
            int kWidth = getWidth();
            // True only while page 3 is current and the point lies strictly inside this view.
            // Edges count as outside, so mX = 0 or mX = getWidth() gives false.
            return EsKLineData.getInstance().getTabCurrentIndex() == 3 &&
                    mX > 0 && mX < kWidth && mY > 0 && mY < kHeight;
        }
        return false;
    }

    //更新合约信息
    private void setContract() {
        // The news page reloads for the new contract only while it is the current page, index 0.
        updateBetData();
        if (EsKLineData.getInstance().getTabCurrentIndex() == 0 && mNewsView != null) {
            mNewsView.updateContract();
        }
    }

    //更新报价数据
    private void updateBetData() {
        if (mKLineBetView != null) mKLineBetView.updateContract();

        // Exactly one page is refreshed. The panel is chosen first, then the daily or intraday
        // chart by isKLinePage; updateHisData instead decides by isMinTick.
        if (EsKLineData.getInstance().getTabCurrentIndex() == 1) {//如果是持仓
            mPannelView.updateContract();//更新合约信息
        } else if (EsKLineData.getInstance().isKLinePage()) {
            if (mKLineDayView != null) mKLineDayView.setBetData();
        } else {
            if (mKLineMinView != null) mKLineMinView.setBetData();
        }
    }

    //更新历史数据
    private void updateHisData(char reqCycle) {
        // The cycle char filters the charts: 'D' never refreshes the intraday chart and 'T' never
        // refreshes the daily chart. Any other value reaches whichever chart is active.
        if (EsKLineData.getInstance().getTabCurrentIndex() == 1) {//如果是持仓
            mPannelView.updateContract();//更新合约信息
        } else if (EsKLineData.getInstance().isMinTick()) {//如果是分时
            if (mKLineMinView != null && reqCycle != 'D') {
                mKLineMinView.setAdapterData();
            }
        } else {//如果是日线
            if (mKLineDayView != null && reqCycle != 'T') {
                mKLineDayView.updateHisData(reqCycle);
            }
        }
    }

    //更新历史数据
    private void updateHisMin() {
        // Either the daily or the intraday chart is refreshed; if neither mode flag is set,
        // nothing happens.
        if (EsKLineData.getInstance().isKLinePage()) {
            if (mKLineDayView != null) {
                mKLineDayView.updateHisView();
            }
        } else if (EsKLineData.getInstance().isMinTick()) {
            if (mKLineMinView != null) {
                mKLineMinView.setAdapterData();
            }
        }
    }

    //重置横竖屏状态
    private void resetScreen() {
        boolean isLand = EsKLineData.getInstance().isLand();

        int tabIndex = EsKLineData.getInstance().getTabCurrentIndex();
        boolean isKline = tabIndex == 2 || tabIndex == 3;
        if (mKLineBetView != null) {//显示和隐藏买卖信息
            // The bet bar shows only on pages 2 and 3 in portrait, matching the rule in
            // switchView.
            mKLineBetView.setVisibility(isKline && !isLand ? View.VISIBLE : GONE);
        }

        if (mPeriodTabView != null) {//设置周期tab的横竖屏状态
            mPeriodTabView.setViewLandscape(isLand);
        }

        if (mKLineMinView != null) {//刷新分时控件
            mKLineMinView.setKLineMinViewConfiguration(isLand);
        }

        if (mKLineDayView != null) {//刷新日线控件
            mKLineDayView.setKLineViewConfiguration(isLand);
        }

        if (mPeriodTabView != null) {
            //设置tab被点击监听，切换周期
            mPeriodTabView.setOnKLineTabSelectListener(new EsKLinePeriodTabView.KLineTabSelectListener() {
                @Override
                public void onPeriodTabSelected(int index) {
                    resetView();

                    if (index >= 0) {
                        EsKLineData.getInstance().changeCurrentPeriod(index);
                        EsKLineData.getInstance().setIsNewContract(false);
                    }
                }
            });
        }
    }

    //显示红色点
    private void showRedPoint() {
        // 如果小红点已经显示，不重复地显示小红点
        if (mRedPointView == null ||
                mRedPointView.getVisibility() == VISIBLE) {
            return;
        }

        mRedPointView.startAnimation(mAnim);
        mRedPointView.setVisibility(VISIBLE);
    }

    //隐藏红色点
    private void hideRedPoint() {
        // 如果小红点已经隐藏，不重复地隐藏小红点
        if (mRedPointView == null ||
                mRedPointView.getVisibility() == GONE) {
            return;
        }

        // The animation repeats forever, so it must be cleared here or it keeps running on the
        // hidden view.
        mRedPointView.clearAnimation();
        mRedPointView.setVisibility(GONE);
    }

    /**
     * Reacts only to position 0, where it starts the news load; the scroll callbacks and other
     * positions do nothing.
     */
    private class OnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0://如果滑动到新闻页，开始拉取数据
                    mNewsView.show();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * 订阅事件处理
     *
     * @param event KLineEvent对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(KLineEvent event) {
        // 不是K线图发出的事件，不关心
        if (event.getSender() != 2) {
            return;
        }

        // Codes with no case fall out of the switch and do nothing. Most cases pick the intraday
        // or daily chart by isMinTick and skip a chart that is null.
        switch (event.getAction()) {
            case 2101:
                resetScreen();
                break;
            case 2000:
                setContract();
                break;
            case 2001:
                updateBetData();
                break;
            case 2002:
                // The event data must be a Character; null data or another type throws while it is
                // unboxed.
                updateHisData((Character) event.getData());
                break;
            case 2003:
                updateHisMin();
                break;

            case 2113:
                // The data must be a Boolean; the cast unboxes it, so null throws.
                boolean isshowVolume = (boolean) event.getData();
                if (EsKLineData.getInstance().isMinTick()) {
                    if (mKLineMinView != null) {
                        mKLineMinView.updateDrawlinePriceByVolume(isshowVolume);
                    }
                } else {
                    if (mKLineDayView != null) {
                        mKLineDayView.updateDrawlinePriceByVolume(isshowVolume);
                    }
                }
                break;
            case 2114:
                boolean isshowTurnOver = (boolean) event.getData();
                if (EsKLineData.getInstance().isMinTick()) {
                    if (mKLineMinView != null) {
                        mKLineMinView.updateChartSelectorLine(isshowTurnOver);
                    }
                } else {
                    if (mKLineDayView != null) {
                        mKLineDayView.updateChartSelectorLine(isshowTurnOver);
                    }
                }
                break;
            case 2111:
                // The data must be a Short: casting to short unboxes a Short, so an Integer throws
                // ClassCastException.
                short totalNum = (short) event.getData();
                if (mKLineDayView != null) {
                    mKLineDayView.updateTimeCount(totalNum);
                }
                break;
            case 2106:
                resetView();
                // 清除状态后继续刷新主图
            //刷新主图
            case 2107:
            // Action 2106 reaches this code by falling through from its own case after resetView,
            // so it is handled as a reset followed by a redraw.
            case 2109:
            case 2112:
                if (EsKLineData.getInstance().isMinTick()) {
                    if (mKLineMinView != null) {
                        mKLineMinView.invalidateMainRect();
                    }
                } else {
                    if (mKLineDayView != null) {
                        mKLineDayView.invalidateMainRect();
                    }
                }
                break;
            case 2108:
                // Redraws only the line-tag area of the active chart, not the main chart area.
                if (EsKLineData.getInstance().isMinTick()) {
                    if (mKLineMinView != null) {
                        mKLineMinView.invalidateLineTagRect();
                    }
                } else {
                    if (mKLineDayView != null) {
                        mKLineDayView.invalidateLineTagRect();
                    }

                }
                break;
            case 2103:
                // Reloads data from the adapter: setAdapterData on the intraday chart, or
                // updateAdapter on the daily chart.
                if (EsKLineData.getInstance().isMinTick()) {
                    if (mKLineMinView != null) {
                        mKLineMinView.setAdapterData();
                    }
                } else {
                    if (mKLineDayView != null) {
                        mKLineDayView.updateAdapter();
                    }
                }
                break;
        }
    }
}
