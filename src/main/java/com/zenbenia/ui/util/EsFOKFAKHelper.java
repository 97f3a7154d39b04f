package com.zenbenia.ui.util;

/**
 * Which domestic exchanges take FAK (fill and kill) and FOK (fill or kill) orders, by price type ("limit",
 * "market") and product type ("F" futures, "FF" futures spread, "O" options).
 */
public final class EsFOKFAKHelper {

    private static final EsFOKFAKHelper INSTANCE = new EsFOKFAKHelper();

    private EsFOKFAKHelper() {
    }

    public static EsFOKFAKHelper getInstance() {
        return INSTANCE;
    }

    public boolean isShowFAK(String exchangeNo, String priceType, String productType) {
        if ("limit".equals(priceType)) {
            return isDomesticFuturesExchange(exchangeNo);
        }
        // market orders can be FAK on the exchanges that take market orders
        return "DCE".equals(exchangeNo) || "ZCE".equals(exchangeNo) || "CFFEX".equals(exchangeNo)
                || "GFEX".equals(exchangeNo);
    }

    public boolean isShowFOK(String exchangeNo, String priceType, String productType) {
        if (!"limit".equals(priceType)) {
            return false;
        }
        if ("FF".equals(productType)) {
            // spread orders are FOK only on the exchanges that list spreads
            return "DCE".equals(exchangeNo) || "ZCE".equals(exchangeNo);
        }
        return isDomesticFuturesExchange(exchangeNo);
    }

    private static boolean isDomesticFuturesExchange(String exchangeNo) {
        return "SHFE".equals(exchangeNo) || "INE".equals(exchangeNo) || "DCE".equals(exchangeNo)
                || "ZCE".equals(exchangeNo) || "CFFEX".equals(exchangeNo) || "GFEX".equals(exchangeNo);
    }
}
