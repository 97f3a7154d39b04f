package com.galrero.pbmobile.trade;

/**
 * Funds of an outer-market (type 9) account: the funds page, whose rows for type 9 come from the
 * outer-market money fields.
 */
public class PbWPTradeMoneyFragment extends PbTradeMoneyFragment {
}
