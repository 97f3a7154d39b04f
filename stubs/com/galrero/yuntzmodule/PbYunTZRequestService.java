// Stand-in for the native cloud push module (PbModuleYunTZ): keeps the private subscriptions it is
// asked for. A subscription that names a contract and a price ({"54" market, "63" code, "price"})
// is a price alert: above the contract's last price when it is set, it is pushed once a trade
// (PbHQService.pushTick) reaches or passes it upwards, below it, downwards. The alert goes out as
// module MODULE_ID, function 1208, with the contract, the prices and the text for the user ("msg").
// The cloud condition-order service's word that a kept order fired goes out as function 1210.
// Each alert is the user's that set it ("user_id"); queryAlerts lists a user's alerts not yet reached.
package com.galrero.yuntzmodule;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.data.PbHQRecord;
import com.galrero.hqunit.data.PbNameTableItem;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;
import java.util.HashSet;

public class PbYunTZRequestService {
    public static final int MODULE_ID = 90005;
    public static final int FUNCTION_PRICE_ALERT = 1208;
    public static final int FUNCTION_CONDITION = 1210;

    private final PbModuleCallbackInterface callback;
    private final HashSet<String> subscriptions = new HashSet<>();
    private final ArrayList<Alert> alerts = new ArrayList<>();
    private int reqNo;

    private static class Alert {
        short market;
        String user;
        String code;
        String name;
        double price;
        boolean above;
    }

    public PbYunTZRequestService(PbModuleCallbackInterface callback) {
        this.callback = callback;
        PbHQService.TICK_LISTENERS.add(this::onTick);
    }

    /** flag 1 subscribes, 0 unsubscribes the topics in json; returns the request number. */
    public synchronized int PrivateSubscribeOrUnSubscribe(int owner, int receiver, int flag, String json) {
        if (flag == 1) {
            subscriptions.add(json);
            Object o = JSONValue.parse(json);
            if (o instanceof JSONObject && ((JSONObject) o).get("price") != null) {
                addAlert((JSONObject) o);
            }
        } else {
            subscriptions.remove(json);
        }
        return ++reqNo;
    }

    public synchronized boolean isSubscribed(String json) {
        return subscriptions.contains(json);
    }

    /** The user's alerts not yet reached: [{"54" market, "63" code, "64" name, "price"}]. */
    public synchronized JSONArray queryAlerts(String userId) {
        JSONArray list = new JSONArray();
        for (Alert a : alerts) {
            if (userId.equals(a.user)) {
                JSONObject j = new JSONObject();
                j.put("54", a.market);
                j.put("63", a.code);
                j.put("64", a.name);
                j.put("price", num(a.price));
                list.add(j);
            }
        }
        return list;
    }

    /** A kept condition order fired: its id, trade market and code, the placed order's state. */
    public void pushCondition(JSONObject j) {
        callback.DataPush(MODULE_ID, 0, FUNCTION_CONDITION, j.toJSONString());
    }

    private void addAlert(JSONObject j) {
        Alert a = new Alert();
        try {
            a.market = Short.parseShort(j.getAsString("54"));
            a.price = Double.parseDouble(j.getAsString("price"));
        } catch (NumberFormatException e) {
            return;
        }
        a.user = j.getAsString("user_id");
        a.code = j.getAsString("63");
        PbNameTableItem item = new PbHQService().getNameTableItem(a.market, a.code);
        PbHQRecord quote = new PbHQService().getQuote(a.market, a.code);
        if (item == null || quote == null || item.PriceRate == 0) {
            return;
        }
        a.name = item.ContractName;
        a.above = a.price > (double) quote.nLastPrice / item.PriceRate;
        alerts.add(a);
    }

    private static String num(double v) {
        return java.math.BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    private synchronized void onTick(short market, String code, double price) {
        for (Alert a : new ArrayList<>(alerts)) {
            if (a.market == market && a.code.equals(code) && (a.above ? price >= a.price : price <= a.price)) {
                alerts.remove(a);
                JSONObject j = new JSONObject();
                j.put("54", String.valueOf(market));
                j.put("63", code);
                j.put("64", a.name);
                j.put("price", String.valueOf(a.price));
                j.put("last", String.valueOf(price));
                j.put("msg", a.name + " 最新价" + num(price) + "，已" + (a.above ? "涨到" : "跌到")
                        + "预警价" + num(a.price));
                callback.DataPush(MODULE_ID, 0, FUNCTION_PRICE_ALERT, j.toJSONString());
            }
        }
    }
}
