package com.galrero.pbmobile.trade.home;

/**
 * A trade tab page shown after login (trade home or trade guide).
 */
public interface IPbTradeHomePage {
    void setLoginType(String loginType);
}
