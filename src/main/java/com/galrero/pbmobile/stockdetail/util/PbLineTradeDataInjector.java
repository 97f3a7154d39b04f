package com.galrero.pbmobile.stockdetail.util;

import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;

/**
 * 图上画线下单（划线交易）的数据来源：要画出的划线单、编辑状态和拖动后的价格
 */
public interface PbLineTradeDataInjector {
    PbLineTradeModel getLineTradeData();

    /**
     * 1 只显示，其他值可编辑
     */
    int getEditMode();

    void resetLineTradeData();

    void setLineTradePrice(float price);

    void setEditMode(int mode);
}
