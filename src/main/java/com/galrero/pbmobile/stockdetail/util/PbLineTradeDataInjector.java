/*
 * The interface through which a chart gets the line order being drawn, its edit mode and its
 * dragged price, and through which it pushes changes back. The two default methods let an
 * implementer ignore saved orders: they give an empty untriggered list and do nothing with a
 * tapped saved order.
 */
package com.galrero.pbmobile.stockdetail.util;

import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;

import java.util.Collections;
import java.util.List;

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

    /**
     * 合约已保存的未触发划线单，与正在画的一条一起画出
     */
    default List<PbLineTradeModel> getUnTriggeredList() {
        return Collections.emptyList();
    }

    /**
     * 图上点中的已保存划线单，成为正在编辑的一条
     */
    default void setLineTradeModel(PbLineTradeModel model) {
    }
}
