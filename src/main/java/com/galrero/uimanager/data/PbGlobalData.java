/*
 * Process-wide singleton that the screens and services read for app state. User data, switches,
 * the device uuid and recent contracts are persisted through PbPreferenceEngine under PREF_NAME.
 * Server address settings are kept under PREF_SERVER. The cloud token is kept in its own JSON
 * file. initAppPrivate should run first with a context, because many file and identity readers
 * return empty or default values while the context is null. Config-centre lookups lazily fall back
 * to a saved settings file when nothing has been pushed in.
 */
package com.galrero.uimanager.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbCommonConfigJson;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/**
 * The app's global state: context, configuration paths, config-center content, the futures
 * company (JG) account, cloud-certification login and token, device identity and version strings,
 * and the market titles and support switches the screens read.
 */
public class PbGlobalData {
    /** Configuration directory, relative to the files directory (and to the assets). */
    public static final String CONF_PATH = "pbres/native/conf";
    /** Set once the app has asked for the quote connection. */
    public static boolean mIsCalledHQConnect = false;

    /**
     * User data and switches live under this name; server address settings are kept apart under
     * PREF_SERVER.
     */
    private static final String PREF_NAME = "com.galrero.preference.application";
    private static final String PREF_SERVER = "com.galrero.preference.server";
    /**
     * Resolved by PbFileService against the context. It is written by setCloudCertifyTokenInfo
     * when save is true and read back by initAppPrivate.
     */
    private static final String TOKEN_FILE = "pbCloudToken.json";

    private static PbGlobalData instance;

    private Context context;
    /**
     * Stays null until setConfigCenterMsg or initSettingsFromConfigCenter fills it; configSection
     * triggers the latter on demand.
     */
    private JSONObject configCenterJson;
    private int initConfigCenterVersion;

    /**
     * The setters turn null into "". The id is persisted on every set, while account and password
     * are persisted only by saveJGAccInfoToFile.
     */
    private String jgID = "";
    private String jgAccount = "";
    private String jgPwd = "";

    private String loginName = "";
    private int loginType;
    /**
     * The password and its two flags live only in memory, because setLoginInfo persists just the
     * name and type, so after a restart the password is "".
     */
    private String loginPwd = "";
    private boolean loginPwdSecure;
    private boolean loginPwdRtoken;
    private String oneKeyId = "";

    private String cloudToken = "";
    private String cloudUserId = "";
    /**
     * Absolute expiry in epoch milliseconds. 0 means no expiry is known, and
     * isCloudCertifyTokenExpired treats that as still valid.
     */
    private long cloudTokenExpire;

    private boolean hqAccLogin;
    private boolean hqLogin;
    private int tradeLoginProduct;
    private String penetratingEnvironment = "";
    private PbCodeInfo currentOption;
    /**
     * Titles are keyed by quote type, with delayed quotes in a separate map; an unknown type reads
     * as "".
     */
    private final HashMap<String, String> hqTitles = new HashMap<>();
    private final HashMap<String, String> hqTitlesDelay = new HashMap<>();
    private PbIniFile dayLightIni;

    public boolean isKaihuJumpAuto = false;
    public ArrayList<PbNameTableItem> mCurrentStockArray = new ArrayList<>();

    public static synchronized PbGlobalData getInstance() {
        if (instance == null) {
            instance = new PbGlobalData();
        }
        return instance;
    }

    public void setContext(Context ctx) {
        // The application context is preferred so that the singleton does not hold an activity.
        // ctx itself is used only when it has no application context.
        this.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** The app's context; before the kit is initialised, the running application's. */
    public Context getContext() {
        // The first call made while no context is set adopts the running application and keeps it.
        // Later code that reads the field directly, such as initSettingsFromConfigCenter, then
        // sees it too.
        if (context == null) {
            Context app = com.galrero.pbmobile.PbMobileApplication.getInstance();
            if (app != null) {
                context = app;
            }
        }
        return context;
    }

    /**
     * Takes the app context, reads the saved JG account, login and token, and loads the stock and
     * stock-option market settings.
     */
    public void initAppPrivate(Context ctx) {
        // Must come first, because readTokenFile returns without reading when the context is null.
        setContext(ctx);
        PbPreferenceEngine pe = PbPreferenceEngine.getInstance();
        // Each read defaults to the field's current value, so fields keep their initial values
        // when nothing was saved.
        jgID = pe.getString(PREF_NAME, "jgID", jgID);
        jgAccount = pe.getString(PREF_NAME, "jgAccount", jgAccount);
        jgPwd = pe.getString(PREF_NAME, "jgPwd", jgPwd);
        loginName = pe.getString(PREF_NAME, "loginName", loginName);
        loginType = pe.getInt(PREF_NAME, "loginType", loginType);
        readTokenFile();
        com.galrero.pbkit.config.system.PbStockConfigBean.getInstance().initSettings();
        com.galrero.pbkit.config.system.PbStockOptionConfigBean.getInstance().initSettings();
    }

    public String getAppPreferenceName() {
        return PREF_NAME;
    }

    public String getPbresConfPathWithFileName(String name) {
        return CONF_PATH + "/" + name;
    }

    public PbIniFile getm_fileDayLightIni() {
        if (dayLightIni == null) {
            // Built on the first call with whatever context is set then, and reused afterwards
            // without being rebuilt.
            dayLightIni = new PbIniFile(context, getPbresConfPathWithFileName("daylight.ini"));
        }
        return dayLightIni;
    }

    // ---------------------------------------------------------------- servers (settings)

    private String serverSetting(String key) {
        // With no context reachable, preferences are not touched and "" comes back, so every
        // server getter yields its default.
        return getContext() == null ? "" : PbPreferenceEngine.getInstance().getString(PREF_SERVER, key, "");
    }

    /** A server address setting, or def when none is set. */
    public String getServerUrl(String key, String def) {
        String url = serverSetting(key);
        // A stored empty string counts as unset; for example, f10Url saved as "" returns def.
        return TextUtils.isEmpty(url) ? def : url;
    }

    /**
     * Points a server address setting at a host: configCenterUrl, jgListUrl, nativeBatUrl,
     * cloudTradeUrl, f10Url, hallUrl, or a config centre address as section.key (reg.serverUrl ...).
     */
    public void setServerUrl(String key, String url) {
        // Getters read preferences on every call, so a new address takes effect at the next lookup
        // without a restart.
        PbPreferenceEngine.getInstance().saveString(PREF_SERVER, key, url);
    }

    public String getConfigCenterUrl() {
        return serverSetting("configCenterUrl");
    }

    public boolean getConfigCenterEnabled() {
        // Enabled exactly when the configCenterUrl setting is non-empty.
        return !TextUtils.isEmpty(getConfigCenterUrl());
    }

    public String getJGListDownloadUrl() {
        return serverSetting("jgListUrl");
    }

    public String getNativeBatDownloadUrl() {
        return serverSetting("nativeBatUrl");
    }

    public String getCloudTradeUrl() {
        // The config centre's cloudTrade.serverUrl, or its cloudTrade.serverUrl server override,
        // wins. The plain cloudTradeUrl setting is used only when that is empty.
        String url = readFromConfigCenter("cloudTrade", "serverUrl");
        return TextUtils.isEmpty(url) ? serverSetting("cloudTradeUrl") : url;
    }

    public String getUpgradeChannel() {
        return serverSetting("upgradeChannel");
    }

    public String getConcfigCenterEnvType() {
        return "0";
    }

    public String getConcfigCenterMobile(boolean useLogin) {
        // getPhoneNum returns the same loginName field, so both branches currently give the same
        // value.
        return useLogin ? getLoginName() : getPhoneNum();
    }

    // ---------------------------------------------------------------- config center

    public void setConfigCenterMsg(JSONObject json) {
        this.configCenterJson = json;
    }

    public JSONObject getConfigCenterJson() {
        return configCenterJson;
    }

    public int getInitConfigCenterVersion() {
        return initConfigCenterVersion;
    }

    public void setInitConfigCenterVersion(int version) {
        this.initConfigCenterVersion = version;
    }

    private JSONObject configSection(String section) {
        // On first use this loads the saved settings file; if that also yields nothing, every
        // section reads as absent.
        if (configCenterJson == null) {
            initSettingsFromConfigCenter();
        }
        if (configCenterJson == null) {
            return null;
        }
        // Sections sit under the top-level body object. A missing body, or one that is not an
        // object, makes every section absent.
        Object body = configCenterJson.get("body");
        if (!(body instanceof JSONObject)) {
            return null;
        }
        Object sec = ((JSONObject) body).get(section);
        return sec instanceof JSONObject ? (JSONObject) sec : null;
    }

    /**
     * A value of the config center's body.section.key (a server address setting section.key comes
     * first), or "" when it is absent.
     */
    public String readFromConfigCenter(String section, String key) {
        // Override first: a server setting named section.key (for example crashLog.uploadUrl)
        // shadows the config-centre value whenever it is non-empty.
        String server = serverSetting(section + "." + key);
        if (!server.isEmpty()) {
            return server;
        }
        JSONObject sec = configSection(section);
        if (sec == null) {
            return "";
        }
        // A missing key gives null from getAsString, which becomes "" here, so callers never see
        // null.
        String v = sec.getAsString(key);
        return v == null ? "" : v;
    }

    public String readFieldFromPrivacy(String key) {
        return readFromConfigCenter("privacy", key);
    }

    /**
     * Reads the saved config center file into memory when none has been received yet.
     */
    public void initSettingsFromConfigCenter() {
        // A document already set by setConfigCenterMsg is never overwritten. With no context
        // nothing happens, and configSection tries again at its next lookup.
        if (configCenterJson != null || context == null) {
            return;
        }
        // The top-level PbSettingForH5.json is tried first; the copy in the conf directory is read
        // only when that one reads empty.
        String text = new PbFileService(context).readFileWithPath("PbSettingForH5.json");
        if (TextUtils.isEmpty(text)) {
            text = new PbFileService(context).readFileWithPath(getPbresConfPathWithFileName("PbSettingForH5.json"));
        }
        // Unparsable text or a non-object root leaves configCenterJson null, so the next
        // configSection call reads the files again.
        Object json = TextUtils.isEmpty(text) ? null : JSONValue.parse(text);
        if (json instanceof JSONObject) {
            configCenterJson = (JSONObject) json;
        }
    }

    // ---------------------------------------------------------------- JG (futures company)

    public String getJGID() {
        return jgID;
    }

    /**
     * Both this and getSimpleJGID return the same field as getJGID.
     */
    public String getJGID_Pub() {
        return jgID;
    }

    public String getSimpleJGID() {
        return jgID;
    }

    public void setJGID(String id) {
        // Null becomes "", and the id is saved at once, unlike the account and password.
        this.jgID = id == null ? "" : id;
        PbPreferenceEngine.getInstance().saveString(PREF_NAME, "jgID", this.jgID);
    }

    public String getJGAccount() {
        return jgAccount;
    }

    public String getJGAccount_Pub() {
        return jgAccount;
    }

    public void setJGAccount(String account) {
        // Held in memory only; saveJGAccInfoToFile is what persists it.
        this.jgAccount = account == null ? "" : account;
    }

    public String getJGPwd() {
        return jgPwd;
    }

    public void setJGPwd(String pwd) {
        this.jgPwd = pwd == null ? "" : pwd;
    }

    public void saveJGAccInfoToFile(String account, String pwd) {
        // The setters run first so that null-to-empty conversion also applies to what gets saved.
        setJGAccount(account);
        setJGPwd(pwd);
        PbPreferenceEngine.getInstance().saveString(PREF_NAME, "jgAccount", jgAccount);
        PbPreferenceEngine.getInstance().saveString(PREF_NAME, "jgPwd", jgPwd);
    }

    /** Forgets the stored account and password; the ones held for this run stay. */
    public void clearJGAccInfoInFile() {
        // Writes "" rather than removing the keys, so initAppPrivate later reads "" for both.
        PbPreferenceEngine.getInstance().saveString(PREF_NAME, "jgAccount", "");
        PbPreferenceEngine.getInstance().saveString(PREF_NAME, "jgPwd", "");
    }

    // ---------------------------------------------------------------- cloud login and token

    /** The cloud account the certification logs in with (set by the register/login screens). */
    public void setLoginInfo(String name, int type, String pwd, boolean secure, boolean rtoken) {
        // Only name and type are persisted. The password and its secure and rtoken flags last only
        // for this run.
        this.loginName = name == null ? "" : name;
        this.loginType = type;
        this.loginPwd = pwd == null ? "" : pwd;
        this.loginPwdSecure = secure;
        this.loginPwdRtoken = rtoken;
        PbPreferenceEngine.getInstance().saveString(PREF_NAME, "loginName", loginName);
        PbPreferenceEngine.getInstance().saveInt(PREF_NAME, "loginType", loginType);
    }

    public String getLoginName() {
        return loginName;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public boolean getLoginPwdSecure() {
        return loginPwdSecure;
    }

    public boolean getLoginPwdRtoken() {
        return loginPwdRtoken;
    }

    public String getPhoneNum() {
        return loginName;
    }

    public String getOneKeyId() {
        return oneKeyId;
    }

    public void setOneKeyId(String id) {
        this.oneKeyId = id;
    }

    /**
     * Keeps the token of a certification reply (token, userId or loginName, expire as seconds of
     * validity or an absolute time in ms); saves it to the token file when save is true.
     */
    public void setCloudCertifyTokenInfo(JSONObject info, boolean save) {
        if (info == null) {
            return;
        }
        // A reply without a token changes nothing, so the earlier token, user id and expiry stay.
        String token = info.getAsString("token");
        if (TextUtils.isEmpty(token)) {
            return;
        }
        cloudToken = token;
        String uid = info.getAsString("userId");
        // userId is preferred; loginName stands in when userId is empty.
        if (TextUtils.isEmpty(uid)) {
            uid = info.getAsString("loginName");
        }
        cloudUserId = uid == null ? "" : uid;
        long expire = PbSTD.StringToLong(info.getAsString("expire"));
        // Values below 10^12 are taken as seconds of validity and values at or above it as
        // absolute epoch milliseconds. For example, 7200 gives now + 7,200,000 ms, while a
        // 13-digit value is stored as it is. Zero or negative means no expiry.
        if (expire <= 0) {
            cloudTokenExpire = 0;
        } else if (expire < 1000000000000L) {
            cloudTokenExpire = System.currentTimeMillis() + expire * 1000;
        } else {
            cloudTokenExpire = expire;
        }
        // The saved expire is already absolute, so reading the file back with save false keeps it
        // as it is and does not add the validity a second time.
        if (save && context != null) {
            JSONObject saved = new JSONObject();
            saved.put("token", cloudToken);
            saved.put("userId", cloudUserId);
            saved.put("expire", String.valueOf(cloudTokenExpire));
            new PbFileService(context).saveFileWithPath(TOKEN_FILE, saved.toJSONString());
        }
    }

    private void readTokenFile() {
        if (context == null) {
            return;
        }
        String text = new PbFileService(context).readFileWithPath(TOKEN_FILE);
        // A missing, empty or malformed file leaves the in-memory token unchanged.
        Object json = TextUtils.isEmpty(text) ? null : JSONValue.parse(text);
        if (json instanceof JSONObject) {
            setCloudCertifyTokenInfo((JSONObject) json, false);
        }
    }

    public String getCloudCertifyToken() {
        return cloudToken;
    }

    public String getCloudCertifyUserId() {
        return cloudUserId;
    }

    public boolean isCloudCertifyTokenExpired() {
        // Having no token counts as expired, while a token with expiry 0 never expires.
        if (TextUtils.isEmpty(cloudToken)) {
            return true;
        }
        return cloudTokenExpire > 0 && System.currentTimeMillis() > cloudTokenExpire;
    }

    /**
     * Clears memory only. Unless deleteTokenFile also runs, initAppPrivate restores the saved
     * token on the next start.
     */
    public void clearCloudCertifyTokenInfo() {
        cloudToken = "";
        cloudUserId = "";
        cloudTokenExpire = 0;
    }

    public void deleteTokenFile() {
        if (context != null) {
            new PbFileService(context).deleteFile(TOKEN_FILE);
        }
    }

    /** A guest is a user without a cloud token. */
    public boolean isGuestLogin() {
        // Tied only to the in-memory token, not to its expiry, so an expired token still counts as
        // logged in.
        return TextUtils.isEmpty(cloudToken);
    }

    // ---------------------------------------------------------------- device identity, versions

    public String getAndroidInfo() {
        return "Android " + Build.VERSION.RELEASE + "|" + Build.MODEL;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID rather than a hardware IMEI. With fallback true, an empty
     * id is replaced by the persisted random UUID; otherwise "" is returned.
     */
    public String getIMEI(boolean fallback) {
        String id = null;
        if (context != null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id) && fallback) {
            id = getUUID();
        }
        return id == null ? "" : id;
    }

    public String getUUID() {
        if (context == null) {
            return "";
        }
        PbPreferenceEngine pe = PbPreferenceEngine.getInstance();
        String uuid = pe.getString(PREF_NAME, "uuid", "");
        // Generated once and saved, so the same UUID comes back across runs until the preferences
        // are cleared.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            pe.saveString(PREF_NAME, "uuid", uuid);
        }
        return uuid;
    }

    public String getLocalIpAddress(boolean ipv4Only, boolean withInterface) {
        try {
            // Returns the first non-loopback address in enumeration order, skipping non-IPv4
            // addresses when ipv4Only is set. Any exception, including a null enumeration passed
            // to Collections.list, yields "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr.isLoopbackAddress() || (ipv4Only && !(addr instanceof Inet4Address))) {
                        continue;
                    }
                    return withInterface ? ni.getName() + ":" + addr.getHostAddress() : addr.getHostAddress();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public String getLocalMacAddress() {
        try {
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            while (all != null && all.hasMoreElements()) {
                NetworkInterface ni = all.nextElement();
                byte[] mac = ni.getHardwareAddress();
                // Interfaces without a hardware address are skipped, and the first one that has
                // bytes is formatted and returned.
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Formatter treats a negative byte as unsigned for %X, so byte -1 prints as
                    // FF; six bytes give "AA:BB:CC:DD:EE:FF" form.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public String getAppVersionName() {
        try {
            // A null context throws here and is caught as well, so the result is never null and
            // falls back to "1.0".
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "1.0" : info.versionName;
        } catch (Exception e) {
            return "1.0";
        }
    }

    /** The resource version bundled with the app (VersionConfig.cfg ResVersion, or the app version). */
    public String getAppResVer() {
        // ResVersion from the bundled conf file wins; an empty or missing value falls back to the
        // app version name.
        if (context != null) {
            String text = new PbFileService(context).readFileWithPath(getPbresConfPathWithFileName("VersionConfig.cfg"));
            Object json = TextUtils.isEmpty(text) ? null : JSONValue.parse(text);
            if (json instanceof JSONObject) {
                String v = ((JSONObject) json).getAsString("ResVersion");
                if (!TextUtils.isEmpty(v)) {
                    return v;
                }
            }
        }
        return getAppVersionName();
    }

    public String getInnerVersion() {
        if (context != null) {
            String text = new PbFileService(context).readFileWithPath(getPbresConfPathWithFileName("pbNativeVer.cfg"));
            Object json = TextUtils.isEmpty(text) ? null : JSONValue.parse(text);
            if (json instanceof JSONObject) {
                String v = ((JSONObject) json).getAsString("opVersion");
                // Unlike getAppResVer, an empty opVersion is returned as it is; only a missing
                // key, or an unreadable file, gives "0".
                if (v != null) {
                    return v;
                }
            }
        }
        return "0";
    }

    public String getAppAndInnerVer() {
        return getAppVersionName() + "." + getInnerVersion();
    }

    public String getAppResAndInnerVer() {
        return getAppResVer() + "." + getInnerVersion();
    }

    public void setPenetratingEnvironment(String env) {
        this.penetratingEnvironment = env;
    }

    public String getPenetratingEnvironment() {
        return penetratingEnvironment;
    }

    // ---------------------------------------------------------------- app switches

    /** The ZSCF build (futures company chosen by the user) is marked by a company list asset. */
    public boolean isAPPPoboZSCF() {
        try {
            // Checked by listing the asset root for pbjg.json; an IOException counts as not ZSCF.
            return getContext() != null && Arrays.asList(getContext().getAssets().list("")).contains("pbjg.json");
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public boolean isAppHKWaiPanPublic() {
        return false;
    }

    /**
     * An outer-market (HK) app: its outer markets ("9") come in real time (PbCommConfig.json
     * hqWaiPanSupport 2 or 3), which the user's own quote account logs in to.
     */
    public boolean isHKWaiPan() {
        String realTime = PbCommonConfigJson.getInstance().gethqWaiPanSupport();
        // Both must hold: "9" is listed in hqSupport, and hqWaiPanSupport is exactly "2" or "3".
        return isHQSupport("9") && ("2".equals(realTime) || "3".equals(realTime));
    }

    public boolean isHQLogin() {
        return hqLogin;
    }

    public void setHQLogin(boolean login) {
        this.hqLogin = login;
    }

    public boolean isHQAccLogin() {
        return hqAccLogin;
    }

    public void setHQAccLogin(boolean login) {
        this.hqAccLogin = login;
    }

    public boolean isAutoLoginHQ() {
        // These switches are read from and written to preferences on every call, never cached in
        // fields.
        return PbPreferenceEngine.getInstance().getBoolean(PREF_NAME, "autoLoginHQ", false);
    }

    public void setIsAutoLoginHQ(boolean b) {
        PbPreferenceEngine.getInstance().saveBoolean(PREF_NAME, "autoLoginHQ", b);
    }

    public boolean isSaveLoginHQInfo() {
        return PbPreferenceEngine.getInstance().getBoolean(PREF_NAME, "saveLoginHQInfo", false);
    }

    public void setIsSaveLoginHQInfo(boolean b) {
        PbPreferenceEngine.getInstance().saveBoolean(PREF_NAME, "saveLoginHQInfo", b);
    }

    public boolean isHQListBigFont() {
        return PbPreferenceEngine.getInstance().getBoolean(PREF_NAME, "hqListBigFont", false);
    }

    public void setHQListBigFont(boolean b) {
        PbPreferenceEngine.getInstance().saveBoolean(PREF_NAME, "hqListBigFont", b);
    }

    public boolean isIgnoringBatteryOptimizations() {
        return PbPreferenceEngine.getInstance().getBoolean(PREF_NAME, "ignoreBatteryOpt", false);
    }

    public void setIgnoringBatteryOptimizations(boolean b) {
        PbPreferenceEngine.getInstance().saveBoolean(PREF_NAME, "ignoreBatteryOpt", b);
    }

    /** Crash logs are offered for upload when the config centre gives their upload address. */
    public boolean isCrashLogSettingOn() {
        // Goes through readFromConfigCenter, so a crashLog.uploadUrl server setting also turns
        // this on.
        return !TextUtils.isEmpty(readFromConfigCenter("crashLog", "uploadUrl"));
    }

    public boolean isPermissionNeedAlert() {
        return true;
    }

    public boolean isLoadProgressMsgShow() {
        return true;
    }

    public boolean isNeedHideTrade() {
        return false;
    }

    public boolean isQhSupportDemolitionOrder() {
        return true;
    }

    public int getDefaultQhTradeMode() {
        return 0;
    }

    private static boolean listHas(String list, String type) {
        // Matches whole entries after trimming. For example, list "0, 8,10" with type "8" is true,
        // while type "1" is false even though "10" contains it.
        if (TextUtils.isEmpty(list) || type == null) {
            return false;
        }
        for (String s : list.split(",")) {
            if (s.trim().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the quote type is supported (PbCommConfig.json hqSupport, comma separated). */
    public boolean isHQSupport(String type) {
        return listHas(PbCommonConfigJson.getInstance().gethqSupport(), type);
    }

    /** Whether the trade type is supported (PbCommConfig.json tradeSupport, comma separated). */
    public boolean isTradeSupport(String type) {
        return listHas(PbCommonConfigJson.getInstance().gettradeSupport(), type);
    }

    public boolean getSupportTrade(int marketId, int groupFlag) {
        // The market is first mapped to a trade type code by tradeTypeOf, and that code is then
        // looked up in tradeSupport.
        return isTradeSupport(tradeTypeOf(marketId, groupFlag));
    }

    public boolean checkCloudTradeSupport(int marketId, int groupFlag) {
        // Depends only on whether a cloud trade address is configured; the market arguments are
        // not consulted.
        return !TextUtils.isEmpty(getCloudTradeUrl());
    }

    public boolean checkAlertTradeSupport(int marketId, int groupFlag) {
        // Any user holding a token qualifies; the market arguments are ignored.
        return !isGuestLogin();
    }

    /**
     * The trade type of a market as the H5 bridge's PbHQImpl.hqGetHqType works it out: futures and
     * their options 8, stock options 6, securities 0, spot 10, Shanghai gold 7, cash 10, others 9.
     */
    private String tradeTypeOf(int marketId, int groupFlag) {
        // Checks run in this order and the first match wins, so futures and their options return 8
        // before the stock-option test is reached. Cash markets share code 10 with spot.
        if (PbDataTools.isStockQH(marketId, groupFlag) || PbDataTools.isStockQHQiQuan(marketId, groupFlag)
                || PbDataTools.isStockGZQiQuan(marketId, groupFlag)) {
            return "8";
        } else if (PbDataTools.isStockQiQuan(marketId)) {
            return "6";
        } else if (PbDataTools.isStockZQ(marketId, groupFlag)) {
            return "0";
        } else if (PbDataTools.isStockXH(marketId, groupFlag)) {
            return "10";
        } else if (PbDataTools.isStockSHGoldXH(marketId, groupFlag) || PbDataTools.isStockSHGoldTD(marketId, groupFlag)) {
            return "7";
        } else if (PbDataTools.isStockCash_GuPiao(marketId) || PbDataTools.isStockCash_QH(marketId, groupFlag)) {
            return "10";
        }
        return "9";
    }

    /** The market kinds of the supported trade types (PbCommConfig.json tradeSupport). */
    public ArrayList<PbLogintMarkets> getSupportLoginType() {
        ArrayList<PbLogintMarkets> out = new ArrayList<>();
        String trade = PbCommonConfigJson.getInstance().gettradeSupport();
        if (!TextUtils.isEmpty(trade)) {
            for (String t : trade.split(",")) {
                // One entry per listed trade type, each given the same hqWaiPanSupport value; an
                // empty setting gives an empty list.
                out.add(new PbLogintMarkets(t.trim(), PbCommonConfigJson.getInstance().gethqWaiPanSupport()));
            }
        }
        return out;
    }

    public ArrayList<PbStockSearchDataItem> getSearchCodeArray() throws InterruptedException {
        return com.galrero.uimanager.data.tools.PbSearchManager.getInstance().getSearchList();
    }

    public void setTradeLoginProduct(int product) {
        this.tradeLoginProduct = product;
    }

    public int getTradeLoginProduct() {
        return tradeLoginProduct;
    }

    public PbCodeInfo getCurrentOption() {
        return currentOption;
    }

    public void setCurrentOption(PbCodeInfo option) {
        this.currentOption = option;
    }

    // ---------------------------------------------------------------- quote titles and settings

    public String getHQTitle(String type, boolean delay) {
        String t = (delay ? hqTitlesDelay : hqTitles).get(type);
        return t == null ? "" : t;
    }

    public void setHQTitle(String type, String title, boolean delay) {
        (delay ? hqTitlesDelay : hqTitles).put(type, title);
    }

    public void initQhHqSetting() {
        com.galrero.pbkit.config.system.PbFuturesConfigBean.getInstance().initSettings();
    }

    public void initXhHqSetting() {
        com.galrero.pbkit.config.system.PbSpotConfigBean.getInstance().initSettings();
    }

    public void initGjsHqSetting() {
        com.galrero.pbkit.config.system.PbGoldConfigBean.getInstance().initSettings();
    }

    public void initWpHqSetting() {
        com.galrero.pbkit.config.system.PbOutsideConfigBean.getInstance().initSettings();
    }

    // ---------------------------------------------------------------- navigation, texts

    private final HashMap<Integer, PbMainNavigator> navigators = new HashMap<>();

    /** Reads the main navigation (PbAppCfg.json "navigator" levels) into memory. */
    public void initNavigatorFromAppCfg(boolean reload) {
        // Loads once. Later calls do nothing unless reload is true or the earlier load produced no
        // navigators.
        if (!reload && !navigators.isEmpty()) {
            return;
        }
        // Cleared before reading, so a failed reload leaves no navigators rather than the old
        // ones.
        navigators.clear();
        String text = context == null ? null : new PbFileService(context).readFileWithPath(getPbresConfPathWithFileName("PbAppCfg.json"));
        Object json = TextUtils.isEmpty(text) ? null : JSONValue.parse(text);
        if (!(json instanceof JSONObject)) {
            return;
        }
        Object levels = ((JSONObject) json).get("navigator");
        if (levels instanceof JSONArray) {
            JSONArray arr = (JSONArray) levels;
            for (int i = 0; i < arr.size(); i++) {
                if (arr.get(i) instanceof JSONArray) {
                    // Keys are array positions, so a non-array entry leaves a gap at that level
                    // and getAppNavigatorByLevel returns null for it.
                    navigators.put(i, new PbMainNavigator((JSONArray) arr.get(i)));
                }
            }
        }
    }

    public PbMainNavigator getAppNavigatorByLevel(int level) {
        return navigators.get(level);
    }

    public String getAppUIHiddenTip() {
        // Returns "" whether or not a context is set.
        return context == null ? "" : "";
    }

    public String getPermissionAlertMsgCamera(String appName) {
        return appName + "需要使用相机权限";
    }

    public String getPermissionAlertMsgMic(String appName) {
        return appName + "需要使用麦克风权限";
    }

    public String getPermissionAlertMsgPhone(String appName) {
        return appName + "需要读取手机状态权限";
    }

    public String getPermissionAlertMsgStorage(String appName) {
        return appName + "需要使用存储权限";
    }

    public String getWXAppID() {
        // These app ids and keys come only from server settings and are "" when unset.
        return serverSetting("wxAppId");
    }

    public String getQQAppID() {
        return serverSetting("qqAppId");
    }

    public String getBaiduSdkAppKey() {
        return serverSetting("baiduAppKey");
    }

    /** An app that the open-account entries hand over to. */
    public static class PbThirdApp {
        public String packageName = "";
        public String noticeInfo = "";
        public String downloadUrl = "";
    }

    /** The partner app of settings section.key (thirdApp1, thirdApp2: its package, notice and download address). */
    private PbThirdApp thirdApp(String section) {
        // Each field goes through readFromConfigCenter, so a section.key server setting overrides
        // the config centre and an absent key gives "". A new object is built on every call.
        PbThirdApp app = new PbThirdApp();
        app.packageName = readFromConfigCenter(section, "packageName");
        app.noticeInfo = readFromConfigCenter(section, "noticeInfo");
        app.downloadUrl = readFromConfigCenter(section, "downloadUrl");
        return app;
    }

    public PbThirdApp getThirdApp1() {
        return thirdApp("thirdApp1");
    }

    public PbThirdApp getThirdApp2() {
        return thirdApp("thirdApp2");
    }

    /**
     * An outside vendor may take over a page URL first; none is installed, so the app handles it.
     */
    public boolean onPbSDKItemClick(String pageUrl) {
        return false;
    }

    // ---------------------------------------------------------------- startup image, recent

    public boolean isStartupImgExist() {
        // Only the copy under the files directory is checked, not the assets.
        return context != null && new File(context.getFilesDir(), CONF_PATH + "/startup.png").exists();
    }

    public boolean isLoadImgVersionUpdate() {
        // True when the saved version differs from the current inner version. With nothing saved,
        // the default -1 is compared, so the first check is true for any non-negative version.
        return PbPreferenceEngine.getInstance().getInt(PREF_NAME, "loadImgVersion", -1) != PbSTD.StringToInt(getInnerVersion());
    }

    public void saveLoadImgVersion() {
        // Once this stores the current inner version, isLoadImgVersionUpdate returns false until
        // the inner version changes.
        PbPreferenceEngine.getInstance().saveInt(PREF_NAME, "loadImgVersion", PbSTD.StringToInt(getInnerVersion()));
    }

    /** Keeps the last 20 contracts viewed, newest first, as "market,code" items. */
    public void saveRecentBrowerContract(PbStockRecord record) {
        if (record == null) {
            return;
        }
        // Items look like "market,code"; the items themselves are joined with ";".
        String item = record.MarketID + "," + record.ContractID;
        String saved = PbPreferenceEngine.getInstance().getString(PREF_NAME, "recentBrowsed", "");
        ArrayList<String> items = new ArrayList<>();
        // The new item goes first, and the older items follow with any copy of it dropped and the
        // total capped at 20. For example, saved "A;B" plus new B gives "B;A".
        items.add(item);
        // Splitting an empty saved string yields one empty item, which the isEmpty check skips.
        for (String s : saved.split(";")) {
            if (!s.isEmpty() && !s.equals(item) && items.size() < 20) {
                items.add(s);
            }
        }
        PbPreferenceEngine.getInstance().saveString(PREF_NAME, "recentBrowsed", TextUtils.join(";", items));
    }

    public String getRecentBrowsed() {
        return PbPreferenceEngine.getInstance().getString(PREF_NAME, "recentBrowsed", "");
    }
}
