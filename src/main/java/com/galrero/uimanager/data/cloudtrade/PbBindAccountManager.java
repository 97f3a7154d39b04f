package com.galrero.uimanager.data.cloudtrade;

import android.text.TextUtils;

import android.net.Uri;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpResponseHandler;
import com.galrero.pbkit.network.httputils.PbRequestParams;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.data.cloudtrade.interfaces.TJDRequestCallback;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binding of the logged-in trade accounts to the cloud-trade (conditional order) service, which
 * needs a cloud certification and the service's address (config center cloudTrade.serverUrl or
 * the cloudTradeUrl setting). Orders are sent to, listed from and cancelled at that service;
 * without it every request reports it is not available.
 */
public class PbBindAccountManager {
    private static PbBindAccountManager instance;

    private final HashMap<Integer, String> bindIds = new HashMap<>();
    private OnBindingAccount bindListener;
    private Object bindPropDialog;
    private boolean serverAvailable;

    public static synchronized PbBindAccountManager getInstance() {
        if (instance == null) {
            instance = new PbBindAccountManager();
        }
        return instance;
    }

    public void setOnBindListener(OnBindingAccount listener) {
        bindListener = listener;
    }

    /** The dialog that asks the user to confirm a binding (kept for the screens). */
    public void setBindPropDialog(Object dialog) {
        bindPropDialog = dialog;
    }

    /** Checks whether a cloud-trade service is configured. */
    public void checkConditionServerUrl() {
        serverAvailable = !TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl());
    }

    /** 0 when every logged-in trade account is bound, 1 otherwise. */
    public synchronized int getBindStatus() {
        ArrayList<PbUser> users = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
        if (users.isEmpty()) {
            return 1;
        }
        for (PbUser u : users) {
            if (!bindIds.containsKey(u.getCid())) {
                return 1;
            }
        }
        return 0;
    }

    public synchronized String getBindIdByCID(int cid) {
        String id = bindIds.get(cid);
        return id == null ? "" : id;
    }

    public String getBindIdByCID(Integer cid) {
        return cid == null ? "" : getBindIdByCID(cid.intValue());
    }

    /**
     * Binds the logged-in trade accounts: needs the service and a cloud certification.
     */
    public void startBindingAccount() {
        checkConditionServerUrl();
        OnBindingAccount l = bindListener;
        if (!serverAvailable) {
            if (l != null) {
                l.onBindingError("云交易服务不可用", !PbGlobalData.getInstance().isGuestLogin());
            }
            return;
        }
        if (PbGlobalData.getInstance().isGuestLogin()) {
            if (l != null) {
                l.onBindingError("请先注册登录", false);
            }
            return;
        }
        ArrayList<PbUser> users = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
        if (users.isEmpty()) {
            if (l != null) {
                l.onBindingError("请先登录交易", true);
            }
            return;
        }
        synchronized (this) {
            for (PbUser u : users) {
                bindIds.put(u.getCid(), PbGlobalData.getInstance().getCloudCertifyUserId() + "_" + u.getAccount());
            }
        }
        if (l != null) {
            l.onBindingComplete();
        }
    }

    /** The user confirmed registering for the service: binds, showing the progress meanwhile. */
    public void onUserConfirmRegister(BindingProgress progress) {
        if (progress != null) {
            progress.showProgress();
        }
        startBindingAccount();
        if (progress != null) {
            progress.dismissProgress();
        }
    }

    public synchronized void clearBindUserInfo() {
        bindIds.clear();
    }

    /** The trade password changed: the service's copy of the binding is dropped. */
    public synchronized void changeTJDPwd() {
        bindIds.clear();
    }

    private boolean unavailable(TJDRequestCallback callback) {
        checkConditionServerUrl();
        if (!serverAvailable) {
            if (callback != null) {
                callback.onRequestBack(false, "云交易服务不可用");
            }
            return true;
        }
        return false;
    }

    /** Sends a line-trade order (its fields as JSON) of the trade account cid to the service. */
    void postTJD(Integer cid, JSONObject order, TJDRequestCallback callback) {
        if (unavailable(callback)) {
            return;
        }
        if (cid == null || TextUtils.isEmpty(getBindIdByCID(cid))) {
            if (callback != null) {
                callback.onRequestBack(false, "交易账号未绑定");
            }
            return;
        }
        post("add", getBindIdByCID(cid), "line", order.toJSONString(), callback);
    }

    /** Sends a stop-loss/take-profit condition (JSON) of the bound account of token to the service. */
    public void postNewZSKCTrade(String condition, String contractName, String token, String name, String d, TJDRequestCallback callback) {
        if (unavailable(callback)) {
            return;
        }
        post("add", token, "zszy", condition, callback);
    }

    /** Cancels the service's order of that id. */
    public void postDeleteTJD(String id, TJDRequestCallback callback) {
        if (unavailable(callback)) {
            return;
        }
        PbRequestParams params = new PbRequestParams();
        params.put("id", id);
        new PbAuthAsynHttpClient().post(PbGlobalData.getInstance().getCloudTradeUrl() + "cancel", params, reply(callback));
    }

    private void post(String path, String bindId, String kind, String order, TJDRequestCallback callback) {
        PbRequestParams params = new PbRequestParams();
        params.put("bindId", bindId);
        params.put("kind", kind);
        params.put("order", order);
        new PbAuthAsynHttpClient().post(PbGlobalData.getInstance().getCloudTradeUrl() + path, params, reply(callback));
    }

    private static PbAsyncHttpResponseHandler reply(TJDRequestCallback callback) {
        return new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Object json = content == null ? null : JSONValue.parse(content);
                boolean ok = json instanceof JSONObject && "0".equals(((JSONObject) json).getAsString("code"));
                String id = ok ? ((JSONObject) json).getAsString("id") : null;
                if (callback != null) {
                    callback.onRequestBack(ok, ok ? "" : json instanceof JSONObject ? ((JSONObject) json).getAsString("msg") : "云交易服务返回数据错误",
                            id == null ? "" : id);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (callback != null) {
                    callback.onRequestBack(false, "云交易服务请求失败");
                }
            }
        };
    }

    /** The service's untriggered orders of a kind (line, zszy, or any when empty) for code (or the order id). */
    private void query(OnQueryInterface q, String kind, String key, String value) {
        checkConditionServerUrl();
        if (q == null) {
            return;
        }
        if (!serverAvailable) {
            q.onQueryError(new IllegalStateException("云交易服务不可用"));
            return;
        }
        String url = PbGlobalData.getInstance().getCloudTradeUrl() + "list?kind=" + kind + "&" + key + "=" + Uri.encode(value == null ? "" : value);
        new PbAuthAsynHttpClient().get(url, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Object json = content == null ? null : JSONValue.parse(content);
                if (!(json instanceof JSONObject) || !(((JSONObject) json).get("list") instanceof JSONArray)) {
                    q.onQueryError(new IllegalStateException("云交易服务返回数据错误"));
                    return;
                }
                ArrayList<Object> out = new ArrayList<>();
                for (Object o : (JSONArray) ((JSONObject) json).get("list")) {
                    out.add(model((JSONObject) o));
                }
                q.onQueryOver(out);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                q.onQueryError(error);
            }
        });
    }

    /** An order as the model the screens read: each field of the model that the order holds. */
    private static PbLineTradeModel model(JSONObject o) {
        PbLineTradeModel m = new PbLineTradeModel();
        for (Field f : PbLineTradeModel.class.getFields()) {
            Object v = o.get(f.getName());
            try {
                if (v == null) {
                    continue;
                } else if (f.getType() == int.class) {
                    f.setInt(m, ((Number) v).intValue());
                } else if (f.getType() == float.class) {
                    f.setFloat(m, ((Number) v).floatValue());
                } else if (f.getType() == boolean.class) {
                    f.setBoolean(m, Boolean.TRUE.equals(v));
                } else {
                    f.set(m, String.valueOf(v));
                }
            } catch (Exception ignored) {
                // a value of another type than the model's field is left out
            }
        }
        return m;
    }

    public void queryUnTriggeredLine(OnQueryInterface q, String code) {
        query(q, "line", "code", code);
    }

    public void queryUnTriggeredZSZY(OnQueryInterface q, String code) {
        query(q, "zszy", "code", code);
    }

    /** Condition orders: the line orders kept (the stop orders, zszy, are queried apart). */
    public void queryUnTriggeredTJD(OnQueryInterface q, String code) {
        query(q, "line", "code", code);
    }

    public void querySimpleZSZY(OnQueryInterface q, String conditionId) {
        query(q, "zszy", "id", conditionId);
    }

    /** Price alerts: the contracts of the signed-in user's alerts not yet reached, which the push module keeps. */
    public void queryUnTriggerAlert(OnQueryInterface q) {
        ArrayList<Object> out = new ArrayList<>();
        for (Object o : ((PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ"))
                .queryAlerts(PbGlobalData.getInstance().getCloudCertifyUserId())) {
            out.add(new PbCodeInfo(((JSONObject) o).getAsNumber("54").intValue(), ((JSONObject) o).getAsString("63")));
        }
        q.onQueryOver(out);
    }
}
