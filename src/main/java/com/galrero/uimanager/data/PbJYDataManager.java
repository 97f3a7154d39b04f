package com.galrero.uimanager.data;

import android.os.Handler;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.tradeModule.PbTradeRequestService;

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
    private int currentCid = -1;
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
        currentCid = -1;
    }

    public synchronized PbTradeData getCurrentTradeData() {
        return tradeData.get(currentCid);
    }

    public synchronized PbTradeData getCurrentTradeData(int cid) {
        return tradeData.get(cid);
    }

    /** Logs an account in; the reply (6011) makes it the current account. */
    public int Request_Login(int owner, int receiver, String account, String password) {
        JSONObject p = new JSONObject();
        p.put("account", account);
        p.put("password", password);
        return request(0, owner, receiver, 6011, p);
    }

    public int Request_Money(int cid, int owner, int receiver, String currency, String type) {
        return request(cid, owner, receiver, 6012, null);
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
        JSONObject p = new JSONObject();
        p.put("54", String.valueOf(market));
        p.put("63", code);
        p.put("side", String.valueOf(side));
        p.put("price", String.valueOf(price));
        p.put("volume", String.valueOf(volume));
        return request(cid, owner, receiver, 6021, p);
    }

    public int Request_Cancel(int cid, int owner, int receiver, String orderNo) {
        JSONObject p = new JSONObject();
        p.put("orderNo", orderNo);
        return request(cid, owner, receiver, 6022, p);
    }

    public synchronized void logoutAccount(int cid) {
        request(cid, 0, 0, 6010, null);
        tradeData.remove(cid);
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
        synchronized (this) {
            if (functionNo == 6011) {
                int cid = Integer.parseInt(jData.getAsString("cid"));
                PbTradeData data = new PbTradeData();
                data.cid = cid;
                data.mAccount = jData.getAsString("account");
                data.mTradeLoginFlag = true;
                tradeData.put(cid, data);
                currentCid = cid;
                return;
            }
            PbTradeData data = tradeData.get(currentCid);
            if (data == null) {
                return;
            }
            Object list = jData.get("Data");
            JSONArray arr = list instanceof JSONArray ? (JSONArray) list : null;
            switch (functionNo) {
                case 6012:
                    data.m_ZJDataList = jData;
                    break;
                case 6013:
                    data.m_HoldStockList = jData;
                    break;
                case 6014:
                    data.m_DRWTList = jData;
                    break;
                case 6015:
                    data.m_CJList = jData;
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
