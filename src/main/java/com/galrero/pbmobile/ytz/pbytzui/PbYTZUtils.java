package com.galrero.pbmobile.ytz.pbytzui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.customui.PbToastUtils;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.trade.login.PbTradeLoginActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.cloudtrade.OnQueryInterface;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.List;
import java.util.function.Consumer;

/**
 * Entry points of the cloud alert and condition-order pages. Alerts need a signed-in user;
 * condition orders, stop-loss and line trade need a trade login, which is asked for first.
 */
public class PbYTZUtils {

    private static final String CONDITION_URL = "web1/modules/yuntz/index.html#/condition";
    private static final String ZSZY_URL = "web1/modules/yuntz/index.html#/zszy";

    public static boolean isAlertEnable() {
        return !PbRegisterManager.getInstance().isVisitorWithoutToken();
    }

    public static void startAlertListActivity(Context context) {
        context.startActivity(new Intent(context, PbAlertListActivity.class));
    }

    public static void startAlertSettingActivity(Context context, short marketId, String contractId) {
        Intent intent = new Intent(context, PbAlertSettingActivity.class);
        intent.putExtra("market", marketId);
        intent.putExtra("code", contractId);
        context.startActivity(intent);
    }

    public static boolean checkTradeLogin(Activity activity, PbStockRecord record, int requestCode) {
        return checkTradeLogin(activity, true, record, requestCode);
    }

    /**
     * True when a trade account is logged in; otherwise false comes back and the trade login opens
     * for the activity's result under requestCode (RESULT_OK once logged in). With gotoLogin the
     * cloud-trade binding follows the login, for the callers that wait for it through their bind
     * listener.
     */
    public static boolean checkTradeLogin(Activity activity, boolean gotoLogin, PbStockRecord record, int requestCode) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null && tradeData.mTradeLoginFlag) {
            return true;
        }
        if (activity != null) {
            Intent intent = new Intent(activity, PbTradeLoginActivity.class);
            intent.putExtra(PbTradeLoginActivity.EXTRA_BIND, gotoLogin);
            activity.startActivityForResult(intent, requestCode);
        }
        return false;
    }

    public static void onClickCondition() {
        openH5(CONDITION_URL);
    }

    public static void onClickZSZY() {
        openH5(ZSZY_URL);
    }

    /**
     * Line orders are kept by the cloud-trade service for the bound trade account: an unbound
     * account is bound first (as the condition page does), and a binding error is shown.
     */
    public static void onClickLineTrade(Runnable onReady) {
        bindThen(onReady, PbToastUtils::showToast);
    }

    private static void bindThen(Runnable onReady, Consumer<String> onError) {
        PbBindAccountManager binding = PbBindAccountManager.getInstance();
        if (binding.getBindStatus() != 0) {
            binding.setOnBindListener(new OnBindingAccount() {
                @Override
                public void onBindingError(String error, boolean bRegOK) {
                    onError.accept(error);
                }

                @Override
                public void onBindingComplete() {
                    onReady.run();
                }

                @Override
                public void onBindingCancel() {
                }
            });
            binding.startBindingAccount();
        } else if (onReady != null) {
            onReady.run();
        }
    }

    /**
     * The condition-order page's list (its pbE.queryConditionOrders): the trade account is bound
     * first when it isn't, then the cloud-trade service's condition orders of the bound account
     * (of the contract code, all when empty) are answered as {functionNO: conditionOrders, list}
     * or, when they can't be had, with msg.
     */
    public static void queryConditionOrders(String code, Consumer<String> answer) {
        bindThen(() -> PbBindAccountManager.getInstance().queryUnTriggeredTJD(new OnQueryInterface() {
            @Override
            public void onQueryOver(List<Object> list) {
                JSONArray rows = new JSONArray();
                for (Object o : list) {
                    PbLineTradeModel m = (PbLineTradeModel) o;
                    JSONObject row = new JSONObject();
                    row.put("id", m.id);
                    row.put("name", TextUtils.isEmpty(m.tjdName) ? m.contractName : m.tjdName);
                    row.put("direction", "0".equals(m.direction) ? "买" : "1".equals(m.direction) ? "卖" : "");
                    row.put("volume", m.volume);
                    row.put("condition", m.operator + m.value);
                    rows.add(row);
                }
                answer.accept(conditionAnswer("conditionOrders", "list", rows));
            }

            @Override
            public void onQueryError(Throwable e) {
                answer.accept(conditionAnswer("conditionOrders", "msg", e.getMessage()));
            }
        }, code == null ? "" : code), error -> answer.accept(conditionAnswer("conditionOrders", "msg", error)));
    }

    /**
     * The condition-order page cancels an order (its pbE.cancelConditionOrder) at the cloud-trade
     * service; answered as {functionNO: conditionCancel, msg (empty when cancelled)}.
     */
    public static void cancelConditionOrder(String id, Consumer<String> answer) {
        PbBindAccountManager.getInstance().postDeleteTJD(id,
                (success, message) -> answer.accept(conditionAnswer("conditionCancel", "msg", success ? "" : message)));
    }

    private static String conditionAnswer(String functionNo, String key, Object value) {
        JSONObject reply = new JSONObject();
        reply.put("functionNO", functionNo);
        reply.put(key, value);
        return reply.toJSONString();
    }

    public static void onLoginConditionDetail(Activity activity, PbStockRecord record, int requestCode) {
        if (checkTradeLogin(activity, false, record, requestCode)) {
            openH5(activity, CONDITION_URL + "?market=" + record.MarketID + "&code=" + record.ContractID);
        }
    }

    private static void openH5(String url) {
        openH5(PbMobileApplication.currentActivity(), url);
    }

    private static void openH5(Activity activity, String url) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("url", url);
        PbUIManager.getInstance().execUICommand(new PbUICommand(900005, activity, intent, false));
    }
}
