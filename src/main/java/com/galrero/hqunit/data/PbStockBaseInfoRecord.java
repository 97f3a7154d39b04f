package com.galrero.hqunit.data;

import java.util.HashMap;

/**
 * Base data of a contract (share capital, limits, trade unit ...) by field id, as the engine
 * sends them, with the contract's identity and price scale.
 */
public class PbStockBaseInfoRecord {
    public short MarketID;
    public String ContractID = "";
    public short PriceDecimal;
    public int PriceRate = 1;
    public HashMap<String, String> fields = new HashMap<>();

    public String getField(String id) {
        String v = fields.get(id);
        return v == null ? "" : v;
    }
}
