/*
 * Drives the app's startup screen: it takes progress and dialog requests from the startup kit,
 * runs the post-upgrade setup, login and certification, and reports each stage to a
 * PbStartTaskCallback. initContext stores the activity and callback, creates the PbStartHandler
 * and registers this singleton with PbKitMain, and start or reStart then launches the task chain.
 * UI work is posted to the handler, and the login, certify and hangqing-module messages also
 * arrive there. State is shared through the static activity, the handler, the startTriggered and
 * contextInitialized flags and one timeout Timer that is restarted after each login attempt.
 * Reporting PB_STARTUP_FINISH sets APP_STATUS to 1 and stops that timer, and destroyContext resets
 * everything so that initContext can run again.
 */
package com.galrero.pbmobile.startup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.config.system.PbCommonConfigJson;
import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.pbkit.hq.PbHQConnectManager;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.startup.PbStartupController;
import com.galrero.pbkit.startup.PbStartupController.Dialog;
import com.galrero.pbkit.startup.PbStartupController.STARTUP_ACTION;
import com.galrero.pbkit.startup.PbStartupController.STARTUP_STATE;
import com.galrero.pbkit.startup.PbStartupUIListener;
import com.galrero.pbkit.upgrade.PbUpgradeManager;
import com.galrero.pbkit.upgrade.PbUpgradeManager.PbUpdateInfo;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbUpgradeAlertDialog;
import com.galrero.pbmobile.customui.render.index.indexgraph.PbIndexManager;
import com.galrero.pbmobile.home.PbBindDialog;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.startup.pbsdkmodularmanager.PbSDKConst;
import com.galrero.pbmobile.startup.pbsdkmodularmanager.PbSDKModular;
import com.galrero.pbmobile.ytz.PbYTZSystemParamManager;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;

/**
 * Implements PbStartupUIListener, so the startup kit calls init, onStartupProcess, showDialog and
 * onStartupFinish on the single instance that initContext registers.
 */
public class PbStartupUIController implements PbStartupUIListener {
    private static final String logTag = "PbStartupUIController";
    /**
     * Static and shared by every posted Runnable and dialog; it is set by initContext and cleared
     * by destroyContext, and notifyStartupState skips its callback while it is null or finishing.
     */
    private static Activity activity;
    /**
     * Lazily created by getInstance; the constructor is private, so this is the only instance.
     */
    private static PbStartupUIController instance;
    /**
     * Supplied through init; while it is null, start and reStart return -2.
     */
    private PbStartupController startupController;
    private PbStartHandler startHandler;
    /**
     * The what code of the one-shot message that startTimeoutTimer sends to the handler; the
     * handler turns it into a finish or into a timeout dialog.
     */
    private final static int timeoutMessage = 12;
    /**
     * The resource-update dialog, built once on first use and reused for every later resource
     * prompt.
     */
    private PbAlertDialog alertDialog;
    /**
     * One instance that both the forced and the optional APK prompt configure and reuse.
     */
    private PbUpgradeAlertDialog upgradeAlertDialog;//版本更新UI
    private PbStartTaskCallback taskCallback;
    private PbUIListener uiListener;
    /**
     * When true, the non-WaiPan route in routeAfterUpgrade starts cloud certification; when false,
     * it reports PB_REGISTER_PREPARE instead.
     */
    private boolean needsCloudCertify = true;
    /**
     * Makes repeated initContext calls skip registration; start and reStart refuse to run until it
     * is set.
     */
    private boolean contextInitialized = false;
    /**
     * Set once start or reStart has launched the chain, so a second call returns -3 until
     * destroyContext clears it.
     */
    private boolean startTriggered = false;
    /**
     * Kept from the last start call so that reStart can launch the task chain with the same
     * setting.
     */
    private boolean loginOnStart = true;
    /**
     * Holds the current login timeout so that it can be cancelled; only startTimeoutTimer creates
     * one.
     */
    private Timer timeoutTimer = null;

    private PbStartupUIController() {
    }

    /**
     * Synchronized lazy singleton, so two threads calling together still get the same instance.
     */
    public static synchronized PbStartupUIController getInstance() {
        if (instance == null) {
            instance = new PbStartupUIController();
        }
        return instance;
    }

    /**
     * The activity, callback, cloud-certify flag and handler are replaced on every call, even a
     * repeated one, so that later posts reach the newest activity. Only the first call registers
     * with the kit. If the app is already running normally, finish is reported at 100 and
     * registration is skipped, so contextInitialized stays false and a following start returns -1.
     */
    public void initContext(Activity act, PbStartTaskCallback taskCallback, boolean needsCloudCertify, boolean bModular) {
        Log.i("PBSDK", "pbsdk initContext");
        this.needsCloudCertify = needsCloudCertify;
        activity = act;
        this.taskCallback = taskCallback;
        // The no-argument Handler constructor binds to the calling thread's Looper, so this method
        // has to run on a thread that has one, normally the main thread.
        startHandler = new PbStartHandler(activity);
        if (contextInitialized) {
            return;
        }
        if (PbMobileApplication.isAppNormal()) {
            notifyStartupState(PbStartupController.STARTUP_ACTION.PB_STARTUP_FINISH, PbStartupController.STARTUP_STATE.START_APP_LAUNCH, 100);
            return;
        }
        // Registration lets the kit call back into this listener, and init delivers the
        // startupController that start and reStart need.
        PbKitMain.getInstance().registerStartup(getInstance());
        setupBindAndCollection();
        // The UI manager's startup listener gets this handler, so its messages, such as code 1004,
        // reach PbStartHandler.handleMessage.
        uiListener = PbUIManager.getInstance().getStartUpListner();
        if (uiListener != null) {
            uiListener.regHandler(startHandler);
        }
        // In modular mode the flag is saved in an intent for PbSDKModular and APP_STATUS is left
        // as it is; otherwise APP_STATUS is set to 1 straight away.
        if (bModular) {
              //SDK模块化启动模式
            Intent modularIntent = new Intent();
            modularIntent.putExtra(PbSDKConst.KEY_MODULAR, PbSDKConst.VALUE_TRUE);
            PbSDKModular.getInstance().saveModularIntent(modularIntent);
        }else{
            PbMobileApplication.APP_STATUS = 1;
        }
        contextInitialized = true;
    }

    private void setupBindAndCollection() {
        PbBindDialog mBindDialog = new PbBindDialog();
        PbBindAccountManager.getInstance().setBindPropDialog(mBindDialog);
        PbLocalDataAccess.getInstance().setInfoCollectionInterface(PbThirdSDKProxyFactory.getInstance().getProxyInstance(PbInfoCollectionInterface.class));
    }

    /**
     * Return codes: -1 means initContext has not completed, -2 means init has not delivered a
     * controller, -3 means the chain was already triggered, and 0 means the chain was launched.
     * loginOnStart is stored before any check, so reStart reuses it even when this call fails.
     */
    public int start(boolean loginOnStart) {
        Log.i("PBSDK", "pbsdk start");
        this.loginOnStart = loginOnStart;
        if (!contextInitialized) {
            return -1;
        }
        if (startupController != null) {
            if (startTriggered) {
                return -3;
            }
            startupController.configStartupTaskAndStart(loginOnStart);
            startTriggered = true;
        } else {
            return -2;
        }
        return 0;
    }

    /**
     * Resumes from the stage that the controller last recorded instead of starting over, and uses
     * the same -1, -2, -3 and 0 codes as start. A stage already at PB_STARTUP_FINISH marks the
     * chain as triggered and returns -3 without doing anything.
     */
    public int reStart() {
        Log.i("PBSDK", "pbsdk reStart");
        if (!contextInitialized) {
            return -1;
        }
        if (startupController != null) {
            if (startTriggered) {
                return -3;
            }
            STARTUP_ACTION current = startupController.getCurrentStartupAction();
            if (current == STARTUP_ACTION.PB_STARTUP_FINISH) {
                startTriggered = true;
                return -3;
            }
            // Stages whose value is at least PB_HQ_LOGIN's only reconnect the hangqing session and
            // start the timeout. Lower stages that have reached PB_UPGRADE_FINISH replay the same
            // post-upgrade steps as onStartupFinish. Anything earlier reruns the whole task chain.
            if (current.getValue() >= STARTUP_ACTION.PB_HQ_LOGIN.getValue()) {
                reconnectHQ(true);
            } else if (current.getValue() >= STARTUP_ACTION.PB_UPGRADE_FINISH.getValue()) {
                if (startHandler != null) {
                    // Posted so that initAppData and the login routing run on the handler's
                    // thread, just as they do in onStartupFinish.
                    startHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initAppData();
                            PbBindAccountManager.getInstance().checkConditionServerUrl();
                            routeAfterUpgrade();
                        }
                    });
                }
            } else {
                startupController.configStartupTaskAndStart(loginOnStart);
            }
            startTriggered = true;
        } else {
            return -2;
        }
        return 0;
    }

    /**
     * Clearing both flags lets a later initContext run its full registration again. Once the
     * handler is null, notifyStartupState and showDialog drop any kit callbacks that arrive
     * afterwards.
     */
    public void destroyContext() {
        Log.i("PBSDK", "pbsdk destroyContext");
        contextInitialized = false;
        startTriggered = false;
        if (uiListener != null) {
            uiListener.unRegHandler();
        }
        // Stops any pending timeout first, so that its TimerTask cannot fire after the handler is
        // cleared.
        cancelTimeoutTimer();
        PbUIManager.getInstance().removeStartUpListner();
        PbUpgradeManager.getInstance().onDestroy();

        activity = null;
        startHandler = null;
        taskCallback = null;
        uiListener = null;

        // The dialog fields are kept after dismissal, so a later showDialog reuses these
        // instances.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (upgradeAlertDialog != null && upgradeAlertDialog.isShowing()) {
            upgradeAlertDialog.dismiss();
        }
    }

    @Override
    public void init(PbStartupController startupController) {
        this.startupController = startupController;
    }

    /**
     * Forwards only the config-center, batch-download and upgrade-start stages to the task
     * callback; every other action is dropped here, because later progress comes from handler
     * messages and routeAfterUpgrade.
     */
    @Override
    public void onStartupProcess(final STARTUP_ACTION action, final STARTUP_STATE state, int progress) {
        switch (action) {
            case PB_CONFIG_CENTER://配置中心
            case PB_BATCH_DOWNLOAD://资源批量更新任务
            case PB_UPGRADE_START://更新启动
                notifyStartupState(action, state, progress);
                break;
            default:
                break;
        }
    }

    /**
     * Each dialog kind is built and shown inside a Runnable posted to the handler, and nothing is
     * shown once destroyContext has cleared the handler. The button handlers report the user's
     * choice back through startupController.handleAction, passing update_key and finall through
     * unchanged.
     */
    @Override
    public void showDialog(PbStartupController.Dialog dialog, final String message, final PbUpdateInfo info, final boolean finall, final int update_key) {
        switch (dialog) {
            case RES_UPGRADE_DIALOG: {
                if (startHandler == null) {
                    return;
                }
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Built lazily with the static activity at the time of first use; later
                        // calls only replace the message and the button handlers.
                        if (alertDialog == null) {
                            alertDialog = new PbAlertDialog(activity).builder()
                                    .setTitle("发现新资源")
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setNegBtnKeepDialog(false);
                        }
                        // An already visible copy is dismissed before it is shown again, so
                        // repeated requests leave only one dialog on screen.
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        alertDialog.setMsg(message);
                        // The positive button (skip) reports PB_UPGRADE_RES_IGNORE and the
                        // negative button (update now) reports PB_UPGRADE_RES_CONFIRM.
                        alertDialog.setPositiveButton("跳过", (v) -> ignoreResource(update_key, finall, v))
                                .setNegativeButton("立即更新", (v) -> confirmResource(update_key, finall, v))
                                .setButtonColor(0xFF006FFF);
                        alertDialog.show();
                    }

                    private void ignoreResource(int key, boolean finish, View v) {
                        startupController.handleAction(STARTUP_ACTION.PB_UPGRADE_RES_IGNORE, key, finish);
                    }

                    private void confirmResource(int key, boolean finish, View v) {
                        startupController.handleAction(STARTUP_ACTION.PB_UPGRADE_RES_CONFIRM, key, finish);
                    }
                };
                startHandler.post(runnable);
                break;
            }
            case APK_UPGRADE_FORCE_DIALOG: {
                //强制更新
                if (startHandler == null) {
                    return;
                }
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Uses the same upgradeAlertDialog instance as the optional-update branch.
                        if (upgradeAlertDialog == null) {
                            upgradeAlertDialog = new PbUpgradeAlertDialog(activity).builder()
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false);
                        }
                        // The cancel button and the checkbox are hidden and the dialog stays open
                        // after a click, so the user can only follow the update link.
                        upgradeAlertDialog.setCancelVisible(View.GONE)
                                .setCheckBoxVisibale(View.GONE)
                                .keepDialogShowAfterClick(true);
                        if (upgradeAlertDialog.isShowing()) {
                            upgradeAlertDialog.dismiss();
                        }
                        // The notes and the version label are set only when info carries non-empty
                        // values; otherwise whatever the reused dialog already shows stays. For
                        // example, RemoteAppVer "3.2" is shown as "V3.2".
                        if (null != info && !TextUtils.isEmpty(info.VersionNote)) {
                            upgradeAlertDialog.setContent(info.VersionNote);
                        }
                        if (null != info && !TextUtils.isEmpty(info.RemoteAppVer)) {
                            upgradeAlertDialog.setVersion("V" + info.RemoteAppVer);
                        }
                        upgradeAlertDialog.setPositiveButton("立即更新", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With a null info the click does nothing, and no action is
                                // reported to the controller.
                                if (null != info) {

                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    // Opens info.Info with ACTION_VIEW. A missing handler activity
                                    // is only printed, and the confirm action is still reported
                                    // afterwards.
                                    Uri content_url = Uri.parse(info.Info);
                                    intent.setData(content_url);
                                    try {
                                        activity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    startupController.handleAction(STARTUP_ACTION.PB_APK_UPGRADE_FORCE_CONFIRM, update_key, finall);
                                }
                            }
                        });
                        upgradeAlertDialog.show();
                    }
                };
                startHandler.post(runnable);
                break;
            }
            // Shown like the forced prompt, but it adds a cancel button and a checkbox.
            case APK_UPGRADE_UNFORCE_DIALOG: {
                //非强制更新
                if (startHandler == null) {
                    return;
                }
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        //非强制更新
                        if (upgradeAlertDialog == null) {
                            upgradeAlertDialog = new PbUpgradeAlertDialog(activity).builder()
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false);
                        }
                        // The checkbox starts unchecked each time; when it is ticked at cancel,
                        // the cancel handler records the skipped version.
                        upgradeAlertDialog.setCheckBox(false, "不再提示本次更新");
                        if (upgradeAlertDialog.isShowing()) {
                            upgradeAlertDialog.dismiss();
                        }
                        if (null != info && !TextUtils.isEmpty(info.VersionNote)) {
                            upgradeAlertDialog.setContent(info.VersionNote);
                        }
                        if (null != info && !TextUtils.isEmpty(info.RemoteAppVer)) {
                            upgradeAlertDialog.setVersion("V" + info.RemoteAppVer);
                        }
                        upgradeAlertDialog.setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A ticked checkbox saves RemoteAppVer under "UpdateAvoidVersion"
                                // in the app's preferences, or an empty string when info is null.
                                // The cancel action is then reported whether or not the box was
                                // ticked.
                                if (upgradeAlertDialog.getCheckBoxChecked()) {
                                    if (null != info) {
                                        PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "UpdateAvoidVersion", info.RemoteAppVer);
                                    } else {
                                        PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "UpdateAvoidVersion", "");
                                    }
                                }
                                startupController.handleAction(STARTUP_ACTION.PB_APK_UPGRADE_UNFORCE_CANCEL, update_key, finall);
                            }
                        })
                                .setPositiveButton("立即更新", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // As in the forced branch, the link is opened only when
                                        // info is present, and only then is UNFORCE_CONFIRM
                                        // reported.
                                        if (null != info) {
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            Uri content_url = Uri.parse(info.Info);
                                            intent.setData(content_url);
                                            try {
                                                activity.startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                            startupController.handleAction(STARTUP_ACTION.PB_APK_UPGRADE_UNFORCE_CONFIRM, update_key, finall);
                                        }
                                    }
                                });
                        upgradeAlertDialog.show();
                    }
                };
                startHandler.post(runnable);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void dismissDialog(Dialog dialog) {
        switch (dialog) {
            case RES_UPGRADE_DIALOG:
                break;
            case APK_UPGRADE_FORCE_DIALOG:
                break;
            case APK_UPGRADE_UNFORCE_DIALOG:
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(STARTUP_ACTION action, int failureid, String errorMsg) {
    }

    @Override
    public void showMainScreen() {
    }

    /**
     * Non-static inner class, so it reads and writes the controller's fields directly. It holds
     * the activity only weakly, and every message is ignored once that activity has been
     * collected.
     */
    private class PbStartHandler extends Handler {
        WeakReference<Activity> activityWeak;

        public PbStartHandler(Activity activity) {
            activityWeak = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returning here also skips super.handleMessage.
            final Activity activity = activityWeak.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // arg1 of the register message is passed on unchanged as the progress value of the
                // START_REGISTER state.
                case PbRegisterManager.MSG_REGISTER: {
                    int result = msg.arg1;
                    String msgStr = (String) msg.obj;
                    notifyStartupState(STARTUP_ACTION.PB_REGISTER, STARTUP_STATE.START_REGISTER, result);
                }
                break;
                // arg1 selects the outcome: -1 shows the auth error with msg.obj as its text, -2
                // opens the register page, -3 logs in without the flag, and 0 or 1 log in with the
                // flag. Every other value does nothing.
                case PbRegisterManager.MSG_CERTIFY: {
                    int result = msg.arg1;
                    if (result == -1) {
                        String msgStr = (String) msg.obj;
                        showAuthErrorDialog(msgStr);
                    } else if (result == -2) {// 已解绑请求注册
                        showRegisterPage();
                    } else if (result == -3) {//访问者状态
                        int ret = PbRegisterManager.getInstance().doLogin(false);
                        if (ret == -1) {
                            showLoginErrorDialog("行情组件加载失败！");
                        } else {
                            Log.d("AuthorLogin", "handleMessage: visitor login success");
                            startTimeoutTimer();
                            PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
                            PbGlobalData.getInstance().deleteTokenFile();
                        }
                    } else if (result == 0 || result == 1) {
                        int ret = PbRegisterManager.getInstance().doLogin(true);
                        Log.d("AuthorLogin", "handleMessage:doLogin success");
                        if (ret == -1) {
                            showLoginErrorDialog("行情组件加载失败！");
                        } else {
                            startTimeoutTimer();
                        }
                    }
                }
                break;
                // Status messages for module 90000: each errorStatus maps to a fixed startup state
                // and progress. Statuses 2 and 3 also record PB_HQ_LOGIN as the current action, so
                // a later reStart reconnects.
                case 1004: {
                Bundle datas = msg.getData();
                // These -1 defaults match none of the branches below, so a message without values
                // has no effect.
                int errorStatus = -1;
                int moduleId = -1;
                if (datas != null) {
                    errorStatus = datas.getInt("status");
                    moduleId = datas.getInt("moduleId");
                }
                if (moduleId == 90000) {
                    if (errorStatus == 2) {
                        if (startupController != null) {
                            startupController.setCurrentStartupAction(STARTUP_ACTION.PB_HQ_LOGIN);
                        }
                        notifyStartupState(STARTUP_ACTION.PB_HQ_LOGIN, STARTUP_STATE.START_HQS_COM_CONNECTING, 60);
                    } else if (errorStatus == 3) {
                        if (startupController != null) {
                            startupController.setCurrentStartupAction(STARTUP_ACTION.PB_HQ_LOGIN);
                        }
                        notifyStartupState(STARTUP_ACTION.PB_HQ_LOGIN, STARTUP_STATE.START_HQS_COM_CONNECT, 65);
                    } else if (errorStatus == 4) {
                        // Status 4 reports two states at the same progress of 70.
                        notifyStartupState(STARTUP_ACTION.PB_HQ_LOGIN, STARTUP_STATE.START_HQS_COM_MKTREADY, 70);
                        notifyStartupState(STARTUP_ACTION.PB_HQ_LOGIN, STARTUP_STATE.START_HQS_COM_CODEREADY, 70);
                    } else if (errorStatus == 5) {
                        notifyStartupState(STARTUP_ACTION.PB_HQ_LOGIN, STARTUP_STATE.START_HQS_COM_CODEREADY, 85);
                    } else if (errorStatus == 20) {
                        if (PbGlobalData.getInstance().isHKWaiPan()) {
                            PbGlobalData.getInstance().setHQAccLogin(true);
                        }
                        if (PbGlobalData.getInstance().isHQSupport("10")) {
                            PbSpotConfigBean.getInstance().initSpotTradeHY();
                        }
                        if (PbStartupDataQuery.getInstance().startDataQuery(800000)) {
                            notifyStartupState(STARTUP_ACTION.PB_STARTUP_FINISH, STARTUP_STATE.START_APP_LAUNCH, 100);
                        } else {
                            showLoginErrorDialog("行情组件加载失败！");
                        }
                    } else if (errorStatus == 1) {
                        if (PbGlobalData.getInstance().isHKWaiPan()) {
                            notifyStartupState(STARTUP_ACTION.PB_STARTUP_FINISH, STARTUP_STATE.START_APP_LAUNCH, 100);
                        } else {
                            if (datas != null) {
                                JSONObject jData = (JSONObject) datas.getSerializable("jData");
                                if (jData != null) {
                                    String Errstr = jData.getAsString("ErrID");
                                    if (Errstr != null && !Errstr.isEmpty()) {
                                        int Errint = PbSTD.StringToInt(Errstr);
                                        // This return skips super.handleMessage.
                                        if (Errint <= -1000) {
                                            PbRegisterManager.getInstance().doCertifyWhenStartUpDisconnect();
                                            return;
                                        }
                                    }
                                }
                            }
                            if (startupController != null) {
                                startupController.setCurrentStartupAction(STARTUP_ACTION.PB_HQ_LOGIN);
                            }
                            // Reconnects with false, so no timeout timer is started on this path.
                            reconnectHQ(false);
                        }
                    }
                    }
                }
                break;
                // Messages 1000 and 1001 for module 90006 go to the upgrade manager; a missing
                // moduleId key reads as 0 from the Bundle and is ignored.
                case 1000: {
                    Bundle jsonObject = msg.getData();
                    if (jsonObject != null) {
                        if (90006 == jsonObject.getInt("moduleId") && activityWeak != null) {
                            PbUpgradeManager.getInstance().processModuleData(jsonObject, activityWeak.get());
                        }
                    } else {
                        Toast.makeText(activity, "载入失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 1001: {
                    Bundle jsonObject = msg.getData();
                    if (jsonObject != null) {
                        if (90006 == jsonObject.getInt("moduleId")) {
                            PbUpgradeManager.getInstance().processModuleRepData(jsonObject);
                        }
                    }
                }
                break;
                // Sent by the TimerTask from startTimeoutTimer. WaiPan mode proceeds to the main
                // screen; otherwise the user gets a retry-or-exit dialog.
                case timeoutMessage: {
                    if (PbGlobalData.getInstance().isHKWaiPan()) {
                        notifyStartupState(STARTUP_ACTION.PB_STARTUP_FINISH, STARTUP_STATE.START_APP_LAUNCH, 100);
                    } else {
                        showLoginErrorDialog("请求数据超时！");
                    }
                }
                break;
                default: {
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onTaskFinish(String task) {
    }

    /**
     * Called by the kit when its task chain ends; the setup is posted so that it runs on the
     * handler's thread in the same order as reStart's post-upgrade branch.
     */
    @Override
    public void onStartupFinish() {
        if (startHandler == null) {
            return;
        }
        startHandler.post(new Runnable() {
            @Override
            public void run() {
                // 设置appdata
                initAppData();
                PbBindAccountManager.getInstance().checkConditionServerUrl();
                // 认证或登录
                routeAfterUpgrade();
            }
        });
    }

    /**
     * WaiPan mode tries an automatic login only when both auto-login and saved login info are
     * enabled; a failed login, or no auto-login, goes straight to the finish state. Other modes
     * certify or report PB_REGISTER_PREPARE, and in either case call hqLoginWP afterwards.
     */
    private void routeAfterUpgrade() {
        if (PbGlobalData.getInstance().isHKWaiPan()) {
            if (PbGlobalData.getInstance().isAutoLoginHQ() && PbGlobalData.getInstance().isSaveLoginHQInfo()) {
                int ret = PbRegisterManager.getInstance().doLogin(false);
                if (ret == -1) {
                    //行情组件登录失败
                    PbLog.d(logTag, "wp auto login error，to show main page");
                    notifyStartupState(STARTUP_ACTION.PB_STARTUP_FINISH, STARTUP_STATE.START_APP_LAUNCH, 100);
                } else {
                    PbLog.d(logTag, "wp auto login success，start timer");
                    startTimeoutTimer();
                }
            } else {
                PbLog.d(logTag, "wp has not login，to show main page");
                notifyStartupState(STARTUP_ACTION.PB_STARTUP_FINISH, STARTUP_STATE.START_APP_LAUNCH, 100);
            }
        } else {
            if (needsCloudCertify) {
                // Certification results come back to the handler as MSG_CERTIFY messages, because
                // startCloudCertify sets this handler on the register manager first.
                startCloudCertify();
            } else {
                notifyStartupState(STARTUP_ACTION.PB_REGISTER_PREPARE, STARTUP_STATE.START_REGISTER, 50);
            }
            PbHQConnectManager.getInstance().hqLoginWP();
        }
    }

    /**
     * Posting keeps callbacks on the handler's thread and in the order they were sent. When the
     * handler is null the state is dropped, and when the activity has gone or is finishing by the
     * time the Runnable runs, it is dropped as well.
     */
    private void notifyStartupState(final STARTUP_ACTION action, final STARTUP_STATE state, final int progress) {
        if (startHandler == null) {
            return;
        }
        startHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Reaching the finish state marks the app as running and stops the login timeout,
                // so a late timeout cannot raise a dialog over the main screen.
                if (action == STARTUP_ACTION.PB_STARTUP_FINISH) {
                    PbMobileApplication.APP_STATUS = 1;
                    cancelTimeoutTimer();
                }
                Log.i("PBSDK", "pbsdk state:" + state.getName());
                if (taskCallback != null) {
                    taskCallback.onStartupProcess(action, state, progress);
                }
            }
        });
    }

    /**
     * Receives the outcome of a cloud certification made elsewhere. A non-null response is saved
     * as the token and the registration is completed; null falls back to doLogin(false), and the
     * saved token is cleared only when that login does not return -1.
     */
    public void setCloudCertifyResult(JSONObject certifyResponse) {
        if (certifyResponse != null) {
            PbGlobalData.getInstance().setCloudCertifyTokenInfo(certifyResponse, true);
            PbRegisterManager.getInstance().doSuccessRegister();
        } else {
            // 云平台认证失败，token 登录
            int ret = PbRegisterManager.getInstance().doLogin(false);
            if (ret != -1) {
                PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
                PbGlobalData.getInstance().deleteTokenFile();
            }
        }
    }

    /**
     * The UI handler has to be set before doCloudCertify so that the certify result message
     * reaches PbStartHandler.
     */
    private void startCloudCertify() {
        PbRegisterManager.getInstance().setUIHandler(startHandler);
        PbRegisterManager.getInstance().doCloudCertify();
    }

    /**
     * Loads the per-app data, indicators, theme, trade-confirm settings and navigator
     * configuration. It reads string resources through the static activity, so it must run while
     * initContext's activity is still set.
     */
    private void initAppData() {
        PbGlobalData.getInstance().initAppPrivate(PbMobileApplication.getInstance());
        PbMineHQDataManager.getInstance().setContextAndData(PbMobileApplication.getInstance());

        PbIndexManager.getInstance().initIndexFromFile(PbMobileApplication.getInstance());
        PbIndexManager.getInstance().readUserIndicatorsFromLocal(PbMobileApplication.getInstance());
        PbThemeManager.getInstance().checkUpgrade();
        loadTradeConfirmSettings();
        resetDemolitionNum();

        PbGlobalData.getInstance().initSettingsFromConfigCenter();
        // The penetrating environment comes from the CTS_ENVIR_DEFINE string resource of the
        // current activity.
        PbGlobalData.getInstance().setPenetratingEnvironment(activity.getString(R.string.CTS_ENVIR_DEFINE));
        PbGlobalData.getInstance().initNavigatorFromAppCfg(true);

        // Each title falls back to a built-in default when its resource string is empty.
        String hqqh_title = activity.getResources().getString(R.string.IDS_TYPE_QH);
        if (TextUtils.isEmpty(hqqh_title)) {
            hqqh_title = "期货";
        }
        String hqws_title = activity.getResources().getString(R.string.IDS_TYPE_WP);
        if (TextUtils.isEmpty(hqws_title)) {
            hqws_title = "外盘";
        }
        String hqws_telay_title = activity.getResources().getString(R.string.IDS_TYPE_WP_Delay);
        if (TextUtils.isEmpty(hqws_telay_title)) {
            hqws_telay_title = "外盘[延时]";
        }
        // Key "9" is set twice, with the flag false for the normal title and true for the delay
        // title.
        PbGlobalData.getInstance().setHQTitle("8", hqqh_title, false);
        PbGlobalData.getInstance().setHQTitle("9", hqws_title, false);
        PbGlobalData.getInstance().setHQTitle("9", hqws_telay_title, true);
        PbYTZSystemParamManager.getInstance().reloadConfig();
    }

    /**
     * Publishes the resource version for H5 and copies the saved trade-confirm switches from the
     * "MySettingConfig" preferences into PbLocalDataAccess.
     */
    private void loadTradeConfirmSettings() {
        String appResVer = PbGlobalData.getInstance().getAppResVer();
        PbLocalDataAccess.getInstance().setResVerForH5(appResVer);

        // Every trade confirmation setting defaults to true when nothing has been saved.
        boolean Is_XDCDFS_Set_QH = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);
        PbLocalDataAccess.getInstance().setQHTradeConfirm(Is_XDCDFS_Set_QH);

        boolean Is_XDCDFS_Set_QQ = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true);
        PbLocalDataAccess.getInstance().setQQTradeConfirm(Is_XDCDFS_Set_QQ);

        boolean Is_XDCDFS_Set_GJS = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
        PbLocalDataAccess.getInstance().setGJSTradeConfirm(Is_XDCDFS_Set_GJS);

        boolean Is_XDCDFS_Set_XH = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_XH", true);
        PbLocalDataAccess.getInstance().setXHTradeConfirm(Is_XDCDFS_Set_XH);

        boolean Is_XDCDFS_Set_WP = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_WP", true);
        PbLocalDataAccess.getInstance().setWPTradeConfirm(Is_XDCDFS_Set_WP);

        // This switch is stored as the string "1" or "0", unlike the setters above, which take
        // booleans.
        boolean PbKey_TradeSetting_ConditionConfirm = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PbKey_TradeSetting_ConditionConfirm", true);
        PbLocalDataAccess.getInstance().put("PbKey_TradeSetting_ConditionConfirm", PbKey_TradeSetting_ConditionConfirm ? "1" : "0");

        // The returned instance is discarded; only the getInstance call itself is wanted here.
        PbConfManager.getInstance();
    }

    /**
     * When futures order splitting is not supported, the saved default split count is reset to 0.
     */
    private void resetDemolitionNum() {
        if (!PbGlobalData.getInstance().isQhSupportDemolitionOrder()) {
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 0);
        }
    }

    /**
     * Nothing is shown once the activity is gone or finishing. The retry button calls
     * reconnectHQ(true), which shows this dialog again if the reconnect fails, and the exit button
     * closes the app with AppExit(false).
     */
    private void showLoginErrorDialog(String content) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PbAlertDialog loginDialog = new PbAlertDialog(activity).builder()
                .setTitle("提示")
                .setMsg(content)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reconnectHQ(true);
                    }
                })
                .setNegativeButton("退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PbActivityStack.getInstance().AppExit(false);
                    }
                });
        loginDialog.show();
    }

    private void showAuthErrorDialog(String msgStr) {
        String title = "提示";
        String msg = msgStr;
        // A null or empty message falls back to the default authentication-failure text.
        msg = ((msg == null || msg.isEmpty()) ? "认证失败" : msg);
        //用户验证失败，直接跳转到用户验证页面
        new PbAlertDialog(activity).builder()
                .setTitle(title)
                .setMsg(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRegisterPage();
                    }
                })
                .setNegativeButton("退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PbActivityStack.getInstance().AppExit(false);
                    }
                }).show();
    }

    /**
     * HQReConnect is called with -1, and any negative return counts as failure: the timeout is
     * cancelled and the login error dialog is shown. On success the timer is started only when
     * loginHQ is true.
     */
    private void reconnectHQ(boolean loginHQ) {
        int ret = PbHQController.getInstance().HQReConnect(-1);
        if (ret < 0) {
            cancelTimeoutTimer();
            showLoginErrorDialog("行情组件加载失败！");
        } else {
            if (loginHQ) {
                startTimeoutTimer();
            }
        }
    }

    private void showRegisterPage() {
        PbRegisterManager.getInstance().showRegisterPageForStartUp();
    }

    /**
     * Replaces any running timer, so only one timeout is ever pending. The configured seconds are
     * converted to milliseconds; for example 30 gives 30000, and the task fires once after 30 s.
     */
    private void startTimeoutTimer() {
        cancelTimeoutTimer();
        long timeout = PbCommonConfigJson.getInstance().getStartUpTimeoutSeconds() * 1000;
        final Timer timer = new Timer();
        timeoutTimer = timer;
        // The task cancels its own Timer on the first run, so the repeat period never takes
        // effect. It hands the work to the handler because the task runs on the Timer's thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();

                Message timeoutMsg = new Message();
                timeoutMsg.what = timeoutMessage;
                // A null handler means destroyContext has run, so the timeout is dropped.
                if (startHandler != null) {
                    startHandler.sendMessage(timeoutMsg);
                }
            }
        }, timeout, timeout);
    }

    /**
     * Null-safe; clearing the field lets startTimeoutTimer always start from an empty slot.
     */
    private void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }
}
