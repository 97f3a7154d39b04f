package com.galrero.pbkit.startup;

import android.content.Context;

/**
 * The app's startup: runs the startup tasks (config center, resource batch download, upgrade) and
 * reports stages, progress and dialogs to the startup screen.
 */
public interface PbStartupController {
    /** Startup steps, in the order they are passed (getValue grows along the sequence). */
    enum STARTUP_ACTION {
        PB_APP_RES_INIT(0),
        PB_CONFIG_CENTER(1),
        PB_BATCH_DOWNLOAD(2),
        PB_UPGRADE_START(3),
        PB_UPGRADE_RES_IGNORE(4),
        PB_UPGRADE_RES_CONFIRM(5),
        PB_APK_UPGRADE_FORCE_CONFIRM(6),
        PB_APK_UPGRADE_UNFORCE_CANCEL(7),
        PB_APK_UPGRADE_UNFORCE_CONFIRM(8),
        PB_UPGRADE_FINISH(9),
        PB_REGISTER_PREPARE(10),
        PB_REGISTER(11),
        PB_HQ_LOGIN(12),
        PB_STARTUP_FINISH(13);

        private final int value;

        STARTUP_ACTION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** What the startup is doing, for the screen's progress text. */
    enum STARTUP_STATE {
        START_INIT("正在初始化"),
        START_APP_LAUNCH("正在启动"),
        START_PRECHECK_JGLIST("正在检查机构列表"),
        START_UPGRADE("正在检查更新"),
        START_UPGRADE_CONFIGCENTER_FINISH("配置中心已更新"),
        START_UPGRADE_BATCH_FINISH("配置文件已下载"),
        START_REGISTER("正在注册"),
        START_HQS_COM_CONNECTING("正在连接行情服务器"),
        START_HQS_COM_CONNECT("行情服务器已连接"),
        START_HQS_COM_MKTREADY("市场信息已就绪"),
        START_HQS_COM_CODEREADY("代码表已就绪"),
        START_HQS_COM_SRVREADY("行情已就绪");

        private final String name;

        STARTUP_STATE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    enum Dialog {
        RES_UPGRADE_DIALOG,
        APK_UPGRADE_UNFORCE_DIALOG,
        APK_UPGRADE_FORCE_DIALOG
    }

    void init(PbStartupUIListener listener, Context context);

    STARTUP_ACTION getCurrentStartupAction();

    void setCurrentStartupAction(STARTUP_ACTION action);

    void handleAction(STARTUP_ACTION action, int status, boolean isForce);

    void configStartupTaskAndStart(boolean isShowLoading);

    boolean onBackPressed();
}
