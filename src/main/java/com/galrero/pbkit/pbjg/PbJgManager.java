/*
 * Keeps the institution list held in pbjg.json and applies a chosen entry to global app state.
 * copyFromAsset loads the newer of the bundled asset and the files copy into jgList, version,
 * appstoreFlag and the store review beans, and requestJGList later replaces them when the server
 * reports a higher version. saveChosenJGID stores the pick in preferences, then updates global
 * data, clears the user session and copies the per-id config file. The process methods copy or
 * load per-id config files. context is set by copyFromAsset or taken lazily from PbGlobalData.
 */
package com.galrero.pbkit.pbjg;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpResponseHandler;
import com.galrero.pbkit.network.httputils.PbRequestParams;
import com.galrero.pbkit.upgrade.PbConfigCenterUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbJgManager {
    /**
     * Created lazily by the synchronized getInstance. Every caller shares this one list and state.
     */
    static PbJgManager instance = null;

    private static final String TAG = "PbJgManager";

    /**
     * Filled and cleared in place by parseJgList. getJGList hands out this live list, not a copy.
     */
    private ArrayList<PbJgBean> jgList = new ArrayList<>();
    /**
     * Stays -1 until a parsed list carries a version. It is sent as "ver" by requestJGList.
     */
    private int version = -1;
    /**
     * Replaced by the "appstore" string on every successful parse, which is null when that key is
     * absent.
     */
    private String appstoreFlag = "0";

    /**
     * Each bean is created by whichever of setServerVersions or setStorePackVersions runs first.
     * While a bean is null it counts as not on review.
     */
    private PbStoreReviewBean huaweiReview;
    private PbStoreReviewBean xiaomiReview;
    private PbStoreReviewBean qqReview;

    private Context context = null;

    public static final String PREF_NAME_CHOOSE_JG_ID = "pref_name_choose_jg_id";
    public static final String PREF_KEY_CHOOOSE_JG_ID = "pref_key_choose_jg_id";

    private PbJgManager() {

    }

    public static synchronized PbJgManager getInstance() {
        if (null == instance) {
            instance = new PbJgManager();
        }
        return instance;
    }

    /**
     * Decides where the list comes from. If there is no stored file, the asset is copied into
     * files and the copy is read. If both files exist, the higher "version" wins: asset 5 over
     * stored 3 parses the asset and copies it over, while 3 against 3 parses the stored file. With
     * no asset, the stored file is read again. A failed copy is only printed, and parsing an empty
     * read returns false and leaves the list as it was.
     */
    public void copyFromAsset(Context context) {
        if (null != context) {
            this.context = context;
        } else {
            this.context = PbGlobalData.getInstance().getContext();
        }
        PbFileService fs = new PbFileService(this.context);
        String storedJson = fs.readFileWithPath("pbjg.json");
        boolean needCopy = false;
        boolean needReadFile = false;
        if (TextUtils.isEmpty(storedJson)) {
            needCopy = true;
            needReadFile = true;
        } else {
            String assetJson = PbFileService.getFromAssets(this.context, "pbjg.json");
            if (!TextUtils.isEmpty(assetJson)) {
                int assetVersion = -1;
                // JSONValue.parse returns null for malformed text, which leaves the version at -1.
                JSONObject assetObject = (JSONObject) JSONValue.parse(assetJson);
                if (assetObject != null) {
                    Number versionValue = assetObject.getAsNumber("version");
                    if (versionValue != null) {
                        assetVersion = versionValue.intValue();
                    }
                }

                int storedVersion = -1;
                JSONObject storedObject = (JSONObject) JSONValue.parse(storedJson);
                if (storedObject != null) {
                    Number versionValue = storedObject.getAsNumber("version");
                    if (versionValue != null) {
                        storedVersion = versionValue.intValue();
                    }
                }

                // A tie keeps the stored copy, so a server download with the same number is not
                // overwritten by the asset.
                if (assetVersion > storedVersion) {
                    needCopy = true;
                    parseJgList(assetJson);
                } else {
                    parseJgList(storedJson);
                }
            } else {
                needCopy = false;
                needReadFile = true;
            }
        }

        if (needCopy) {
            try {
                PbFileService.copyAssetFileToFiles(this.context, "pbjg.json");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (needReadFile) {
            parseJgList(fs.readFileWithPath("pbjg.json"));
        }
    }

    public int getVersion() {
        return version;
    }

    public String getAppstoreFlag() {
        return appstoreFlag;
    }

    public ArrayList<PbJgBean> getJGList() {
        return jgList;
    }

    /**
     * Matches the id ignoring case, and the first match wins. It returns a new bean filled through
     * copy instead of the list entry, and null for an empty id or no match.
     */
    public PbJgBean getJGItem(String jgId) {
        if (TextUtils.isEmpty(jgId)) {
            return null;
        }
        if (null != jgList) {
            for (PbJgBean pbJgBean : jgList) {
                if (jgId.equalsIgnoreCase(pbJgBean.jgID)) {
                    PbJgBean jgBean = new PbJgBean();
                    jgBean.copy(pbJgBean);
                    return jgBean;
                }
            }
        }
        return null;
    }

    /**
     * 解析并保存期货公司列表数据
     *
     * @param str
     *            期货公司列表json数据
     * @return 0:成功,非0:失败
     */
    public int saveJgListData(String str) {
        // The file is written only after parsing succeeds, so text that is not JSON never replaces
        // pbjg.json. A JSON object without jglist still counts as success.
        boolean result = parseJgList(str);
        if (result) {
            saveJgFile(context, str);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Deletes tradeserver.cfg first, then copies pbjg/tradeserver_<id>.cfg over it in 1024-byte
     * chunks. For id 123 the source is pbjg/tradeserver_123.cfg. If the source is missing, the old
     * target is already gone when false is returned.
     */
    public boolean processJGTradeServer(String jgID) {
        if (TextUtils.isEmpty(jgID)) {
            return false;
        }

        if (null == context) {
            context = PbGlobalData.getInstance().getContext();
        }
        if (null == context) {
            return false;
        }

        try {
            String newFileName = context.getFilesDir().getAbsolutePath() + "/" + PbGlobalData.CONF_PATH + "/tradeserver.cfg";
            try {
                File newFile = new File(newFileName);
                if (newFile.exists() && newFile.isFile()) {
                    newFile.delete();
                }
            } catch (Exception ex) {

            }

            String oldFileName = context.getFilesDir().getAbsolutePath() + "/" + PbGlobalData.CONF_PATH + "/pbjg/tradeserver_" + jgID + ".cfg";
            File oldFile = new File(oldFileName);
            if (!oldFile.exists()) {
                PbLog.e("processJGTradeServer:  oldFile not exist.");
                return false;
            }

            if (!oldFile.isFile()) {
                PbLog.e("processJGTradeServer:  oldFile not file.");
                return false;
            }
            if (!oldFile.canRead()) {
                PbLog.e("processJGTradeServer:  oldFile cannot read.");
                return false;
            }

            FileInputStream fosfrom = new FileInputStream(oldFileName);
            FileOutputStream fosto = new FileOutputStream(newFileName);
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) != -1) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.flush();
            fosto.close();

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();

            return false;
        }
    }

    /**
     * Same delete-then-copy steps as processJGTradeServer, but for yuntzmodule_<id>.cfg into
     * yuntzmodule.cfg.
     */
    public boolean processJGYTZServer(String jgID) {
        if (TextUtils.isEmpty(jgID)) {
            return false;
        }

        if (null == context) {
            context = PbGlobalData.getInstance().getContext();
        }
        if (null == context) {
            return false;
        }

        try {
            String newFileName = context.getFilesDir().getAbsolutePath() + "/" + PbGlobalData.CONF_PATH + "/yuntzmodule.cfg";
            try {
                File newFile = new File(newFileName);
                if (newFile.exists() && newFile.isFile()) {
                    newFile.delete();
                }
            } catch (Exception ex) {

            }

            String oldFileName = context.getFilesDir().getAbsolutePath() + "/" + PbGlobalData.CONF_PATH + "/pbjg/yuntzmodule_" + jgID + ".cfg";
            File oldFile = new File(oldFileName);
            if (!oldFile.exists()) {
                PbLog.e("processJGTradeServer:  oldFile not exist.");
                return false;
            }

            if (!oldFile.isFile()) {
                PbLog.e("processJGTradeServer:  oldFile not file.");
                return false;
            }
            if (!oldFile.canRead()) {
                PbLog.e("processJGTradeServer:  oldFile cannot read.");
                return false;
            }

            FileInputStream fosfrom = new FileInputStream(oldFileName);
            FileOutputStream fosto = new FileOutputStream(newFileName);
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) != -1) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.flush();
            fosto.close();

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();

            return false;
        }
    }

    /**
     * Loads pbjg/PbTradeMarketConfig_<id>.json through the pbres path and hands the parsed object
     * to PbTradeConfigJson. Returns false when the file is empty or is not valid JSON.
     */
    public boolean processJGTradeMarket(String jgID) {
        if (TextUtils.isEmpty(jgID)) {
            return false;
        }

        if (null == context) {
            context = PbGlobalData.getInstance().getContext();
        }
        if (null == context) {
            return false;
        }

        PbFileService fs = new PbFileService(context);
        String tradeMarketFileName = "pbjg/PbTradeMarketConfig_" + jgID + ".json";
        String tradeMarketFile = fs.readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName(tradeMarketFileName));
        if (TextUtils.isEmpty(tradeMarketFile)) {
            return false;
        }

        JSONObject tradeMarketJson = (JSONObject) JSONValue.parse(tradeMarketFile);
        if (tradeMarketJson == null) {
            return false;
        }

        PbTradeConfigJson.getInstance().setupTradeMarket(tradeMarketJson);

        return true;
    }

    /**
     * @param str
     *            期货公司列表json数据
     */
    private boolean parseJgList(String str) {
        // Returns false only for empty or unparseable text. version changes only when present.
        // appstoreFlag and the review server versions are always overwritten, with null for
        // missing keys. jgList is cleared only when jglist exists, so an object without it keeps
        // the old entries. Null array items are skipped. Keys map as name, jgid, param1, param2,
        // support, hq and trade.
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(str)) {
            JSONObject jo = (JSONObject) JSONValue.parse(str);
            if (jo != null) {
                Number versionValue = jo.getAsNumber("version");
                if (versionValue != null) {
                    version = versionValue.intValue();
                }
                appstoreFlag = jo.getAsString("appstore");
                String huawei = jo.getAsString("huawei");
                String xiaomi = jo.getAsString("xiaomi");
                String qq = jo.getAsString("qq");
                setServerVersions(huawei, xiaomi, qq);
                JSONArray jsonArray = (JSONArray) jo.get("jglist");
                if (jsonArray != null) {
                    if (jgList == null) {
                        jgList = new ArrayList<PbJgBean>(jsonArray.size());
                    } else {
                        jgList.clear();
                    }
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        if (jsonObject != null) {
                            PbJgBean jg = new PbJgBean();
                            jg.jgName = jsonObject.getAsString("name");
                            jg.jgID = jsonObject.getAsString("jgid");
                            jg.jgAccount = jsonObject.getAsString("param1");
                            jg.jgPwd = jsonObject.getAsString("param2");
                            jg.jgSupport = jsonObject.getAsString("support");
                            jg.jgHQSupport = jsonObject.getAsString("hq");
                            jg.jgTradeSupport = jsonObject.getAsString("trade");
                            jgList.add(jg);
                        }
                    }
                }
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * The context argument is only tested for null. The write always goes through this.context,
     * which is filled from PbGlobalData when the argument is null.
     */
    private void saveJgFile(Context context, String str) {
        if (null == context) {
            this.context = PbGlobalData.getInstance().getContext();
        }
        if (!TextUtils.isEmpty(str)) {
            PbFileService fs = new PbFileService(this.context);
            fs.saveFileWithPath("pbjg.json", str);
        }
    }

    /**
     * requestJGList always passes 20000 as requestId, with a status text or error message.
     */
    public interface ReqCallback {
        public void onCallBack(int requestId, String msg);
    }

    /**
     * 获取选中的期货ID
     * 
     * @return 如果用户没有选择过期货公司，返回空串
     */
    public String getChosenJGID() {
        // Returns "" when nothing has been chosen, which needRechooseJGID treats as needing a new
        // choice.
        return PbPreferenceEngine.getInstance().getString(PREF_NAME_CHOOSE_JG_ID, PREF_KEY_CHOOOSE_JG_ID, "");
    }

    /**
     * 删除旧的期货公司ID
     */
    public void deleteOldChosenJGID() {
        // Writes an empty string rather than removing the key, so getChosenJGID then returns "".
        PbPreferenceEngine.getInstance().saveString(PREF_NAME_CHOOSE_JG_ID, PREF_KEY_CHOOOSE_JG_ID, "");
    }

    /**
     * 获取当前期货公司名字
     */
    public String getChosenJGName() {
        PbJgBean jgBean = getJGItem(getChosenJGID());
        if (null != jgBean) {
            return jgBean.jgName;
        } else {
            return "";
        }
    }

    /**
     * 保存用户选择的期货公司ID
     * 
     * @param jgID
     */
    public void saveChosenJGID(String jgID, boolean isSummary) {
        // The id is stored before the follow-up steps so later reads of getChosenJGID see the new
        // choice. isSummary is passed on to clearUserSession, and the result of processJGYTZServer
        // is ignored.
        PbPreferenceEngine.getInstance().saveString(PREF_NAME_CHOOSE_JG_ID, PREF_KEY_CHOOOSE_JG_ID, jgID);
        PbConfigCenterUtils.getInstance(context).checkConfigInPbresAndFiles(true);
        // 选中期货公司后，更新期货公司信息
        processJGBaseInfo(jgID);

        // 选择新期货公司后，需要登出期货帐号和云投资
        clearUserSession(isSummary);

        processJGYTZServer(jgID);
    }

    /**
     * A known id takes its casing from the list entry, e.g. "abc" matching "ABC" stores "ABC".
     * Account and password are also set unless isHKWaiPan is true. An unknown id is stored as
     * given, with account and password blanked.
     */
    public void processJGBaseInfo(String jgID) {
        PbJgBean item = getJGItem(jgID);
        if (null != item) {
            PbGlobalData.getInstance().setJGID(item.jgID);
            if (!PbGlobalData.getInstance().isHKWaiPan()) {
                PbGlobalData.getInstance().setJGPwd(item.jgPwd);
                PbGlobalData.getInstance().setJGAccount(item.jgAccount);
            }
        } else {
            PbGlobalData.getInstance().setJGAccount("");
            PbGlobalData.getInstance().setJGID(jgID);
            PbGlobalData.getInstance().setJGPwd("");
        }
    }

    /**
     * userId and token are read before the token info is cleared, because the unsubscribe payload
     * below still needs them. The YunTZ request is sent only when queryModule filled mModuleObj
     * and isSummary is false. The top page id is passed for both page arguments, along with the
     * code 2.
     */
    private void clearUserSession(boolean isSummary) {

        String userId = PbGlobalData.getInstance().getCloudCertifyUserId();
        String token = PbGlobalData.getInstance().getCloudCertifyToken();
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        PbGlobalData.getInstance().deleteTokenFile();

        PbJYAccountDataManager.getInstance().deleteMyTradeAccountData();
        PbBindAccountManager.getInstance().clearBindUserInfo();

        PbModuleObject moduleObject = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleYunTZ", 0, moduleObject);
        if (null != moduleObject.mModuleObj && !isSummary) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            jsonObject.put("auth_token", token);
            String private_data = jsonObject.toString();
            PbYunTZRequestService service = (PbYunTZRequestService) moduleObject.mModuleObj;
            service.PrivateSubscribeOrUnSubscribe(PbUIManager.getInstance().getTopPageId(), PbUIManager.getInstance().getTopPageId(), 2, private_data);
        }

    }

    /**
     * Returns false for any app where isAPPPoboZSCF is false. Otherwise it returns true when no id
     * is chosen, when the id is not in the list, or when the entry's support is "-1".
     */
    public boolean needRechooseJGID() {
        if (!PbGlobalData.getInstance().isAPPPoboZSCF()) {
            return false;
        }
        String jgID = getChosenJGID();
        if (TextUtils.isEmpty(jgID)) {
            return true;
        } else {
            PbJgBean item = getJGItem(jgID);
            if (item == null) {
                return true;
            }
            if ("-1".equals(item.jgSupport)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the current version as "ver", which is -1 before any list is loaded. The callback
     * fires on every reply except a body that JSONValue cannot parse, which returns without one. A
     * missing errorCode or version throws inside the try, and the exception message goes to the
     * callback.
     */
    public void requestJGList(final ReqCallback callback) {
        PbAsyncHttpClient client = new PbAuthAsynHttpClient();
        PbRequestParams params = new PbRequestParams();
        int ver = getVersion();
        params.put("ver", String.valueOf(ver));
        String url = PbGlobalData.getInstance().getJGListDownloadUrl();
        PbLog.d(TAG, "requestJGList:" + version);
        client.get(url, params, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jo = (JSONObject) JSONValue.parse(content);
                    if (jo != null) {
                        int error = jo.getAsNumber("errorCode").intValue();
                        if (error == 0) {
                            JSONObject body = (JSONObject) jo.get("body");
                            if (body != null) {
                                // This local shadows the field. It is compared against getVersion,
                                // so only a strictly higher server version is saved.
                                int version = body.getAsNumber("version").intValue();
                                if (version > getVersion()) {
                                    String jg = body.toJSONString();
                                    // saveJgListData parses the body again, which updates the
                                    // version field for the next request. Its result is only
                                    // logged, and the callback reports an update either way.
                                    int res = saveJgListData(jg);
                                    if (callback != null) {
                                        callback.onCallBack(20000, "更新本地期货公司列表");
                                    }
                                    PbLog.d(TAG, "更新本地期货公司列表：" + res);
                                } else {
                                    PbLog.d(TAG, "已经是最新版 version=" + version);
                                    if (callback != null) {
                                        callback.onCallBack(20000, "无需更新期货公司");
                                    }
                                }
                            } else {
                                PbLog.d(TAG, "body==null");
                                if (callback != null) {
                                    callback.onCallBack(20000, "无需更新期货公司");
                                }
                            }
                        } else {
                            PbLog.d(TAG, "errorCode=" + error);
                            if (callback != null) {
                                callback.onCallBack(20000, "下载期货公司列表出错");
                            }
                        }
                    }
                } catch (Throwable e) {
                    if (callback != null) {
                        callback.onCallBack(20000, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String content) {
                super.onFailure(e, content);
                if (callback != null) {
                    callback.onCallBack(20000, content);
                }
            }
        });
    }

    /**
     * Lazily creates each bean with its store name and sets only serverVersion, leaving any
     * packVersion already set by setStorePackVersions.
     */
    private void setServerVersions(String huawei, String xiaomi, String qq) {
        if (huaweiReview != null) {
            huaweiReview.serverVersion = huawei;
        } else {
            huaweiReview = new PbStoreReviewBean();
            huaweiReview.storeName = "huawei";
            huaweiReview.serverVersion = huawei;
        }
        if (xiaomiReview != null) {
            xiaomiReview.serverVersion = xiaomi;
        } else {
            xiaomiReview = new PbStoreReviewBean();
            xiaomiReview.storeName = "xiaomi";
            xiaomiReview.serverVersion = xiaomi;
        }
        if (qqReview != null) {
            qqReview.serverVersion = qq;
        } else {
            qqReview = new PbStoreReviewBean();
            qqReview.storeName = "qq";
            qqReview.serverVersion = qq;
        }
    }

    /**
     * The counterpart of setServerVersions, setting only packVersion. Either method may run first.
     */
    public void setStorePackVersions(String huawei, String xiaomi, String qq) {
        if (huaweiReview != null) {
            huaweiReview.packVersion = huawei;
        } else {
            huaweiReview = new PbStoreReviewBean();
            huaweiReview.storeName = "huawei";
            huaweiReview.packVersion = huawei;
        }
        if (xiaomiReview != null) {
            xiaomiReview.packVersion = xiaomi;
        } else {
            xiaomiReview = new PbStoreReviewBean();
            xiaomiReview.storeName = "xiaomi";
            xiaomiReview.packVersion = xiaomi;
        }
        if (qqReview != null) {
            qqReview.packVersion = qq;
        } else {
            qqReview = new PbStoreReviewBean();
            qqReview.storeName = "qq";
            qqReview.packVersion = qq;
        }
    }

    // 任一应用商店处于审核状态时返回true
    public boolean isStoreOnReview() {
        // True if any of the three beans reports isOnReview.
        return isHuaweiOnReview() || isXiaomiOnReview() || isQqOnReview();
    }

    private boolean isHuaweiOnReview() {
        if (huaweiReview != null) {
            return huaweiReview.isOnReview();
        }
        return false;
    }

    private boolean isXiaomiOnReview() {
        if (xiaomiReview != null) {
            return xiaomiReview.isOnReview();
        }
        return false;
    }

    private boolean isQqOnReview() {
        if (qqReview != null) {
            return qqReview.isOnReview();
        }
        return false;
    }
}
