package com.galrero.uimanager.data.cloudtrade;

/**
 * A line-trade model not sent yet (the chart's placeholder before the user sets it).
 */
public class PbEmptyLineTradeModel extends PbLineTradeModel {
}
