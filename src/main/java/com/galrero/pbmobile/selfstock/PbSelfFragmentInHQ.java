package com.galrero.pbmobile.selfstock;

/**
 * The self-selected list shown as the first page of the quote tab ("我的行情"), with the
 * two-title header that switches back to the market pages.
 */
public class PbSelfFragmentInHQ extends PbSelfStockFragment {
}
