/*
 * Contract for an order-book side panel: placing it beside an anchor view, feeding its trade
 * source, refreshing, showing and hiding it.
 */
package com.galrero.pbmobile.customui.render.wudangview;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * 图表右侧五档/成交面板
 */
public interface PbWudangInterface {
    void initContainer(RelativeLayout rootContainer, View anchor);

    void setIPChengJiao(IPChengJiao ipChengJiao);

    void setForStock(boolean forStock);

    void updateWuDangView(boolean bShowSingleLine);

    void updateWuDangPrices();

    void hideWuDang();

    void showWuDang();

    void setNoWudang();
}
