/*
 * Supplies the strategy signals drawn on the K-line as a raw, untyped list.
 */
package com.galrero.pbmobile.stockdetail.strategy;

import java.util.ArrayList;

/**
 * K线上的策略信号来源（StrategySign 列表）
 */
public interface IPSignalData {
    ArrayList getSigns();
}
