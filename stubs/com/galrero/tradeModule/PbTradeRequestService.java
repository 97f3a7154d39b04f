// Stand-in for the native trade module (PbModuleTrade). Accounts come from the engine data file
// (stubs/com/galrero/hqunit/hqengine.json, "accounts": account, password, name, money, bank
// accounts, ppf: the counter type of a counter that wants terminal info); a login opens a
// connection id (cid). Orders are kept and filled at the quote engine's last price
// when the limit price allows, money and positions are computed from the fills, bank transfers
// move money and are recorded, and the password can be changed. Replies go through the module
// callback as module 90002. Functions (jData fields in brackets):
// 6011 login (account, password) -> cid; for an account with a counter type the login takes the
// terminal info (2067) from the app's collector (PbLocalDataAccess), as the regulator requires,
// and is refused without it; 6012 money (93 balance, 94 available, 95 frozen (type "2": transferable),
// 96 market value, 97 floating profit); 6013 positions (54 market, 63 code, 64 name, 135 volume,
// 136 available, 137 cost, 138 last, 139 profit, 742 2: today's); 6014 orders (65 number, 112 side 0 buy /
// 1 sell, 117 open/close, 129 price, 130 volume, 113 filled, 159 time, 156 state 0 working /
// 2 filled / 3 cancelled, 157 state name); 6015 fills (65, 112, 114 price, 113 volume);
// 6200 bank accounts (215 bank code, 216 name, 217 bank account, 56 currency, 218/219/223 which
// passwords bank->trade / trade->bank / balance query need: 0 none, 4 fund, 5 bank, 1 both);
// 6203 bank balance (bankPwd, fundPwd -> 222, 224); 6202 bank->trade and 6201 trade->bank
// (amount, bankPwd, fundPwd -> 200 serial number); 6205 transfer records (200 serial, 206 1 in /
// 2 out, 207, 215, 216, 220 amount, 224 bank balance after, 210/211 state, 227 date, 228 time);
// 6021 order (54 market, 63 code, side 0 buy / 1 sell, price, volume -> a row of 65 number,
// 156 state); 6022 cancel (65);
// 6030 option exercise (63 code, 130 quantity; held against the position until settlement),
// 6033 automatic exercise quantity (63, 130), 6031 futures option self-hedge (63, 990 1/0);
// 6023 change password (253 old, 166 new, 167 kind: 0 the trade password); 6010 logout;
// 6016 tradable contracts (54 trade market, 63 code, 64 name, 244 multiplier, 245 price step ("tick"
// of the contract in the data file, else its price scale), 280 margin of a lot at the last price,
// 246 / 247 the most lots of one limit / market order ("maxLimit", "maxMarket")) of the quote markets
// that the data file's "tradeMarkets" names; 6024 modify a working order (65, 129 new price);
// 6032 personal info (52 customer number, 308 name, 281 mobile, 414 phone, 929 address, 930 post
// code, 920 e-mail, 407/310 id kind and number: the account's number and name and the numbered
// fields of its record in the data file) and 20009 its change (the same fields). Orders also take
// 117 open 0 / close 1 (without it a buy opens and a sell closes), jglb price kind (0 limit, else
// market: at the last price) and cjlx (1 FAK, 2 FOK: cancelled unless filled at once). A buy opens
// a long or closes a short position, a sell opens a short or closes a long one (positions: 112
// 0 long / 1 short); an open order takes its margin (the contract's "marginRate" of its value,
// else the whole value) from the available money, a close order needs the opposite position.
// 6044 the lots that can be ordered (54 market, 63 code, 117 open 0 / close 1, 112 side, 129 price -> 130:
// an open as many as the available money holds the margin of, a close the closable lots of the
// opposite position). An order's placing, fill and cancel are pushed as 56005 (its row as 6014 gives
// it, 54 its trade market) and 56004 (65, 223 its state: 3 working, 1 filled, 5 cancelled), each
// fill as 56006 (the fill's row, 54 its trade market). A trade of the quote engine fills the working
// orders in its contract that its price allows, as an order does when placed; one in a contract that
// an account holds pushes the account its positions (6013) and money (6012), revalued at it.
// Rows are under "data"; a reply carries the connection id of its request as reservId.
// Errors come back with a negative errorCode, and in jData the error number under "1" and the
// text under "2" (also under "msg").
package com.galrero.tradeModule;

import android.content.Context;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.data.PbHQRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PbTradeRequestService {
    public static final int MODULE_ID = 90002;

    private final Context context;
    private final PbModuleCallbackInterface callback;
    private final HashMap<String, Account> accounts = new HashMap<>();
    private final HashMap<Integer, Account> sessions = new HashMap<>();
    private int nextCid = 1;
    private int reqNo;
    private int orderSeq;
    private int replyCid;
    private boolean loaded;
    private final LinkedHashMap<String, ArrayList<Integer>> tradeMarkets = new LinkedHashMap<>();
    private final HashMap<String, JSONObject> contractData = new HashMap<>();

    private static final String[] STATUS_NAMES = {"已报", "部成", "已成", "已撤"};

    static class Position {
        short market;
        String code;
        String name;
        int dir;
        double volume;
        double cost;
    }

    static class Order {
        String orderNo;
        short market;
        String code;
        String name;
        int side;
        String kpbz = "0";
        double price;
        double volume;
        double filled;
        double fillPrice;
        String status = "0";
        String time = "";
    }

    static class Account {
        String account;
        String password;
        String name;
        String ppf;
        String moneyType; // the money type last asked for, which a push of the money answers
        final JSONObject info = new JSONObject();
        double available;
        double frozen;
        final LinkedHashMap<String, Position> positions = new LinkedHashMap<>();
        final ArrayList<Order> orders = new ArrayList<>();
        final ArrayList<JSONObject> fills = new ArrayList<>();
        final ArrayList<JSONObject> banks = new ArrayList<>();
        final ArrayList<JSONObject> transfers = new ArrayList<>();
        final ArrayList<JSONObject> exercises = new ArrayList<>();
        final HashMap<String, String> autoExercise = new HashMap<>();
        final HashMap<String, String> selfHedge = new HashMap<>();
    }

    public PbTradeRequestService(Context context, PbModuleCallbackInterface callback) {
        this.context = context;
        this.callback = callback;
        PbHQService.TICK_LISTENERS.add(this::onTick);
    }

    /**
     * A trade of the quote engine fills the working orders in its contract that its price allows, and revalues the
     * positions in it: their accounts are pushed their positions (6013) and money (6012).
     */
    private synchronized void onTick(short market, String code, double price) {
        for (Integer cid : sessions.keySet()) {
            Account a = sessions.get(cid);
            replyCid = cid;
            for (Order o : new ArrayList<>(a.orders)) {
                if ("0".equals(o.status) && o.market == market && o.code.equals(code)) {
                    match(a, o);
                }
            }
            if (callback != null && a.positions.values().stream().anyMatch(p -> p.market == market && p.code.equals(code))) {
                callback.DataPush(MODULE_ID, cid, 6013, positions(a).toJSONString());
                callback.DataPush(MODULE_ID, cid, 6012, wrap(money(a, a.moneyType)).toJSONString());
            }
        }
    }

    private synchronized void load() {
        if (loaded) {
            return;
        }
        try (InputStream in = PbHQService.class.getResourceAsStream(PbHQService.DATA_FILE)) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            JSONObject root = (JSONObject) JSONValue.parse(buf.toString("UTF-8"));
            JSONArray list = (JSONArray) root.get("accounts");
            if (list != null) {
                for (Object o : list) {
                    JSONObject j = (JSONObject) o;
                    Account a = new Account();
                    a.account = j.getAsString("account");
                    a.password = j.getAsString("password");
                    a.name = j.getAsString("name");
                    a.ppf = j.getAsString("ppf");
                    a.available = Double.parseDouble(j.getAsString("money"));
                    a.info.put("52", a.account);
                    a.info.put("308", a.name);
                    for (String k : j.keySet()) {
                        if (k.matches("\\d+")) {
                            a.info.put(k, j.getAsString(k));
                        }
                    }
                    JSONArray banks = (JSONArray) j.get("banks");
                    if (banks != null) {
                        for (Object bo : banks) {
                            a.banks.add((JSONObject) bo);
                        }
                    }
                    accounts.put(a.account, a);
                }
            }
            for (Object o : (JSONArray) root.get("contracts")) {
                JSONObject c = (JSONObject) o;
                contractData.put(c.getAsString("market") + "|" + c.getAsString("code"), c);
            }
            JSONObject markets = (JSONObject) root.get("tradeMarkets");
            if (markets != null) {
                for (String m : markets.keySet()) {
                    ArrayList<Integer> ids = new ArrayList<>();
                    for (Object id : (JSONArray) markets.get(m)) {
                        ids.add(((Number) id).intValue());
                    }
                    tradeMarkets.put(m, ids);
                }
            }
            loaded = true;
        } catch (Exception ignored) {
        }
    }

    private int send(int owner, int receiver, int function, long error, JSONObject data) {
        int no = ++reqNo;
        if (callback != null) {
            callback.DataAllReturn(MODULE_ID, replyCid, owner, receiver, no, function, error, 1, data.toJSONString());
        }
        return no;
    }

    private int fail(int owner, int receiver, int function, String msg) {
        JSONObject j = new JSONObject();
        j.put("1", "-1");
        j.put("2", msg);
        j.put("msg", msg);
        return send(owner, receiver, function, -1, j);
    }

    private static double num(JSONObject j, String k) {
        String v = j.getAsString(k);
        try {
            return v == null ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String fmt(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }

    /**
     * A trade request of the connection cid; returns the request number (the reply comes through
     * the callback) or -1 when the request cannot be sent.
     */
    public synchronized int WTRequest(int owner, int receiver, int cid, int function, String json) {
        load();
        Object p = json == null || json.isEmpty() ? new JSONObject() : JSONValue.parse(json);
        JSONObject req = p instanceof JSONObject ? (JSONObject) p : new JSONObject();
        replyCid = cid;
        if (function == 6011) {
            Account a = accounts.get(req.getAsString("account"));
            if (a == null || !a.password.equals(req.getAsString("password"))) {
                return fail(owner, receiver, function, "账号或密码错误");
            }
            if (a.ppf != null) {
                PbInfoCollectionInterface collector = PbLocalDataAccess.getInstance().getInfoCollectionInterface();
                HashMap<String, String> terminal = collector == null ? null
                        : collector.syncGetDeviceInfo(a.ppf, PbGlobalData.getInstance().getPenetratingEnvironment());
                if (terminal == null || terminal.get("2067") == null || terminal.get("2067").isEmpty()) {
                    return fail(owner, receiver, function, "未采集到终端信息，无法登录");
                }
            }
            int newCid = nextCid++;
            sessions.put(newCid, a);
            replyCid = newCid;
            JSONObject r = new JSONObject();
            r.put("cid", String.valueOf(newCid));
            r.put("account", a.account);
            r.put("name", a.name);
            return send(owner, receiver, function, 0, r);
        }
        Account a = sessions.get(cid);
        if (a == null) {
            return fail(owner, receiver, function, "账号未登录");
        }
        switch (function) {
            case 6010:
                sessions.remove(cid);
                return send(owner, receiver, function, 0, new JSONObject());
            case 6012:
                a.moneyType = req.getAsString("type");
                return send(owner, receiver, function, 0, wrap(money(a, a.moneyType)));
            case 6013:
                return send(owner, receiver, function, 0, positions(a));
            case 6014:
                return send(owner, receiver, function, 0, orders(a));
            case 6015: {
                JSONArray arr = new JSONArray();
                arr.addAll(a.fills);
                return send(owner, receiver, function, 0, data(arr));
            }
            case 6200: {
                JSONArray arr = new JSONArray();
                for (JSONObject b : a.banks) {
                    JSONObject c = new JSONObject();
                    c.putAll(b);
                    c.remove("password");
                    c.remove("224");
                    arr.add(c);
                }
                return send(owner, receiver, function, 0, data(arr));
            }
            case 6203:
                return bankBalance(owner, receiver, a, req);
            case 6202:
                return transfer(owner, receiver, a, req, 0);
            case 6201:
                return transfer(owner, receiver, a, req, 1);
            case 6205: {
                JSONArray arr = new JSONArray();
                arr.addAll(a.transfers);
                return send(owner, receiver, function, 0, data(arr));
            }
            case 6016:
                return send(owner, receiver, function, 0, contracts());
            case 6021:
                return entrust(owner, receiver, a, req);
            case 6044:
                return send(owner, receiver, function, 0, wrap(orderable(a, req)));
            case 6024:
                return modify(owner, receiver, a, req);
            case 6032:
                return send(owner, receiver, function, 0, wrap(a.info));
            case 20009:
                for (String k : new String[]{"929", "930", "414", "281", "920", "407", "310"}) {
                    if (req.get(k) != null) {
                        a.info.put(k, req.getAsString(k));
                    }
                }
                return send(owner, receiver, function, 0, wrap(a.info));
            case 6022:
                return cancel(owner, receiver, a, req);
            case 6030:
                return exercise(owner, receiver, a, req);
            case 6031:
                return selfHedge(owner, receiver, a, req);
            case 6033:
                return autoExercise(owner, receiver, a, req);
            case 6023: {
                if (req.get("167") != null && !"0".equals(req.getAsString("167"))) {
                    return fail(owner, receiver, function, "不支持的密码类型");
                }
                if (!a.password.equals(req.getAsString("253")) || req.getAsString("166") == null
                        || req.getAsString("166").isEmpty()) {
                    return fail(owner, receiver, function, "原密码错误");
                }
                a.password = req.getAsString("166");
                return send(owner, receiver, function, 0, new JSONObject());
            }
            default:
                return fail(owner, receiver, function, "不支持的功能");
        }
    }

    private static JSONObject data(JSONArray arr) {
        JSONObject j = new JSONObject();
        j.put("data", arr);
        return j;
    }

    private static JSONObject wrap(JSONObject item) {
        JSONArray arr = new JSONArray();
        arr.add(item);
        return data(arr);
    }

    private double lastPrice(short market, String code) {
        PbHQRecord q = new PbHQService().getQuote(market, code);
        if (q == null) {
            return 0;
        }
        PbNameTableItem it = new PbHQService().getNameTableItem(market, code);
        return it == null || it.PriceRate == 0 ? 0 : (double) q.nLastPrice / it.PriceRate;
    }

    private int multiplier(short market, String code) {
        PbNameTableItem it = new PbHQService().getNameTableItem(market, code);
        return it == null ? 1 : Math.max(1, it.Multiplier);
    }

    /** The contract's record in the data file (empty when it has none). */
    private JSONObject contract(short market, String code) {
        JSONObject c = contractData.get(market + "|" + code);
        return c == null ? new JSONObject() : c;
    }

    /** The share of a position's value held as its margin (1: the whole value). */
    private double marginRate(short market, String code) {
        double rate = num(contract(market, code), "marginRate");
        return rate > 0 ? rate : 1;
    }

    /** The profit of a lot of the position at the price. */
    private static double profit(Position p, double price) {
        return p.dir == 0 ? price - p.cost : p.cost - price;
    }

    /** Type "2" asks for the transferable funds (what a transfer to the bank may take) in 95. */
    private JSONObject money(Account a, String type) {
        double market = 0;
        double margin = 0;
        double profit = 0;
        for (Position p : a.positions.values()) {
            double last = lastPrice(p.market, p.code);
            int mul = multiplier(p.market, p.code);
            market += last * p.volume * mul;
            margin += p.cost * p.volume * mul * marginRate(p.market, p.code);
            profit += profit(p, last) * p.volume * mul;
        }
        JSONObject m = new JSONObject();
        m.put("94", fmt(a.available));
        m.put("95", fmt("2".equals(type) ? a.available : a.frozen));
        m.put("96", fmt(market));
        m.put("97", fmt(profit));
        m.put("93", fmt(a.available + a.frozen + margin + profit));
        m.put("56", "0");
        return m;
    }

    private JSONObject positions(Account a) {
        JSONArray arr = new JSONArray();
        for (Position p : a.positions.values()) {
            JSONObject j = new JSONObject();
            j.put("54", String.valueOf(p.market));
            j.put("63", p.code);
            j.put("64", p.name);
            j.put("112", String.valueOf(p.dir));
            j.put("135", fmt(p.volume));
            j.put("136", fmt(closable(a, p)));
            j.put("137", fmt(p.cost));
            double last = lastPrice(p.market, p.code);
            j.put("138", fmt(last));
            j.put("139", fmt(profit(p, last) * p.volume * multiplier(p.market, p.code)));
            j.put("742", "2");
            arr.add(j);
        }
        return data(arr);
    }

    /** The lots of the position that no working close order nor exercise holds. */
    private static double closable(Account a, Position p) {
        double v = p.volume - (p.dir == 0 ? exercising(a, p.code) : 0);
        for (Order o : a.orders) {
            if (o.side != p.dir && "1".equals(o.kpbz) && "0".equals(o.status) && o.market == p.market && o.code.equals(p.code)) {
                v -= o.volume - o.filled;
            }
        }
        return v;
    }

    private JSONObject orders(Account a) {
        JSONArray arr = new JSONArray();
        for (Order o : a.orders) {
            arr.add(row(o));
        }
        return data(arr);
    }

    /** The order's number, contract and side (65, 54, 63, 64, 112), with which its row and its fills begin. */
    private static JSONObject orderFields(Order o) {
        JSONObject j = new JSONObject();
        j.put("65", o.orderNo);
        j.put("54", String.valueOf(o.market));
        j.put("63", o.code);
        j.put("64", o.name);
        j.put("112", String.valueOf(o.side));
        return j;
    }

    /** The order's row as the order list gives it. */
    private static JSONObject row(Order o) {
        JSONObject j = orderFields(o);
        j.put("117", o.kpbz);
        j.put("129", fmt(o.price));
        j.put("130", fmt(o.volume));
        j.put("113", fmt(o.filled));
        j.put("159", o.time);
        j.put("156", o.status);
        j.put("157", STATUS_NAMES[Integer.parseInt(o.status)]);
        return j;
    }

    /**
     * Pushes the order's change: 56005 its row (54 its trade market), then 56004 its state (65,
     * 223: 3 working, 1 filled, 5 cancelled).
     */
    private void pushOrder(Order o) {
        if (callback == null) {
            return;
        }
        push(56005, row(o), o.market);
        JSONObject state = new JSONObject();
        state.put("65", o.orderNo);
        state.put("223", "2".equals(o.status) ? "1" : "3".equals(o.status) ? "5" : "3");
        callback.DataPush(MODULE_ID, replyCid, 56004, state.toJSONString());
    }

    /** Pushes the row as the function's push, 54 the trade market of its quote market. */
    private void push(int function, JSONObject row, short market) {
        JSONObject pushed = new JSONObject(row);
        pushed.put("54", tradeMarket(market));
        callback.DataPush(MODULE_ID, replyCid, function, wrap(pushed).toJSONString());
    }

    private int entrust(int owner, int receiver, Account a, JSONObject req) {
        short market = (short) num(req, "54");
        String code = req.getAsString("63");
        PbNameTableItem item = code == null ? null : new PbHQService().getNameTableItem(market, code);
        double price = num(req, "price");
        double volume = num(req, "volume");
        int side = (int) num(req, "side");
        String kpbz = req.get("117") == null ? String.valueOf(side) : "1".equals(req.getAsString("117")) ? "1" : "0";
        int dir = "1".equals(kpbz) ? 1 - side : side; // the position opened or closed: 0 long, 1 short
        if (item == null) {
            return fail(owner, receiver, 6021, "不能交易的合约");
        }
        if (req.get("jglb") != null && !"0".equals(req.getAsString("jglb"))) {
            price = lastPrice(market, code);
        }
        if (volume <= 0 || price <= 0) {
            return fail(owner, receiver, 6021, "价格和数量须大于零");
        }
        int mul = Math.max(1, item.Multiplier);
        if ("0".equals(kpbz)) {
            double margin = price * volume * mul * marginRate(market, code);
            if (margin > a.available) {
                return fail(owner, receiver, 6021, "可用资金不足");
            }
            a.available -= margin;
            a.frozen += margin;
        } else {
            Position p = a.positions.get(market + "|" + code + "|" + dir);
            if (p == null || volume > closable(a, p)) {
                return fail(owner, receiver, 6021, "可用持仓不足");
            }
        }
        Order o = new Order();
        o.orderNo = String.valueOf(++orderSeq);
        o.market = market;
        o.code = code;
        o.name = item.ContractName;
        o.side = side;
        o.kpbz = kpbz;
        o.price = price;
        o.volume = volume;
        o.time = new java.text.SimpleDateFormat("HHmmss", java.util.Locale.US).format(new java.util.Date());
        a.orders.add(o);
        pushOrder(o);
        match(a, o);
        String cjlx = req.getAsString("cjlx");
        if ("0".equals(o.status) && ("1".equals(cjlx) || "2".equals(cjlx))) {
            unfreeze(a, o);
        }
        JSONObject r = new JSONObject();
        r.put("65", o.orderNo);
        r.put("156", o.status);
        return send(owner, receiver, 6021, 0, wrap(r));
    }

    /** Fills the order at the last price when its limit allows (buy at or above, sell at or below). */
    private void match(Account a, Order o) {
        double last = lastPrice(o.market, o.code);
        if (last <= 0 || (o.side == 0 && o.price < last) || (o.side == 1 && o.price > last)) {
            return;
        }
        int mul = multiplier(o.market, o.code);
        double rate = marginRate(o.market, o.code);
        double vol = o.volume - o.filled;
        boolean open = "0".equals(o.kpbz);
        int dir = open ? o.side : 1 - o.side;
        String key = o.market + "|" + o.code + "|" + dir;
        Position p = a.positions.get(key);
        if (open) {
            a.frozen -= o.price * vol * mul * rate;
            a.available += (o.price - last) * vol * mul * rate;
            if (p == null) {
                p = new Position();
                p.market = o.market;
                p.code = o.code;
                p.name = o.name;
                p.dir = dir;
                a.positions.put(key, p);
            }
            p.cost = (p.cost * p.volume + last * vol) / (p.volume + vol);
            p.volume += vol;
        } else {
            // the closed lots' margin comes back with their profit
            a.available += (p.cost * rate + profit(p, last)) * vol * mul;
            p.volume -= vol;
            if (p.volume <= 0) {
                a.positions.remove(key);
            }
        }
        o.filled = o.volume;
        o.fillPrice = last;
        o.status = "2";
        pushOrder(o);
        JSONObject f = orderFields(o);
        f.put("114", fmt(last));
        f.put("113", fmt(vol));
        a.fills.add(f);
        if (callback != null) {
            push(56006, f, o.market);
        }
    }

    /** The trade market that names the quote market in the data file's "tradeMarkets" (the quote market's id when none). */
    private String tradeMarket(short market) {
        for (String m : tradeMarkets.keySet()) {
            if (tradeMarkets.get(m).contains((int) market)) {
                return m;
            }
        }
        return String.valueOf(market);
    }

    /** The lots that can be ordered: an open as many as the available money holds the margin of, a close the closable lots. */
    private JSONObject orderable(Account a, JSONObject req) {
        short market = (short) num(req, "54");
        String code = req.getAsString("63");
        int side = (int) num(req, "112");
        double volume;
        if ("1".equals(req.getAsString("117"))) {
            Position p = a.positions.get(market + "|" + code + "|" + (1 - side));
            volume = p == null ? 0 : closable(a, p);
        } else {
            double price = num(req, "129") > 0 ? num(req, "129") : lastPrice(market, code);
            double lot = price * multiplier(market, code) * marginRate(market, code);
            volume = lot > 0 ? Math.floor(a.available / lot) : 0;
        }
        JSONObject r = new JSONObject();
        r.put("54", String.valueOf(market));
        r.put("63", code);
        r.put("130", fmt(volume));
        return r;
    }

    /** The option quantity of the code that exercise requests hold. */
    private static double exercising(Account a, String code) {
        double v = 0;
        for (JSONObject e : a.exercises) {
            if (code.equals(e.getAsString("63"))) {
                v += num(e, "130");
            }
        }
        return v;
    }

    /** The long position of the option: the one that can be exercised. */
    private static Position optionPosition(Account a, String code) {
        for (Position p : a.positions.values()) {
            if (p.dir == 0 && p.code.equals(code)) {
                return p;
            }
        }
        return null;
    }

    /** An exercise request (63 code, 130 quantity): held against the option position until settlement. */
    private int exercise(int owner, int receiver, Account a, JSONObject req) {
        String code = req.getAsString("63");
        double volume = num(req, "130");
        Position p = code == null ? null : optionPosition(a, code);
        if (volume <= 0) {
            return fail(owner, receiver, 6030, "数量须大于零");
        }
        if (p == null || volume > closable(a, p)) {
            return fail(owner, receiver, 6030, "可用持仓不足");
        }
        JSONObject e = new JSONObject();
        e.put("65", "E" + (a.exercises.size() + 1));
        e.put("54", String.valueOf(p.market));
        e.put("63", code);
        e.put("64", p.name);
        e.put("130", fmt(volume));
        a.exercises.add(e);
        return send(owner, receiver, 6030, 0, wrap(e));
    }

    /** The quantity to exercise at expiry (63 code, 130 quantity, at most the position). */
    private int autoExercise(int owner, int receiver, Account a, JSONObject req) {
        String code = req.getAsString("63");
        double volume = num(req, "130");
        Position p = code == null ? null : optionPosition(a, code);
        if (p == null || volume < 0 || volume > p.volume) {
            return fail(owner, receiver, 6033, "可用持仓不足");
        }
        a.autoExercise.put(code, fmt(volume));
        JSONObject r = new JSONObject();
        r.put("63", code);
        r.put("130", fmt(volume));
        return send(owner, receiver, 6033, 0, wrap(r));
    }

    /** Self-hedge of a futures option contract (63 code, 990 1 on / 0 off). */
    private int selfHedge(int owner, int receiver, Account a, JSONObject req) {
        String code = req.getAsString("63");
        String flag = req.getAsString("990");
        if (code == null || new PbHQService().getNameTableItem((short) 2100, code) == null) {
            return fail(owner, receiver, 6031, "不能交易的合约");
        }
        if (!"0".equals(flag) && !"1".equals(flag)) {
            return fail(owner, receiver, 6031, "自对冲标志须为1或0");
        }
        a.selfHedge.put(code, flag);
        JSONObject r = new JSONObject();
        r.put("63", code);
        r.put("990", flag);
        return send(owner, receiver, 6031, 0, wrap(r));
    }

    private int cancel(int owner, int receiver, Account a, JSONObject req) {
        String no = req.getAsString("65");
        for (Order o : a.orders) {
            if (o.orderNo.equals(no)) {
                if (!"0".equals(o.status)) {
                    return fail(owner, receiver, 6022, "该委托不能撤单");
                }
                unfreeze(a, o);
                JSONObject r = new JSONObject();
                r.put("65", no);
                return send(owner, receiver, 6022, 0, r);
            }
        }
        return fail(owner, receiver, 6022, "没有该委托");
    }

    /** Cancels a working order: an open order's frozen margin goes back. */
    private void unfreeze(Account a, Order o) {
        if ("0".equals(o.kpbz)) {
            double back = o.price * (o.volume - o.filled) * multiplier(o.market, o.code) * marginRate(o.market, o.code);
            a.frozen -= back;
            a.available += back;
        }
        o.status = "3";
        pushOrder(o);
    }

    /** A working order's new price (65 number, 129 price): money frozen again, then matched at it. */
    private int modify(int owner, int receiver, Account a, JSONObject req) {
        double price = num(req, "129");
        for (Order o : a.orders) {
            if (o.orderNo.equals(req.getAsString("65"))) {
                if (!"0".equals(o.status)) {
                    return fail(owner, receiver, 6024, "该委托不能改单");
                }
                double diff = "0".equals(o.kpbz)
                        ? (price - o.price) * (o.volume - o.filled) * multiplier(o.market, o.code) * marginRate(o.market, o.code) : 0;
                if (price <= 0 || diff > a.available) {
                    return fail(owner, receiver, 6024, price <= 0 ? "价格须大于零" : "可用资金不足");
                }
                a.available -= diff;
                a.frozen += diff;
                o.price = price;
                match(a, o);
                JSONObject r = new JSONObject();
                r.put("65", o.orderNo);
                r.put("156", o.status);
                return send(owner, receiver, 6024, 0, r);
            }
        }
        return fail(owner, receiver, 6024, "没有该委托");
    }

    /** The contracts of the quote markets that each trade market names. */
    private JSONObject contracts() {
        JSONArray arr = new JSONArray();
        for (String m : tradeMarkets.keySet()) {
            for (Integer id : tradeMarkets.get(m)) {
                for (PbNameTableItem it : new PbHQService().getNameTable(id.shortValue())) {
                    JSONObject j = new JSONObject();
                    j.put("54", m);
                    j.put("63", it.ContractID);
                    j.put("64", it.ContractName);
                    j.put("244", String.valueOf(it.Multiplier));
                    JSONObject c = contract(id.shortValue(), it.ContractID);
                    j.put("245", c.get("tick") != null ? c.getAsString("tick") : String.valueOf(Math.pow(10, -it.PriceDecimal)));
                    j.put("280", fmt(lastPrice(id.shortValue(), it.ContractID) * Math.max(1, it.Multiplier) * marginRate(id.shortValue(), it.ContractID)));
                    j.put("246", c.getAsString("maxLimit"));
                    j.put("247", c.getAsString("maxMarket"));
                    arr.add(j);
                }
            }
        }
        return data(arr);
    }

    /** The passwords a bank flag asks for (1 and 6 both, 4 fund, 5 bank) that are wrong; null when all match. */
    private static String wrongPassword(Account a, JSONObject bank, String flagKey, JSONObject req) {
        int flag = (int) num(bank, flagKey);
        boolean fund = flag == 1 || flag == 4 || flag == 6;
        boolean bankPwd = flag == 1 || flag == 5 || flag == 6;
        if (fund && !a.password.equals(req.getAsString("fundPwd"))) {
            return "资金密码错误";
        }
        if (bankPwd && !String.valueOf(bank.getAsString("password")).equals(req.getAsString("bankPwd"))) {
            return "银行密码错误";
        }
        return null;
    }

    private int bankBalance(int owner, int receiver, Account a, JSONObject req) {
        JSONObject bank = a.banks.isEmpty() ? null : a.banks.get(0);
        if (bank == null) {
            return fail(owner, receiver, 6203, "没有银行账户");
        }
        String wrong = wrongPassword(a, bank, "223", req);
        if (wrong != null) {
            return fail(owner, receiver, 6203, wrong);
        }
        JSONObject b = new JSONObject();
        b.put("215", bank.getAsString("215"));
        b.put("216", bank.getAsString("216"));
        b.put("222", bank.getAsString("224"));
        b.put("224", bank.getAsString("224"));
        return send(owner, receiver, 6203, 0, wrap(b));
    }

    /** A transfer: direction 0 bank to trade (6202), 1 trade to bank (6201). */
    private int transfer(int owner, int receiver, Account a, JSONObject req, int dir) {
        int function = dir == 0 ? 6202 : 6201;
        double amount = num(req, "amount");
        JSONObject bank = a.banks.isEmpty() ? null : a.banks.get(0);
        if (bank == null) {
            return fail(owner, receiver, function, "没有银行账户");
        }
        if (amount <= 0) {
            return fail(owner, receiver, function, "金额须大于零");
        }
        String wrong = wrongPassword(a, bank, dir == 0 ? "218" : "219", req);
        if (wrong != null) {
            return fail(owner, receiver, function, wrong);
        }
        double bankMoney = num(bank, "224");
        if (dir == 0) {
            if (amount > bankMoney) {
                return fail(owner, receiver, function, "银行余额不足");
            }
            bank.put("224", fmt(bankMoney - amount));
            a.available += amount;
        } else {
            if (amount > a.available) {
                return fail(owner, receiver, function, "可用资金不足");
            }
            bank.put("224", fmt(bankMoney + amount));
            a.available -= amount;
        }
        java.util.Date now = new java.util.Date();
        JSONObject t = new JSONObject();
        t.put("200", String.valueOf(a.transfers.size() + 1));
        t.put("206", dir == 0 ? "1" : "2");
        t.put("207", dir == 0 ? "银行转期货" : "期货转银行");
        t.put("210", "0");
        t.put("211", "成功");
        t.put("220", fmt(amount));
        t.put("224", bank.getAsString("224"));
        t.put("215", bank.getAsString("215"));
        t.put("216", bank.getAsString("216"));
        t.put("56", bank.getAsString("56"));
        t.put("227", new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(now));
        t.put("228", new java.text.SimpleDateFormat("HHmmss", java.util.Locale.US).format(now));
        a.transfers.add(t);
        JSONObject r = new JSONObject();
        r.put("200", t.getAsString("200"));
        return send(owner, receiver, function, 0, wrap(r));
    }

    // ---- the rest of the trade module's entry points (encryption and connection details are not
    // needed by this stand-in: they answer "done" and leave buffers unchanged)

    public int WTEncrypt(int cid, byte[] in, int inLen, byte[] out, int outSize) {
        int n = Math.min(inLen, out.length);
        System.arraycopy(in, 0, out, 0, n);
        return n;
    }

    public int WTDecrypt(int cid, byte[] in, int inLen, byte[] out, int outSize) {
        return WTEncrypt(cid, in, inLen, out, outSize);
    }

    public int WTSetPubKey(int cid, byte[] key, int sync) {
        return 0;
    }

    public int WTGetEncryptPwd(int cid, byte[] pwd, int sync) {
        return 0;
    }

    public synchronized int WTGetLoginList(int cid, byte[] out) {
        return sessions.size();
    }

    public int WTGetLoginDetailInfo(int cid, int index, byte[] out) {
        return 0;
    }

    public int WTUserLogin(int cid, int port, byte[] user, byte[] pwd, byte[] pwd2, byte[] yyb, int type, String ip, byte[] re, int sync) {
        JSONObject j = new JSONObject();
        j.put("account", new String(user).trim());
        j.put("password", new String(pwd).trim());
        return WTRequest(0, 0, 0, 6011, j.toJSONString());
    }

    public int WTLoginRe(int cid, int re, byte[] flag) {
        return 0;
    }

    public int WTLoginOut(int cid, int flag, int sync) {
        return WTRequest(0, 0, cid, 6010, "");
    }

    public int WTUserReLogin(int cid, int flag, int type, String ip, byte[] re, int sync) {
        return 0;
    }

    public synchronized int WTCheckActive(int cid, int flag, int sync) {
        return sessions.containsKey(cid) ? 0 : -1;
    }

    public int WTEntrust(int cid, int async, int flag, String param) {
        return WTRequest(0, 0, cid, 6021, param);
    }

    /**
     * An order (6021's fields) that the cloud condition-order service places for the account over
     * its own link to the counter, answered as 6021 to the account's session; returns the placed
     * order's state (156), or "-1" when it is refused.
     */
    public synchronized String entrustFor(String account, String param) {
        load();
        Account a = accounts.get(account);
        if (a == null) {
            return "-1";
        }
        replyCid = 0;
        sessions.forEach((cid, s) -> replyCid = s == a ? cid : replyCid);
        int placed = a.orders.size();
        entrust(0, 0, a, (JSONObject) JSONValue.parse(param));
        return a.orders.size() > placed ? a.orders.get(placed).status : "-1";
    }

    public int WTCancel(int cid, int async, int flag, String param) {
        return WTRequest(0, 0, cid, 6022, param);
    }

    public int WTQuEntrust(int cid, int async, int flag, String param) {
        return WTRequest(0, 0, cid, 6014, param);
    }

    public int WTQuEntrustRe(int cid, int flag, byte[] serial) {
        return 0;
    }

    public int WTQuMoney(int cid, int async, int flag, String param) {
        return WTRequest(0, 0, cid, 6012, param);
    }

    public int WTQuMoneytRe(int cid, int flag, byte[] serial) {
        return 0;
    }

    public int WTQuStock(int cid, int async, int flag, String param) {
        return WTRequest(0, 0, cid, 6013, param);
    }

    public int WTQuStockRe(int cid, int flag, byte[] serial) {
        return 0;
    }

    public int WTQuBargain(int cid, int async, int flag, String param) {
        return WTRequest(0, 0, cid, 6015, param);
    }

    public int WTQuBargainRe(int cid, int flag, byte[] serial) {
        return 0;
    }

    public int WTQuStockBuy(int cid, int async, int flag, String param) {
        return WTRequest(0, 0, cid, 6013, param);
    }

    public int WTRequestRe(int cid, int port, int reqNum, byte[] serial) {
        return 0;
    }

    public int WTRequestContract(int cid, int async, String param) {
        return 0;
    }

    public int WTProceedLogin(int cid, int async, String socket) {
        return 0;
    }

    public int WTSynFlash(int cid, int async, String socket) {
        return 0;
    }

    public int WTConnectWithFunction(int cid, int socketDes, byte[] result, String socket, int port) {
        return 0;
    }

    public int WTConnectedRequest(int socketDes, int sent, int valLen, int value, String socket, int result) {
        return 0;
    }

    public int WTGetLocalIp(int size, byte[] ipInfo, int port) {
        byte[] ip = "127.0.0.1".getBytes();
        if (ipInfo != null && size > ip.length) {
            System.arraycopy(ip, 0, ipInfo, 0, ip.length);
        }
        return ip.length;
    }
}
