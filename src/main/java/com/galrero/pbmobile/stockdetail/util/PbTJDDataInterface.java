/*
 * Exposes the cloud conditional orders not yet triggered: stop-loss/take-profit and conditional
 * orders as object lists, and line orders as one model.
 */
package com.galrero.pbmobile.stockdetail.util;

import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;

import java.util.List;

/**
 * 云条件单数据：未触发的止损止盈单、条件单和划线单
 */
public interface PbTJDDataInterface {
    List<Object> getUntriggerZSZY();

    List<Object> getUntriggerTJD();

    PbLineTradeModel getUntriggerLine();
}
