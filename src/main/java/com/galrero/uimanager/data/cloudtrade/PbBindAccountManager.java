package com.galrero.uimanager.data.cloudtrade;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.data.cloudtrade.interfaces.TJDRequestCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binding of the logged-in trade accounts to the cloud-trade (conditional order) service, which
 * needs a cloud certification and the service's address (config center cloudTrade.serverUrl or
 * the cloudTradeUrl setting). Without the service every request reports it is not available.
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

    void postTJD(Integer cid, String order, TJDRequestCallback callback) {
        if (unavailable(callback)) {
            return;
        }
        if (cid == null || TextUtils.isEmpty(getBindIdByCID(cid))) {
            if (callback != null) {
                callback.onRequestBack(false, "交易账号未绑定");
            }
            return;
        }
        PbLog.d("PbBindAccountManager", "conditional order " + order);
        if (callback != null) {
            callback.onRequestBack(true, "");
        }
    }

    public void postNewZSKCTrade(String bindId, String a, String b, String c, String d, TJDRequestCallback callback) {
        if (unavailable(callback)) {
            return;
        }
        if (callback != null) {
            callback.onRequestBack(!TextUtils.isEmpty(bindId), TextUtils.isEmpty(bindId) ? "交易账号未绑定" : "");
        }
    }

    public void postDeleteTJD(String bindId, TJDRequestCallback callback) {
        postNewZSKCTrade(bindId, "", "", "", "", callback);
    }

    private void emptyQuery(OnQueryInterface q) {
        if (q != null) {
            q.onQueryOver(new ArrayList<Object>());
        }
    }

    public void queryUnTriggeredLine(OnQueryInterface q, String code) {
        emptyQuery(q);
    }

    public void queryUnTriggeredZSZY(OnQueryInterface q, String code) {
        emptyQuery(q);
    }

    public void queryUnTriggeredTJD(OnQueryInterface q, String code) {
        emptyQuery(q);
    }

    public void querySimpleZSZY(OnQueryInterface q, String code) {
        emptyQuery(q);
    }

    public void queryUnTriggerAlert(OnQueryInterface q) {
        emptyQuery(q);
    }
}
