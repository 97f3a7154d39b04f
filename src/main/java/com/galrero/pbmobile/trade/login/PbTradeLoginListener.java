package com.galrero.pbmobile.trade.login;

/**
 * Told by PbTradeLoginUIController which trade page to show after a login step.
 */
public interface PbTradeLoginListener {
    void gotoLoginFragment(boolean isTemp);

    void gotoTradeGuideFragment(String loginType);

    void gotoTradeOrderPager(String loginType);
}
