/*
 * Holds one process-wide registry of services looked up by name. init copies the bundled
 * resources, starts the UI manager's loop, creates the quote engine (its native module, or its
 * Java side when the native libraries fail to load) and registers the quote, trade, speed-test,
 * upgrade and push services. Other code gets them through queryModule, which runs init itself when
 * a context is already known globally. The engine and modules call back into the four callback
 * methods, which wrap each reply in a PbDataCommand of type 0, 2, 3 or 4 and queue it on
 * PbUIManager; cloud pushes go out as local broadcasts instead.
 */
package com.galrero.pbkit;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQModule;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.jni.NativeHQModule;
import com.galrero.pbkit.startup.PbStartupUIListener;
import com.galrero.pbkit.startup.internal.PbStartupControllerImpl;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbDataCommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.updatemodule.PbUpdateService;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The kit's module manager: starts the quote, trade, speed-test, upgrade and push modules, lets
 * the app look them up by name (queryModule) and turns their replies into data commands for the
 * UI manager's data loop. Module ids: 90000 quotes, 90002 trade, 90006 upgrade.
 */
public class PbKitMain implements PbAPIManagerInterface, PbModuleCallbackInterface {
    /**
     * Created on first use by the synchronized getInstance, so there is one registry per process.
     */
    private static PbKitMain instance;
    /** The broadcast of a cloud push's price alert (its JSON under "jData"). */
    public static final String ALERT_ACTION = "alert_triggered";

    /**
     * Maps service names to services; the concurrent map lets lookups run while init or
     * registerModule add entries, and a second put under the same name replaces the first.
     */
    private final ConcurrentHashMap<String, Object> modules = new ConcurrentHashMap<>();
    /**
     * The application context; once it is non-null, init returns at once and queryModule stops
     * calling init.
     */
    private Context context;
    /**
     * After init, exactly one of these two is set: hqModule when the native engine loaded,
     * nativeHQModule when the fallback ran; both are null before init.
     */
    private PbHQModule hqModule;
    private NativeHQModule nativeHQModule;

    public static synchronized PbKitMain getInstance() {
        if (instance == null) {
            instance = new PbKitMain();
        }
        return instance;
    }

    /**
     * Starts the UI manager's loops and the modules (once).
     */
    public synchronized void init(Context ctx) {
        // Makes init run once; because the method is synchronized, two racing callers cannot both
        // get past this check.
        if (context != null) {
            return;
        }
        // Prefers the application context so that the singleton does not keep an Activity alive,
        // and falls back to ctx when it has none.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        PbGlobalData.getInstance().setContext(context);
        // Runs before the engine is given paths under the files directory.
        copyBundledResources("pbres");
        PbUIManager.getInstance().startLoop(false);

        String confPath = context.getFilesDir().getAbsolutePath() + "/" + PbGlobalData.CONF_PATH;
        String sysPath = context.getFilesDir().getAbsolutePath();
        PbHQService hqService;
        try {
            hqModule = new PbHQModule();
            // Passes this as both callback targets, so the engine's replies come back through
            // DataAllReturn, DataPush, DataTimeOut and ModulCurStatus below.
            hqModule.init(confPath, 4, this, this, sysPath);
            hqModule.getNativeServicePtr();
            hqService = hqModule.getHQService();
        } catch (UnsatisfiedLinkError | ExceptionInInitializerError | NoClassDefFoundError e) {
            // The quote engine's native libraries are not in this host: use the engine's Java side.
            PbLog.e("PbKitMain", "HQ native libraries unavailable: " + e);
            // Cleared so that startHQ and modifyHQParam go to nativeHQModule instead of a
            // PbHQModule that failed partway through.
            hqModule = null;
            nativeHQModule = new NativeHQModule();
            nativeHQModule.Init(confPath, 4, this, this, sysPath);
            // The fallback builds the service directly and must call Init itself, because no
            // PbHQModule exists to hand one over.
            hqService = new PbHQService();
            hqService.Init();
        }
        // PbHQController looks the quote service up under this exact name on every request.
        modules.put("PbModuleHQ", hqService);
        modules.put("PbModuleTrade", new PbTradeRequestService(context, this));
        modules.put("PbModuleTradeSpeed", new PbTradeSpeedService(context));
        modules.put("PbModuleUpgrade", new PbUpdateService(context, this));
        modules.put("PbModuleYunTZ", new PbYunTZRequestService(this));
    }

    public Context getContext() {
        return context;
    }

    /**
     * The app's resources (pbres: configuration, market menus, titles, themes) ship in the assets
     * and are read from the files directory; files not there yet are copied (a newer copy that
     * an update saved stays).
     */
    private void copyBundledResources(String path) {
        try {
            // AssetManager.list gives an empty array for a file, so this tells files from folders:
            // pbres leads to pbres/conf, and that leads to a file such as pbres/conf/a.xml, which
            // gets copied.
            String[] children = context.getAssets().list(path);
            if (children == null || children.length == 0) {
                java.io.File target = new java.io.File(context.getFilesDir(), path);
                if (!target.exists()) {
                    com.galrero.commutils.fileutils.PbFileService.copyAssetFileToFiles(context, path);
                }
                return;
            }
            for (String child : children) {
                copyBundledResources(path + "/" + child);
            }
        } catch (java.io.IOException e) {
            // The exception is caught inside each recursive call, so only the failing path is
            // skipped and its sibling files are still copied.
            PbLog.e("PbKitMain", "copy " + path + ": " + e);
        }
    }

    /** Connects the quote engine. */
    public int startHQ() {
        // The flag is set first, so PbHQConnectManager.hqReconnectCheck will reconnect after a
        // later disconnect.
        PbGlobalData.mIsCalledHQConnect = true;
        if (hqModule != null) {
            return hqModule.start();
        }
        // Returns -1 when init has never run.
        return nativeHQModule == null ? -1 : nativeHQModule.Start();
    }

    /** Hands the quote engine the login (Account, Password, Token) that its next connect makes. */
    public int modifyHQParam(String param) {
        if (hqModule != null) {
            return hqModule.modifyParam(param);
        }
        return nativeHQModule == null ? -1 : nativeHQModule.ModifyParam(param);
    }

    /**
     * Puts the module registered under name into obj.mModuleObj (null when there is none);
     * returns 0 when found, -1 otherwise.
     */
    public int queryModule(String name, int reserved, PbModuleObject obj) {
        // Queries made before init still work once PbGlobalData holds a context; with neither
        // context, the map is empty and the lookup returns -1.
        if (context == null && PbGlobalData.getInstance().getContext() != null) {
            init(PbGlobalData.getInstance().getContext());
        }
        // The null check is needed because ConcurrentHashMap.get throws NullPointerException on a
        // null key.
        Object m = name == null ? null : modules.get(name);
        if (obj != null) {
            // Written even when nothing is found, so that a reused obj does not keep a module from
            // an earlier lookup.
            obj.mModuleObj = m;
        }
        return m == null ? -1 : 0;
    }

    public void registerModule(String name, Object module) {
        // Replaces any service already under that name; a null name or module throws, as
        // ConcurrentHashMap rejects nulls.
        modules.put(name, module);
    }

    /**
     * Gives the startup screen its controller.
     */
    public void registerStartup(PbStartupUIListener listener) {
        Context ctx = context != null ? context : PbGlobalData.getInstance().getContext();
        // Each call makes a new controller for the given listener.
        new PbStartupControllerImpl().init(listener, ctx);
    }

    // ------------------------------------------------------------------ module callbacks

    private static JSONObject parse(String jData) {
        if (jData == null || jData.isEmpty()) {
            return null;
        }
        // Anything that does not parse to a JSON object, such as an array, yields null.
        Object o = JSONValue.parse(jData);
        return o instanceof JSONObject ? (JSONObject) o : null;
    }

    @Override
    public void DataAllReturn(int moduleId, int reservId, int owner, int receiver, int reqNo, int functionNo,
                              long errorCode, int isLastPack, String jData) {
        // Type 0 is a request's reply, queued with everything the engine sent so that the UI loop
        // can route it by owner, receiver and request number.
        PbDataCommand c = new PbDataCommand();
        c.mCommandType = 0;
        c.mModuleID = moduleId;
        c.mReservid = reservId;
        c.mhOwner = owner;
        c.mhRecv = receiver;
        c.mReqNo = reqNo;
        c.mFunctionNo = functionNo;
        c.mErrorcode = errorCode;
        c.mIsLastPack = isLastPack;
        c.mJsonData = parse(jData);
        // The size is the raw text's char count, taken even when parsing failed: "{}" gives 2, and
        // null gives 0.
        c.mJsonDataSize = jData == null ? 0 : jData.length();
        PbUIManager.getInstance().addDataCommand(c);
    }

    @Override
    public void DataPush(int moduleId, int reservId, int functionNo, String jData) {
        // Cloud pushes are only broadcast once init has set the context; before that they fall
        // through to the normal push queue.
        if (moduleId == PbYunTZRequestService.MODULE_ID && context != null) {
            // a cloud push: the page in front hears it as a broadcast, a fired condition order as tjd_triggered
            Intent push = new Intent(ALERT_ACTION).putExtra("jData", jData);
            JSONObject j = parse(jData);
            // A condition-order push that parses replaces the alert intent; keys it lacks leave
            // the matching bean fields null.
            if (functionNo == PbYunTZRequestService.FUNCTION_CONDITION && j != null) {
                PbNotificationBean bean = new PbNotificationBean();
                bean.msgNumber = j.getAsString("id");
                bean.msgStatus = j.getAsString("status");
                bean.contractCode = j.getAsString("tradeCode");
                bean.marketCode = j.getAsString("tradeMarket");
                push = new Intent("tjd_triggered").putExtra("trigger_bean", bean);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(push);
            return;
        }
        PbDataCommand c = new PbDataCommand();
        // Type 2 pushes go to a queue of their own (addDataPushCommand) and carry no owner,
        // receiver or request number, since no request asked for them.
        c.mCommandType = 2;
        c.mModuleID = moduleId;
        c.mReservid = reservId;
        c.mFunctionNo = functionNo;
        c.mJsonData = parse(jData);
        c.mJsonDataSize = jData == null ? 0 : jData.length();
        PbUIManager.getInstance().addDataPushCommand(c);
    }

    @Override
    public void DataTimeOut(int moduleId, int reservId, int owner, int receiver, int reqNo, int functionNo) {
        PbDataCommand c = new PbDataCommand();
        // Type 3 marks a request that timed out; it carries no data.
        c.mCommandType = 3;
        c.mModuleID = moduleId;
        c.mReservid = reservId;
        c.mhOwner = owner;
        c.mhRecv = receiver;
        c.mReqNo = reqNo;
        c.mFunctionNo = functionNo;
        PbUIManager.getInstance().addDataCommand(c);
    }

    @Override
    public void ModulCurStatus(int moduleId, int reservId, int status, String jData) {
        PbDataCommand c = new PbDataCommand();
        // Type 4 carries the module's status code.
        c.mCommandType = 4;
        c.mModuleID = moduleId;
        c.mReservid = reservId;
        c.mStatus = status;
        c.mJsonData = parse(jData);
        c.mJsonDataSize = jData == null ? 0 : jData.length();
        PbUIManager.getInstance().addDataCommand(c);
    }
}
