/*
 * Shows and hides a detail box for one K-line bar inside a parent ViewGroup. popWindow unpacks its
 * varargs and calls showPopInfo, which inflates the box once and adds it to the parent at a width
 * chosen by orientation. showPopInfo then restyles the background, fills every row through
 * fillPopInfo and moves the box to the given point. dismissInfo removes the box and drops the
 * reference, so the next show inflates a new one. The trend-history click listener is stored by
 * setOpenTrendHistory and attached at fill time.
 */
package com.galrero.pbmobile.customui.render.klineview;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.IPPopWindow;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbFFView;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

public class IPKLinePopWindow implements IPPopWindow{
    ViewGroup parentView;
    View popInfoView;
    public int mPopInfoView_width; // 当前弹出框的宽度
    /**
     * True from a showPopInfo call until the next dismissInfo; isPopped reports it.
     */
    public boolean mPopinfoFlag;
    /**
     * Recomputed on every fill; it decides whether the holding rows or the turnover row is
     * visible.
     */
    boolean stockZQ;
    boolean portrait;
    View.OnClickListener trendHistoryClickListener;
    public IPKLinePopWindow(ViewGroup parentView,boolean portrait){
        this.parentView = parentView;
        if(portrait) {
            mPopInfoView_width = parentView.getResources().getDimensionPixelSize(R.dimen.pb_pop_window_width_kline);
        }else{
            mPopInfoView_width = parentView.getResources().getDimensionPixelSize(R.dimen.pb_pop_window_width_land_kline);
        }
        this.portrait = portrait;
    }

    @Override
    public void popWindow(Point point,PbStockRecord stockRecord,Object... params){
        // The varargs must be, in order: cycle (Integer), current record, previous record, last
        // clear price (Integer), time text (String) and data type (Integer). With fewer than six
        // entries nothing is shown, and an entry of the wrong type throws ClassCastException at
        // its cast.
        if(params != null && params.length >= 6){
            int cycle = (int)params[0];
            PbKLineRecord klineCurRecord = (PbKLineRecord) params[1];
            PbKLineRecord klineLastRecord = (PbKLineRecord) params[2];
            int nLastClear = (int)params[3];
            String timeInfo = (String)params[4];
            int dataType = (int)params[5];
            showPopInfo(point,stockRecord, cycle,dataType,klineCurRecord,klineLastRecord,nLastClear,timeInfo);
            return;
        }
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
    public boolean isPopped() {
        return mPopinfoFlag;
    }

    @Override
    public int getX(){
        // Reports 0 when no box exists, as after dismissInfo.
        if(popInfoView!=null){
            return (int)popInfoView.getX();
        }
        return 0;
    }

    private void showPopInfo(Point point,PbStockRecord record, int nPeriod,int dataType,
                     PbKLineRecord klineCurRecord, PbKLineRecord klineLastRecord,int nLastClear,String timeInfo) {
        // The box is inflated only when absent, so repeated pops reuse the same view until
        // dismissInfo clears it. Its layout params fix the width to mPopInfoView_width and let the
        // height wrap its content.
        if (popInfoView == null) {
            popInfoView = View.inflate(parentView.getContext(), R.layout.pb_hq_detail_pop_kline_info, null);
            parentView.addView(popInfoView,new FrameLayout.LayoutParams(mPopInfoView_width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        applyBackground();
        boolean isTrendHistory = isTrendHistoryEnabled(nPeriod,dataType);
        fillPopInfo(record, nPeriod,isTrendHistory,klineCurRecord, klineLastRecord,nLastClear,timeInfo);

        // The point becomes the box's top-left position in the parent as given, with no clamping
        // to the parent bounds here.
        popInfoView.setX(point.x);
        popInfoView.setY(point.y);
        mPopinfoFlag = true;
    }

    private boolean isTrendHistoryEnabled(int nPeriod,int dataType) {
        // The trend-history row is offered only for period 0 in portrait when dataType is not
        // 1003; every other combination hides it.
        if (nPeriod == 0 && portrait && dataType != 1003) {
            return true;
        }
        return false;
    }


    private void fillPopInfo(PbStockRecord record, int nPeriod,boolean isTrendHistory,
                             PbKLineRecord klineCurRecord, PbKLineRecord klineLastRecord,int nLastClear,String timeInfo){
        // The time text is set before the null check. With no current record the box shows only
        // this line, and the other rows keep what they held from the previous fill of the same
        // view.
        TextView popKlineTouchValue = popInfoView.findViewById(R.id.pop_kline_touchValue);
        popKlineTouchValue.setText(timeInfo);

        if (klineCurRecord == null) {
            return;
        }
        //时间
        String date = PbFFView.formatKLineYYYYMMDD(nPeriod,klineCurRecord.date,klineCurRecord.time);
        TextView popTime = popInfoView.findViewById(R.id.pop_kline_time);
        popTime.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
        popTime.setText(date);
        //开盘价
        String open = PbViewTools.getStringByPrice(klineCurRecord.open, record.HQRecord.getnLastPrice(), record.PriceDecimal,record.PriceRate);
        TextView popInfoOp = popInfoView.findViewById(R.id.pop_kline_price_origin);
        // Each price is coloured against nLastClear, the reference passed by the caller, while its
        // text is formatted with the quote's last price.
        popInfoOp.setTextColor(PbViewTools.getPopColor(klineCurRecord.open,nLastClear));
        popInfoOp.setText(open);
        //最高价
        String high = PbViewTools.getStringByPrice(klineCurRecord.high, record.HQRecord.nLastPrice, record.PriceDecimal, record.PriceRate);
        TextView popInfoH = popInfoView.findViewById(R.id.pop_kline_price_max);
        popInfoH.setTextColor(PbViewTools.getPopColor(klineCurRecord.high,nLastClear));
        popInfoH.setText(high);
        //最低价
        String low = PbViewTools.getStringByPrice(klineCurRecord.low, record.HQRecord.nLastPrice, record.PriceDecimal, record.PriceRate);
        TextView popInfoL = popInfoView.findViewById(R.id.pop_kline_price_min);
        popInfoL.setTextColor(PbViewTools.getPopColor(klineCurRecord.low,nLastClear));
        popInfoL.setText(low);
        //收盘价
        String close = PbViewTools.getStringByPrice(klineCurRecord.close, record.HQRecord.nLastPrice, record.PriceDecimal, record.PriceRate);
        TextView popInfoC = popInfoView.findViewById(R.id.pop_kline_price_final);
        popInfoC.setTextColor(PbViewTools.getPopColor(klineCurRecord.close,nLastClear));
        popInfoC.setText(close);
        // Portrait shows change and change percent in separate views; the landscape branch below
        // may merge them into one view.
        if (portrait) {
            //涨跌
            String zd = PbViewTools.getStringByInt(klineCurRecord.close - nLastClear, record.PriceDecimal, record.PriceRate, true);
            TextView topInfoZD = popInfoView.findViewById(R.id.pop_kline_zd);
            topInfoZD.setTextColor(PbViewTools.getPopColor(klineCurRecord.close, nLastClear));
            topInfoZD.setText(zd);
            //涨跌幅
            String zdf;
            // For period 0, when the bar's date equals the quote's trade date, the percent comes
            // from field 24 of the stock record. Otherwise it is computed from close minus
            // nLastClear against nLastClear. For example, close 105 with nLastClear 100 gives a
            // difference of 5, and a '+' is prefixed because the difference is positive and
            // nLastClear is nonzero.
            if (nPeriod == 0 && record.HQRecord.nTradeDate == klineCurRecord.date) {  //正在交易的日线，去行情返回
                zdf = PbViewTools.getStringByFieldID(record, 24);
            } else {
                zdf = PbViewTools.getZDF(klineCurRecord.close - nLastClear, nLastClear, 1, false, true);
                if (klineCurRecord.close - nLastClear > 0 && nLastClear!=0) {
                    zdf = "+" + zdf;
                }
            }
            TextView topInfoZDF = popInfoView.findViewById(R.id.pop_kline_price_range);
            topInfoZDF.setVisibility(View.VISIBLE);
            topInfoZDF.setTextColor(PbViewTools.getPopColor(klineCurRecord.close, nLastClear));
            topInfoZDF.setText(zdf);
        } else {
            //涨跌
            String zd = PbViewTools.getStringByInt(klineCurRecord.close - nLastClear, record.PriceDecimal, record.PriceRate, true);
            //涨跌幅
            String zdf;
            if (nPeriod == 0 && record.HQRecord.nTradeDate == klineCurRecord.date) {  //正在交易的日线，去行情返回
                zdf = PbViewTools.getStringByFieldID(record, 24);
            } else {
                zdf = PbViewTools.getZDF(klineCurRecord.close - nLastClear, nLastClear, 1, false, true);
                if (klineCurRecord.close - nLastClear > 0 && nLastClear!=0) {
                    zdf = "+" + zdf;
                }
            }
            TextView topInfoZD = popInfoView.findViewById(R.id.pop_kline_zd);
            topInfoZD.setTextColor(PbViewTools.getPopColor(klineCurRecord.close, nLastClear));
            TextView topInfoZDF = popInfoView.findViewById(R.id.pop_kline_price_range);
            topInfoZDF.setTextColor(PbViewTools.getPopColor(klineCurRecord.close, nLastClear));
            // In landscape on a day cycle the change view shows change, a slash and the percent,
            // and the percent view is hidden. On other cycles each view shows its own value.
            if (PbFFConstants.isDayCycle(nPeriod) ) {
                topInfoZD.setText(zd + "/" + zdf);
                topInfoZDF.setVisibility(View.GONE);
            } else {
                topInfoZD.setText(zd);
                topInfoZDF.setVisibility(View.VISIBLE);
                topInfoZDF.setText(zdf);
            }
        }

        // The clear-price label and value are shown only on day cycles and hidden on all others.
        if (!PbFFConstants.isDayCycle(nPeriod)) {
            // 隐藏结算价
            popInfoView.findViewById(R.id.tv_clearPriceTip).setVisibility(View.GONE);
            popInfoView.findViewById(R.id.pop_clearPrice).setVisibility(View.GONE);
        } else {
            // 显示结算价
            popInfoView.findViewById(R.id.tv_clearPriceTip).setVisibility(View.VISIBLE);
            popInfoView.findViewById(R.id.pop_clearPrice).setVisibility(View.VISIBLE);
            //结算价
            String clearPrice = PbViewTools.getStringByPrice(klineCurRecord.clearPrice, record.HQRecord.nLastPrice, record.PriceDecimal, record.PriceRate);
            TextView tvClearPrice = popInfoView.findViewById(R.id.pop_clearPrice);
            tvClearPrice.setTextColor(PbViewTools.getPopColor(klineCurRecord.clearPrice, nLastClear));
            tvClearPrice.setText(clearPrice);
        }

        //成交量
        String cl = PbViewTools.getStringByVolume((long) klineCurRecord.volume, record.MarketID, record.VolUnit,6,false,false);
        TextView cje = popInfoView.findViewById(R.id.pop_kline_amount_deal);
        cje.setText(cl);
        //持仓
        String cc = PbViewTools.getStringByAmount((long) klineCurRecord.ccl,record.MarketID,1,6,false,false);
        TextView pccl = popInfoView.findViewById(R.id.pop_kline_amount_hold);
        pccl.setText(cc);
        //增仓
        String zc = "--";
        double zc_value=0.0;
        if(klineLastRecord!=null){
            zc_value = klineCurRecord.ccl - klineLastRecord.ccl;
            zc = PbViewTools.getStringByAmount((long) zc_value,record.MarketID,1,6,false,false);;
        }
        TextView tvZc = popInfoView.findViewById(R.id.pop_zc_content);
        tvZc.setTextColor(PbViewTools.getPopColor((int) zc_value,0));
        tvZc.setText(zc);

        //成交金额
        String subCje;
        subCje = PbViewTools.getStringByAmount((long) klineCurRecord.amount,record.MarketID,1,6,false,true);
        TextView tvcjeInfo = popInfoView.findViewById(R.id.pop_kline_cje);
        tvcjeInfo.setText(subCje);

        View popinfo_cc = popInfoView.findViewById(R.id.ll_kline_popinof_cc);
        View popinfo_cje = popInfoView.findViewById(R.id.ll_kline_popinof_cje);
        // Records flagged by PbDataTools.isStockZQ hide the holding and position-change rows and
        // show the turnover row; all other records do the reverse.
        stockZQ = PbDataTools.isStockZQ(record);
        if (stockZQ){
            //证券无持仓  增仓
            tvZc.setVisibility(View.GONE);
            popinfo_cc.setVisibility(View.GONE);
            popinfo_cje.setVisibility(View.VISIBLE);
        }else{
            tvZc.setVisibility(View.VISIBLE);
            popinfo_cc.setVisibility(View.VISIBLE);
            popinfo_cje.setVisibility(View.GONE);
        }
        View popinfoTrendHistory = popInfoView.findViewById(R.id.ll_kline_popinof_trend_history);
        // The listener is attached only when one has been set. Setting it after a pop takes effect
        // at the next fill.
        if (isTrendHistory) {
            popinfoTrendHistory.setVisibility(View.VISIBLE);
            if (trendHistoryClickListener != null) {
                popinfoTrendHistory.setOnClickListener(trendHistoryClickListener);
            }
        } else {
            popinfoTrendHistory.setVisibility(View.GONE);
        }
    }



    /**
     * Rebuilt on every show, so the background uses the theme colours current at that moment, with
     * 1 dp converted to pixels passed to the shape.
     */
    private void applyBackground() {
        View popInfoLL = popInfoView.findViewById(R.id.ll_pop_kline_info);
        popInfoLL.setBackground(PbThemeManager.getInstance().createBackgroundRectShape(PbViewTools.dip2px(parentView.getContext(),1),"c_24_6","c_24_9"));
    }
    /**
     * Does nothing when no box exists. Otherwise it detaches the box only if it still has a
     * parent, then clears the reference and the shown flag.
     */
    public void dismissInfo() {
        if (popInfoView == null) {
            return;
        }
        if (popInfoView.getParent() != null) {
            parentView.removeView(popInfoView);
        }
        popInfoView = null;
        mPopinfoFlag = false;
    }

    /**
     * Stores the listener that fillPopInfo uses; a box already on screen picks it up only at its
     * next fill.
     */
    public void setOpenTrendHistory(View.OnClickListener onClickListener) {
        trendHistoryClickListener = onClickListener;
    }

}
