package com.galrero.pbkit.config.system;

import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * The trade configuration (PbTradeConfig.json): trade market to quote markets ("tradeMarket"),
 * spot swap-open contracts ("swapOpenContracts"), tradable gold contracts ("goldCanTrade"),
 * password kinds ("modifyPwd"), futures money items ("futureMoneyWt") and other sections.
 */
public class PbTradeConfigJson extends PbConfigBaseJson {
    private static PbTradeConfigJson instance;

    private PbTradeConfigJson() {
        super(PbGlobalData.getInstance().getContext(), "PbTradeConfig.json");
    }

    public static synchronized PbTradeConfigJson getInstance() {
        if (instance == null) {
            instance = new PbTradeConfigJson();
        }
        return instance;
    }

    /** The configuration itself, for reading sections. */
    public PbConfigBaseJson getConfig() {
        return this;
    }

    /** The spot swap-open contracts ("m1|m2,C1|C2*" entries). */
    public JSONArray getSwapOpenContractsArray() {
        return readSectionJSONArray("swapOpenContracts");
    }

    public JSONArray getGoldCanTradeArray() {
        return readSectionJSONArray("goldCanTrade");
    }

    public JSONArray getModifyPwdArray() {
        return readSectionJSONArray("modifyPwd");
    }

    public JSONObject getFutureMoneyWt() {
        return readSectionJSONObject("futureMoneyWt");
    }

    /** Quote markets of a trade market code (section "tradeMarket": {code: [ids]}). */
    public ArrayList<Integer> getHQMarketsFromTradeMarket(String tradeMarket) {
        ArrayList<Integer> out = new ArrayList<>();
        JSONArray arr = readFieldJSONArray("tradeMarket", tradeMarket);
        if (arr != null) {
            for (Object o : arr) {
                try {
                    out.add(Integer.parseInt(String.valueOf(o)));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return out;
    }

    /** Takes a company's trade market mapping (its "tradeMarket" section, or the whole object). */
    public void setupTradeMarket(JSONObject json) {
        Object section = json.get("tradeMarket");
        putSectionJSONObject("tradeMarket", section instanceof JSONObject ? (JSONObject) section : json);
    }
}
