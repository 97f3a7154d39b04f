package com.galrero.pbkit.trade;

public class PbTradeController {
    private static PbTradeController instance;

    public static synchronized PbTradeController getInstance() {
        if (instance == null) {
            instance = new PbTradeController();
        }
        return instance;
    }
}
