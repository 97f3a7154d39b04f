/*
 * Holds the views of one row in the multi-column watch list, inflated from a fixed layout, and
 * fills them from a BasicInfoBean. setBasicInfo writes name, price, change, change percentage and
 * high/low with their colours. When it gets null it falls back to resetInitStatus, which shows
 * dash placeholders in theme colours. The adapter builds trend and K-line subclasses of this
 * holder and binds them through setBasicInfo before adding chart data.
 */
package com.galrero.pbmobile.selfstock.multicolumn.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.selfstock.multicolumn.data.BasicInfoBean;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * 普通板块布局
 */
public class MultiColumnItemViewHolder extends RecyclerView.ViewHolder {

    //容器
    public View ll_background_self_multi_item;
    //合约名称
    public TextView contractNameLine01;
    //当前价
    public TextView currentPrice;
    //涨跌
    public TextView incrementAbs;
    //涨跌幅
    public TextView incrementPercentage;

    //最高
    public TextView highPrice;
    //最低
    public TextView lowPrice;

    /**
     * Chart container, left protected so the trend and K-line subclasses can place their chart in
     * it.
     */
    protected FrameLayout trendChartContainer;
    public View high_low_price_ll_item;

    /**
     * Border width in dp for the left price container, turned into pixels with dip2pxF each time
     * the border is drawn.
     */
    public static final float Border_Width = 0.7f;

    //重置初始状态
    public void resetInitStatus() {
        // Each text view gets a dash placeholder; setTextAndColor skips any view the layout did
        // not provide.
        setTextAndColor(contractNameLine01, "----", PbThemeManager.getInstance().getColorById("c_1_6"));
        setTextAndColor(currentPrice, "----.--", PbThemeManager.getInstance().getColorById("c_1_8"));
        setTextAndColor(incrementAbs, "----", PbThemeManager.getInstance().getColorById("c_1_8"));
        setTextAndColor(incrementPercentage, "----", PbThemeManager.getInstance().getColorById("c_1_8"));
        setTextAndColor(highPrice, "----", PbThemeManager.getInstance().getColorById("c_21_2"));
        setTextAndColor(lowPrice, "----", PbThemeManager.getInstance().getColorById("c_21_2"));

        // The bordered background is applied again here, so a reset row keeps the same frame as a
        // filled row.
        View lativeBG2 = findView(R.id.pb_multi_left_price_container);
        lativeBG2.setBackground(PbThemeManager.getInstance().createBackgroundRectShape(PbViewTools.dip2pxF(Border_Width), "c_4_1", "c_24_9"));
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the item view itself, then
     * caches every child view once so binds do no lookups.
     */
    public MultiColumnItemViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pb_selfstock_multicolumn_rv_item_new, parent, false)
        );
        ll_background_self_multi_item = findView(R.id.ll_background_self_multi_item);

        contractNameLine01 = findView(R.id.tv_contract_name_line1);
        currentPrice = findView(R.id.tv_current_price);
        incrementAbs = findView(R.id.tv_increase_abs);
        incrementPercentage = findView(R.id.tv_increase_percentage);
        trendChartContainer = findView(R.id.time_trend_chart);
        highPrice = findView(R.id.tv_price_high);
        lowPrice = findView(R.id.tv_price_low);
        high_low_price_ll_item = findView(R.id.high_low_price_ll_item);
    }

    /**
     * A null bean means the row has no data yet, so the row shows placeholders instead of the
     * previous contract's values.
     */
    public void setBasicInfo(BasicInfoBean basicInfo) {
        if (basicInfo == null) {
            resetInitStatus();
        } else {
            // Rebuilds the border background on every bind, so a theme change since the last bind
            // shows up on this row.
            View lativeBG2 = findView(R.id.pb_multi_left_price_container);
            lativeBG2.setBackground(PbThemeManager.getInstance().createBackgroundRectShape(PbViewTools.dip2pxF(Border_Width), "c_4_1", "c_24_9"));

            ll_background_self_multi_item.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_5_9"));
            contractNameLine01.setText(basicInfo.contractNameLine01);
            contractNameLine01.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

            incrementPercentage.setText(basicInfo.incrementPercentage);
            // The price, the absolute change and the percentage change all use the bean's
            // currentPriceColor, so the three always share one colour.
            incrementPercentage.setTextColor(basicInfo.currentPriceColor);

            incrementAbs.setText(basicInfo.incrementNum);
            incrementAbs.setTextColor(basicInfo.currentPriceColor);

            currentPrice.setText(basicInfo.currentPrice);
            currentPrice.setTextColor(basicInfo.currentPriceColor);

            //最高，最低
            high_low_price_ll_item.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_7"));
            // Field id 4 feeds the low-price view and field id 3 the high-price view; the same ids
            // pick the matching colour through getPankouColor.
            lowPrice.setText(PbViewTools.getStringByFieldID(basicInfo.contractInfo, 4, basicInfo.biaodiInfo));
            lowPrice.setTextColor(PbViewTools.getPankouColor(basicInfo.contractInfo, 4));
            highPrice.setText(PbViewTools.getStringByFieldID(basicInfo.contractInfo, 3, basicInfo.biaodiInfo));
            highPrice.setTextColor(PbViewTools.getPankouColor(basicInfo.contractInfo, 3));
        }
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException at
     * the assignment, not inside this method.
     */
    @SuppressWarnings("unchecked")
    private <T> T findView(@IdRes int id) {
        return (T) this.itemView.findViewById(id);
    }

    private void setTextAndColor(TextView textView, String s, int color) {
        itemView.getContext();
        // A missing view is skipped quietly, so a layout without one of these ids still resets the
        // others.
        if (textView == null) {
            return;
        }
        textView.setText(s);
        textView.setTextColor(color);
    }
}
