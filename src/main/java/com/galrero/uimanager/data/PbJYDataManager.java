package com.galrero.uimanager.data;

import android.os.Handler;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.PbKitMain;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.tools.PbProcJsonTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.HashMap;

/**
 * The trade side of the kit: sends trade requests of the logged-in accounts (by connection id,
 * cid) to the trade module and keeps what the replies bring (login, money, positions, orders,
 * fills) in a PbTradeData per account.
 */
public class PbJYDataManager {
    private static PbJYDataManager instance;

    private final HashMap<Integer, PbTradeData> tradeData = new HashMap<>();
    private final java.util.LinkedHashMap<Integer, PbUser> users = new java.util.LinkedHashMap<>();
    private String gotoLoginType = "-1";
    private String loginType = "8";
    private int currentCid = -1;
    private int clearedCid = -1;
    private Handler handler;
    public boolean mIsNeedLoginRefresh = false;

    public static synchronized PbJYDataManager getInstance() {
        if (instance == null) {
            instance = new PbJYDataManager();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    private PbTradeRequestService service() {
        PbModuleObject obj = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, obj);
        return (PbTradeRequestService) obj.mModuleObj;
    }

    private int request(int cid, int owner, int receiver, int function, JSONObject params) {
        PbTradeRequestService s = service();
        if (s == null) {
            return -1;
        }
        return s.WTRequest(owner, receiver, cid < 0 ? currentCid : cid, function, params == null ? "" : params.toJSONString());
    }

    public synchronized int getCurrentCid() {
        return currentCid;
    }

    public synchronized void setCurrentCid(int cid) {
        currentCid = cid;
    }

    public synchronized void clearCurrentCid() {
        clearedCid = currentCid;
        currentCid = -1;
    }

    /** With none current, the account that clearCurrentCid set aside is current again while it is logged in. */
    public synchronized void restoreCurrentCid() {
        if (currentCid == -1 && users.containsKey(clearedCid)) {
            currentCid = clearedCid;
        }
    }

    public synchronized PbTradeData getCurrentTradeData() {
        return tradeData.get(currentCid);
    }

    public synchronized PbTradeData getCurrentTradeData(int cid) {
        return tradeData.get(cid);
    }

    // ---------------------------------------------------------------- users

    /** The login type the next trade login is for ("8" futures by default). */
    public void setLoginType(String type) {
        loginType = type;
    }

    public synchronized PbUser getCurrentUser() {
        return users.get(currentCid);
    }

    public synchronized PbUser getUserByCid(int cid) {
        return users.get(cid);
    }

    public synchronized java.util.ArrayList<PbUser> getAlreadyLoginUserArray() {
        return new java.util.ArrayList<>(users.values());
    }

    public synchronized java.util.ArrayList<PbUser> getAlreadyLoginUserArrayFromLoginType(String type) {
        java.util.ArrayList<PbUser> out = new java.util.ArrayList<>();
        for (PbUser u : users.values()) {
            if (type == null || type.equals(u.getLoginType())) {
                out.add(u);
            }
        }
        return out;
    }

    public synchronized java.util.ArrayList<Integer> getCidArrayFromLoginType(String type) {
        java.util.ArrayList<Integer> out = new java.util.ArrayList<>();
        for (PbUser u : getAlreadyLoginUserArrayFromLoginType(type)) {
            out.add(u.getCid());
        }
        return out;
    }

    public synchronized java.util.ArrayList<Integer> getOnlineCidArrayFromLoginType(String type) {
        java.util.ArrayList<Integer> out = new java.util.ArrayList<>();
        for (Integer cid : getCidArrayFromLoginType(type)) {
            PbTradeData d = tradeData.get(cid);
            if (d != null && d.mTradeLoginFlag) {
                out.add(cid);
            }
        }
        return out;
    }

    /** The logged-in accounts as JSON ([{"cid","account","loginType"}]). */
    public synchronized String getLoginList() {
        JSONArray arr = new JSONArray();
        for (PbUser u : users.values()) {
            JSONObject j = new JSONObject();
            j.put("cid", String.valueOf(u.getCid()));
            j.put("account", u.getAccount());
            j.put("loginType", u.getLoginType());
            arr.add(j);
        }
        return arr.toJSONString();
    }

    /** The login screen to open after a trade action asks for a login ("-1" none). */
    public void setGotoLoginType(String type) {
        gotoLoginType = type;
    }

    public String getGotoLoginType() {
        return gotoLoginType;
    }

    public void resetGotoLoginType() {
        gotoLoginType = "-1";
    }

    // ---------------------------------------------------------------- requests

    /** Logs an account in; the reply (6011) makes it the current account. */
    public int Request_Login(int owner, int receiver, String account, String password) {
        JSONObject p = new JSONObject();
        p.put("account", account);
        p.put("password", password);
        return request(0, owner, receiver, 6011, p);
    }

    public int Request_Money(int cid, int owner, int receiver, String currency, String type) {
        JSONObject p = new JSONObject();
        p.put("currency", currency);
        p.put("type", type);
        return request(cid, owner, receiver, 6012, p);
    }

    public int Request_Position(int cid, int owner, int receiver) {
        return request(cid, owner, receiver, 6013, null);
    }

    public int Request_DRWT(int cid, int owner, int receiver) {
        return request(cid, owner, receiver, 6014, null);
    }

    public int requestDRWT(int owner, int receiver) {
        return Request_DRWT(-1, owner, receiver);
    }

    public int Request_CJ(int cid, int owner, int receiver) {
        return request(cid, owner, receiver, 6015, null);
    }

    /** An order: side 0 buy / 1 sell at a limit price. */
    public int Request_Order(int cid, int owner, int receiver, short market, String code, int side, double price, double volume) {
        return Request_Order(cid, owner, receiver, market, code, side, price, volume, new JSONObject());
    }

    private int Request_Order(int cid, int owner, int receiver, short market, String code, int side, double price, double volume,
                              JSONObject p) {
        p.put("54", String.valueOf(market));
        p.put("63", code);
        p.put("side", String.valueOf(side));
        p.put("price", String.valueOf(price));
        p.put("volume", String.valueOf(volume));
        return request(cid, owner, receiver, 6021, p);
    }

    public int Request_Cancel(int cid, int owner, int receiver, String orderNo) {
        JSONObject p = new JSONObject();
        p.put("65", orderNo);
        return request(cid, owner, receiver, 6022, p);
    }

    /**
     * An order from the order screen: trade market and code (sent as the quote market and code
     * they map to), buy ('0') or sell ('1'), open ('0') or close ('1'), volume and price (text),
     * price kind (jglb '0' limit) and fill kind (cjlx '1' FAK, '2' FOK); the other order
     * attributes are not used by the trade module.
     */
    public int Request_WT(int cid, int owner, int receiver, String market, String code, char mmlb, char kpbz,
                          String volume, String price, String gdzh, String xwh, int bdFlag, char sjType, char jglb,
                          char yxq, char cjlx, char wtfs, String hedge, String tbbz, String source) {
        StringBuffer hqCode = new StringBuffer();
        int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, hqCode, null);
        JSONObject p = new JSONObject();
        p.put("117", String.valueOf(kpbz));
        p.put("jglb", String.valueOf(jglb));
        p.put("cjlx", String.valueOf(cjlx));
        return Request_Order(cid, owner, receiver, (short) hqMarket, hqMarket < 0 ? code : hqCode.toString(),
                mmlb == '1' ? 1 : 0, com.galrero.commutils.strbuf.PbSTD.StringToDouble(price),
                com.galrero.commutils.strbuf.PbSTD.StringToDouble(volume), p);
    }

    /** A working order's new price (6024: 65 order number, 129 price). */
    public int Request_GD(int cid, int owner, int receiver, String orderNo, String price) {
        JSONObject p = new JSONObject();
        p.put("65", orderNo);
        p.put("129", price);
        return request(cid, owner, receiver, 6024, p);
    }

    /**
     * How many lots can be ordered (6044): trade market and code (sent as the quote market and code
     * they map to), buy ('0') or sell ('1'), open ('0') or close ('1') and the price (text).
     */
    public int Request_KMSL(int cid, int owner, int receiver, String market, String code, char mmlb, char kpbz,
                            String price, String gdzh, String xwh, int bdFlag, char jglb, char yxq, char cjlx,
                            char sjType, String hedge, String tbbz) {
        StringBuffer hqCode = new StringBuffer();
        int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, hqCode, null);
        JSONObject p = new JSONObject();
        p.put("54", String.valueOf(hqMarket));
        p.put("63", hqMarket < 0 ? code : hqCode.toString());
        p.put("117", String.valueOf(kpbz));
        p.put("112", String.valueOf(mmlb));
        p.put("129", price);
        return request(cid, owner, receiver, 6044, p);
    }

    public int Request_WTCD(int cid, int owner, int receiver, String wtbh, String wtshj, String gdzh, String market,
                            String code, String xwh, String xdxw, String rzrq) {
        return Request_Cancel(cid, owner, receiver, wtbh);
    }

    /** The bank accounts of the trade account (6200). */
    public int Request_YHZH(int owner, int receiver, int cid) {
        return request(cid, owner, receiver, 6200, null);
    }

    /** Bank balance query (6203) with the passwords the bank asks for. */
    public int Request_YHYE(int owner, int receiver, int cid, String zjzh, String yhbm, String yhzh, String yhmm,
                            String zjmm, String hbdm, String yhfzxdm) {
        JSONObject p = new JSONObject();
        p.put("bankPwd", yhmm);
        p.put("fundPwd", zjmm);
        return request(cid, owner, receiver, 6203, p);
    }

    private int transfer(int owner, int receiver, int cid, int function, String amount, String bankPwd, String fundPwd) {
        JSONObject p = new JSONObject();
        p.put("amount", amount);
        p.put("bankPwd", bankPwd);
        p.put("fundPwd", fundPwd);
        return request(cid, owner, receiver, function, p);
    }

    /** Bank to trade account (6202). */
    public int Request_YZZZ_YZQ(int owner, int receiver, int cid, String zjzh, String yhbm, String yhzh, String yhmm,
                                String zjmm, String hbdm, String amount, String yhfzxdm) {
        return transfer(owner, receiver, cid, 6202, amount, yhmm, zjmm);
    }

    /** Trade account to bank (6201). */
    public int Request_YZZZ_QZY(int owner, int receiver, int cid, String zjzh, String yhbm, String yhzh, String yhmm,
                                String zjmm, String hbdm, String amount, String yhfzxdm) {
        return transfer(owner, receiver, cid, 6201, amount, yhmm, zjmm);
    }

    /** Transfer records (6205). */
    public int Request_ZZLS(int owner, int receiver, int cid, String args) {
        return request(cid, owner, receiver, 6205, null);
    }

    public synchronized void logoutAccount(int cid) {
        request(cid, 0, 0, 6010, null);
        tradeData.remove(cid);
        users.remove(cid);
        if (currentCid == cid) {
            currentCid = -1;
        }
    }

    /**
     * Keeps what a trade reply brings (called on the trade data thread).
     */
    public void parseJYData(JSONObject jData, int functionNo, long errorCode, int owner, int receiver, int reservId) {
        if (errorCode < 0 || jData == null) {
            return;
        }
        parseReply(jData, functionNo, reservId);
        if (functionNo == 6011) {
            // the account's tradable contracts (6016) follow its login
            request(PbSTD.StringToInt(jData.getAsString("cid")), owner, receiver, 6016, null);
        } else if (functionNo == 56006 && getCurrentTradeData(reservId) != null) {
            // the account's positions and money follow its fills
            request(reservId, owner, receiver, 6013, null);
            request(reservId, owner, receiver, 6012, null);
        } else if (functionNo == 56005) {
            // the account's orders take the pushed ones
            synchronized (this) {
                PbTradeData data = tradeData.get(reservId);
                if (data != null) {
                    data.SetDRWT(withPushedOrders(data.GetDRWT(), jData));
                }
            }
        }
    }

    /**
     * The order list with the pushed orders (56005 rows, 54 the trade market) in place of those of
     * the same number (65), the others after them; their market named as the list names it (the
     * quote market).
     */
    private static JSONObject withPushedOrders(JSONObject drwt, JSONObject push) {
        JSONArray rows = new JSONArray();
        if (drwt != null && drwt.get("data") instanceof JSONArray) {
            rows.addAll((JSONArray) drwt.get("data"));
        }
        for (Object o : push.get("data") instanceof JSONArray ? (JSONArray) push.get("data") : new JSONArray()) {
            JSONObject order = new JSONObject((JSONObject) o);
            order.put("54", String.valueOf(PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(order.getAsString("54"),
                    order.getAsString("63"), null, null)));
            int i = 0;
            while (i < rows.size() && !String.valueOf(((JSONObject) rows.get(i)).getAsString("65")).equals(order.getAsString("65"))) {
                i++;
            }
            if (i < rows.size()) {
                rows.set(i, order);
            } else {
                rows.add(order);
            }
        }
        JSONObject list = new JSONObject();
        list.put("data", rows);
        return list;
    }

    private void parseReply(JSONObject jData, int functionNo, int reservId) {
        synchronized (this) {
            if (functionNo == 6011) {
                int cid = Integer.parseInt(jData.getAsString("cid"));
                PbTradeData data = new PbTradeData();
                data.cid = cid;
                data.mAccount = jData.getAsString("account");
                data.mName = jData.getAsString("name");
                data.mLoginType = loginType;
                data.mTradeLoginFlag = true;
                for (PbUser u : getAlreadyLoginUserArrayFromLoginType(loginType)) {
                    if (u.getAccount().equals(data.mAccount)) {
                        logoutAccount(u.getCid()); // a login again ends the account's earlier session
                    }
                }
                tradeData.put(cid, data);
                users.put(cid, new PbUser(cid, data.mAccount, loginType));
                currentCid = cid;
                return;
            }
            PbTradeData data = tradeData.get(tradeData.containsKey(reservId) ? reservId : currentCid);
            if (data == null) {
                return;
            }
            switch (functionNo) {
                case 6012:
                    data.SetMoney(jData);
                    break;
                case 6013:
                    data.SetHoldStock(jData);
                    break;
                case 6014:
                    data.SetDRWT(jData);
                    break;
                case 6015:
                    data.SetCJ(jData);
                    break;
                case 6200:
                    data.SetYHZH(jData);
                    break;
                case 6016:
                    data.SetOptionList4(jData); // its rows' multipliers (244), read by the order page's stop amounts
                    try {
                        data.setCanTradeOptionList(new PbProcJsonTradeData((JSONArray) jData.get("data"), data).startUp(false));
                    } catch (Exception e) {
                        data.setCanTradeOptionList(null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void parseJYPushData(JSONObject jData, int functionNo, long errorCode, int reservId) {
        parseJYData(jData, functionNo, errorCode, -1, -1, reservId);
    }
}
