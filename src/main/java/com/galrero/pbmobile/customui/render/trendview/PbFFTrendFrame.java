/*
 * Hosts a trend chart (PbFFTrendView, or PbFFTrendViewForLand when not portrait) and turns touch
 * input into chart actions: a long press shows a movable line with an info popup, a pinch changes
 * the night-market mode or asks the listener to change the day count, a double tap asks the
 * listener to switch screens, and a single tap leaves long-press mode. The constructors run
 * initData before initView, because the view built in initView takes the touch event object and
 * night mode prepared in initData. onTouch first offers each raw action to the chart view's check
 * methods, then updates touchMode, and finally passes the event to a GestureDetector whose
 * listener handles long press and taps. nightMode is shared with the chart through TrendEventImpl
 * and is carried across orientation switches in TrendState.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.PbIndexSelectionPanel;
import com.galrero.pbmobile.customui.PbOnCallBackListener;
import com.galrero.pbmobile.customui.render.IPMagnifierTouchEvent;
import com.galrero.pbmobile.customui.render.IPPopWindow;
import com.galrero.pbmobile.customui.render.IPTouchEvent;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbOnStockChange;
import com.galrero.pbmobile.customui.render.PbSwitchStateInterface;
import com.galrero.pbmobile.customui.render.index.IPAbsIndexData;
import com.galrero.pbmobile.customui.render.klineview.IPDrawingLineData;
import com.galrero.pbmobile.customui.render.line.view.PbLineDrawImpl;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeDataInjector;
import com.galrero.pbmobile.stockdetail.util.PbTJDDataInterface;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Acts as its own OnTouchListener once setTouchEnable(true) runs in the constructor, and receives
 * stock-change, orientation-switch and theme callbacks through the interfaces it implements.
 */
public class PbFFTrendFrame extends FrameLayout implements View.OnTouchListener, PbOnStockChange, PbSwitchStateInterface, PbOnThemeChangedListener {

    public PbFFTrendView mTrendView;
    public PbImageView mIb_screenSwitch;	//大屏切换按钮
    /**
     * Source of the stock record, the trend records and the starting night mode; setIpTrendData
     * replaces it and also hands it to the chart view.
     */
    IPTrendData trendData;
    TrendEventImpl touchEvent;
    PopupWindow indexPopWindow;
    /**
     * offsetX and offsetY hold the gap between a new finger-down and the stored long-press point,
     * and are subtracted from later events so the line continues from where it was instead of
     * jumping to the finger.
     */
    float offsetX;
    float offsetY;
    boolean noSwitchButton;
    IPPopWindow infoPopWindow;
    PointF touchPoint1;
    PointF touchPoint2;
    Activity activity;
    private GestureDetector gestureDetector;
    /**
     * When false, isFuturesStock returns false, so pinches on a one-day chart never change
     * nightMode and go straight to the listener.
     */
    boolean zoomInOneDay = true;
    /**
     * Latch that lets one pinch gesture act only once; ACTION_UP and ACTION_POINTER_DOWN clear it.
     */
    boolean inPinching = false;

    private static final String LOG_TAG = "PbFFTrendFrame";

    protected int minPintchingDistance;

    protected LinearLayout verticalLayout;
    protected RelativeLayout horizontalLayout;
    /**
     * Starting value only; initData replaces it with the data's night mode and onSwitchOver with
     * the saved one.
     */
    int nightMode = PbFFConstants.getDefaultNightMode();

    private PbOnCallBackListener callBackListener;

    /**
     * Finger distance taken at ACTION_POINTER_DOWN; the pinch direction is judged by comparing
     * currentPinchDistance against it.
     */
    private float originPinchDistance;
    private float currentPinchDistance;
    private final static int MODE_SLIDING = -1;
    private final static int MODE_ZOOM = 1;
    private final static int MODE_LONG_PRESS = 2;
    private final static int MODE_NO_SLIDING = 3;
    /**
     * Starts at the int default 0, which matches no MODE_ constant, so before the first gesture
     * neither isZoomMode nor isInLongPressMode holds.
     */
    private int touchMode;
    protected DisplayMetrics mScreenSize;
    IPMagnifierTouchEvent magnifierTouchEvent;
    /**
     * Starts at (0,0) and is set to (-1,-1) by resetLongPressState; setMotionOffset treats x == -1
     * as "no earlier long-press point".
     */
    PointF longPressPoint = new PointF();
    IPTrendData benchmarkData;
    boolean portrait;

    /**
     * Same as the three-argument constructor with portrait set to true.
     */
    public PbFFTrendFrame(Context context, IPTrendData trendData) {
        this(context, trendData, true);
    }

    /**
     * portrait must be set before initView, because createTrendView and needSwitchButton read it;
     * initData must run first because initView hands touchEvent to the new chart view.
     */
    public PbFFTrendFrame(Context context, IPTrendData trendData, boolean portrait) {
        super(context);
        this.portrait = portrait;
        initData(context, trendData);
        initView(context);
        setTouchEnable(true);
    }

    /**
     * setBiaoDi forwards to mTrendView, so it can only run after this(...) has built the view.
     */
    public PbFFTrendFrame(Context context, IPTrendData trendData, IPTrendData biaodi) {
        this(context, trendData);
        setBiaoDi(biaodi);
    }

    public void setBiaoDi(IPTrendData biaodi) {
        benchmarkData = biaodi;
        mTrendView.setBiaodiData(biaodi);
    }

    public void setFromDetailPage(boolean b) {
        mTrendView.mbIsFromTrendDetailPage = b;
    }

    public int getNightMode() {
        return nightMode;
    }

    public void setOnCallBackListener(PbOnCallBackListener listener) {
        this.callBackListener = listener;
    }

    protected void initData(Context context, IPTrendData trendData) {
        mScreenSize = PbViewTools.getScreenSize(context);
        this.trendData = trendData;
        this.touchEvent = createTouchEvent();
        this.gestureDetector = getGestureDetector(context);
        minPintchingDistance = PbFFConstants.getPinDistance(context);
        if (trendData != null) {
            nightMode = trendData.getNightMode();
        }
    }

    /**
     * Day count reported by the chart; processPinching treats a value of 1 as the one-day case,
     * where pinches may change nightMode.
     */
    public int getDrawDay() {
        return mTrendView.getTrendLinesDays();
    }

    public void setMagnifierTouchEvent(IPMagnifierTouchEvent touchEvent) {
        this.magnifierTouchEvent = touchEvent;
    }

    public void setDrawLines(IPDrawingLineData drawingLineItems) {
        mTrendView.setDrawLineItems(drawingLineItems);
    }

    public void setZoomInOneDay(boolean zoomInOneDay) {
        this.zoomInOneDay = zoomInOneDay;
    }

    /**
     * True while a pinch is active in zoom mode, during long-press mode, or while the index
     * selection popup is showing.
     */
    public boolean disableContractChange() {
        boolean pinching = isZoomMode() && isInPintch();
        boolean infoPopedShown = indexPopWindow != null && indexPopWindow.isShowing();
        return pinching || isInLongPressMode() || infoPopedShown;
    }

    public void onRightViewOpen(boolean left) {
        mTrendView.clearRightMargin(left);
    }

    private TrendEventImpl createTouchEvent() {
        return new TrendEventImpl();
    }

    @Override
    public void onStockChange() {
        if (mTrendView != null)
            mTrendView.onStockChanged();
    }

    /**
     * Only nightMode is carried across an orientation switch.
     */
    @Override
    public Serializable getSwitchState() {
        TrendState state = new TrendState();
        state.nightMode = nightMode;
        PbLog.d("PbFFTrendFrame-landswitch-", " getSwitchState  nightMode." + nightMode);
        return state;
    }

    /**
     * Reads the TrendState stored under getBundleKey(); returns null and leaves nightMode
     * unchanged if the bundle or the state is missing.
     */
    @Override
    public Serializable onSwitchOver(Bundle bundle) {
        TrendState state = null;
        if (bundle != null) {
            state = (TrendState) bundle.getSerializable(getBundleKey());
            if (state != null) {
                nightMode = state.nightMode;
                PbLog.d("PbFFTrendFrame-landswitch-", " onSwitchOver  nightMode." + nightMode);
            }
        }
        return state;
    }

    @Override
    public String getBundleKey() {
        return "PbFFTrendFrame";
    }

    public void clearTrendCache() {
        if (mTrendView != null) {
            mTrendView.clearCache();
        }
    }

    /**
     * Serializable holder for the state that survives an orientation switch.
     */
    static class TrendState implements Serializable {
        int nightMode;
    }

    protected GestureDetector getGestureDetector(Context context) {
        return new GestureDetector(context, new PbGestureListener());
    }

    public void resetSubViewShowOfLand(boolean showSub) {
        if (mTrendView != null) {
            mTrendView.resetLandSubViewShow(showSub);
        }
    }

    /**
     * addViewToFrame must run before addSwitchButton, because it creates horizontalLayout and
     * verticalLayout, and the button is aligned to verticalLayout's id.
     */
    protected void initView(Context context) {
        mTrendView = createTrendView(context);
        mTrendView.setIPEvent(touchEvent);
        setNameIndexClickListener();
        addViewToFrame();

        addSwitchButton(horizontalLayout, verticalLayout.getId());
    }

    protected void setNameIndexClickListener() {
        mTrendView.setSubIndexNameClickListener((int mainIndex, int subIndex, final IPAbsIndexData indexData) ->{
                onSubIndexNameClick(mainIndex, subIndex, indexData);
        }
        );
    }

    private void onSubIndexNameClick(int mainIndex, int subIndex, IPAbsIndexData indexData) {
        showIndexPopWindow(mainIndex, subIndex, indexData);
    }

    /**
     * The trend view sits in a vertical LinearLayout, which sits in a RelativeLayout added to this
     * frame; the id set here lets the switch button's ALIGN_END rule refer to the chart container.
     */
    protected void addViewToFrame() {
        verticalLayout = new LinearLayout(getContext());
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.addView(mTrendView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        verticalLayout.setId(R.id.detail_trend_view_id);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        verticalLayout.setLayoutParams(params);

        horizontalLayout = new RelativeLayout(getContext());
        horizontalLayout.addView(verticalLayout);
        addView(horizontalLayout);
    }

    /**
     * Builds a selection panel for the clicked sub-index and shows it at the bottom. It dims the
     * activity only if setActivityContext was called, and that activity must be a PbBaseActivity.
     * The explicit height replaces WRAP_CONTENT with the panel's total height. The transparent
     * background together with setOutsideTouchable lets a touch outside close the window, and the
     * dismiss listener then restores full alpha.
     */
    private void showIndexPopWindow(int mainIndex, int subIndex, final IPAbsIndexData indexData) {
        PbIndexSelectionPanel selectionPanel = new PbIndexSelectionPanel(getContext(), indexData, isOption(), portrait);
        selectionPanel.updateData();
        selectionPanel.setViewOnClickListener((View v) -> {
            onIndexPopItemSelected(v);
        });
        selectionPanel.hideSetting(true);
        indexPopWindow = new PopupWindow(selectionPanel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indexPopWindow.setHeight(selectionPanel.getTotalHeight());
        indexPopWindow.setFocusable(true);
        if (activity != null) {
            ((PbBaseActivity)activity).setBackgroundAlpha(0.7f);
        }
        indexPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        indexPopWindow.setOutsideTouchable(true);
        indexPopWindow.setOnDismissListener(() -> {
                onIndexPopDismiss();
        });
        indexPopWindow.setTouchable(true);
        selectionPanel.setSelection(indexData.getIndexPosition());
        indexPopWindow.showAtLocation(PbFFTrendFrame.this, Gravity.BOTTOM, 0, 0);
        mTrendView.setIndexPopWindowOnDismiss();
    }

    /**
     * Dismissing first fires onIndexPopDismiss, which restores the background; the chart then
     * recomputes its index data for the new choice.
     */
    private void onIndexPopItemSelected(View v) {
        disMissSubIndexPopWindow();
        mTrendView.reCalculateIndexData();
    }

    private void onIndexPopDismiss() {
        mTrendView.setIndexPopWindowOnDismiss();
        if (activity != null) {
            ((PbBaseActivity)activity).setBackgroundAlpha(1f);
        }
    }

    public void setActivityContext(Activity activity) {
        this.activity = activity;
    }

    public void disMissSubIndexPopWindow() {
        if (indexPopWindow != null && indexPopWindow.isShowing()) {
            indexPopWindow.dismiss();
        }
    }

    /**
     * True only when zoomInOneDay is set and the stock record falls into one of the three
     * PbDataTools categories tested; a null record gives false.
     */
    private boolean isFuturesStock() {
        if (zoomInOneDay) {
            PbStockRecord stockRecord = trendData.getStockRecord();
            if (stockRecord == null) {
                return false;
            }
            return PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag)
                    || PbDataTools.isStockGZQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)
                    || PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag);
        }
        return false;
    }

    public void setIpTrendData(IPTrendData trendData) {
        this.trendData = trendData;
        if (mTrendView != null) {
            mTrendView.setIpData(trendData);
        }
    }

    public IPTrendData getIPTrendData() {
        return trendData;
    }

    /**
     * Formats the tradeDate of the first trend record; returns "----" when there are no records.
     * trendData itself must be non-null.
     */
    public String getTradeDay() {
        if (trendData.getTrendData() != null && trendData.getTrendData().size() != 0) {
            int mkt = trendData.getTrendData().get(0).tradeDate;
            return PbViewTools.getDayTime(mkt);
        }
        return "----";
    }

    /**
     * Picks the landscape subclass when portrait is false.
     */
    protected PbFFTrendView createTrendView(Context context) {
        if (portrait) {
            return new PbFFTrendView(context, trendData);
        } else {
            return new PbFFTrendViewForLand(context, trendData);
        }
    }

    public void setInjectorForTJD(PbTJDDataInterface injectorForTJD) {
        mTrendView.setDataInjectorForTJD(injectorForTJD);
    }

    public void setDrawLineItems(IPDrawingLineData items) {
        mTrendView.setDrawLineItems(items);
    }

    public void addDrawingView(PbLineDrawImpl drawingView) {

    }


    public void removeDrawingView(PbLineDrawImpl drawingView) {

    }

    public void setLineTradeSource(PbLineTradeDataInjector syncDataSource) {
        mTrendView.setIpLineTrade(syncDataSource);
    }

    public void invalidateEntrustLine() {
        if (mTrendView != null) {
            mTrendView.invalidate();
        }
    }

    /**
     * Reloads chart data, then refreshes the info popup if it is showing so it matches the new
     * data.
     */
    public void updateAllView() {
        mTrendView.updateData();
        refreshInfoPop();
    }

    protected boolean isDrawingLine() {
        return false;
    }

    /**
     * While the info popup is up, the chart redraws through updatePopWindow instead of a plain
     * invalidate.
     */
    protected void inValidateAllViews() {
        if (isInfoPoped()) {
            mTrendView.updatePopWindow(infoPopWindow);

        } else {
            mTrendView.invalidate();
        }
    }

    /**
     * Order matters: drawInit and resetParam reset drawing state before updateData loads the data
     * again.
     */
    public void updateWhenViewTabbed() {
        mTrendView.drawInit();
        mTrendView.resetParam();
        mTrendView.updateData();
    }

    public void updateData() {
        updateAllView();
    }

    /**
     * The record arguments are ignored; the view reloads from its own data.
     */
    @Deprecated
    public void updateData(PbStockRecord stockRecord, PbStockRecord contract2) {
        mTrendView.updateData();
    }

    private void refreshInfoPop() {
        if (isInfoPoped()) {
            mTrendView.updatePopWindow(infoPopWindow);
        }
    }

    public void disableLandscapeSwitch() {
        if (mIb_screenSwitch != null) {
            mIb_screenSwitch.setVisibility(GONE);
        }
    }

    /**
     * infoPopWindow is created lazily by getPopInterface, so this is false until the first line
     * move.
     */
    public boolean isInfoPoped() {
        if (infoPopWindow == null) {
            return false;
        }
        return infoPopWindow.isPopped();
    }

    /**
     * needSwitchButton is checked now, during construction, but the button is added 100 ms later
     * in a posted task; until then mIb_screenSwitch is null, which disableLandscapeSwitch checks
     * for.
     */
    protected void addSwitchButton(final ViewGroup parent, final int belowViewId) {
        if (needSwitchButton()) {
            postDelayed(() -> {
                addSwitchButtonView(belowViewId, parent);
            }, 100);
        }
    }

    /**
     * Padding of 16dp on the left and bottom and 2dp on the top and right enlarges the button's
     * touch area. The top margin is the bottom of the main chart, so the button sits at the end of
     * the chart just below the main area.
     */
    private void addSwitchButtonView(int belowViewId, ViewGroup parent) {
        mIb_screenSwitch = new PbImageView(getContext());
        mIb_screenSwitch.setImageResource("pb_detail_switch_land");
        mIb_screenSwitch.setId(R.id.trend_switch_btn);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int ph = PbViewTools.dip2px(getContext(), 2);
        int pw = PbViewTools.dip2px(getContext(), 16);
        mIb_screenSwitch.setPadding(pw, ph, ph, pw);
        params.addRule(RelativeLayout.ALIGN_END, belowViewId);
        parent.addView(mIb_screenSwitch, params);
        mIb_screenSwitch.setVisibility(VISIBLE);
        mIb_screenSwitch.setClickable(true);
        mIb_screenSwitch.setOnClickListener((v) -> {
            onSwitchButtonClick(v);
        }
        );
        setSwitchButtonMargin(0, mTrendView.getBottomOfMain());
    }

    private void onSwitchButtonClick(View v) {
        notifySwitchClick();
    }

    /**
     * Changes the params already attached by addView, so it must run after the button has been
     * added to its RelativeLayout parent.
     */
    private void setSwitchButtonMargin(int belowViewId, int topMargin) {
        int pm = PbViewTools.dip2px(getContext(), 4);
        ((RelativeLayout.LayoutParams)mIb_screenSwitch.getLayoutParams()).setMargins(0, topMargin, pm, 0);
    }

    /**
     * With other than two pointers both x values stay 0, so the result then depends only on
     * whether the night area's right edge is above 0. Example: pointers at x 80 and 120 with a
     * night edge of 150 give true.
     */
    private boolean isPinchInNightArea(MotionEvent event) {
        int x0 = 0, x1 = 0;
        if (event.getPointerCount() == 2) {
            x0 = (int) event.getX(0);
            x1 = (int) event.getX(1);
        }
        int nightX = mTrendView.getNightAreaRightXCord();
        if (x0 < nightX && x1 < nightX) {
            PbLog.d("isPintchInNightArea", "pintch in night area " + " x0:" + x0 + " x1:" + x1 + "  night x:" + nightX);
            return true;
        }
        return false;
    }

    // night modes: 0 without night market, 1 main market, 2 night market
    protected boolean processOneDayPintching(boolean up, MotionEvent event) {
        if (!isFuturesStock()) {
            return false;
        }
        if (up) {
            switch (nightMode) {
                case 1:
                    nightMode = 0;
                    break;
                case 2:
                    nightMode = 0;
                    break;
                default:
                    return false;
            }
        } else {
            switch (nightMode) {
                case 2:
                    // 已经是显示晚盘，不需要再处理，直接更新数据返回
                    break;
                case 0:
                    if (mTrendView.getNightLineNum() > 0) {
                        if (isInNightMarket()) {
                            nightMode = 2;
                        } else {
                            nightMode = 1;
                        }
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Takes the hour-time of the last trend record and tests it against the night start and end;
     * the OR makes the window wrap past midnight, so a time after the start or before the end both
     * count.
     */
    private boolean isInNightMarket() {
        ArrayList<PbTrendRecord> nowData = trendData.getTrendData();
        boolean isInNightMarket = false;
        if (nowData != null && trendData.getTrendData().size() > 0) {
            int size = trendData.getTrendData().size();
            int lastTime = PbViewTools.getHourTime(trendData.getTrendData().get(size - 1).time);
            isInNightMarket = (lastTime >= PbFFConstants.getNightMarketStartTime() || lastTime <= PbFFConstants.getNightMarketEndTime());
            return isInNightMarket;
        }
        return false;
    }

    /**
     * Zoom in means the distance shrank by more than the pin distance. Example: if getPinDistance
     * returns 40, an origin of 300 and a current of 250 give -50 < -40, which is true.
     */
    protected boolean isZoomIn() {
        return currentPinchDistance - originPinchDistance < PbFFConstants.getPinDistance(getContext()) * -1;
    }

    protected boolean isZoomOut() {
        return currentPinchDistance - originPinchDistance > PbFFConstants.getPinDistance(getContext());
    }

    /**
     * Acts once per pinch. On a one-day chart where processOneDayPintching handled the mode, the
     * listener is told true and the chart reloads. Otherwise nightMode resets to 0 and the
     * listener is told false. callBackListener is non-null here, because zoom mode is only entered
     * when a listener is set.
     */
    protected boolean processPinching(boolean isZoomIn, MotionEvent event) {
        if (inPinching) {
            return true;
        }
        inPinching = true;
        if (getDrawDay() == 1 && processOneDayPintching(isZoomIn, event)) {
            callBackListener.pinchGestureCallBack(true, isZoomIn);
            mTrendView.updateData();
        } else {
            nightMode = 0;
            callBackListener.pinchGestureCallBack(false, isZoomIn);
        }
        return true;
    }

    @Override
    public boolean onTouch(View view, final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                PbLog.e("PbGesture", "ACTION_DOWN");
                if(mTrendView.checkDown(event, null))
                    return true;
                // A new touch during long press measures its offset from the stored point, so the
                // line moves relative to where it was left.
                if (isInLongPressMode()) {
                    setMotionOffset(event);
                    moveLineToTouch(offsetEventByMotion(event));
                } else {
                    touchMode = MODE_NO_SLIDING;
                }
                break;
            case MotionEvent.ACTION_UP:
                PbLog.e("PbGesture", "ACTION_UP");
                inPinching = false;
                // Ending a pinch returns early, so neither the chart nor the GestureDetector
                // receives this up event.
                if (touchMode == MODE_ZOOM) {
                    touchMode = MODE_SLIDING;

                    return true;
                }

                if(mTrendView.checkUp(event, null))
                    return true;

                // Stores the final position as the long-press point for the next drag or the
                // volume-key steps.
                if (isInLongPressMode()) {
                    setFirstPointInLongPress(offsetEventByMotion(event));
                }
                onActionUp();
                break;
            case MotionEvent.ACTION_MOVE:
                PbLog.e("PbGesture", "ACTION_MOVE");
                if(mTrendView.checkMove(event, null)){
                    // Stops parent containers from taking over the gesture while the chart handles
                    // the move.
                    requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                if (isInLongPressMode()) {
                    PbLog.d("PbLineTrade", " trendline in long press mode ");
                    requestDisallowInterceptTouchEvent(true);

                    moveLineToTouch(offsetEventByMotion(event));
                } else if (touchMode == MODE_ZOOM) {
                    requestDisallowInterceptTouchEvent(true);
                    PbLog.d("PbLineTrade", " trendline in touch mode zoom ");
                    // getPinchDistance reads pointers 0 and 1, so fewer than two pointers are
                    // skipped.
                    if (event.getPointerCount() <= 1) {
                        break;
                    }

                    currentPinchDistance = getPinchDistance(event);
                    if (isZoomIn()) {
                        return processPinching(true, event);
                    } else if (isZoomOut()) {
                        return processPinching(false, event);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                PbLog.e("PbGesture", "ACTION_POINTER_DOWN");
                inPinching = false;
                if(mTrendView.checkPointDown(event))
                    return true;
                // A second finger during long press does not start a pinch.
                if (touchMode == MODE_LONG_PRESS) {
                    break;
                }
                if (callBackListener != null) {
                    touchMode = MODE_ZOOM;
                    originPinchDistance = getPinchDistance(event);
                    PbLog.e("PINDIS", "mDis_origin:" + originPinchDistance);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                PbLog.e("PbGesture", "ACTION_POINTER_UP");
                if(mTrendView.checkPointUp(event))
                    return true;
                break;
            default:
                break;
        }
        // Events not consumed above go to the GestureDetector, which needs them to detect long
        // press, taps and flings.
        return gestureDetector.onTouchEvent(event);
    }

    private void setFirstPointInLongPress(MotionEvent motionEvent) {
        updateLongPressPoint(motionEvent.getX(), motionEvent.getY());
    }

    /**
     * Stores the coordinates after passing them through the chart's getTouchEnableX and
     * getTouchEnableY.
     */
    private void updateLongPressPoint(float x, float y) {
        float xTouchEnabled = mTrendView.getTouchEnableX(x);
        float yTouchEnabled = mTrendView.getTouchEnableY(y);
        longPressPoint.set(xTouchEnabled, yTouchEnabled);
    }

    /**
     * Example: stored x 200 and a touch at 260 give offsetX 60, so a later move to 300 is treated
     * as 240; the int cast drops any fraction.
     */
    private void setMotionOffset(MotionEvent event) {
        if (longPressPoint.x == -1) {
            offsetX = 0;
            offsetY = 0;
        } else {
            offsetX = (int)(event.getX() - longPressPoint.x);
            offsetY = (int)(event.getY() - longPressPoint.y);
        }
    }

    /**
     * Shifts the event in place, so the same shifted event is then handed to the GestureDetector.
     */
    private MotionEvent offsetEventByMotion(MotionEvent event) {
            event.offsetLocation(-offsetX, -offsetY);
        return event;
    }

    private void resetLongPressState() {
        longPressPoint.set(-1, -1);
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Acts only on ACTION_DOWN, which is the event GestureDetector hands to onSingleTapConfirmed.
     */
    public void onTapped(MotionEvent event) {
        PbLog.d(LOG_TAG, "------------------onTouchLine------------------" + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PbLog.d("PbGesture", " onTapped ");
            mTrendView.onTouchArea(event);
            exitLongPressMode();
        }
    }

    /**
     * Gives the chart view live values of this frame's popup state and nightMode.
     */
    class TrendEventImpl implements IPTouchEvent {

        @Override
        public boolean isPopWindowShown() {
            return isInfoPoped();
        }

        @Override
        public int getNightMode() {
            return nightMode;
        }
    }

    /**
     * The preference defaults to true, so a double tap notifies the listener unless the setting
     * was turned off.
     */
    protected void doubleTap() {
        boolean isSwitchZoom =
                PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                        "PREF_KEY_IS_DOUBLETAP_CHANGE_LANDSCAPE", true);
        //判断是否开启双击切换全屏配置
        if (isSwitchZoom && callBackListener != null) {
            callBackListener.callbackDoubleClick();
        }
    }

    protected void fling(MotionEvent e1, MotionEvent e2, float velocityX,
                         float velocityY) {

    }

    class PbGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(final MotionEvent e) {
            PbLog.e("PbGesture", "GES_ON_LONG_PRESS");
            if (isBlockPop()) {
                return;
            }

            if (longPress(e)) {
                touchMode = MODE_LONG_PRESS;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            fling(e1, e2, velocityX, velocityY);
            PbLog.e("PbGesture", "GES_onFling");
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            PbLog.e("PbGesture", "GES_onDoubleTap");
            if (trendData.getStockRecord() == null)
                return true;

            exitLongPressMode();
            doubleTap();
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            PbLog.e("PbGesture", "GES_onSingleTapConfirmed");
            if (isInLongPressMode()) {
                return exitLongPressMode();
            }
            onTapped(e);
            return false;
        }
    }

    protected boolean longPress(MotionEvent e) {
        return moveLineToTouch(e);
    }

    /**
     * Returns false when opened from the trend detail page; otherwise it needs a non-null stock
     * record to fill the intent extras and sends UI command 801001 through PbUIManager.
     */
    protected boolean jumpToStockDetail() {
        if (mTrendView.mbIsFromTrendDetailPage)
            return false;
        Intent intent = new Intent();

        PbStockRecord stockRecord = trendData.getStockRecord();

        intent.putExtra("market", stockRecord.MarketID);
        intent.putExtra("code", stockRecord.ContractID);
        intent.putExtra("groupflag", stockRecord.GroupFlag);
        intent.putExtra("hideflag", "1");
        intent.putExtra("langflag", "1");
        PbUICommand command = new PbUICommand(801001, trendData.getActivityContext(), intent, false);
        PbUIManager.getInstance().execUICommand(command);
        return true;
    }

    public void onVolumeUp() {
        moveLineByStep(true);
    }

    public void onVolumeDown() {
        moveLineByStep(false);
    }

    /**
     * Moves the long-press point one step width. Example: x 100, step 5 and up give 105, which is
     * used only if it lies within the chart's left and right limits; outside them nothing changes.
     */
    private void moveLineByStep(boolean moveUp) {
        int direction = moveUp ? 1 : -1;
        float x = longPressPoint.x + getStep() * direction;
        float limit = mTrendView.getLimitLeft();
        if (x < limit) {
            return;
        }
        limit = mTrendView.getLimitRight();
        if (x > limit) {
            return;
        }
        onMoveLine(x, longPressPoint.y);
        updateLongPressPoint(x, longPressPoint.y);
    }

    private void notifySwitchClick() {
        if (callBackListener != null) {
            callBackListener.callbackSwitchClick();
        }
    }

    protected float getStep() {
        return mTrendView.getStepWidth();
    }

    /**
     * Uses the event's coordinates, which may already have been shifted by offsetEventByMotion.
     */
    private boolean moveLineToTouch(MotionEvent event) {
        return mTrendView.onMoveLine(event.getX(), event.getY(), getPopInterface());
    }

    protected boolean onMoveLine(float x, float y) {
        return mTrendView.onMoveLine(x, y, getPopInterface());
    }

    /**
     * Creates the info popup on first use and reuses it afterwards.
     */
    private IPPopWindow getPopInterface() {
        if (infoPopWindow == null) {
            infoPopWindow = new PbTrendPopWindow(PbFFTrendFrame.this);
        }

        return infoPopWindow;
    }

    /**
     * Needs at least two pointers; the two PointF objects are reused to avoid a new allocation on
     * every move.
     */
    private float getPinchDistance(MotionEvent event) {
        if (touchPoint1 == null) {
            touchPoint1 = new PointF();
        }
        touchPoint1.set(event.getX(0), event.getY(0));
        if (touchPoint2 == null) {
            touchPoint2 = new PointF();
        }
        touchPoint2.set(event.getX(1), event.getY(1));

        return PbViewTools.getDistanceOf2p(touchPoint1, touchPoint2);
    }

    protected boolean isForTrade() { return false; }

    protected boolean isOption() { return true; }

    protected boolean isBlockPop() { return false; }

    public boolean isInPintch() {
        return inPinching;
    }

    public boolean isZoomMode() {
        return touchMode == MODE_ZOOM;
    }

    public float[] getPriceRange() {
        return mTrendView.getPriceRange();
    }

    @Override
    public void onThemeChanged() {
        if (mTrendView != null) {
            inValidateAllViews();
        }
    }

    /**
     * Dismisses the info popup and resets long-press state before the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        exitLongPressMode();
        super.onDetachedFromWindow();
    }

    public int getCycle() {
        return 1000;
    }

    public void onActionUp() {

    }

    /**
     * Never shown in landscape or for trade; otherwise shown unless noSwitchButton is set, which
     * is read once during construction.
     */
    protected boolean needSwitchButton() {
        if (!portrait)
            return false;
        if (isForTrade()) {
            return false;
        }
        return !noSwitchButton;
    }

    public void setNoSwitchButton(boolean noSwitchButton) {
        this.noSwitchButton = noSwitchButton;
    }

    /**
     * Disabling also removes this frame as touch listener, so no gesture handling takes place.
     */
    public void setTouchEnable(boolean enable) {
        if (enable) {
            setClickable(true);
            setOnTouchListener(PbFFTrendFrame.this);
        } else {
            setClickable(false);
            setOnTouchListener(null);
        }
    }

    public boolean isInLongPressMode() {
        return touchMode == MODE_LONG_PRESS;
    }

    /**
     * Closes the info popup if it is shown, puts touchMode back to sliding, clears the stored
     * point and offsets, and redraws.
     */
    public boolean exitLongPressMode() {
        if (isInfoPoped()) {
            infoPopWindow.dismiss();
        }
        touchMode = MODE_SLIDING;
        resetLongPressState();
        if (mTrendView != null) {
            mTrendView.invalidate();
        }
        return true;
    }
}
