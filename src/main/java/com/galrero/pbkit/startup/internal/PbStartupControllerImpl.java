/*
 * Runs the app's startup sequence. init stores the UI listener and context and initializes
 * PbUpgradeManager, so it must run before configStartupTaskAndStart, which builds a PbProject of
 * tasks with dependencies and starts it through PbAlphaManager. Two inner listeners relay task
 * progress and upgrade states to the UI listener, while UI decisions come back through
 * handleAction to PbUpgradeManager. currentStartupAction is shared state: task callbacks advance
 * it, and project completion sets it to PB_UPGRADE_FINISH before notifying the UI.
 */
package com.galrero.pbkit.startup.internal;

import android.content.Context;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbkit.startup.PbIStartupTaskListener;
import com.galrero.pbkit.startup.PbStartBatchDownloadTask;
import com.galrero.pbkit.startup.PbStartConfigCenterTask;
import com.galrero.pbkit.startup.PbStartHomeDecorateTask;
import com.galrero.pbkit.startup.PbStartUpgradeTask;
import com.galrero.pbkit.startup.PbStartupController;
import com.galrero.pbkit.startup.PbStartupUIListener;
import com.galrero.pbkit.startup.task.OnPbGetMonitorRecordCallback;
import com.galrero.pbkit.startup.task.OnPbProjectExecuteListener;
import com.galrero.pbkit.startup.task.PbAlphaManager;
import com.galrero.pbkit.startup.task.PbProject;
import com.galrero.pbkit.upgrade.PbConfigCenterUtils;
import com.galrero.pbkit.upgrade.PbIUpgradeStateListener;
import com.galrero.pbkit.upgrade.PbUpgradeManager;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.Map;

import net.minidev.json.JSONObject;

public class PbStartupControllerImpl implements PbStartupController {
    private final static String logTag = "PbStartupControllerImpl";

    /**
     * 当前启动任务阶段
     */
    private STARTUP_ACTION currentStartupAction = STARTUP_ACTION.PB_APP_RES_INIT;

    /**
     * 启动界面监听
     */
    private PbStartupUIListener startupUiListener;

    /**
     * 启动任务管理监听
     */
    private StartupTaskListener taskListener;

    /**
     * Activity上下文
     */
    private Context appContext;


    @Override
    public void init(PbStartupUIListener listener, Context context) {
        this.startupUiListener = listener;
        // The listener must not be null; it receives this controller so the UI can call
        // handleAction later.
        this.startupUiListener.init(this);
        // appContext is needed both by the upgrade manager initialization below and later by
        // PbAlphaManager.
        this.appContext = context;

        //初始化升级模块
        PbUpgradeManager.getInstance().initialize(appContext);
    }

    @Override
    public STARTUP_ACTION getCurrentStartupAction() {
        return currentStartupAction;
    }

    @Override
    public void setCurrentStartupAction(STARTUP_ACTION action) {
        this.currentStartupAction = action;
    }

    /**
     * UI响应回调
     *
     * @param action
     * @param status
     * @param isForce
     */
    @Override
    public void handleAction(STARTUP_ACTION action, int status, boolean isForce) {
        // Only the upgrade-decision actions are forwarded, with status and isForce unchanged; all
        // other actions are ignored.
        switch (action) {
            case PB_UPGRADE_RES_IGNORE:
            case PB_UPGRADE_RES_CONFIRM:
            case PB_APK_UPGRADE_FORCE_CONFIRM:
            case PB_APK_UPGRADE_UNFORCE_CANCEL:
            case PB_APK_UPGRADE_UNFORCE_CONFIRM:
                PbUpgradeManager.getInstance().handleAction(action, status, isForce);
                break;
            default:
                break;
        }
    }

    @Override
    public void configStartupTaskAndStart(boolean isShowLoading) {
        //通过PbProject.Builder来配置Project
        PbProject.Builder builder = new PbProject.Builder();

        // A new listener is created on each call; the config center and batch download tasks
        // report into it.
        taskListener = new StartupTaskListener();

        // The home decoration task is added only when isAPPPoboZSCF is false; it gets no listener
        // and no dependency here.
        if (!PbGlobalData.getInstance().isAPPPoboZSCF()) {
            PbStartHomeDecorateTask taskHomeDecorate = new PbStartHomeDecorateTask("HomeDecorate");
            builder.add(taskHomeDecorate);
        }
        PbStartBatchDownloadTask batchUpdate = new PbStartBatchDownloadTask("BatchDownload", taskListener);
        builder.add(batchUpdate);

        // With loading shown, the upgrade waits for both config center and batch download;
        // otherwise the config center task is not added at all and the upgrade waits only for
        // batch download.
        if (isShowLoading) {
            //配置中心更新任务要在升级任务之前
            PbStartConfigCenterTask configCenter = new PbStartConfigCenterTask("ConfigCenter", taskListener);
            builder.add(configCenter);

            //添加升级任务
            builder.add(new PbStartUpgradeTask("Upgrade", new UpgradeStateListener())).after(configCenter, batchUpdate);
        } else {
            //添加升级任务
            builder.add(new PbStartUpgradeTask("Upgrade", new UpgradeStateListener())).after(batchUpdate);
        }

        builder.setProjectName("pobostartup");
        builder.setOnProjectExecuteListener(new OnPbProjectExecuteListener() {
            @Override
            public void onProjectStart() {
                PbLog.d(logTag, "ProjectExecuteListener onProjectStart ");
            }

            @Override
            public void onTaskFinish(String taskId) {
                PbLog.d(logTag, "ProjectExecuteListener onTaskFinish " + taskId);

                if (startupUiListener != null) {
                    // Forwards the task id, one of "HomeDecorate", "BatchDownload", "ConfigCenter"
                    // or "Upgrade".
                    startupUiListener.onTaskFinish(taskId);
                }
            }

            @Override
            public void onProjectFinish() {
                PbLog.d(logTag, "ProjectExecuteListener onProjectFinish ");

                /**
                 * 合并从配置中心拿到的数据
                 */
                JSONObject localJson = PbConfigCenterUtils.getInstance(PbGlobalData.getInstance().getContext()).readConfigCenterInPbRes();
                // Passes the locally bundled config and the config center JSON held in global data
                // to compareAndCacheInGlobalData once all tasks are done.
                PbConfigCenterUtils.getInstance(PbGlobalData.getInstance().getContext()).compareAndCacheInGlobalData(localJson, PbGlobalData.getInstance().getConfigCenterJson());

                if (PbGlobalData.getInstance().isAPPPoboZSCF()) {
                    boolean success = false;
                    // Each processing call is retried up to three times until it returns true, all
                    // with the id from getChosenJGID. success is reset before each loop so an
                    // earlier result cannot skip a later step, and a step still failing after
                    // three tries does not stop startup.
                    for (int i = 0; !success && i < 3; i++) {
                        success = PbJgManager.getInstance().processJGTradeServer(PbJgManager.getInstance().getChosenJGID());
                    }
                    success = false;
                    for (int i = 0; !success && i < 3; i++) {
                        success = PbJgManager.getInstance().processJGYTZServer(PbJgManager.getInstance().getChosenJGID());
                    }

                    // This third step also requires isAppHKWaiPanPublic.
                    if (PbGlobalData.getInstance().isAppHKWaiPanPublic()) {
                        success = false;
                        for (int i = 0; !success && i < 3; i++) {
                            success = PbJgManager.getInstance().processJGTradeMarket(PbJgManager.getInstance().getChosenJGID());
                        }
                    }
                }

                // The stage is set before onStartupFinish, so the UI sees PB_UPGRADE_FINISH when
                // it is notified.
                currentStartupAction = STARTUP_ACTION.PB_UPGRADE_FINISH;
                if (startupUiListener != null) {
                    startupUiListener.onStartupFinish();
                }
            }
        });
        // Both monitor callbacks are empty, so execution records and times are discarded.
        builder.setOnGetMonitorRecordCallback(new OnPbGetMonitorRecordCallback() {
            @Override
            public void onGetTaskExecuteRecord(Map<String, Long> records) {
            }

            @Override
            public void onGetProjectExecuteTime(long executeTimes) {
            }
        });

        // The project is registered before start; appContext must already be set by init.
        PbAlphaManager.getInstance(appContext).addProject(builder.create());
        PbAlphaManager.getInstance(appContext).start();
    }

    /**
     * fragment返回键监听
     *
     * @return false: 说明fragment没有处理返回键, true: fragment已经处理返回键
     */
    @Override
    public boolean onBackPressed() {
        // Always false, so the back key is never consumed here.
        return false;
    }

    /**
     * Relays PbUpgradeManager progress and upgrade decisions to the startup UI.
     */
    private class UpgradeStateListener implements PbIUpgradeStateListener {
        /**
         * 开始更新时的回调
         */
        @Override
        public void onStart() {
            if (startupUiListener != null) {
                // Reports progress 30, after the 10 and 20 that StartupTaskListener sends for
                // config center and batch download.
                startupUiListener.onStartupProcess(STARTUP_ACTION.PB_UPGRADE_START,
                        STARTUP_STATE.START_UPGRADE, 30);
            }
        }

        /**
         * 更新状态改变的回调
         *
         * @param state      当前的状态
         * @param msg        当前状态对应的消息
         * @param updateInfo 更新信息相关实体类
         * @param force      是否强制升级
         */
        @Override
        public void onUpgradeStateChanged(int state, String msg, PbUpgradeManager.PbUpdateInfo updateInfo, boolean force, int currentData) {
            // 1001 and unknown states are ignored. 1010, 1011 and 1012 each open a different
            // dialog and call startupUiListener without a null check, so it must be set.
            switch (state) {
                case 1001: {//错误状态
                    break;
                }
                case 1010:
                    startupUiListener.showDialog(Dialog.RES_UPGRADE_DIALOG, msg, updateInfo, force, currentData);
                    break;
                case 1011:
                    startupUiListener.showDialog(Dialog.APK_UPGRADE_UNFORCE_DIALOG, msg, updateInfo, force, currentData);
                    break;
                case 1012:
                    startupUiListener.showDialog(Dialog.APK_UPGRADE_FORCE_DIALOG, msg, updateInfo, force, currentData);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 启动任务的监听类
     */
    private class StartupTaskListener implements PbIStartupTaskListener {

        @Override
        public void onProcess(STARTUP_ACTION action, STARTUP_STATE state, int progress) {
            // Only config center and batch download progress is forwarded; progress for any other
            // action is dropped.
            switch (action) {
                case PB_CONFIG_CENTER: {
                    if (startupUiListener != null) {
                        startupUiListener.onStartupProcess(action, state, progress);
                    }
                    break;
                }
                case PB_BATCH_DOWNLOAD: {
                    if (startupUiListener != null) {
                        startupUiListener.onStartupProcess(action, state, progress);
                    }
                    break;
                }
            }
        }

        @Override
        public void onFinish(PbStartupController.STARTUP_ACTION action) {
            // Records the finished stage in currentStartupAction and reports a fixed progress: 10
            // for config center, 20 for batch download.
            switch (action) {
                case PB_CONFIG_CENTER: {
                    currentStartupAction = STARTUP_ACTION.PB_CONFIG_CENTER;
                    if (startupUiListener != null) {
                        startupUiListener.onStartupProcess(action,
                                STARTUP_STATE.START_UPGRADE_CONFIGCENTER_FINISH, 10);
                    }
                    break;
                }
                case PB_BATCH_DOWNLOAD: {
                    currentStartupAction = STARTUP_ACTION.PB_BATCH_DOWNLOAD;
                    if (startupUiListener != null) {
                        startupUiListener.onStartupProcess(action,
                                STARTUP_STATE.START_UPGRADE_BATCH_FINISH, 20);
                    }
                    break;
                }

            }
        }

        @Override
        public void onSuccess(PbStartupController.STARTUP_ACTION action) {
        }

        @Override
        public void onFailure(PbStartupController.STARTUP_ACTION action, int errorCode, String errorMsg) {
        }
    }

}
