/*
 * Singleton access to PbCommConfig.json through PbConfigBaseJson, with typed getters for quote,
 * web container, visitor and support settings. Three int settings and the visitor black list are
 * read once and cached in fields, where -1 or null means not read yet. The remaining getters read
 * the parsed JSON on every call. reloadConfig rereads the file and resets those caches, so the
 * next getter picks up the new values.
 */
package com.galrero.pbkit.config.system;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

import net.minidev.json.JSONArray;

public class PbCommonConfigJson extends PbConfigBaseJson {

    private static PbCommonConfigJson instance;

    /**
     * -1 marks not yet read; any value of 0 or more is a cached config value.
     */
    private int poboWebviewDebug = -1;
    private int poboWebviewCleanCache = -1;
    private int regLoadType = -1;
    private ArrayList<String> blackList = null;

    private PbCommonConfigJson(Context context, String configName) {
        super(context, configName);
    }

    public static PbCommonConfigJson getInstance() {
        if (instance == null) {
            instance = new PbCommonConfigJson(PbGlobalData.getInstance().getContext(), "PbCommConfig.json");
        }
        return instance;
    }

    public void reloadConfig() {
        // If the file comes back empty the base keeps its previous JSON; the caches are still
        // reset and simply reread the same values.
        super.reloadConfig("PbCommConfig.json");
        poboWebviewDebug = -1;
        poboWebviewCleanCache = -1;
        regLoadType = -1;
        blackList = null;
    }

    /**
     * 获取行情加载超时时间（秒）
     * 
     * @return startUpTimeoutSeconds
     */
    public int getStartUpTimeoutSeconds() {
    	// A missing hqLoadTime gives 40 seconds.
    	return instance.readSectionInt("hqLoadTime", 40);
    }

    /**
     * 是否打开容器调试功能
     */
    public boolean getPoboWebviewDebugEnable() {
        // Positive means enabled, and the default of 1 turns debugging on when the pbwebview
        // section or its debug field is missing. A negative config value is never cached, so it is
        // reread on each call and returns false.
        if(poboWebviewDebug >= 0) {
            return (poboWebviewDebug > 0);
        }
        poboWebviewDebug = instance.readFieldInt("pbwebview", "debug", 1);
        return (poboWebviewDebug > 0);
    }

    /**
     * 是否打开容器清除缓存功能
     */
    public boolean getPoboWebviewCleanCache() {
        if(poboWebviewCleanCache >= 0) {
            return (poboWebviewCleanCache > 0);
        }
        poboWebviewCleanCache = instance.readFieldInt("pbwebview", "clearCache", 1);
        return (poboWebviewCleanCache > 0);
    }

    public int getRegLoadType() {
        if (regLoadType < 0) {
            // Defaults to 1 when visitor.loadType is absent.
            regLoadType = instance.readFieldInt("visitor", "loadType", 1);
        }
        return regLoadType;
    }

    public boolean isNeedCheckRegLogin(String cloudUserId, boolean cloudPwdLogin) {
        // These two ids never need the check, and they return before the black list is built.
        if("900000".equalsIgnoreCase(cloudUserId) || "900001".equalsIgnoreCase(cloudUserId)) {
            return false;
        }
        // Built once from visitor.blackList, skipping empty entries. readFieldJSONArray gives an
        // empty array when the field is missing, so the list can be empty here. A non-string entry
        // makes the cast throw ClassCastException.
        if (blackList == null) {
            blackList = new ArrayList<String>();
            JSONArray itemArray = instance.readFieldJSONArray("visitor", "blackList");
            if (itemArray != null && !itemArray.isEmpty()) {
                for (int i = 0; i < itemArray.size(); i++) {
                    String userId = (String) itemArray.get(i);
                    if (!TextUtils.isEmpty(userId)) {
                        blackList.add(userId);
                    }
                }
            }
        }
        if (cloudUserId == null || cloudUserId.isEmpty() || blackList == null) {
            return false;
        }
        int size = blackList.size();
        for (int i = 0; i < size; i++) {
            String userId = blackList.get(i);
            // The match ignores case; e.g. "ab12" matches a listed "AB12".
            if (cloudUserId.equalsIgnoreCase(userId)) {
                return true;
            }
        }
        return false;
    }

    public int getYuntzMessageExpireDate() {
        return instance.readSectionInt("yuntzMessageExpireDate", 15);
    }

    public boolean isSupportCrashProtect() {
        // Crash protection is on unless noSupportCrashProtect is set to a non-zero value.
        return instance.readSectionInt("noSupportCrashProtect", 0) == 0;
    }

    /**
     * 获取恒生掌厅的URL
     */
    public String getHengShengZhangTingUrl() {
        return instance.readSectionString("HengShengZhangTingUrl", "");
    }

    /**
     * 获取行情支持的配置字符串
     */
    public String gethqSupport() {
        return instance.readSectionString("hqSupport", "");
    }

    /**
     * 获取是否启用外盘数据的配置字符串
     */
    public String gethqWaiPanSupport() {
        // Unlike the other support strings, this one defaults to "1".
        return instance.readSectionString("hqWaiPanSupport", "1");
    }

    /**
     * 获取交易支持的配置字符串
     */
    public String gettradeSupport() {
        return instance.readSectionString("tradeSupport", "");
    }
}
