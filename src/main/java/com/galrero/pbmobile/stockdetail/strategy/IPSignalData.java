package com.galrero.pbmobile.stockdetail.strategy;

import java.util.ArrayList;

/**
 * K线上的策略信号来源
 */
public interface IPSignalData {
    ArrayList<StrategySign> getSigns(String period);
}
