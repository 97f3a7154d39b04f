/*
 * Drives an app-package and resource upgrade as a step machine around an update service, which is
 * fetched through PbKitMain's module query and kept in a field. startUpgrade reads the update info
 * the service saved locally, then beginUpdate opens a session: either a fresh one at step 0 or one
 * that resumes a saved step. From there, dispatchStep sends one asynchronous request per step.
 * Responses come back through processModuleData, which matches them against requestCodes, and each
 * handled response sends the next request. Every state change goes through notifyState, which
 * turns internal states into listener codes and, while continueAfterUpdate is set, starts another
 * pass through beginUpdate. Progress is carried between calls in shared fields (updateStep,
 * currentInfo, updateInfoList, userSelection), and a one-shot ten-second timer, restarted by each
 * request, posts a timeout state to the main-thread handler.
 */
package com.galrero.pbkit.upgrade;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.startup.PbStartupController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.updatemodule.PbUpdateService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Process-wide singleton; all its state lives in instance fields, so every caller shares one
 * upgrade run at a time.
 */
public class PbUpgradeManager {
    private static final String TAG = "PbUpgradeManager" ;
    private static PbUpgradeManager instance;
    public Handler mHandler;
    /**
     * Entry of Type 0 from the version list. Parsing replaces the whole object instead of updating
     * it, so references to an older value go stale.
     */
    private PbUpdateInfo appUpdateInfo;
    private PbUpdateService updateService = null;
    private String appVersion = "";
    private String beforeVersion = "";
    private String resOwner;
    private String priCompanyId;
    private String resVersion = "";
    private String versionDate = "";
    /**
     * Step saved by the service. dispatchStep maps 0 and 6 to a version check, 1 and 2 to resource
     * handling, 3 and 4 to updating resources, and 5 to feedback.
     */
    private int updateStep;
    /**
     * Raw resource type string from the local info; used only when resuming, to find the matching
     * entry in updateInfoList.
     */
    private String resType;
    /**
     * Resource entries of Type 1, 2 or 3. Each entry's bNeedUpdate is cleared when
     * pickNextUpdateInfo hands it out, so the list doubles as a to-do queue.
     */
    private ArrayList<PbUpdateInfo> updateInfoList;
    private String rootPath;
    private String companyId;
    private String user;
    private Context context;
    private String currentResVer = "";
    /**
     * Set only when resuming an interrupted update. While set, success (0), start or reset failure
     * (-3, -2) and a clean timeout each call beginUpdate, which clears it and starts a fresh pass
     * from step 0.
     */
    private boolean continueAfterUpdate = false;
    /**
     * Resource entry now being handled. handleResourceUpgrade and the download response both
     * dereference it, so it must be set before either runs.
     */
    private PbUpdateInfo currentInfo;
    /**
     * Compared against PbUpdateInfo.Method as strings, so Method "1" means forced; Method values
     * outside 0 to 2 are never picked by pickNextUpdateInfo.
     */
    static final int UPGRADE_METHOD_NORMAL = 0;
    static final int UPGRADE_METHOD_FORCE = 1;
    static final int UPGRADE_METHOD_CONFIRM = 2;
    private PbIUpgradeStateListener listener;
    /**
     * Internal state code: positives are progress steps, negatives -1 to -9 are failures;
     * notifyState holds the mapping to listener codes.
     */
    private int upgradeState;
    /**
     * Request numbers returned by the service: slot 0 version check, 1 download, 2 update
     * resource, 3 feedback. Each slot is set to -1 once its response is handled.
     */
    private int[] requestCodes = new int[4];
    private static final int TIMEOUT_MS = 10000;
    private Timer timeoutTimer = null;
    /**
     * Set when the user confirms an optional app upgrade; checkWhetherClickUpdate then resets the
     * step and ends the session.
     */
    private boolean unforceConfirmed = false;

    private static final String APP_ID = "10001";
    private static final String PLAT_ID = "2";

    /**
     * 0 means the user has not chosen yet, 1 means ignore, 2 means confirm. It persists across
     * entries, so later normal-method resources follow the first choice without asking again.
     */
    int userSelection = 0;

    private PbUpgradeManager() {
        appUpdateInfo = new PbUpdateInfo();
        updateInfoList = new ArrayList<>();
        // Bound to the main looper, so listener callbacks posted here, including timeouts from the
        // timer thread, run on the main thread.
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                int state = msg.arg1;
                // Messages 100 and 104 report the state in arg1, while 101 dispatches the step in
                // arg1. The timeout timer posts 104; mHandler is public, so other code can post
                // these too.
                switch (msg.what) {
                    case 104:
                        notifyState(state);
                        break;
                    case 100:
                        notifyState(state);
                        break;
                    case 101:
                        dispatchStep(state);
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Lazily created under the class lock, so concurrent first calls still get one instance.
     */
    public static synchronized PbUpgradeManager getInstance() {
        if (instance == null) {
            instance = new PbUpgradeManager();
        }
        return instance;
    }

    /**
     * Caches the service once found. If the module query leaves mModuleObj null, the field stays
     * null and the next call queries again.
     */
    private PbUpdateService getUpdateService() {
        if (updateService != null)
            return updateService;

        PbModuleObject updateServiceObject = new PbModuleObject();
        // queryModule fills updateServiceObject.mModuleObj, which is then cast to the service
        // type.
        PbKitMain.getInstance().queryModule("PbModuleUpgrade",0, updateServiceObject);
        updateService = (PbUpdateService) updateServiceObject.mModuleObj;
        return  updateService;
    }

    /**
     * Must run before startUpgrade, because beginUpdate sends context-derived rootPath, companyId,
     * user and appVersion, and queryLocalUpdateInfo compares appVersion. Also resets the state to
     * -1 and the step to 0.
     */
    public void initialize(Context context) {
        this.context = context;
        this.resOwner = "0";
        this.priCompanyId = "";
        this.rootPath = context.getFilesDir().getAbsolutePath();
        this.companyId = PbGlobalData.getInstance().getJGID_Pub();
        this.upgradeState = -1;
        this.updateStep = 0;

        String loginName = PbGlobalData.getInstance().getLoginName();
        // With login name "abc" and company id "7" the user becomes "abc7"; with no login name,
        // the public account is used unchanged.
        if (loginName != null && !loginName.isEmpty()) {
            this.user = loginName + this.companyId;
        } else {
            this.user = PbGlobalData.getInstance().getJGAccount_Pub();
        }
        this.appVersion = PbGlobalData.getInstance().getAppVersionName();

    }

    /**
     * Acts only after PB_APK_UPGRADE_UNFORCE_CONFIRM set the flag. It then resets the saved step
     * and ends the session with the result reported.
     */
    public void checkWhetherClickUpdate() {
        if(unforceConfirmed) {
            resetUpdateStep(true);
            endUpdate(true);
        }
    }

    /**
     * The listener is stored before anything is notified, since notifyState calls it directly.
     * Local info that cannot be read gives state -1 (listener code 1001) and no session starts.
     */
    public void startUpgrade(PbIUpgradeStateListener listener) {
        PbLog.d(TAG, "startUpgrade");
        unforceConfirmed = false;
        this.listener = listener;
        // Besides parsing saved info, this call is what fills updateService through
        // getUpdateService; beginUpdate fails with -3 if it is still null.
        int state = this.queryLocalUpdateInfo();
        if (state >= 0) {
            this.upgradeState = 1;
        } else {
            this.upgradeState = -1;
        }

        this.notifyState(upgradeState);

        if(this.upgradeState >= 0) {
            // The timer starts before beginUpdate, so a service that never answers still ends in
            // the timeout path.
            this.startTimeoutTimer();
            this.beginUpdate();
        }
    }

    public PbUpdateInfo getAppUpdateInfo() {
        return this.appUpdateInfo;
    }

    public String getCurrentResVer() {
        return this.currentResVer;
    }

    public String getCurrentVersion() {
        return this.appVersion;
    }

    public String getBeforeVersion() {
        return this.beforeVersion;
    }

    /**
     * Normal-method entries depend on userSelection: with no choice yet, the timer is stopped and
     * the listener gets code 1010 with all normal notes while the run waits for handleAction.
     * Ignore moves on and confirm downloads. Every other method downloads at once.
     */
    private void handleResourceUpgrade(int type) {
        int upgradeMethod = PbSTD.StringToInt(currentInfo.Method);
        PbLog.e(TAG, " ready to handle resource: type:"+type+" method:"+upgradeMethod);
        if (upgradeMethod == UPGRADE_METHOD_NORMAL) {
            if (userSelection == 0) {
                // Waiting for the user must not count as a timeout; handleAction restarts the
                // timer.
                this.cancelTimeoutTimer();
                String normalUpdatesInfo = getAllNormalInfo();
                this.listener.onUpgradeStateChanged(1010, normalUpdatesInfo, null, false, type);
            } else if (userSelection == 1) {
                PbLog.d(TAG, "********** user default selection --/ignore/ --");
                this.continueOrFinishUpgrade();
            } else if (userSelection == 2) {
                PbLog.d(TAG, "********** user default selection --/confirm/ --");
                this.requestDownloadResource(type);
            }
        } else {
            this.requestDownloadResource(type);
        }
    }

    /**
     * Decides how to present the app-package update. The timer is cancelled first because every
     * branch except the ignored one waits on the user.
     */
    public void updateAppByURL(boolean isManul, Activity activity) {
        this.cancelTimeoutTimer();
        boolean isIgnore = false;
        // 该版本之前已经忽略过更新
        String ava = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), "UpdateAvoidVersion", "");
        int method = UPGRADE_METHOD_NORMAL;
        if (this.appUpdateInfo != null) {
            if (ava != null && !ava.isEmpty() && this.appUpdateInfo.RemoteAppVer != null && (ava.compareToIgnoreCase(this.appUpdateInfo.RemoteAppVer) == 0)) {
                isIgnore = true;
            }
            method = PbSTD.StringToInt(this.appUpdateInfo.Method);
        }

        if (isIgnore && method != UPGRADE_METHOD_FORCE) {
            // From a version-check result (isManul true) resources start straight away; otherwise
            // the saved step is resumed.
            if (isManul) {
                startResourceUpgrade();
            } else {
                this.dispatchStep(this.updateStep);
            }
        } else {
            if (method == UPGRADE_METHOD_FORCE) {
                // Forced upgrade goes to code 1012 and the saved step is reset without reporting;
                // optional goes to 1011 and the answer comes back through handleAction.
                this.listener.onUpgradeStateChanged(1012, "", this.appUpdateInfo, isManul, -1);
                resetUpdateStep(false);
            } else {
                this.listener.onUpgradeStateChanged(1011, "", this.appUpdateInfo, isManul, -1);
            }
        }

    }

    /**
     * Joins the VersionNote of every normal-method entry, whether or not it was already picked,
     * each followed by a newline. Notes "A" and "B" give "A\nB\n"; with no such notes the result
     * is "".
     */
    public String getAllNormalInfo() {
        if (updateInfoList == null || updateInfoList.isEmpty()) {
            return "";
        }

        StringBuffer allNormalInfo = new StringBuffer();
        for (PbUpdateInfo info : updateInfoList) {
            if (info == null) {
                continue;
            }

            if (info.Method.equals(String.valueOf(UPGRADE_METHOD_NORMAL))
                    && !TextUtils.isEmpty(info.VersionNote)) {
                allNormalInfo.append(info.VersionNote);
                allNormalInfo.append("\n");
            }
        }

        if (allNormalInfo.length() > 0) {
            PbLog.d(TAG, " get all resource normal upgrades info:" + allNormalInfo.toString());
            return allNormalInfo.toString();
        }
        return "";
    }

    /**
     * With nothing left, the session ends with the result reported, so success reaches
     * notifyState(0).
     */
    private void startResourceUpgrade() {
        if (hasResourceToUpdate()) {
            PbLog.d(TAG, " start upgrade resource.");
            currentInfo = pickNextUpdateInfo();
            handleResourceUpgrade(currentInfo.Type);
        } else {
            PbLog.d(TAG, " find no resource to update");
            endUpdate(true);
        }
    }

    /**
     * Called after a resource update response. When the queue is empty the run goes on to feedback
     * instead of ending.
     */
    private void continueToNextResource() {
        if (hasResourceToUpdate()) {
            PbLog.d(TAG, " continue to next");
            currentInfo = pickNextUpdateInfo();
            handleResourceUpgrade(currentInfo.Type);
        } else {
            PbLog.d(TAG, " no resource to upgrade");
            requestUpdateFeedback();
        }
    }

    /**
     * Called after the user ignores a resource. An empty queue resets the step and ends the
     * session without a feedback request.
     */
    private void continueOrFinishUpgrade() {
        if (hasResourceToUpdate()) {
            PbLog.d(TAG, "continue to next");
            currentInfo = pickNextUpdateInfo();
            handleResourceUpgrade(currentInfo.Type);
        } else {
            PbLog.d(TAG, " no resource to upgrade");
            resetUpdateStep(true);
            endUpdate(true);
        }
    }

    /**
     * Three groups of path prefixes, the first holding two. The result is serialized to JSON text
     * and stored as a string value in the begin params, not as a nested array.
     */
    private String buildPathFilter() {
        JSONArray pathFilter = new JSONArray();

        JSONArray level0Array = new JSONArray();
        level0Array.add ("pbres/native/");
        level0Array.add ("pbres/web0/");
        pathFilter.add(level0Array);

        JSONArray level1Array = new JSONArray();
        level1Array.add ("pbres/web1/");
        pathFilter.add(level1Array);

        JSONArray level2Array = new JSONArray();
        level2Array.add ("customWeb/");
        pathFilter.add(level2Array);

        String filters = pathFilter.toJSONString();

        return filters;
    }
    /**
     * A pending continueAfterUpdate forces a fresh pass from step 0 and is cleared here, so each
     * resume chains at most one extra pass.
     */
    private void beginUpdate() {
        if(continueAfterUpdate) {
            updateStep = 0;
            continueAfterUpdate = false;
        }

        if (updateService == null) {
            upgradeState = -3;
            notifyState(upgradeState);
            return;
        }

        JSONObject json = new JSONObject();
        json.put("AppVersion", this.appVersion);
        json.put("AppID", APP_ID);
        json.put("PlatID", PLAT_ID);

        String upgradeChannel = PbGlobalData.getInstance().getUpgradeChannel();
        json.put("ChannelID", upgradeChannel == null ? "" : upgradeChannel);

        json.put("CompanyID", this.companyId);
        json.put("RootPath", this.rootPath);
        json.put("User", this.user);
        json.put("MacAddress", PbGlobalData.getInstance().getLocalMacAddress());
        json.put("ResOwner", this.resOwner);
        json.put("PriCompanyID", this.priCompanyId);
        json.put("PathFilter", this.buildPathFilter());
        json.put("UUID", PbGlobalData.getInstance().getIMEI(true));

        String strParams = json.toJSONString();

        // Step 0 comes from initialize, from the local info's UpdateStep, or from the reset above.
        if (updateStep == 0) {
            // In mode 0 the return value is only a status; the step stays 0, so dispatchStep
            // starts with a version check.
            int ret = updateService.BeginUpdate(0, strParams);
            PbLog.d(TAG, "begin update 0 .strParams:" + strParams);
            updateStep = 0;
            PbLog.d(TAG, "current update step:" + updateStep);
            if (ret < 0) {
                this.cancelTimeoutTimer();
                upgradeState = -3;
                notifyState(upgradeState);
            } else {
                upgradeState = 3;
                notifyState(upgradeState);
                dispatchStep(updateStep);
            }

        } else{
            // In mode 1 the return value is the step to resume from, negative on failure, which is
            // why a failure puts the step back to 0.
            updateStep = updateService.BeginUpdate(1, strParams);
            PbLog.d(TAG, "begin update 1. strParams:" + strParams);
            PbLog.d(TAG, "current update step:" + updateStep);

            if (updateStep < 0) {
                this.cancelTimeoutTimer();
                updateStep = 0;
                upgradeState = -3;
                notifyState(upgradeState);
            } else {
                upgradeState = 3;
                notifyState(upgradeState);
                // an unfinished update from a previous run is resumed
                if (updateStep > 0 && updateStep < 6) {
                    continueAfterUpdate = true;
                    // Re-reading refreshes updateInfoList, resType and also updateStep, so the
                    // dispatch below uses the step saved by the service, not the value just
                    // returned.
                    int state = this.queryLocalUpdateInfo();
                    if (state < 0) {
                        dispatchStep(updateStep);
                    } else {
                        PbUpdateInfo info = findInfoByType(PbSTD.StringToInt(this.resType));
                        if (info != null )
                        {
                            PbLog.d(TAG, "proceed to upgrade last  update. info:" + info.toString());
                        }
                        if (info != null && info.bNeedUpdate) {
                            currentInfo = info;
                            currentInfo.bNeedUpdate = false;
                            // Emptying the list leaves only the resumed entry, so when it finishes
                            // hasResourceToUpdate is false and the run moves to feedback or ends.
                            updateInfoList.clear();
                            dispatchStep(updateStep);
                        } else {
                            // Nothing left to resume: the step is reset, the session ends, and
                            // with continueAfterUpdate set the success report starts a fresh pass.
                            resetUpdateStep(true);
                            endUpdate(true);
                        }
                    }
                } else {
                    dispatchStep(updateStep);
                }
            }
        }
    }

    /**
     * Returns the service result, or -1 when there is no service. With notifyResult false nothing is
     * reported and the caller decides what follows. With true, success is reported as state 0,
     * which can start another pass.
     */
    private int endUpdate(boolean notifyResult) {
        // Any pending timeout is dropped first, so a closed session cannot later report a timeout.
        this.cancelTimeoutTimer();

        if (updateService == null) {
            upgradeState = -8;
            notifyState(upgradeState);
            return -1;
        }

        // A return of 0 counts as success. When reported, notifyState(0) may call beginUpdate
        // again, nesting a new pass inside this call.
        int ret = updateService.EndUpdate("");
        PbLog.d(TAG, "end update. ret:"+ret);
        if (notifyResult) {
            if (ret == 0) {
                notifyState(0);
            } else {
                notifyState(-8);
            }
        }

        return ret;
    }

    /**
     * Restarts the timeout before the null check, so a missing service still reports -4 at once. A
     * negative request code reports -4, then the session ends without a second report.
     */
    private void requestVersionCheck() {
        this.startTimeoutTimer();

        if (updateService == null) {
            upgradeState = -4;
            notifyState(upgradeState);
            return;
        }
        requestCodes[0] = updateService.RequestVersionCheck(0, 0, "");
        PbLog.d(TAG, "request version check. requestcode:"+requestCodes[0]);
        if (requestCodes[0] < 0) {
            upgradeState = -4;
            notifyState(upgradeState);
            endUpdate(false);
        }
    }

    /**
     * With type 2 the params are {"ResType":"2"}. The response comes through processModuleData in
     * slot 1.
     */
    private void requestDownloadResource(int type) {
        this.startTimeoutTimer();

        if (updateService == null) {
            upgradeState = -5;
            notifyState(upgradeState);
            return;
        }

        JSONObject json = new JSONObject();
        json.put("ResType", String.valueOf(type));
        String strParams = json.toJSONString();
        requestCodes[1] = updateService.RequestDownloadResource(0, 0, strParams);
        PbLog.d(TAG, "request download resource. strParams:"+strParams +" requestcode:"+requestCodes[1]);
        if (requestCodes[1] < 0) {
            upgradeState = -5;
            notifyState(upgradeState);
            endUpdate(false);
        }
    }

    /**
     * Applies downloaded resources; failure follows the same pattern with state -6, and its
     * response arrives in slot 2.
     */
    private void requestUpdateResource() {
        this.startTimeoutTimer();

        if (updateService == null) {
            upgradeState = -6;
            notifyState(upgradeState);
            return;
        }

        requestCodes[2] = updateService.RequestUpdateResource(0, 0, "");
        PbLog.d(TAG, "request update resource. requestcode:"+requestCodes[2]);
        if (requestCodes[2] < 0) {
            upgradeState = -6;
            notifyState(upgradeState);
            endUpdate(false);
        }
    }

    /**
     * True as soon as one non-null entry still has bNeedUpdate; an empty or null list gives false.
     */
    private boolean hasResourceToUpdate() {
        if (updateInfoList == null || updateInfoList.isEmpty()) {
            return false;
        }

        boolean hasUpdate = false;
        for(PbUpdateInfo info : updateInfoList) {
            if (info != null && info.bNeedUpdate) {
                hasUpdate = true;
                break;
            }
        }

        return hasUpdate;
    }

    /**
     * Each pass scans in list order and marks the chosen entry done before returning it. With
     * [normal A, forced B], B comes first, then A. Entries whose Method matches none of the three
     * constants are never returned.
     */
    private PbUpdateInfo pickNextUpdateInfo() {
        if (updateInfoList == null || updateInfoList.isEmpty()) {
            return null;
        }
        // by  priority :forced > normal > optional
        for(PbUpdateInfo info : updateInfoList) {
            if (info != null && info.bNeedUpdate) {

                if (info.Method.equals(String.valueOf(UPGRADE_METHOD_FORCE))) {
                    info.bNeedUpdate = false;
                    return info;
                }

            }
        }

        for(PbUpdateInfo info : updateInfoList) {
            if (info != null && info.bNeedUpdate) {

                if (info.Method.equals(String.valueOf(UPGRADE_METHOD_NORMAL))) {
                    info.bNeedUpdate = false;
                    return info;
                }

            }
        }

        for(PbUpdateInfo info : updateInfoList) {
            if (info != null && info.bNeedUpdate) {

                if (info.Method.equals(String.valueOf(UPGRADE_METHOD_CONFIRM))) {
                    info.bNeedUpdate = false;
                    return info;
                }

            }
        }

        return null;
    }

    /**
     * Returns the first entry with that type, whether or not it still needs updating; null when
     * none matches or the list is empty.
     */
    private PbUpdateInfo findInfoByType(int type) {
        if (updateInfoList == null || updateInfoList.isEmpty()) {
            return null;
        }
        PbUpdateInfo destInfo = null;
        for (PbUpdateInfo info : updateInfoList) {
            if (info.Type == type) {
                destInfo = info;
                break;
            }
        }

        return destInfo;
    }

    /**
     * After the user chose ignore, a service code of 1 or 2 is taken as finished: the step is
     * reset and the session ends at once. Other non-negative codes wait for the response in slot
     * 3.
     */
    private void requestUpdateFeedback() {
        this.startTimeoutTimer();

        if (updateService == null) {
            upgradeState = -7;
            notifyState(upgradeState);
            return;
        }
        requestCodes[3] = updateService.RequestUpdateFeedback(0, 0, "");

        PbLog.d(TAG, "request update feedback."+requestCodes[3]);
        if (userSelection == 1 && (requestCodes[3] == 1 || requestCodes[3] == 2)) {
            resetUpdateStep(true);
            endUpdate(true);
        } else if(requestCodes[3] < 0){
            upgradeState = -7;
            notifyState(upgradeState);
            endUpdate(false);
        }

    }

    /**
     * With notifyResult false the state is recorded but not reported.
     */
    private void resetUpdateStep(boolean notifyResult) {

        // A missing service reports -2 even when notifyResult is false.
        if (updateService == null) {
            upgradeState = -2;
            notifyState(upgradeState);
            return;
        }

        // 0 leads to state 2 (listener code 1003); any other value gives -2, which restarts a pass
        // when continueAfterUpdate is set.
        int ret =  updateService.ResetUpdateStep("");
        PbLog.d(TAG, "ResetUpdateStep. ret:"+ret);
        if (ret == 0) {
            this.upgradeState = 2;
        } else {
            this.upgradeState = -2;
        }

        if (notifyResult) {
            this.notifyState(upgradeState);
        }
    }

    /**
     * Rebuilds both the app entry and the resource list from a version-check response. LocalVer is
     * also saved to preferences under "appresver". Types other than 0 to 3 are dropped.
     */
    private void handleVersionCheckResult(JSONObject result, Activity activity) {
        this.appUpdateInfo.clear();
        this.updateInfoList.clear();

        if (result != null) {

            resOwner = result.getAsString("ResOwner");
            priCompanyId = result.getAsString("PriCompanyID");

            this.currentResVer = result.getAsString("LocalVer");
            PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "appresver", this.currentResVer);

            JSONArray array = (JSONArray)result.get("VerList");

            if (array != null) {
                String verList = array.toJSONString();
                PbLog.d(TAG,"version check:"+verList);
                for (int i = 0; i < array.size(); i++) {
                    JSONObject arrayItem = (JSONObject)array.get(i);

                    if (arrayItem != null) {
                        int type = PbSTD.StringToInt(arrayItem.getAsString("Type"));

                        if (type == 0) {
                            appUpdateInfo = parseUpdateEntry(arrayItem);
                        } else if (type == 1 || type == 2 ||  type == 3) {
                            updateInfoList.add(parseUpdateEntry(arrayItem));
                        }
                    }
                }
            }
        }

        // With a null result the cleared app entry has bNeedUpdate false, so the resource path
        // runs, finds an empty list and ends the session.
        if (appUpdateInfo.bNeedUpdate) {
            updateAppByURL(true, activity);
        } else {
            startResourceUpgrade();
        }
    }

    /**
     * Only the local version is taken from the feedback response and saved as in
     * handleVersionCheckResult.
     */
    private void handleLocalVersionResult(JSONObject result) {
        if (result != null) {
            this.currentResVer = result.getAsString("LocalVer");
            PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "appresver", this.currentResVer);
        }
    }

    /**
     * Only restarts the timeout timer; the bundle is not read.
     */
    public void processModuleRepData(Bundle bundle){
        this.startTimeoutTimer();
    }

    /**
     * Every response restarts the timer first. A negative errorCode picks a failure state from
     * functionNO (1 to 4 map to -4 to -7, others to -4), ends the session without a report, then
     * reports that state.
     */
    public void processModuleData(Bundle bundle, Activity activity){
        this.startTimeoutTimer();

        int requestNO = bundle.getInt("requestNO");
        int functionNO = bundle.getInt("functionNO");
        long errorCode = bundle.getLong("errorCode");
        JSONObject jData = (JSONObject)bundle.getSerializable("jData");

        PbLog.e("upgrade"," on data return reqNO:"+requestNO+" FunctionNO:"+functionNO+" \n  errorcode:"+errorCode+" jdata:"+(jData == null ? "null":jData.toJSONString()));

        if (errorCode < 0) {
            switch (functionNO) {
                case 1:
                {
                    upgradeState = -4;
                }
                    break;
                case 2:
                {
                    upgradeState = -5;
                }
                    break;
                case 3:
                {
                    upgradeState = -6;
                }break;
                case 4:
                {
                    upgradeState = -7;
                }
                    break;
                default:
                {
                    upgradeState = -4;
                }
                    break;
            }
            endUpdate(false);
            this.notifyState(upgradeState);
            return;
        }


        // Response is matched against the last request number stored in each slot; one that
        // matches none is only logged.
        if (requestNO == requestCodes[0]) {
            upgradeState = 4;
            notifyState(upgradeState);
            handleVersionCheckResult(jData, activity);
            // The slot is cleared after the handler runs, so a follow-up request in another slot
            // is already stored.
            requestCodes[0] = -1;
        } else if(requestNO == requestCodes[1]) {
            upgradeState = 5;
            onResourceDownloaded(jData);
            notifyState(upgradeState);
            // Method "2" entries stop after the download: the session ends with the result
            // reported and no update or feedback request is sent.
            if (currentInfo.Method.equals(String.valueOf(UPGRADE_METHOD_CONFIRM))) {
                endUpdate(true);
            } else {
                requestUpdateResource();
            }
            requestCodes[1] = -1;
        }else if(requestNO == requestCodes[2]) {
            upgradeState = 6;
            onResourceUpdated(jData);
            notifyState(upgradeState);
            continueToNextResource();
            requestCodes[2] = -1;
        }else if(requestNO == requestCodes[3]) {
            upgradeState = 7;
            handleLocalVersionResult(jData);
            notifyState(upgradeState);

            // On a resumed run, the session is ended silently and beginUpdate starts a fresh full
            // pass; otherwise the end result is reported.
            if (continueAfterUpdate) {
                endUpdate(false);
                this.beginUpdate();
            } else {
                endUpdate(true);
            }

            requestCodes[3] = -1;
        }
    }

    /**
     * Returns 0 only when the service's saved info parses; -1 if there is no service, the call
     * fails or parsing fails. A failed call resets the saved step without a report.
     */
    private int queryLocalUpdateInfo() {
        int ret = -1;
        PbUpdateService service = getUpdateService();
        if(service != null) {
            JSONObject json = new JSONObject();
            if (resOwner == null) {
                resOwner = "";
            }
            json.put("ResOwner", resOwner);

            if (priCompanyId == null) {
                priCompanyId = "";
            }
            json.put("PriCompanyID", priCompanyId);

            String strParams = json.toJSONString();

            // The service writes JSON into this 10240-byte buffer, which is parsed straight from
            // the bytes.
            byte[] jData = new byte[10240];
            int serviceRet = service.GetUpdateAppInfo(jData, jData.length, strParams);
            if (serviceRet >= 0) {
                try {
                    JSONObject obj = (JSONObject) JSONValue.parse(jData);
                    if (this.parseUpdateInfo(obj)) {
                        ret = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                this.resetUpdateStep(false);
            }

            // With appVersion "5.1.0" and saved "5.0.9" the config file is rewritten; equal
            // versions (case ignored) leave it alone.
            if(appVersion.compareToIgnoreCase(beforeVersion) != 0) {
                saveVersionConfig();
            }
        }

        return ret;
    }

    /**
     * Copies the saved session fields, turning absent strings into "" except resType, which may
     * stay null. Returns true for any non-null object, even without VerList, and in that case the
     * existing entries are kept.
     */
    private boolean parseUpdateInfo(JSONObject versionInfo) {
        boolean result;
        if (versionInfo != null) {
            beforeVersion = versionInfo.getAsString("AppVersion");
            if (beforeVersion == null) {
                beforeVersion = "";
            }

            resOwner = versionInfo.getAsString("ResOwner");
            if (resOwner == null) {
                resOwner = "";
            }

            priCompanyId = versionInfo.getAsString("PriCompanyID");
            if (priCompanyId == null) {
                priCompanyId = "";
            }


            resVersion = versionInfo.getAsString("ResVersion");
            if (resVersion == null) {
                resVersion = "";
            }
            versionDate = versionInfo.getAsString("VersionDate");
            if (versionDate == null) {
                versionDate = "";
            }

            // This overwrites the step from initialize, so beginUpdate's first branch depends on
            // what the service saved.
            updateStep = PbSTD.StringToInt(versionInfo.getAsString("UpdateStep"));
            resType = versionInfo.getAsString("ResType");

            JSONArray arr = (JSONArray)versionInfo.get("VerList");

            if (arr != null) {

                appUpdateInfo.clear();
                updateInfoList.clear();

                for (int i = 0; i < arr.size(); i++) {
                    JSONObject tempInfo = (JSONObject)arr.get(i);

                    if (tempInfo != null) {
                        int type = PbSTD.StringToInt(tempInfo.getAsString("Type"));

                        if (type == 0) {
                            appUpdateInfo = parseUpdateEntry(tempInfo);
                        } else if (type == 1 || type == 2 ||  type == 3) {
                            updateInfoList.add(parseUpdateEntry(tempInfo));
                        }
                    }
                }
            }
            result = true;

        } else {
            result = false;
        }

        return result;
    }

    /**
     * Reads AppVersion, ResVersion and VersionDate from VersionConfig.cfg. A missing or empty file
     * changes nothing, parse errors are swallowed, and absent keys set the fields to null.
     */
    private void loadVersionConfig() {
        String versionConfigPath = PbGlobalData.getInstance().getPbresConfPathWithFileName("VersionConfig.cfg");
        PbFileService fs = new PbFileService(context);
        String fileContent = fs.readFileWithPath(versionConfigPath);
        if(fileContent == null || fileContent.isEmpty()) {
            return;
        }

        try {
            JSONObject versionConfig = (JSONObject)JSONValue.parse(fileContent);
            if (versionConfig != null) {
                beforeVersion = versionConfig.getAsString("AppVersion");
                resVersion = versionConfig.getAsString("ResVersion");
                versionDate = versionConfig.getAsString("VersionDate");

                PbLog.e("upgrade", "read version fig:"+versionConfig.toJSONString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes only AppVersion, ResOwner and PriCompanyID to the same file that loadVersionConfig
     * reads; appVersion is turned from null into "" first.
     */
    private void saveVersionConfig() {
        String versionConfigPath = PbGlobalData.getInstance().getPbresConfPathWithFileName("VersionConfig.cfg");
        JSONObject versionConfig = new JSONObject();
        if (appVersion == null) {
            appVersion = "";
        }
        versionConfig.put("AppVersion", appVersion);

        versionConfig.put("ResOwner", resOwner);

        versionConfig.put("PriCompanyID", priCompanyId);

        String realContent = versionConfig.toJSONString();

        if(realContent == null || realContent.isEmpty()) {
            return;
        }

        PbFileService fs = new PbFileService(context);
        fs.saveFileWithPath(versionConfigPath, realContent);
        PbLog.e("upgrade", "write version fig:"+versionConfig.toJSONString());
    }

    /**
     * Types 0 to 3 produce a filled entry marked as needing update; any other type returns a blank
     * entry with bNeedUpdate false. LocalVer is whatever currentResVer holds at parse time.
     */
    private PbUpdateInfo parseUpdateEntry(JSONObject entry) {
        PbUpdateInfo info = new PbUpdateInfo();
        int type = PbSTD.StringToInt(entry.getAsString("Type"));
        if (type == 0 || type == 1 || type == 2 ||  type == 3) {
            info.bNeedUpdate = true;
            info.Type = type;
            info.LocalVer = this.currentResVer;
            info.Method = entry.getAsString("Method");
            info.RemoteVer = entry.getAsString("RemoteVer");
            String remoteAppVer = "";
            if (info.RemoteVer != null && !info.RemoteVer.isEmpty()) {
                String[] remoteArray = info.RemoteVer.split("\\.");
                if (remoteArray != null && remoteArray.length > 4) {
                    remoteAppVer = remoteArray[0] + "."+ remoteArray[1] +"."+remoteArray[2]+"." + remoteArray[3];
                }

            }
            if (!TextUtils.isEmpty(remoteAppVer)) {
                info.RemoteAppVer = remoteAppVer;
            }

            info.VerDate = entry.getAsString("VerDate");
            info.VersionNote = entry.getAsString("VersionNote");
            info.Info = entry.getAsString("Info");

            // OldVer and NewVer keep their "" defaults when absent, unlike the other strings,
            // which may become null.
            if (entry.getAsString("OldVer") != null) {
                info.OldVer = entry.getAsString("OldVer");
            }

            if (entry.getAsString("NewVer") != null) {
                info.NewVer = entry.getAsString("NewVer");
            }
        }

        return  info;
    }

    /**
     * Steps 1 and 2 do nothing while currentInfo is null. Unknown steps send no request, and any
     * pending timer keeps running.
     */
    private void dispatchStep(int step) {

        switch (step) {
            case 0:
            case 6:
            {
                this.requestVersionCheck();
            }
                break;
            case 1:
            case 2: {
                if (currentInfo != null) {
                    this.handleResourceUpgrade(currentInfo.Type);
                }
            }
            break;
            case 3:
            case 4: {
                this.requestUpdateResource();
            }
                break;
            case 5:{
                this.requestUpdateFeedback();
            }
                break;
        }
    }

    /**
     * Maps internal states to listener codes: 1 to 8 become 1002 to 1009, and failures become
     * 1001. States 0, -2, -3 and a clean timeout start another pass instead while
     * continueAfterUpdate is set. The listener from startUpgrade must be present.
     */
    private void notifyState(int state) {
        switch (state) {
            case -9: // timeout
            {
                // The session is ended silently first. Only a clean end on a resumed run restarts;
                // anything else is reported as a failure.
                if (this.endUpdate(false) == 0 && continueAfterUpdate) {
                    this.beginUpdate();
                } else {
                    this.listener.onUpgradeStateChanged(1001, "", null, false, -1);
                }
            }
            break;
            case -8: // 结束失败
            {
                // A failed end cancels any pending resume, so no further pass starts.
                continueAfterUpdate = false;
                this.listener.onUpgradeStateChanged(1001, "", null, false, -1);
            }
                break;
            case -7:
            case -6:
            case -5:
            case -4:
            case -1:
            {
                this.listener.onUpgradeStateChanged(1001, "", null, false, -1);
            }
                break;
            case -3: // 开始失败
            case -2:
            {
                if (continueAfterUpdate) {
                    this.beginUpdate();
                } else {
                    this.listener.onUpgradeStateChanged(1001, "", null, false, -1);
                }
            }
                break;
            case 0: // 结束成功
            {
                if (continueAfterUpdate) {
                    this.beginUpdate();
                } else {
                    this.listener.onUpgradeStateChanged(1001, "", null, false, -1);
                }
            }
                break;
            case 1:
            {
                this.listener.onUpgradeStateChanged(1002, "", null, false, -1);
            }
                break;
            case 2:
            {
                this.listener.onUpgradeStateChanged(1003, "", null, false, -1);
            }
                break;
            case 3:
            {
                this.listener.onUpgradeStateChanged(1004, "", null, false, -1);
            }
                break;
            case 4:
            {
                this.listener.onUpgradeStateChanged(1005, "", null, false, -1);
            }
                break;
            case 5:
            {
                this.listener.onUpgradeStateChanged(1006, "", null, false, -1);
            }
                break;
            case 6:
            {
                this.listener.onUpgradeStateChanged(1007, "", null, false, -1);
            }
                break;
            case 7:
            {
                this.listener.onUpgradeStateChanged(1008, "", null, false, -1);
            }
                break;
            case 8:
            {
                this.listener.onUpgradeStateChanged(1009, "", null, false, -1);
            }
                break;
        }
    }

    /**
     * Answers from the upgrade dialogs. Ignore and confirm restart the timer and record
     * userSelection for later entries. Confirming an optional app upgrade only sets a flag, and
     * cancelling it either starts resources (isForce) or resumes the saved step.
     */
    public void handleAction(PbStartupController.STARTUP_ACTION action, int resourceType, boolean isForce) {
        switch (action) {
            case PB_UPGRADE_RES_IGNORE:
                this.startTimeoutTimer();
                userSelection = 1;
                PbLog.d(TAG, " user click /ignore/ button **************");
                this.continueOrFinishUpgrade();
                break;

            case PB_UPGRADE_RES_CONFIRM:
                this.startTimeoutTimer();
                userSelection = 2;
                PbLog.d(TAG, " user click /upgrade/ button **************");
                this.requestDownloadResource(resourceType);
                break;

            case PB_APK_UPGRADE_UNFORCE_CONFIRM:
                unforceConfirmed = true;
                break;

            case PB_APK_UPGRADE_UNFORCE_CANCEL:
                if(isForce) {
                    this.startResourceUpgrade();
                } else {
                    this.dispatchStep(updateStep);
                }
                break;
            default:
                break;
        }
    }

    public void onDestroy() {
    }

    /**
     * Cancelling first keeps only one timer alive. The task cancels its own Timer, so despite the
     * period it fires once, 10 s after the last restart, and posts state -9 to the main-thread
     * handler.
     */
    private void startTimeoutTimer() {
        this.cancelTimeoutTimer();
        final Timer timer = new Timer();
        this.timeoutTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Uses the captured timer rather than the field, which may already point to a
                // newer timer.
                timer.cancel();
                Message message = new Message();
                message.what = 104;
                message.arg1 = -9;
                mHandler.sendMessage(message);

                PbLog.e("upgrade", " TIME_OUT");
            }
        }, TIMEOUT_MS, TIMEOUT_MS);
    }

    /**
     * Safe to call with no timer; the field is cleared so the next start creates a new one.
     */
    private void cancelTimeoutTimer() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }
        this.timeoutTimer = null;
    }

    private void onResourceDownloaded(JSONObject result) {

    }

    private void onResourceUpdated(JSONObject result) {

    }

    /**
     * Inner class with a private constructor, so entries are created only by PbUpgradeManager.
     * Strings start as "" but parseUpdateEntry may set some to null.
     */
    public class PbUpdateInfo {
        public String LocalVer;
        public String RemoteVer;
        public String RemoteAppVer;
        public String VerDate;
        public int Type;
        public String Method;
        public String Info;
        public String VersionNote;
        public String OldVer;
        public String NewVer;
        public boolean bNeedUpdate;

        private PbUpdateInfo() {
            this.resetFields();
        }

        public void clear() {
            this.resetFields();
        }

        private void resetFields() {
            this.LocalVer = "";
            this.RemoteVer = "";
            this.RemoteAppVer = "";
            this.VerDate = "";
            this.Type = 0;
            this.Method = "";
            this.Info = "";
            this.VersionNote = "";
            this.bNeedUpdate = false;
            this.OldVer = "";
            this.NewVer = "";
        }

        /**
         * Leaves out OldVer, NewVer and bNeedUpdate.
         */
        @Override
        public String toString() {
            String desc =  " localVer:"+LocalVer+" remoteVer:"+RemoteVer+" RemoteAppVer:"+ RemoteAppVer+
                    " Verdate:"+VerDate+"type:"+String.valueOf(Type)+" method:"+Method+" info:"+Info+" versionNote:"+VersionNote;

            return desc;
        }

    }

}
