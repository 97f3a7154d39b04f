/*
 * A stock-option landscape page that reuses the futures-option landscape page but turns off line
 * trading and quick trading. The bottom panel keeps only the draw-line entry, when it is allowed,
 * and both trade view ids return 0.
 */
package com.galrero.pbmobile.stockdetail;

/**
 * 股票期权横屏详情页：与期货期权横屏详情相同（期权走势叠加标的走势），而如竖屏页
 * （PbGPQiQuanPortDetailFragment）一样不提供画线下单与闪电下单，只留画线
 */
public class PbGPQiQuanLandDetailFragment extends PbQHQiQuanLandDetailFragment {

    @Override
    protected void setBottomBtnVisibility() {
        setBottomMenuPanel(false, false, isNeedShowDrawLine());
    }

    @Override
    int getLineTradeViewId() {
        return 0;
    }

    @Override
    int getQuickTradePopViewId() {
        return 0;
    }
}
