/*
 * Hosts a K-line chart view inside a RelativeLayout and turns raw touches into chart actions:
 * drag-scrolling, fling with inertia, two-finger zoom, a long-press crosshair with an info popup,
 * and taps. onTouch first lets the chart view claim each event, then updates the shared touchMode,
 * crosshair origin and pinch fields, and finally passes the event to a GestureDetector whose
 * listener scrolls, flings, enters crosshair mode or handles taps. Most public setters only
 * forward data, signals, drawings and indicator choices to the chart view. For an orientation
 * switch, getSwitchState captures the current record's date, time and the loaded record count.
 * onSwitchOver keeps that state as pending, and updateAllView applies it, requesting more data
 * when fewer records are loaded than before.
 */
package com.galrero.pbmobile.customui.render.klineview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoDismissDialog;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.PbIndexSelectionPanel;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.render.IPMagnifierTouchEvent;
import com.galrero.pbmobile.customui.render.IPPopWindow;
import com.galrero.pbmobile.customui.render.IPTouchEvent;
import com.galrero.pbmobile.customui.render.IPTrendHistoryEvent;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbOnStockChange;
import com.galrero.pbmobile.customui.render.PbSwitchStateInterface;
import com.galrero.pbmobile.customui.render.index.IPAbsIndexData;
import com.galrero.pbmobile.customui.render.line.view.PbLineDrawImpl;
import com.galrero.pbmobile.stockdetail.PbOptionChangeGestureListener;
import com.galrero.pbmobile.stockdetail.strategy.IPSignalData;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeDataInjector;
import com.galrero.pbmobile.stockdetail.util.PbScrollAnimation;
import com.galrero.pbmobile.stockdetail.util.PbTJDDataInterface;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Registers itself as its own touch listener through setTouchEnable, and forwards stock-change and
 * theme-change callbacks to the chart view.
 */
public class PbFFKLineFrame extends FrameLayout implements View.OnTouchListener, PbOnStockChange, PbSwitchStateInterface,
        PbOnThemeChangedListener {


    public static final String TAG = PbFFKLineFrame.class.getSimpleName();

    /**
     * When false, the chart view draws the countdown text itself; when true, a separate text view
     * laid over the chart's top-right corner shows it instead.
     */
    boolean countDownEnabled = false; //是否显示倒计时控件
    DisplayMetrics displayMetrics;
    PopupWindow indexPopWindow;
    /**
     * Set on a second finger down or once the pinch spread passes the threshold, and cleared one
     * second after the finger lifts; while set, disableContractChange returns true.
     */
    boolean isPinching = false;
    PbFFKLineView klineView;
    PbScrollAnimation scrollAnimation;
    private PbKLineGestureOperationListener gestureOperationListener;
    PbTextView countDownView;
    /**
     * Gap between where the finger landed and the saved crosshair origin, so that in crosshair
     * mode the finger moves the crosshair relative to its origin instead of making it jump.
     */
    float motionOffsetX;
    float motionOffsetY;
    IPKlineData klineData;
    Handler toastHandler;
    Activity activity;
    boolean portrait;
    protected RelativeLayout horizontalLayout;
    /**
     * Starts at (0, 0); resetMotionOrigin sets it to (-1, -1), and setMotionOffset reads an x of
     * -1 as meaning no saved point.
     */
    PointF motionOrigin = new PointF();
    /**
     * Starts at 0, which matches none of the named modes, so until the first touch it behaves like
     * no mode.
     */
    private int touchMode;
    private static final int TOUCH_MODE_NONE = -1;
    private static final int TOUCH_MODE_ZOOM = 1;//双指缩放
    private static final int TOUCH_MODE_LONG_MOVE = 2;//单指拖动，长按后才能触发
    private static final int TOUCH_MODE_DRAG = 3;//单指拖动，默认
    /**
     * Passed to the scroll animation as its minimum distance when the animation is first created.
     */
    private static final float MINIMUM_SCROLL_DISTANCE = 10;
    IPPopWindow popWindow;
    IPTouchEvent touchEvent;
    //原始手势距离
    private float pinchOriginDistance;
    //原始屏幕左控制坐标点到k线最左侧的距离
    private float pinchStartLeftDistance;
    IPMagnifierTouchEvent magnifierTouchEvent;
    IPTrendHistoryEvent trendHistoryEvent;
    /**
     * Guards openTrendHistory against opening history mode twice; cleared when history mode is
     * quit or the crosshair is exited.
     */
    boolean inTrendHistoryMode;
    /**
     * Position saved before an orientation switch, kept until goToKline succeeds, which then marks
     * it applied.
     */
    KlineState pendingState;
    /**
     * Set by each scale step so that the first tap after a pinch is swallowed by onTapped;
     * onZoomStop or that swallowed tap clears it.
     */
    boolean tapSuppressed;
    private PbImageView switchButton;
    /**
     * Stamped on every inertia animation step; isFling treats taps within 1000 ms of it as part of
     * the fling.
     */
    private long lastFlingTime;
    private GestureDetector gestureDetector;
    private float pinchCurrentDistance;

    public PbFFKLineFrame(Context context, IPKlineData klineData) {
        this(context, klineData, true);
    }

    /**
     * initData must run before initView because createKlineView reads klineData and touchEvent,
     * which initData sets.
     */
    public PbFFKLineFrame(Context context, IPKlineData klineData, boolean portrait) {
        super(context);
        this.portrait = portrait;
        initData(context, klineData);
        initView(context);
        setTouchEnable(true);
    }

    /**
     * The popup is created here and given the trend-history opener, so a long press can later open
     * trend history from it.
     */
    protected void initData(Context context, IPKlineData klineData) {
        this.klineData = klineData;
        this.displayMetrics = PbViewTools.getScreenSize(getContext());
        this.touchEvent = createTouchEvent();
        gestureDetector = getGestureDetector(context);
        this.popWindow = new IPKLinePopWindow(this, portrait);
        ((IPKLinePopWindow) popWindow).setOpenTrendHistory(v -> openTrendHistory());
    }

    /**
     * Does nothing when the new source equals the current one; otherwise the chart view switches
     * along with this frame.
     */
    public void switchIPData(IPKlineData iData) {
        if (klineData.equals(iData)) {
            return;
        }
        this.klineData = iData;
        if (klineView != null) {
            klineView.switchIPData(iData);
        }

    }

    /**
     * Lets the chart view ask whether the info popup is open; the night mode it reports is always
     * 0.
     */
    private IPTouchEvent createTouchEvent() {
        return new IPTouchEvent() {
            @Override
            public boolean isPopWindowShown() {
                return isInfoPoped();
            }

            @Override
            public int getNightMode() {
                return 0;
            }
        };
    }

    public void setGestureOperationListener(PbKLineGestureOperationListener gestureOperationListener) {
        this.gestureOperationListener = gestureOperationListener;
    }

    public void setSwitchButtClickListener(OnClickListener onClickListener) {
        if (switchButton != null) {
            switchButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * With countDownEnabled false, the chart view is told to draw the text and is redrawn. With it
     * true, chart drawing is turned off and the overlay is placed above the chart frame: top
     * margin = frame top margin minus text height, for example 40 - 16 = 24, with the chart's
     * right margin and the text width. An empty string hides the overlay.
     */
    public void showCountdown(String countDownStr) {
        if (klineView != null) {
            PbLog.d("COUNTDOWN", " kline frame show count down String:" + countDownStr);
            klineView.setCountDownText(countDownStr);
            klineView.setDrawCountDown(!countDownEnabled);
            if (!countDownEnabled) {
                klineView.invalidate();
            }
        }
        if (countDownEnabled && countDownView != null) {
            if (TextUtils.isEmpty(countDownStr)) {
                countDownView.setVisibility(INVISIBLE);
            } else {
                countDownView.setVisibility(VISIBLE);
                // The cast holds because createCountDownView gives this view RelativeLayout
                // parameters.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) countDownView.getLayoutParams();
                int topFromRight = (int) (klineView.getDrawFrameTopMargin() - klineView.getCountDownTextHeight());
                params.width = klineView.getCountDownTextWidth();
                params.setMargins(0, topFromRight, klineView.getDrawFrameRightMargin(), 0);
                countDownView.setLayoutParams(params);
                countDownView.setText(countDownStr);
            }
        }


    }

    /**
     * Forwards to the chart view with no null check, so it needs initView to have run.
     */
    public void onRightViewOpen(boolean open) {
        klineView.clearRightMargin(open);
    }

    public int getCycle() {
        return klineData.getCycle();
    }

    public void resetLandSubViewShow(boolean isLandScape) {
        if (klineView != null) {
            klineView.resetLandSubViewShow(isLandScape);
        }
    }

    public void setActivityContext(Activity activity) {
        this.activity = activity;
    }

    /**
     * Counts outside 0..max sub views are ignored. The switch button is repositioned 100 ms later,
     * reading sub-view positions at that time.
     */
    public void resetSubViewNum(int iSubViewNum) {

        if ((iSubViewNum > PbFFConstants.getMaxSubViewNum()) || (iSubViewNum < 0)) {
            return;
        }
        if (klineView != null) {
            klineView.resetSubViewNum(iSubViewNum);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshButtonY();
            }
        }, 100);


    }

    private void refreshButtonY() {
        setButtonY();
    }

    /**
     * Clickability is switched with the listener, so a disabled frame neither takes clicks nor
     * receives onTouch.
     */
    public void setTouchEnable(boolean isEnable) {
        if (isEnable) {
            setClickable(true);
            this.setOnTouchListener(this);
        } else {
            setClickable(false);
            setOnTouchListener(null);
        }
    }

    /**
     * Order matters: addViewToFrame creates horizontalLayout and sets the chart's id, and the
     * countdown view and switch button both need these. The LinearLayout parameters set here are
     * replaced inside addViewToFrame.
     */
    protected void initView(Context context) {
        klineView = createKlineView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        klineView.setLayoutParams(params);
        setNameIndexClickListener();
        addViewToFrame();
        createCountDownView();
        addSwitchButton(horizontalLayout, klineView.getId());
    }

    protected void setNameIndexClickListener() {
        klineView.setSubIndexNameClickListener((x, y, indexData) -> showSubIndexPanel(x, y, indexData));
    }

    public Rect getSubTitleRect(int iIndex) {
        return klineView.getSubTitleRect(iIndex);
    }

    public Rect getSubViewRect(int iIndex) {
        return klineView.getSubViewRect(iIndex);
    }

    /**
     * The fixed id lets the switch button align to the chart's end edge in the same
     * RelativeLayout.
     */
    protected void addViewToFrame() {
        RelativeLayout.LayoutParams temp_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        klineView.setId(R.id.detail_kline_view_id);
        temp_params.addRule(RelativeLayout.ALIGN_PARENT_START);
        klineView.setLayoutParams(temp_params);
        horizontalLayout = new RelativeLayout(getContext());

        horizontalLayout.addView(klineView);
        addView(horizontalLayout);
    }

    /**
     * Returns early when the overlay is disabled or already exists, so repeat calls add nothing
     * twice; it stays hidden until showCountdown gets non-empty text.
     */
    private void createCountDownView() {
        if (!countDownEnabled) {
            return;
        }
        if (countDownView != null) {
            return;
        }
        countDownView = new PbTextView(getContext());
        countDownView.setTextSize(11);
        countDownView.setPbTextColor("c_21_1");
        countDownView.setBgColor("c_24_12");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PbViewTools.dip2px(40), PbViewTools.dip2px(16));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        countDownView.setGravity(Gravity.CENTER);
        countDownView.setLayoutParams(params);
        countDownView.setVisibility(INVISIBLE);
        horizontalLayout.addView(countDownView);
    }

    /**
     * Only portrait frames get the button, since needSwitchButton returns portrait; it is added
     * 100 ms later on the view's message queue.
     */
    protected void addSwitchButton(final ViewGroup parent, final int anchorId) {
        if (needSwitchButton()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    addSwitchButtonToGroup(anchorId, parent);
                }
            }, 100);
        }
    }

    /**
     * The 16 dp left and bottom padding, with 2 dp on the other sides, enlarges the touch area.
     * The button aligns to the anchor's end, requests landscape on click, and setButtonY then sets
     * its vertical position.
     */
    private void addSwitchButtonToGroup(int anchorId, ViewGroup parent) {
        switchButton = new PbImageView(getContext());
        switchButton.setImageResource("pb_detail_switch_land");
        switchButton.setId(R.id.trend_switch_btn);
        RelativeLayout.LayoutParams temp_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int dv2 = PbViewTools.dip2px(getContext(), 2.0f);
        int dv16 = PbViewTools.dip2px(getContext(), 16.0f);
        switchButton.setPadding(dv16, dv2, dv2, dv16);//增加响应区域
        temp_params.addRule(RelativeLayout.ALIGN_END, anchorId);
        parent.addView(switchButton, temp_params);
        switchButton.setVisibility(View.VISIBLE);
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                requestLandscape();
            }
        });

        setButtonY();
    }

    /**
     * With sub views, the button sits above the last one by its drawable's height plus 2 dp; for
     * example, a top of 900 px, a 48 px drawable and 6 px for 2 dp at density 3 give 846. Without
     * sub views it sits 100 dp above the main chart's bottom.
     */
    protected void setButtonY() {
        if (switchButton == null) {
            return;
        }
        if (klineView == null) {
            return;
        }
        int dv2 = PbViewTools.dip2px(getContext(), 2.0f);
        int topY;
        if (klineView.getSubViewSize() > 0) {
            topY = klineView.getLastSubView().top
                    - switchButton.getDrawable().getIntrinsicHeight() - dv2;
        } else {
            topY = klineView.getBottomOfMain()
                    - PbViewTools.dip2px(getContext(), 100);
        }
        PbLog.d("BUTTONTOPY", " set button top:" + topY + " get subview size:" + klineView.getSubViewSize());

        setButtonMargins(0, topY);
    }

    /**
     * Applies topY as the top margin and a fixed 4 dp right margin to the button's existing
     * RelativeLayout parameters.
     */
    private void setButtonMargins(int left, int topY) {
        int dv4 = PbViewTools.dip2px(getContext(), 4.0f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) switchButton.getLayoutParams();
        layoutParams.setMargins(0, topY, dv4, 0);
        switchButton.setLayoutParams(layoutParams);
    }

    /**
     * Picks the landscape chart subclass when the frame is not portrait; both share this frame's
     * data and touch callbacks.
     */
    protected PbFFKLineView createKlineView(Context context) {
        if (isPortrait()) {
            return new PbFFKLineView(context, klineData, touchEvent);
        }
        return new PbFFKLineViewForLand(context, klineData, touchEvent);
    }

    /**
     * Leaving the window closes the popup, quits trend history and resets the crosshair origin
     * through exitLongPressMode.
     */
    @Override
    protected void onDetachedFromWindow() {
        exitLongPressMode();
        super.onDetachedFromWindow();
    }


    public boolean isZoomMode() {
        return touchMode == TOUCH_MODE_ZOOM;
    }

    protected boolean needSwitchButton() {
        return portrait;
    }

    protected boolean isPortrait() {
        return portrait;
    }

    /**
     * Builds a selection panel for the tapped sub-indicator and shows it full width at the bottom,
     * with the height the panel reports. The transparent background, focus and outside-touchable
     * flags together let a touch outside close it. While it is open, the activity, which must be a
     * PbBaseActivity, is dimmed to 0.7 alpha; onIndexPopDismissed restores 1.
     */
    private void showSubIndexPanel(int x, int y, IPAbsIndexData indexData) {
        PbIndexSelectionPanel selectionPanel = new PbIndexSelectionPanel(getContext(), indexData, isOption(), portrait);
        selectionPanel.updateData();
        selectionPanel.setViewOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onIndexPanelSelected(view);
            }
        });
        indexPopWindow = new PopupWindow(selectionPanel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indexPopWindow.setHeight(selectionPanel.getTotalHeight());
        indexPopWindow.setFocusable(true);
        if (activity != null) {
            ((PbBaseActivity) activity).setBackgroundAlpha(0.7f);
        }
        indexPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        indexPopWindow.setOutsideTouchable(true);
        indexPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onIndexPopDismissed();
            }

        });
        indexPopWindow.setTouchable(true);
        selectionPanel.setSelection(indexData.getIndexPosition());
        indexPopWindow.showAtLocation(this, Gravity.BOTTOM, 0, 0);
        klineView.setIndexPopWindowOnDismiss();
    }

    /**
     * Restores full activity alpha on every dismiss, whether from a selection or an outside touch.
     */
    private void onIndexPopDismissed() {
        klineView.setIndexPopWindowOnDismiss();
        if (activity != null) {
            ((PbBaseActivity) activity).setBackgroundAlpha(1f);
        }
    }

    /**
     * Closes the panel before recomputing, so the dismiss listener also runs.
     */
    private void onIndexPanelSelected(View v) {
        disMissSubIndexPopWindow();
        klineView.reCalculateIndexData();
    }

    public void disMissSubIndexPopWindow() {
        if (indexPopWindow != null && indexPopWindow.isShowing()) {
            indexPopWindow.dismiss();
        }
    }

    public void setInjectorForTJD(PbTJDDataInterface tjdInterface) {
        klineView.setDataInjectorForTJD(tjdInterface);
    }

    public void setSignals(IPSignalData signalData) {
        klineView.setSignalData(signalData);
    }

    public void setDrawLines(IPDrawingLineData lineData) {
        klineView.setDrawLineItems(lineData);
    }

    public void setLineTradeSource(PbLineTradeDataInjector tradeDataInjector) {
        klineView.setIpLineTrade(tradeDataInjector);
    }

    public void setMagnifierTouchEvent(IPMagnifierTouchEvent magnifierTouchEvent) {
        this.magnifierTouchEvent = magnifierTouchEvent;
    }

    public void setTrendHistoryTouchEvent(IPTrendHistoryEvent trendHistoryEvent) {
        this.trendHistoryEvent = trendHistoryEvent;
    }

    /**
     * While the info popup is open, the chart refreshes through updatePopWindow with the shared
     * popup; otherwise a plain invalidate is used.
     */
    protected void inValidateAllViews() {
        if (isInfoPoped()) {
            klineView.updatePopWindow(popWindow);
        } else {
            klineView.invalidate();
        }
    }

    /**
     * The pending switch state is restored before the chart reloads its data, and an open popup is
     * refreshed afterwards.
     */
    public void updateAllView() {
        restoreSwitchState();
        klineView.updateData();
        refreshPopWindow();
    }

    /**
     * Has no effect once the state is applied. If fewer records are loaded than before the switch,
     * for example 200 against a saved 300, more are requested. The state counts as applied only
     * when goToKline succeeds, so a failed jump is retried on each later updateAllView.
     */
    private void restoreSwitchState() {
        if (pendingState == null || pendingState.applied) {
            return;
        }
        if (klineData != null && klineData.getKLineRecords() != null
                && klineData.getKLineRecords().size() < pendingState.klineNum && gestureOperationListener != null) {
            gestureOperationListener.requestMore();
        }
        if (klineView.goToKline(pendingState.currentDate, pendingState.currentTime)) {
            pendingState.applied = true;
        }
    }

    @Deprecated
    public void updateData() {
        updateAllView();
    }

    private void refreshPopWindow() {
        if (isInfoPoped()) {
            klineView.updatePopWindow(popWindow);
        }
    }

    public void invalidateEntrustLine() {
        inValidateAllViews();
    }

    public float[] getPriceRange() {
        return klineView.getPriceRange();
    }

    public boolean isInfoPoped() {
        if (popWindow == null) {
            return false;
        }
        return popWindow.isPopped();
    }

    public void setStartIndexAdd(int iStartIndexAdd) {
        klineView.setStartIndexAdd(iStartIndexAdd);
    }

    /**
     * Clearing the countdown with an empty string hides the overlay or clears the drawn text, even
     * when no repaint is asked for.
     */
    public void resetKLineParam(boolean needRepaint) {
        PbLog.i("KLineView", "resetKLineParam");
        if (needRepaint) {
            klineView.resetParam();
            stopAnimation();
        }
        showCountdown("");
    }

    /**
     * Blocks a contract change while zooming, while pinching (including the second after lifting),
     * while the crosshair is shown, or while the indicator panel is open.
     */
    public boolean disableContractChange() {
        boolean popIsShown = false;
        if (indexPopWindow != null && indexPopWindow.isShowing()) {
            popIsShown = true;
        }
        return isZoomMode() || isInPintch() || isInLongPressMode() || popIsShown;
    }

    @Deprecated
    public PbKLineRecord getFirstKLine() {
        if (klineData != null && klineData.getKLineRecords().size() > 0) {
            return klineData.getKLineRecords().get(0);
        } else {
            return null;
        }
    }

    public void addDrawingView(PbLineDrawImpl drawImpl) {

    }

    public void removeDrawingView(PbLineDrawImpl drawImpl) {

    }

    /**
     * Needs at least two pointers; returns the distance between pointer 0 and pointer 1.
     */
    private float getPinchDistance(MotionEvent motionEvent) {
        PointF pF1 = new PointF();
        pF1.set(motionEvent.getX(0), motionEvent.getY(0));
        PointF pF2 = new PointF();
        pF2.set(motionEvent.getX(1), motionEvent.getY(1));
        return PbViewTools.getDistanceOf2p(pF1, pF2);
    }

    /**
     * Shown bar count times bar step width, for example 60 × 12 = 720 px; captured when a pinch
     * starts and passed to every scale step.
     */
    private float getLeftKLineDistance() {
        return klineView.m_iShowNum * klineView.getStepWidth();
    }

    private boolean isTouchAllowed() {
        return true;
    }

    /**
     * Receives every event that onTouch does not return early, so touchMode is already updated
     * when these callbacks run.
     */
    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }

        /**
         * Crosshair mode starts only when onMoveLine reports that the chart accepted the point.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            PbLog.e("ACTION_FRAME", "GES_ON_LONG_PRESS");
            if (isBlockPop()) {
                return;
            }
            if (longPress(e)) {
                touchMode = TOUCH_MODE_LONG_MOVE;
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        /**
         * Vertical scrolls return false so a parent can scroll. A horizontal drag stops the parent
         * from intercepting. distanceX is the previous x minus the current x, so a finger moving
         * from 300 to 320 gives -20, which counts as moving toward the left end: more data may be
         * requested, and the scroll stops there.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (PbOptionChangeGestureListener.isVerticalScroll(e1, e2, distanceX, distanceY)) {
                return false;
            }
            boolean result = false;
            if (touchMode == TOUCH_MODE_DRAG && Math.abs(distanceX) > Math.abs(distanceY)) {
                requestDisallowInterceptTouchEvent(true);
                if (checkScrollLeftEnd(distanceX < 0, true)) {
                    return true;
                }
                PbLog.d(TAG, "GES_onScroll. distance x:" + distanceX);
                onScrollLine(e2.getY(), distanceX, distanceY);
                result = true;
            } else {
                result = super.onScroll(e1, e2, distanceX, distanceY);
            }
            return result;
        }

        /**
         * distanceX is positive when the finger moves right. At the left end, a rightward fling
         * shows the all-loaded toast only when no more data exists, and a leftward or zero fling
         * is consumed without animation. In other cases the velocity becomes a distance and
         * inertia starts unless the crosshair is shown; the method still returns false.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (PbOptionChangeGestureListener.isVerticalFling(e1, e2, velocityX, velocityY)) {
                return false;
            }
            float distanceX = e2.getRawX() - e1.getRawX();
            PbLog.e(TAG, "GES_onFling. velocityx:" + velocityX + " motion event:" + distanceX);
            if (isDataEndFling(distanceX > 0)) {
                PbAutoDismissDialog.autoDismiss(getContext(), "已加载全部", getToastHandler());
                return true;
            }
            if (isLeftEndFling(distanceX > 0)) {
                return true;
            }
            // 根据水平滑动距离产生放手之后继续滑动的效果
            int distance = (int) PbScrollAnimation.velocityToDistance(velocityX);
            if (!isInLongPressMode()) {//如果是十字线模式，则不产生惯性滑动
                // 惯性滑动，取得实例
                if (scrollAnimation == null) {
                    scrollAnimation = new PbScrollAnimation((orientation, value, type) -> onScrollAnimationStep(orientation, value, type));
                    scrollAnimation.setMinDistance((int) MINIMUM_SCROLL_DISTANCE);
                }

                scrollAnimation.startScrollAnimation((int) e2.getY(), distance, 0, null);
                PbLog.e(TAG, "GES_onFling. start scroll animation.");
            }
            return false;
        }

        /**
         * The animation's orientation argument carries the touch Y given to startScrollAnimation,
         * and its value the horizontal step. They are forwarded in onScrollLine's (y, dx) order.
         * Each step records a time so that taps shortly after are ignored.
         */
        private void onScrollAnimationStep(int touchY, int dx, int type) {
            PbLog.d(TAG, " PbScrollAnimation on scroll. distance x:" + dx + " is to left end:" + klineView.isLeftEnd());
            lastFlingTime = System.currentTimeMillis();
            // The animation stops on reaching the left end with negative dx or the right end with
            // positive dx, but the current step is still passed to onScrollLine.
            if (klineView.isLeftEnd() && dx < 0) {
                scrollAnimation.stopScrollAnimation();
            } else if (klineView.isRightEnd() && dx > 0) {
                scrollAnimation.stopScrollAnimation();
            }
            onScrollLine(touchY, dx, 0);

        }

        /**
         * Leaves the crosshair before acting, so a double tap never keeps the popup open.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            PbLog.e(TAG, "GES_onDoubleTap");
            exitLongPressMode();
            doubleTap();
            return true;
        }

        /**
         * GestureDetector passes the down event here, so onTapped's ACTION_DOWN check passes. In
         * crosshair mode a tap only closes the crosshair, and exitLongPressMode always returns
         * true. Taps within a second of a fling step are consumed without action.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            PbLog.e(TAG, "GES_onSingleTapConfirmed");
            if (isInLongPressMode()) {
                return exitLongPressMode();
            } else {
                if (isFling()) {
                    return true;
                }
                onTapped(e);
            }
            return false;
        }
    }

    /**
     * Acts only when moving toward the left end. It requests more data when the chart says a page
     * can be requested and the listener does not report data end. At the left end it returns true,
     * which cancels the scroll, even if a request was just made.
     */
    private boolean checkScrollLeftEnd(boolean isScrollMenuToLeft, boolean isRequestMore) {
        if (isScrollMenuToLeft) {
            if (isRequestMore && klineView.isPageCanRequest() && gestureOperationListener != null && !gestureOperationListener.isDataEnd()) {
                PbLog.d(TAG, " on scroll:  requestMore");
                gestureOperationListener.requestMore();
            }
            if (klineView.isLeftEnd()) {
                PbLog.d(TAG, " on scroll:  scroll to left end.");
                return true;
            }
        }
        return false;
    }

    /**
     * True only at the left end when the finger did not move right.
     */
    private boolean isLeftEndFling(boolean isRightToLeft) {
        if (klineView.isLeftEnd()) {
            return !isRightToLeft;
        }
        return false;
    }

    /**
     * True only at the left end, with the finger moving right and the listener reporting that all
     * data is loaded.
     */
    private boolean isDataEndFling(boolean isRightToLeft) {
        if (klineView.isLeftEnd()
                && isRightToLeft && gestureOperationListener != null && gestureOperationListener.isDataEnd()) {
            PbLog.d(TAG, " on scroll:  scroll to data end.");
            return true;
        }
        return false;
    }

    /**
     * Protected so a subclass can supply a different detector; it is called from initData during
     * construction.
     */
    protected GestureDetector getGestureDetector(Context context) {
        return new GestureDetector(context, new PbGestureListener());
    }


    /**
     * Created on first use; the no-argument Handler binds to the calling thread's looper, here the
     * UI thread that handles the fling.
     */
    private Handler getToastHandler() {
        if (toastHandler == null) {
            toastHandler = new Handler();
        }
        return toastHandler;
    }

    /**
     * Passed to the indicator selection panel; returns true unless overridden.
     */
    protected boolean isOption() {
        return true;
    }

    @Override
    public void onStockChange() {
        if (klineView != null) {
            klineView.onStockChanged();
        }
    }

    /**
     * Only DOWN events act. The first tap after a scale is swallowed, which clears tapSuppressed.
     * Otherwise the chart handles the touched area unless a line is being drawn, and crosshair
     * mode is left afterwards in either case.
     */
    public void onTapped(MotionEvent e) {
        PbLog.d(TAG, "------------------onTouchLine------------------" + e.getAction());
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (tapSuppressed) {
                tapSuppressed = false;
                return;
            }
            if (!isDrawingLine()) {
                klineView.onTouchArea(e);
            }

            exitLongPressMode();
        }
    }

    protected boolean isDrawingLine() {
        return false;
    }


    public Rect getMainRect() {
        return klineView.getLimit().getRect();
    }

    public void onZoomStop() {
        klineView.onZoomStopped();
        tapSuppressed = false;
    }

    /**
     * Both overloads give the chart the popup from getPopInterface, which is recreated if it has
     * been cleared.
     */
    public boolean onMoveLine(MotionEvent e) {
        return klineView.onMoveLine(e.getX(), e.getY(), getPopInterface());
    }

    protected boolean onMoveLine(float x, float y) {
        return klineView.onMoveLine(x, y, getPopInterface());
    }

    private IPPopWindow getPopInterface() {
        if (popWindow == null) {
            popWindow = new IPKLinePopWindow(this, portrait);
        }
        return popWindow;
    }

    public void dismissCrosslineAndPop() {
        if (isInfoPoped()) {
            popWindow.dismiss();
        }
    }

    /**
     * Each step closes the popup and marks the next tap as suppressed before scaling by the signed
     * spread change from the pinch start.
     */
    public void onScaleLine(float distanceX, float sLeft) {
        dismissCrosslineAndPop();
        tapSuppressed = true;
        klineView.onScaleLine(distanceX, sLeft);
        inValidateAllViews();
    }


    /**
     * Moves outside every chart area are ignored; only dx reaches the chart view.
     */
    public void onScrollLine(float y, float dx, float dy) {
        if (!klineView.isYInAllRect(y)) {
            return;
        }
        dismissCrosslineAndPop();
        klineView.onScrollLine(dx);
        inValidateAllViews();
    }

    public void stopAnimation() {
        if (scrollAnimation != null) {
            scrollAnimation.stopScrollAnimation();
        }
    }

    public boolean isInPintch() {
        return isPinching;
    }

    /**
     * The preference defaults to true, so a double tap goes to the listener's doubleClick unless
     * the setting is turned off.
     */
    protected void doubleTap() {
        // k线界面双击默认切换横竖屏，可在设置中关闭
        if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_DOUBLETAP_CHANGE_LANDSCAPE", true)) {
            if (gestureOperationListener != null) {
                gestureOperationListener.doubleClick();
            }
        }
    }

    private void requestLandscape() {
        if (gestureOperationListener != null) {
            gestureOperationListener.switchToLandScape();
        }
    }

    protected boolean longPress(MotionEvent e) {

        return onMoveLine(e);
    }


    /**
     * Opens only for cycle 0, with the crosshair shown, a history handler set and history mode not
     * already active. The handler gets every record date, the current chart index, and a callback
     * that moves the chart index, quits the mode and looks up the previous base. It is then moved
     * at once to the current index.
     */
    private void openTrendHistory() {
        if (klineData.getCycle() != 0) {
            return;
        }
        if (!isInLongPressMode()) {
            return;
        }
        if (trendHistoryEvent == null) {
            return;
        }
        if (inTrendHistoryMode) {
            return;
        }

        ArrayList<Integer> dates = getTrendDatesFromKLines();
        trendHistoryEvent.gotoHistoryMode(dates, klineView.m_iIndex, new IPTrendHistoryEvent() {
            @Override
            public void gotoHistoryMode(ArrayList<Integer> tradeDates, int sIndex, IPTrendHistoryEvent listener) {

            }

            @Override
            public void moveToIndex(int sIndex) {
                if (sIndex < 0) {
                    PbLog.d("INDEX<0", "moveToIndex index < 0");
                }
                // A negative index is only logged; it is still stored and passed to the chart.
                klineView.m_iIndex = sIndex;
                klineView.updateIndex(sIndex, popWindow);
            }

            @Override
            public void quitHistoryMode() {
                inTrendHistoryMode = false;
                dismissCrosslineAndPop();
                touchMode = TOUCH_MODE_NONE;
                klineView.invalidate();
            }

            @Override
            public int getTrendLastBase(int tradeDate) {
                return getHistoryLastBase(tradeDate);
            }
        });

        trendHistoryEvent.moveToIndex(klineView.m_iIndex);
        inTrendHistoryMode = true;
    }

    /**
     * Keeps the history view in step with the crosshair after a touch or volume key moves it.
     */
    private void updateTrendHistoryIndex() {
        if (klineData.getCycle() != 0) {
            return;
        }
        if (!isInLongPressMode() || !inTrendHistoryMode) {
            return;
        }
        if (trendHistoryEvent != null) {
            trendHistoryEvent.moveToIndex(klineView.m_iIndex);
        }
    }

    public int getHistoryLastBase(int iDate) {
        return klineView.getHistoryLastBase(iDate);
    }

    /**
     * One date per record in record order, with duplicates kept; the list is empty when no data is
     * loaded.
     */
    public ArrayList<Integer> getTrendDatesFromKLines() {
        ArrayList<Integer> dates = new ArrayList<>();
        if (klineData != null && klineData.getKLineRecords() != null) {
            for (PbKLineRecord r : klineData.getKLineRecords()) {
                dates.add(r.date);
            }
        }
        return dates;
    }

    public boolean isInLongPressMode() {
        return touchMode == TOUCH_MODE_LONG_MOVE;
    }

    public void onVolumeUp() {
        moveByVolumeKey(true);
        PbLog.d(TAG, "onVolumnUp");
    }

    public void onVolumeDown() {
        moveByVolumeKey(false);
        PbLog.d(TAG, "onVolumnDown");
    }

    /**
     * Volume up moves the crosshair one step right from the saved origin, for example 300 + 12 =
     * 312; volume down moves it left. Points outside the chart's left or right limit are ignored,
     * and the new point becomes the origin.
     */
    private void moveByVolumeKey(boolean isRight) {
        int right = isRight ? 1 : -1;
        float x = motionOrigin.x + right * getStep();
        if (x < klineView.getLimitLeft()) {
            return;
        }
        if (x > klineView.getLimitRight()) {
            return;
        }
        onMoveLine(x, motionOrigin.y);
        updateTrendHistoryIndex();
        saveLongPressOrigin(x, motionOrigin.y);
    }

    protected float getStep() {
        return klineView.getStepWidth();
    }

    /**
     * Compares against the time of the last animation step, not the start of the fling.
     */
    protected boolean isFling() {
        return System.currentTimeMillis() - lastFlingTime < 1000;
    }


    /**
     * Always returns true. It closes the popup, quits trend history when a handler exists, and
     * resets the origin to (-1, -1) so the next crosshair press starts fresh.
     */
    public boolean exitLongPressMode() {
        if (isInfoPoped()) {
            popWindow.dismiss();
        }
        touchMode = TOUCH_MODE_NONE;
        if (trendHistoryEvent != null) {
            inTrendHistoryMode = false;
            trendHistoryEvent.quitHistoryMode();
        }
        resetMotionOrigin();
        klineView.invalidate();
        return true;
    }

    protected boolean isBlockPop() {
        return false;
    }

    /**
     * isPinching is set once the spread exceeds the threshold, but scaling uses every change. For
     * example, a start of 200 px and a current 260 px pass +60.
     */
    private void handlePinchZoom(MotionEvent event) {
        requestDisallowInterceptTouchEvent(true);
        pinchCurrentDistance = getPinchDistance(event);
        int dis = (int) (pinchCurrentDistance - pinchOriginDistance);
        if (dis > PbFFConstants.getPinDistance(getContext())) {//防捏
            isPinching = true;
        }
        PbLog.e("PINDIS", "mDis_current:" + pinchCurrentDistance + " pin distance:" + dis + " isPintch:" + isPinching);
        onScaleLine(pinchCurrentDistance - pinchOriginDistance, pinchStartLeftDistance);
    }

    /**
     * True when the fingers have moved closer by more than the threshold since the pinch began.
     */
    protected boolean isZoomIn() {
        double dCha = pinchCurrentDistance - pinchOriginDistance;//当前位置减去手指按下去的位置
        return dCha < -PbFFConstants.getPinDistance(getContext());
    }

    /**
     * True when the fingers have moved apart by more than the threshold.
     */
    protected boolean isZoomOut() {
        double dCha = pinchCurrentDistance - pinchOriginDistance;
        return dCha > PbFFConstants.getPinDistance(getContext());
    }

    /**
     * When all records already fit on screen after the pinch, more data is requested unless the
     * listener reports data end; isPinching stays set for one more second.
     */
    protected void processPinching() {
        if (klineView.isZoomAllInScreen()) {
            if (gestureOperationListener != null && !gestureOperationListener.isDataEnd()) {
                PbLog.d(TAG, " processPinching:  requestMore");
                gestureOperationListener.requestMore();
            }
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                resetPinching();
            }
        }, 1000);
    }

    private void resetPinching() {
        isPinching = false;
    }

    /**
     * The point goes through the chart's getTouchEnableX and getTouchEnableY before being stored
     * as the origin.
     */
    private void saveLongPressOrigin(float x, float y) {
        float tx = klineView.getTouchEnableX(x);
        float ty = klineView.getTouchEnableY(y);
        motionOrigin.set(tx, ty);
    }

    /**
     * Without a saved origin (x == -1), the offset is zero and the event is used as is. Otherwise,
     * for an origin of (300, 400) and a finger at (320, 410), the offset is (20, 10), truncated to
     * whole pixels.
     */
    private void setMotionOffset(MotionEvent event) {
        if (motionOrigin.x == -1) {//防止按两下
            motionOffsetX = 0;
            motionOffsetY = 0;
        } else {
            motionOffsetX = (int) (event.getX() - motionOrigin.x);
            motionOffsetY = (int) (event.getY() - motionOrigin.y);
        }
    }

    /**
     * Shifts the event in place, so the same shifted event later reaches the GestureDetector at
     * the end of onTouch.
     */
    private MotionEvent offsetMotionEvent(MotionEvent event) {
        event.offsetLocation(-motionOffsetX, -motionOffsetY);
        return event;
    }

    private void resetMotionOrigin() {
        motionOrigin.set(-1, -1);
        motionOffsetX = 0;
        motionOffsetY = 0;
    }

    /**
     * Each branch first lets the chart view claim the event; a claimed event returns true and
     * skips the detector.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        PbLog.d("Motion", " PbFFKLineFrame. action:" + action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                PbLog.e("ACTION_FRAME", "ACTION_DOWN");
                if (klineView.checkDown(event, magnifierTouchEvent)) {
                    return true;
                }

                // With the crosshair shown, a new press continues from the saved origin via the
                // offset; break lets the detector still see the event.
                if (isInLongPressMode()) {//如果十字线显示中
                    setMotionOffset(event);
                    onMoveLine(offsetMotionEvent(event));
                    updateTrendHistoryIndex();
                    break;
                }

                // A press during a drag-mode fling stops it; if an animation is still running, the
                // press is consumed.
                if (touchMode == TOUCH_MODE_DRAG) {
                    stopAnimation();
                }

                if (scrollAnimation != null && scrollAnimation.isAnimRunning()) {//惯性滑动中，拦截事件
                    return true;
                }

                // Each ordinary press starts in drag mode, which onScroll requires.
                touchMode = TOUCH_MODE_DRAG;
                break;
            case MotionEvent.ACTION_UP:
                PbLog.e("ACTION_FRAME", "ACTION_UP");
                // The lift that ends a pinch is consumed so it does not become a tap.
                if (isPinching) {
                    processPinching();
                    return true;
                }

                if (klineView.checkUp(event, magnifierTouchEvent)) {
                    return true;
                }

                // In crosshair mode the shifted lift point becomes the new origin for the next
                // press or volume key.
                if (isInLongPressMode()) {
                    setFirstPointInLongPress(offsetMotionEvent(event));
                    updateTrendHistoryIndex();
                }
                onActionUp();

                break;

            // isPinching is set even in crosshair mode, but zoom with its start spread and width
            // is only captured outside it.
            case MotionEvent.ACTION_POINTER_DOWN:
                PbLog.e("ACTION_FRAME", "ACTION_POINTER_DOWN");
                if (klineView.checkPointDown(event)) {
                    return true;
                }
                isPinching = true;

                if (!isInLongPressMode()) {
                    touchMode = TOUCH_MODE_ZOOM;
                    pinchOriginDistance = getPinchDistance(event);
                    pinchStartLeftDistance = getLeftKLineDistance();
                    PbLog.e("PINDIS", "mDis_origin:" + pinchOriginDistance);
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                PbLog.e("ACTION_FRAME", "ACTION_POINTER_UP");
                if (klineView.checkPointUp(event)) {
                    return true;
                }
                // Ending a zoom clears tapSuppressed through onZoomStop and consumes the event.
                if (touchMode == TOUCH_MODE_ZOOM) {
                    touchMode = TOUCH_MODE_NONE;
                    onZoomStop();
                    return true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                PbLog.e("ACTION_FRAME", "ACTION_MOVE");
                // A move the chart claims also stops the parent from intercepting the rest of the
                // gesture.
                if (klineView.checkMove(event, magnifierTouchEvent)) {
                    requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                // Zoom moves with one pointer left are skipped, since getPinchDistance needs two.
                if (touchMode == TOUCH_MODE_ZOOM) {
                    if (event.getPointerCount() <= 1) {
                        break;
                    }
                    handlePinchZoom(event);
                } else if (isInLongPressMode()) {
                    requestDisallowInterceptTouchEvent(true);
                    onMoveLine(offsetMotionEvent(event));
                }
                break;
            default:
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Stores the given point as the crosshair origin.
     */
    private void setFirstPointInLongPress(MotionEvent motionEvent) {
        saveLongPressOrigin(motionEvent.getX(), motionEvent.getY());

    }

    public void onActionUp() {

    }

    /**
     * Colors are reloaded before redrawing, so an open popup is refreshed with the new theme.
     */
    @Override
    public void onThemeChanged() {
        if (klineView != null) {
            klineView.setColors();
            inValidateAllViews();
        }
    }

    public void changeBetweenCycle(int oldCycle, int nowCycle) {

    }

    @Override
    public String getBundleKey() {
        return PbFFKLineFrame.class.getSimpleName();
    }

    /**
     * Without a current record the state stays all zeros; klineNum records how many records were
     * loaded, so restoreSwitchState can request more.
     */
    @Override
    public Serializable getSwitchState() {
        KlineState state = new KlineState();
        PbKLineRecord record = klineView.getCurrentRecord();
        if (record != null) {
            state.currentDate = record.date;
            state.currentTime = record.time;
            if (klineData.getKLineRecords() != null) {
                state.klineNum = klineData.getKLineRecords().size();
            }
        }
        PbLog.d(TAG + "-landswitch-", " kline state:" + state.toString());
        return state;
    }

    /**
     * The state is only kept as pending; it is applied at once when the item width changed,
     * otherwise on the next updateAllView. A missing bundle or entry returns null.
     */
    @Override
    public Serializable onSwitchOver(Bundle bundle) {
        KlineState state = null;
        if (bundle != null) {
            state = (KlineState) bundle.getSerializable(getBundleKey());
            if (state != null) {
                this.pendingState = state;
                if (klineView.setItemWidthIfChange()) {
                    updateAllView();
                    PbLog.d(TAG + "-landswitch-", " onSwitchOver item width changed.");
                }
            }
        }
        return state;
    }

    /**
     * applied is set by restoreSwitchState so that a state is applied at most once.
     */
    static class KlineState implements Serializable {
        boolean applied = false;
        int currentTime = 0;
        int currentDate = 0;
        int klineNum = 0;

        @Override
        public String toString() {
            return "KlineState{" +
                    "applied=" + applied +
                    ", currentTime=" + currentTime +
                    ", currentDate=" + currentDate +
                    ", klineNum=" + klineNum +
                    '}';
        }
    }
}
