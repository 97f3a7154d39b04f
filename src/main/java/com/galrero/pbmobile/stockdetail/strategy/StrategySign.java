package com.galrero.pbmobile.stockdetail.strategy;

public class StrategySign {
}
