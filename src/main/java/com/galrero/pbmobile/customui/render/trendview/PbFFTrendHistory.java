/*
 * Shows one past day's intraday trend in a pop-up panel, picking the day by index from a list the
 * caller supplies. The first showWindow inflates the layout and an inner trend frame. The previous
 * and next buttons step the index through requestHistoryTrends, which asks the HistoryRequest for
 * that day, shows the date and tells the follower. The caller then calls startLoading and later
 * updateHistoryView or updateEmptyHistoryView. A Handler shows a loading text after 1 s and
 * switches to an empty message if the same index is still loading after 10 s. Closing hides the
 * panel, ends history mode on the follower and drops pending callbacks.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.IPTrendHistoryEvent;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbFFTrendHistory extends LinearLayout {

    public PbFFTrendHistory(Context context) {
        super(context);
    }

    public PbFFTrendHistory(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Guards initLayout so the layout and the trend frame are added only once.
     */
    private boolean inflated;

    /**
     * Must run before any method that touches the views, because requestHistoryTrends,
     * updateHistoryView, updateEmptyHistoryView and setTrendData use dateText, loadingText or
     * trendFrame without null checks.
     */
    private void initLayout(Context context) {
        if (inflated) {
            return;
        }
        inflate(context, R.layout.pb_qh_detail_trend_history, this);

        inflated = true;

        FrameLayout historyFrameLayout = findViewById(R.id.trend_history_frame);
        // Built without trend data; setTrendData supplies it later.
        trendFrame = new PbFFTrendFrameForHistory(context, null);
        trendFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        historyFrameLayout.addView(trendFrame);

        dateText = findViewById(R.id.pb_trend_history_date_tv);
        loadingText = findViewById(R.id.trend_history_loading);

        preDayButton = findViewById(R.id.trend_history_preday);
        preDayButton.setOnClickListener(this::onPreDayClicked);

        nextDayButton = findViewById(R.id.trend_history_nextday);
        nextDayButton.setOnClickListener(this::onNextDayClicked);

        findViewById(R.id.trend_history_close).setOnClickListener(this::onCloseClicked);

    }

    private void onPreDayClicked(View view) {
        requestPreDay();
    }

    private void onNextDayClicked(View view) {
        requestNextDay();
    }

    private void onCloseClicked(View view) {
        closeWindow();
    }

    TextView dateText;
    TextView loadingText;
    TextView preDayButton;
    TextView nextDayButton;

    /**
     * Trading days as integers, passed to HistoryRequest and PbViewTools.getDayTime; currentIndex
     * points into this list.
     */
    ArrayList<Integer> days;
    int currentIndex;

    /**
     * Keeps the caller's list and stores the index without a range check; nothing is requested
     * until requestHistoryTrends runs.
     */
    public void setDays(ArrayList<Integer> days, int index) {
        this.days = days;
        this.currentIndex = index;
    }

    /**
     * An empty or null list only shows a placeholder date. An out-of-range index returns without
     * touching currentIndex, which the previous and next methods rely on to stay at the edges.
     */
    public void requestHistoryTrends(int requestDayIndex) {
        if (this.days == null || this.days.size() == 0) {
            dateText.setText("----");
            return;
        }

        if (requestDayIndex < 0 || requestDayIndex >= this.days.size()) {
            return;
        }

        this.currentIndex = requestDayIndex;
        // The date text is set even when no HistoryRequest is registered.
        if (historyRequest != null) {
            historyRequest.requestTrendOfSomeday(this.days.get(requestDayIndex));
        }

        dateText.setText(PbViewTools.getDayTime(this.days.get(requestDayIndex)));

        if (follower != null) {
            follower.moveToIndex(currentIndex);
        }
    }

    /**
     * Returns the index after the step. Example: from index 1 the index moves to 0, so the toast
     * shows and previous is disabled. At index 0, the request for -1 is ignored and the same
     * happens again. From index 3 the index moves to 2 and both buttons end enabled.
     */
    public int requestPreDay() {
        requestHistoryTrends(currentIndex - 1);

        if (currentIndex == 0) {
            Toast.makeText(getContext(), " 当前日期是最前一天", Toast.LENGTH_SHORT).show();
            setButtonEnabled(preDayButton, false);
        } else {
            setButtonEnabled(preDayButton, true);
        }
        setButtonEnabled(nextDayButton, true);
        return currentIndex;
    }

    /**
     * Mirrors requestPreDay. With 5 days, stepping from 3 lands on 4 = size - 1, which shows the
     * toast and disables next. A null list skips the edge check and leaves next enabled.
     */
    public int requestNextDay() {
        requestHistoryTrends(currentIndex + 1);

        if (days != null && currentIndex == days.size() - 1) {
            Toast.makeText(getContext(), " 当前日期是最后一天", Toast.LENGTH_SHORT).show();
            setButtonEnabled(nextDayButton, false);
        } else {
            setButtonEnabled(nextDayButton, true);
        }
        setButtonEnabled(preDayButton, true);
        return currentIndex;
    }

    /**
     * Disabling only makes the view unclickable and switches its theme colour; the click listener
     * stays attached.
     */
    private void setButtonEnabled(TextView target, boolean enabled) {
        if (target != null) {
            target.setClickable(enabled);
            String color = enabled ? "c_21_1" : "c_21_2";

            PbThemeManager.getInstance().setTextColor(target, color);
        }
    }

    /**
     * Inflates on first use, so it must come before requests that touch the views; both buttons
     * start enabled on every showing.
     */
    public void showWindow() {
        initLayout(getContext());
        setButtonEnabled(nextDayButton, true);
        setButtonEnabled(preDayButton, true);

        setVisibility(View.VISIBLE);
        // Over the order book that the detail adds to the same parent after the layout's views.
        bringToFront();
    }

    /**
     * Buttons are reset so the next showing starts enabled. Clearing the Handler drops both the
     * loading callback and the timeout, so neither fires on the hidden panel.
     */
    public void closeWindow() {
        setButtonEnabled(nextDayButton, true);
        setButtonEnabled(preDayButton, true);

        setVisibility(View.GONE);

        if (follower != null) {
            follower.quitHistoryMode();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Receives index moves and the quit signal, and supplies the base price when the loaded trend
     * records don't reach currentIndex.
     */
    IPTrendHistoryEvent follower;

    /**
     * True from startLoading until either update method runs; both delayed callbacks check it, so
     * a late one cannot cover data that is already shown.
     */
    boolean loading;

    /**
     * Created on the first startLoading; the no-argument Handler constructor binds it to the
     * calling thread's Looper.
     */
    Handler handler;

    /**
     * Each call posts a new 1 s loading-view callback without cancelling earlier ones, since those
     * do nothing once loading is false. It also replaces the 10 s timeout with one tied to the
     * current index, so only the newest request can switch to the empty view.
     */
    public void startLoading() {
        loading = true;
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(this::showLoadingView, 1000L);

        if (delayRunnable != null) {
            handler.removeCallbacks(delayRunnable);
        }
        delayRunnable = new DelayRunnable(currentIndex);
        PbLog.d("HISTORY_DELAY", " create runnable:  index:"+currentIndex);
        handler.postDelayed(delayRunnable, 10000L);
    }

    DelayRunnable delayRunnable;

    /**
     * Timeout that remembers the index it was created for. Example: one created at index 4 does
     * nothing if the user has since moved to index 3 or the data has arrived.
     */
    class DelayRunnable implements Runnable {
        int requestIndex;

        @Override
        public void run() {
            PbLog.d("HISTORY_DELAY", " requestindex:" + requestIndex + "  currentIndex:"+currentIndex);
            if (loading && requestIndex == currentIndex) {
                updateEmptyHistoryView();
            }
        }

        public DelayRunnable(int requestIndex) {
            this.requestIndex = requestIndex;
        }
    }

    /**
     * Hides the frame while the text shows, so no stale trend stays visible under the loading
     * message.
     */
    private void showLoadingView() {
        if (loading) {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText("正在加载...");
            trendFrame.setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes every pending callback so none touches the views after the panel leaves the
        // window.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Ends loading, shows and redraws the frame, and replaces the date with the trade day the
     * frame reports. The timeout is removed only when it belongs to the current index, because a
     * timeout for another index does nothing anyway.
     */
    public void updateHistoryView() {
        loading = false;

        loadingText.setVisibility(INVISIBLE);
        trendFrame.setVisibility(View.VISIBLE);

        trendFrame.updateAllView();
        dateText.setText(getTradeDate());

        if (delayRunnable != null && handler != null && delayRunnable.requestIndex == currentIndex) {
            PbLog.d("HISTORY_DELAY", " remove runnable:  index:"+currentIndex);
            handler.removeCallbacks(delayRunnable);
        }
    }

    /**
     * Also reached from the timeout; the date text keeps what the request set.
     */
    public void updateEmptyHistoryView() {
        loading = false;

        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText("请求不到数据");
        trendFrame.setVisibility(GONE);
    }

    public void setTrendData(IPTrendData ipTrendData) {
        trendFrame.setIpTrendData(ipTrendData);
    }

    public void setHistoryRequestImpl(HistoryRequest historyRequest) {
        this.historyRequest = historyRequest;
    }

    HistoryRequest historyRequest;

    public void setFollower(IPTrendHistoryEvent pbFQStockDetailActivity) {
        this.follower = pbFQStockDetailActivity;
    }


    /***
     * 历史分时请求接口
     */
    public interface HistoryRequest {
        void requestTrendOfSomeday(int day);
    }

    /**
     * Read from the loaded trend data, not from the days list.
     */
    String getTradeDate() {
        return trendFrame.getTradeDay();
    }

    PbFFTrendFrameForHistory trendFrame;

    /**
     * Inner class, so its view reads currentIndex and follower straight from the panel.
     */
    class PbFFTrendFrameForHistory extends PbFFTrendFrame {

        PbFFTrendFrameForHistory(Context context, IPTrendData ipTrendData) {
            super(context, ipTrendData);
        }

        /**
         * The touch listener is attached before the view is placed into the frame by
         * addViewToFrame.
         */
        @Override
        protected void initView(Context context) {
            mTrendView = createTrendView(context);
            mTrendView.setIPEvent(touchEvent);
            addViewToFrame();
        }

        @Override
        protected PbFFTrendView createTrendView(Context context) {
            return new PbFFTrendView(context, trendData) {
                @Override
                protected void drawSomethingElse(Canvas canvas) {
                }

                @Override
                protected Pair<Integer, Integer> getInitialCeil(PbStockRecord stockInfo) {
                    return null;
                }

                @Override
                protected int getLastBase() {
                    PbStockRecord stockRecord = ipData.getStockRecord();
                    ArrayList<PbTrendRecord> trendRecords = ipData.getTrendData();
                    if (trendRecords != null && currentIndex < trendRecords.size()) {
                        return PbViewTools.getCustomZDComparePriceForTrend(stockRecord, trendRecords.get(currentIndex));
                    } else {
                        return follower.getTrendLastBase(currentIndex);
                    }
                }

                @Override
                protected void drawYPriceZDF(Canvas canvas) {
                    PbStockRecord stockInfo = ipData.getStockRecord();
                    if (stockInfo == null) {
                        return;
                    }

                    int lastBase = getLastBase();

                    mPaint.setTextSize(mFontSize);
                    mPaint.setAntiAlias(true);
                    mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    mPaint.setPathEffect(null);
                    mPaint.setShader(null);
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setStrokeWidth(strokeWidthText);

                    int yCenter = mLineMidY;
                    mPaint.setColor(PbFFConstants.getZDCenterTextColor());
                    PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2, yCenter, lastBase, 1,
                            lastBase, stockInfo.PriceDecimal, stockInfo.PriceRate, mPaint, false);

                    int yUp = (int) (yCenter - mLineSpace * 2.0);
                    mPaint.setColor(PbThemeManager.getInstance().getUpColor());
                    PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2, yUp, lastBase + mPriceOffset * 2, 1,
                            lastBase, stockInfo.PriceDecimal, stockInfo.PriceRate, mPaint, false);

                    int yDown = (int) (yCenter + mLineSpace * 2.0 - mFontH);
                    mPaint.setColor(PbThemeManager.getInstance().getDownColor());
                    PbViewTools.DrawPrice_ZQ(canvas, mLineLeft + 2, yDown, lastBase - mPriceOffset * 2, 1,
                            lastBase, stockInfo.PriceDecimal, stockInfo.PriceRate, mPaint, false);

                    mPaint.setTextSize(mFontSize);

                    yCenter = mLineMidY;
                    mPaint.setColor(PbFFConstants.getZDCenterTextColor());
                    PbViewTools.DrawZDF_ZQ(canvas, mLineRight - 2, yCenter, 0, 1,
                            lastBase, true, true, mPaint, false);

                    yUp = (int) (yCenter - mLineSpace * 2.0);
                    mPaint.setColor(PbThemeManager.getInstance().getUpColor());
                    PbViewTools.DrawZDF_ZQ(canvas, mLineRight - 2, yUp, mPriceOffset * 2, 1,
                            lastBase, true, true, mPaint, false);

                    yDown = (int) (yCenter - mFontH + mLineSpace * 2.0);
                    mPaint.setColor(PbThemeManager.getInstance().getDownColor());
                    PbViewTools.DrawZDF_ZQ(canvas, mLineRight - 2, yDown, -mPriceOffset * 2, 1,
                            lastBase, true, true, mPaint, false);
                }

                @Override
                protected void drawVertialTimeLine(Canvas canvas) {
                    drawVertialTimeLine(canvas, false);
                }

                @Override
                protected void drawDayTime(Canvas canvas, int vLineTotal) {
                    ArrayList<PbTrendRecord> trendRecords = ipData.getTrendData();
                    if (trendRecords == null || trendRecords.size() == 0) {
                        return;
                    }

                    if (!isHistroyDay()) {
                        super.drawDayTime(canvas, vLineTotal);
                        return;
                    }

                    ArrayList<Integer> starts = new ArrayList<>();
                    ArrayList<Integer> ends = new ArrayList<>();
                    ArrayList<Integer> eachTotal = new ArrayList<>();
                    starts.add(trendRecords.get(0).time);
                    for (int i = 1; i < trendRecords.size(); i++) {

                        int preI = i - 1;
                        PbTrendRecord pre = trendRecords.get(preI);

                        PbTrendRecord now = trendRecords.get(i);

                        int marketTime = PbSTD.getMinutes(pre.time, now.time);

                        if (Math.abs(marketTime) != 1 && Math.abs(marketTime) != 1439 && marketTime != 0) {

                            // A session start whose time ends in 1 is rounded down to the ten, for
                            // example 1331 becomes 1330.
                            if (now.time % 10 == 1) {
                                starts.add(now.time - 1);
                            } else {
                                starts.add(now.time);
                            }

                            ends.add(pre.time);
                            eachTotal.add(preI);
                        }

                        // The last record closes the final session.
                        if (i == trendRecords.size() - 1) {
                            ends.add(now.time);
                            eachTotal.add(i);
                        }
                    }
                    // Times are narrowed to short for the parent's drawDayTime parameters.
                    short[] vLineBegins = new short[starts.size()];
                    short[] vLineEnds = new short[ends.size()];
                    int[] vLineDiff = new int[eachTotal.size()];

                    for (int i = 0; i < starts.size(); i++) {
                        vLineBegins[i] = starts.get(i).shortValue();
                    }

                    for (int i = 0; i < ends.size(); i++) {
                        vLineEnds[i] = ends.get(i).shortValue();
                    }
                    // Turns last-record indexes into differences; for example, eachTotal [119,
                    // 240] gives vLineDiff [119, 121].
                    for (int i = 0; i < eachTotal.size(); i++) {
                        if (i == 0) {
                            vLineDiff[i] = eachTotal.get(i);
                        } else {
                            vLineDiff[i] = eachTotal.get(i) - eachTotal.get(i - 1);
                        }
                    }
                    // The session count passed on is the number of recorded starts.
                    super.drawDayTime(canvas, vLineTotal, starts.size(), vLineBegins, vLineEnds, vLineDiff);
                }
            };
        }

        @Override
        protected void addViewToFrame() {
            verticalLayout = new LinearLayout(getContext());
            verticalLayout.setOrientation(LinearLayout.VERTICAL);
            verticalLayout.addView(mTrendView);
            addView(verticalLayout);
        }

        @Override
        protected boolean isBlockPop() {
            return false;
        }

        @Override
        protected void doubleTap() {

        }
    }
}
