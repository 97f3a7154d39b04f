package com.galrero.pbmobile.stockdetail;

/**
 * 股票期权横屏详情页：与期货期权横屏详情相同（期权走势叠加标的走势）
 */
public class PbGPQiQuanLandDetailFragment extends PbQHQiQuanLandDetailFragment {
}
