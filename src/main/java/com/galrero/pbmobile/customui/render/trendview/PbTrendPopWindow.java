/*
 * Shows a floating detail panel over a FrameLayout for the touched point on an intraday trend
 * chart, and removes it on request. popWindow unpacks its extras and hands them to popupInfo,
 * which inflates the panel on first use, adds it to the container at a fixed width, rebuilds its
 * background, fills its fields through bindPopData and moves it to the given point. The panel view
 * and mPopinfoFlag are the shared state: popupInfo sets both, and dismissInfo detaches the view
 * and clears both, so the next popup inflates a fresh panel.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.IPPopWindow;
import com.galrero.pbmobile.customui.render.PbFFView;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbTrendPopWindow implements IPPopWindow {
    ViewGroup container;
    /**
     * Null before the first popupInfo and again after dismissInfo; bindPopData and
     * setPopBackground read its children and rely on popupInfo having created it.
     */
    View popInfoView;
    /**
     * Read once from a dimension resource; used both as the panel's layout width and as the value
     * getPopInfoWidth reports.
     */
    public int mPopInfoView_width;
    /**
     * True from popupInfo until dismissInfo; isPopped returns it.
     */
    public boolean mPopinfoFlag;
    boolean popEnabled;

    public PbTrendPopWindow(FrameLayout container) {
        this.container = container;
        mPopInfoView_width = container.getResources().getDimensionPixelSize(R.dimen.pb_pop_window_width_kline);
        popEnabled = true;
    }

    public void dismissInfo() {
        if (popInfoView == null) return;
        if (popInfoView.getParent() != null) {
            container.removeView(popInfoView);
        }
        // Dropping the reference makes the next popupInfo inflate and attach a new panel instead
        // of reusing this one.
        popInfoView = null;
        mPopinfoFlag = false;
    }

    @Override
    public void popWindow(Point point, PbStockRecord stockRecord, Object... params) {
        // Exactly three extras are expected in order: current trend record, previous trend record,
        // touch-time text. A null array or any other count shows nothing, and a wrong type in a
        // slot throws ClassCastException at the cast.
        if (params == null || params.length != 3) {
            return;
        }
        popupInfo(point, stockRecord, (PbTrendRecord) params[0], (PbTrendRecord) params[1], (String) params[2]);
    }

    @Override
    public void dismiss() {
        dismissInfo();
    }

    @Override
    public int getPopInfoWidth() {
        return mPopInfoView_width;
    }

    @Override
    public int getX() {
        // The panel's float x is truncated to int; 0 is returned when no panel exists.
        if (popInfoView != null) {
            return (int) popInfoView.getX();
        }
        return 0;
    }

    @Override
    public boolean isPopped() {
        return mPopinfoFlag;
    }

    public void popupInfo(Point point, PbStockRecord stockRecord, PbTrendRecord record, PbTrendRecord prevRecord,String strTouchTime) {
        // Inflate and attach only on first use; later calls refill and move the attached view.
        // Height wraps content while width stays at the fixed resource width.
        if (popInfoView == null) {
            popInfoView = View.inflate(container.getContext(), R.layout.pb_hq_detail_pop_trendline_info, null);
            FrameLayout.LayoutParams params;
            params = new FrameLayout.LayoutParams(mPopInfoView_width, FrameLayout.LayoutParams.WRAP_CONTENT);
            container.addView(popInfoView, params);
        }
        // The background is rebuilt from the theme manager on every popup, not only when the panel
        // is created.
        setPopBackground();

        bindPopData(record, prevRecord,stockRecord,strTouchTime);
        // The point is used directly as the panel's top-left corner in container coordinates; no
        // clamping to the container's bounds happens here.
        popInfoView.setX(point.x);
        popInfoView.setY(point.y);
        mPopinfoFlag = true;
    }

    boolean stockZQ;

    private void bindPopData(PbTrendRecord trendRecord, PbTrendRecord prevTrendRecord, PbStockRecord stockRecord, String strTouchTime) {
        // A null current record leaves the old text in place, yet popupInfo still moves the panel
        // and sets the popped flag.
        if (trendRecord == null) {
            return;
        }
        TextView tvPopTouchValue = (TextView)popInfoView.findViewById(R.id.pop_touchValue);
        tvPopTouchValue.setText(strTouchTime);
        String strDate = PbFFView.formatYYYYMMDD(trendRecord.date);
        String strTime = PbFFView.formatMMSS(trendRecord.time);
        TextView tvDate = (TextView) popInfoView.findViewById(R.id.pop_kline_date);
        TextView tvTime = (TextView) popInfoView.findViewById(R.id.pop_kline_time);
        tvDate.setText(strDate);
        tvTime.setText(strTime);
        tvDate.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
        tvTime.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));

        // Reference price for every up/down figure; the price, average, change and change-rate
        // colours all compare trendRecord.now against it.
        int compareValue = PbViewTools.getCustomZDComparePriceForTrend(stockRecord, trendRecord);

        String strNew = PbViewTools.getStringByPrice(trendRecord.now, stockRecord.HQRecord.nLastPrice,
                stockRecord.PriceDecimal, stockRecord.PriceRate);
        TextView trendLinePrice = (TextView) popInfoView.findViewById(R.id.pop_trendLine_price);
        trendLinePrice.setTextColor(PbViewTools.getPopColor(trendRecord.now, compareValue));
        trendLinePrice.setText(strNew);

        String strAverage = PbViewTools.getStringByPrice(trendRecord.average, stockRecord.HQRecord.nLastPrice,
                stockRecord.PriceDecimal, stockRecord.PriceRate);
        TextView tvAverage = (TextView) popInfoView.findViewById(R.id.pop_trendLine_average);
        tvAverage.setTextColor(PbViewTools.getPopColor(trendRecord.now, compareValue));
        tvAverage.setText(strAverage);

        // The change is now minus the reference, e.g. now 1050 and reference 1000 give 50 raw
        // units, formatted with the stock's decimals and rate.
        String strZD = PbViewTools.getStringByInt(trendRecord.now - compareValue, stockRecord.PriceDecimal,
                stockRecord.PriceRate, false);
        // Plus sign only for a strictly positive change with a non-zero reference; with a
        // reference of 0 the difference is just now itself and gets no sign.
        if (trendRecord.now - compareValue > 0 && compareValue != 0) {
            strZD = "+" + strZD;
        }
        TextView tvZD = (TextView) popInfoView.findViewById(R.id.pop_trendLine_zd);
        tvZD.setTextColor(PbViewTools.getPopColor(trendRecord.now, compareValue));
        tvZD.setText(strZD);

        // Change rate comes from the same difference divided against the reference, with the same
        // sign rule applied below.
        String strTwo = PbViewTools.getZDF(trendRecord.now - compareValue,
                compareValue, 1, false, true);
        if (trendRecord.now - compareValue > 0 && compareValue != 0) {
            strTwo = "+" + strTwo;
        }
        TextView tvTwo = (TextView) popInfoView.findViewById(R.id.pop_trendLine_down);
        tvTwo.setTextColor(PbViewTools.getPopColor(trendRecord.now, compareValue));
        tvTwo.setText(strTwo);

        // Volume is cast to long, so any fractional part is dropped before formatting.
        String strTurnover = PbViewTools.getStringByVolume((long) trendRecord.volume, stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
        TextView tvTurnover = (TextView) popInfoView.findViewById(R.id.pop_trendLine_turnover);
        tvTurnover.setText(strTurnover);

        View llPopInfoCC = popInfoView.findViewById(R.id.ll_popinof_cc);//持仓量容器
        View llPopInfoCJE = popInfoView.findViewById(R.id.ll_popinof_cje);//成交金额容器

        String strPosition = PbViewTools.getStringByAmount((long) trendRecord.ccl, stockRecord.MarketID, 1, 6, false,false);
        TextView tvPosition = (TextView) popInfoView.findViewById(R.id.pop_trendLine_hold);
        tvPosition.setText(strPosition);

        // Position change needs the previous record; without one the text stays "--" and the
        // colour comes from getPopColor(0, 0).
        String strPositionChanged = "--";
        double positionChanged = 0;
        if (prevTrendRecord != null) {
            // Example: ccl 12000 now and 11800 before give 200, cast to long for the text and to
            // int for the colour.
            positionChanged = trendRecord.ccl - prevTrendRecord.ccl;
            strPositionChanged = PbViewTools.getStringByAmount((long) positionChanged, stockRecord.MarketID, 1, 6, false,false);
        }
        TextView tvPositionChanged = (TextView) popInfoView.findViewById(R.id.pop_zc_content);
        tvPositionChanged.setTextColor(PbViewTools.getPopColor((int) positionChanged, 0));
        tvPositionChanged.setText(strPositionChanged);

        String strCJE = PbViewTools.getStringByAmount((long) trendRecord.amount, stockRecord.MarketID, 1, 6, false,true);
        TextView tvCJE = (TextView) popInfoView.findViewById(R.id.pop_trendLine_cje);
        tvCJE.setText(strCJE);

        // Both branches set all three visibilities because the same panel view is reused across
        // stocks, so a previous stock's layout must be undone.
        stockZQ = PbDataTools.isStockZQ(stockRecord);
        if (stockZQ) {//债券只显示成交金额
            llPopInfoCJE.setVisibility(View.VISIBLE);
            llPopInfoCC.setVisibility(View.GONE);
            tvPositionChanged.setVisibility(View.GONE);
        } else {//非债券显示持仓量和持仓增量
            tvPositionChanged.setVisibility(View.VISIBLE);
            llPopInfoCC.setVisibility(View.VISIBLE);
            llPopInfoCJE.setVisibility(View.GONE);
        }
    }

    private void setPopBackground() {
        // Corner radius is 1 dp converted to pixels for the current display.
        int cornerRadius = PbViewTools.dip2px(container.getContext(), 1);
        View viewContainer  = popInfoView.findViewById(R.id.ll_pop_trendline_info);
        viewContainer.setBackground(PbThemeManager.getInstance().createBackgroundRectShape(cornerRadius,"c_24_6","c_24_9"));
    }
}
