/*
 * Sends quote requests through the "PbModuleHQ" service that PbKitMain registered and fans replies
 * out to listeners. It looks the service up again on every call, so each method returns -1 (or 0
 * or null) rather than failing while no service is registered. Requests and direct reads go one
 * way; engine replies, pushes and status changes come back through the three on-methods, whose
 * callers are not in these files. Replies are matched by function number, and the codes are pulled
 * from the reply's "Data" array; status 20 and status 1 update the shared login flags.
 */
package com.galrero.pbkit.hq;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbHQArrayRetData;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's side of the quote engine: sends requests to the engine service (owner and receiver
 * identify the asking page, the return value is the request number or a negative error) and hands
 * the engine's replies to the registered PbHQListeners.
 * <p>
 * Reply function numbers: 1 quotation, 2 trend, 3 K-line, 4 ticks, 5 hot ranking, 17 market
 * status, 30 general data, 103 base data.
 */
public class PbHQController {
    /**
     * These values must match the function numbers that onDataAllReturn and onDataPush switch on.
     */
    public static final int FUNC_QUOTATION = 1;
    public static final int FUNC_TREND = 2;
    public static final int FUNC_KLINE = 3;
    public static final int FUNC_TICK = 4;
    public static final int FUNC_RECHAO = 5;

    private static PbHQController instance;
    /**
     * A copy-on-write list lets a listener add or remove itself during dispatch, because each loop
     * walks a snapshot of the list.
     */
    private final CopyOnWriteArrayList<PbHQListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized PbHQController getInstance() {
        if (instance == null) {
            instance = new PbHQController();
        }
        return instance;
    }

    /**
     * Fetched on each call, so it picks up the service registered by init; the result is null when
     * nothing is registered.
     */
    private PbHQService service() {
        PbModuleObject obj = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleHQ", 0, obj);
        return (PbHQService) obj.mModuleObj;
    }

    public void addHQListener(PbHQListener listener) {
        // Adding the same listener twice is ignored, so each listener gets each reply once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeHQListener(PbHQListener listener) {
        listeners.remove(listener);
    }

    // ------------------------------------------------------------------ connection

    public int HQReConnect(int serverIndex) {
        PbHQService s = service();
        if (s == null) {
            return -1;
        }
        // Set only when a service exists, so PbHQConnectManager's reconnect check stays off until
        // a real connect has been asked for.
        PbGlobalData.mIsCalledHQConnect = true;
        return s.HQReConnect(serverIndex);
    }

    public int HQDisconnect(int serverIndex) {
        PbHQService s = service();
        return s == null ? -1 : s.HQDisconnect(serverIndex);
    }

    /**
     * Copies the server list text into buf (when big enough); returns its length.
     */
    public int HQGetConnectionInfo(byte[] buf, int size) {
        PbHQService s = service();
        if (s == null) {
            return 0;
        }
        // getBytes uses the platform default charset, so the returned length counts bytes, not
        // characters.
        byte[] info = s.HQGetConnectionInfo().getBytes();
        if (buf != null) {
            // The copy is cut to the smaller of size and buf's length: with 120 bytes of text and
            // a 64-byte buffer, 64 bytes are copied and 120 is returned, so the caller can tell it
            // needs a bigger buffer.
            System.arraycopy(info, 0, buf, 0, Math.min(info.length, Math.min(size, buf.length)));
        }
        return info.length;
    }

    // ------------------------------------------------------------------ requests

    public int HQSubscribe(int owner, int receiver, int flag, String json) {
        PbHQService s = service();
        return s == null ? -1 : s.HQSubscribe(owner, receiver, flag, json);
    }

    public int HQUnSubscribe(int owner, int receiver, int flag, String json) {
        PbHQService s = service();
        return s == null ? -1 : s.HQUnSubscribe(owner, receiver, flag, json);
    }

    public int HQQueryQuotation(int owner, int receiver, String json) {
        PbHQService s = service();
        return s == null ? -1 : s.HQQueryQuotation(owner, receiver, json);
    }

    public int HQQueryTrend(int owner, int receiver, short market, String code, String json) {
        PbHQService s = service();
        return s == null ? -1 : s.HQQueryTrend(owner, receiver, market, code, json);
    }

    public int HQQueryHistory(int owner, int receiver, short market, String code, int klineDefine, String json) {
        PbHQService s = service();
        return s == null ? -1 : s.HQQueryHistory(owner, receiver, market, code, klineDefine, json);
    }

    public int HQQueryTick(int owner, int receiver, short market, String code, String json) {
        PbHQService s = service();
        return s == null ? -1 : s.HQQueryTick(owner, receiver, market, code, json);
    }

    public int HQQueryMarketStatus(int owner, int receiver, String json) {
        PbHQService s = service();
        // Uses the generic query with function 17, the market status number listed in the class
        // comment.
        return s == null ? -1 : s.HQQuery(owner, receiver, 17, json);
    }

    /**
     * This method and HQQueryGeneralData both go through HQQuery with whatever function number the
     * caller gives.
     */
    public int HQQueryBaseData(int owner, int receiver, int function, String json) {
        PbHQService s = service();
        return s == null ? -1 : s.HQQuery(owner, receiver, function, json);
    }

    public int HQQueryGeneralData(int owner, int receiver, int function, String json) {
        PbHQService s = service();
        return s == null ? -1 : s.HQQuery(owner, receiver, function, json);
    }

    public int HQQueryContractRank(int owner, int receiver, int function, int count, String json) {
        PbHQService s = service();
        return s == null ? -1 : s.HQQueryContractRank(owner, receiver, function, count, json);
    }

    /** The count hottest contracts of an underlying's options (reply function 5). */
    public int HQQueryReChaoData(int owner, int receiver, int market, String code, int count) {
        PbHQService s = service();
        return s == null ? -1 : s.HQQueryHot(owner, receiver, market, code, count);
    }

    public void setCalcFlag(int flag, String param) {
        PbHQService s = service();
        if (s != null) {
            s.setCalcFlag(flag, param);
        }
    }

    /** 1 when date (yyyyMMdd) is a trading day of the market, else 0. */
    public int isTradingDay(int market, int date) {
        PbHQService s = service();
        // With no service this returns 0, which callers cannot tell apart from a non-trading day.
        return s == null ? 0 : s.isTradingDay(market, date);
    }

    // ------------------------------------------------------------------ reads of engine data

    public int HQGetTrend(PbHQArrayRetData<PbTrendRecord> ret, short market, String code, String json) {
        PbHQService s = service();
        // These reads are synchronous: the list comes straight from the engine's data, and ret
        // gets null and m_result -1 when there is no service or no data.
        ArrayList<PbTrendRecord> list = s == null ? null : s.getTrend(market, code, json);
        ret.setDatas(list);
        ret.m_result = list == null ? -1 : 0;
        return ret.m_result;
    }

    public int HQGetKLine(PbHQArrayRetData<PbKLineRecord> ret, short market, String code, int klineDefine, String json) {
        PbHQService s = service();
        ArrayList<PbKLineRecord> list = s == null ? null : s.getKLine(market, code, klineDefine);
        ret.setDatas(list);
        ret.m_result = list == null ? -1 : 0;
        return ret.m_result;
    }

    public int HQGetTick(PbHQArrayRetData<PbDealRecord> ret, short market, String code, String json) {
        PbHQService s = service();
        ArrayList<PbDealRecord> list = s == null ? null : s.getTicks(market, code);
        ret.setDatas(list);
        ret.m_result = list == null ? -1 : 0;
        return ret.m_result;
    }

    // ------------------------------------------------------------------ engine replies

    private static ArrayList<PbCodeInfo> codesOf(JSONObject jData) {
        // Always returns a list, even for a null reply, so the listeners never get null from this
        // method.
        ArrayList<PbCodeInfo> list = new ArrayList<>();
        if (jData == null) {
            return list;
        }
        Object data = jData.get("Data");
        if (data instanceof JSONArray) {
            for (Object o : (JSONArray) data) {
                if (o instanceof JSONObject) {
                    JSONObject item = (JSONObject) o;
                    // Each item gives its market under key "2" and its code under key "3":
                    // {"Data":[{"2":"1000","3":"600000"}]} gives one PbCodeInfo(1000, "600000").
                    // Items missing either key are skipped, and a market that is not a number
                    // throws NumberFormatException.
                    String market = item.getAsString("2");
                    String code = item.getAsString("3");
                    if (market != null && code != null) {
                        list.add(new PbCodeInfo(Integer.parseInt(market), code));
                    }
                }
            }
        }
        return list;
    }

    public void onDataAllReturn(int moduleId, int reservId, int owner, int receiver, int reqNo, int functionNo,
                                long errorCode, int isLastPack, int size, JSONObject jData) {
        for (PbHQListener l : listeners) {
            // Built separately for each listener, so one listener changing its list does not
            // affect the next.
            ArrayList<PbCodeInfo> codes = codesOf(jData);
            switch (functionNo) {
                case FUNC_QUOTATION:
                    l.onHQQuotationPushResult(codes, moduleId, reservId, size, jData);
                    break;
                case FUNC_TREND:
                    l.onHQTrendDataResult(codes, reqNo);
                    break;
                case FUNC_KLINE:
                    l.onHQKLineDataResult(codes, reqNo);
                    break;
                case FUNC_TICK:
                    l.onHQDetailDataResult(codes, reqNo);
                    break;
                case FUNC_RECHAO:
                    l.onHQReChaoDataResult(codes, reqNo);
                    break;
                default:
                    break;
            }
            // Every listener also gets the raw reply after its typed callback, including replies
            // with function numbers the switch does not handle.
            l.onHQDataAllReturn(moduleId, reservId, owner, receiver, reqNo, functionNo, errorCode, isLastPack, size, jData);
        }
    }

    public void onDataPush(int moduleId, int reservId, int functionNo, int size, JSONObject jData) {
        for (PbHQListener l : listeners) {
            // Only quotation pushes have their codes parsed; every other push goes only to
            // onHQDataPush.
            ArrayList<PbCodeInfo> codes = functionNo == FUNC_QUOTATION ? codesOf(jData) : null;
            if (codes != null) {
                l.onHQQuotationPushResult(codes, moduleId, reservId, size, jData);
            }
            l.onHQDataPush(moduleId, reservId, functionNo, size, jData);
        }
    }

    /**
     * Engine status: 20 is ready (the login is complete), 1 disconnected.
     */
    public void onModuleCurStatus(int moduleId, int reservId, int status, int size, JSONObject jData) {
        // Status 20 sets both login flags; PbHQConnectManager's flag is never cleared here, so it
        // stays true after the first login.
        if (status == 20) {
            PbHQConnectManager.getInstance().setHqAlreadyLogin();
            PbGlobalData.getInstance().setHQLogin(true);
        } else if (status == 1) {
            // Status 1 clears only the global login flag; any other status changes nothing.
            PbGlobalData.getInstance().setHQLogin(false);
        }
    }
}
