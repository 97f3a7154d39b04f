/*
 * Builds the lists of chart cycles for the main bar, the "more" panel and the hidden set of one
 * market type. Each order is read from preferences, with hard-coded defaults as fallback. Every
 * list getter parses a comma-separated string of view types into PbCycleBean objects. The type and
 * string variants copy out viewType or viewTypeString, optionally skipping one type. Preference
 * keys are built by replacing QH in a template key with the market type. Values under old keys are
 * converted into new keys before use, except where the multi market reads and writes the old-style
 * keys directly.
 */
package com.galrero.pbmobile.stockdetail;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/*
* 分时K线界面K线周期排序管理类
 */
public class PbCycleManager {
    public final static String GP = "GP";//股票
    public final static String ZS = "ZS";//指数
    public final static String GJS = "GJS";
    public final static String QH = "QH";//期货
    public final static String WP = "WP";//外盘
    public static final String QQ = "QQ";//期权
    public final static String multi = "multi";//多指标

    /**
     * Replaces placeholderType inside each preference key template; for example, "GP" turns
     * PREF_KEY_COMMON_QH_CYCLE_NEW into PREF_KEY_COMMON_GP_CYCLE_NEW.
     */
    private String marketType = QH;

    /**
     * Always QH, the substring that each key template holds where the market type goes.
     */
    private String placeholderType = QH;

    // 多指标的默认常用周期
    int[] defaultCommonTypes = {1000, 0, 1, 2, 9};

    // 多指标的默认更多周期
    int[] defaultMoreTypes = {7, 8, 10, 3, 11, 12, 13, 5, 6, 14, 15};


    // marketType支持如下输入 "GP","ZS","GJS","QH","WP","QQ","multi"
    public PbCycleManager(String marketType) {
        // Not validated. A value the getters do not list falls through to the QH default arrays
        // and skips the common-cycle migration.
        this.marketType = marketType;
    }

    // 给科技信号专用的，不受设置和排序影响
    static int[] techSignalCycleTypes = {1, 7, 2, 9, 8, 10, 3, 11, 12, 13};
    @NotNull
    static public ArrayList<PbCycleBean> getTechSignalCycles() {
        // Builds a fresh list from techSignalCycleTypes on each call, with no preference lookup.
        ArrayList<PbCycleBean> cycles = new ArrayList<>();
        for (int i = 0; i < techSignalCycleTypes.length; i++) {
            cycles.add(new PbCycleBean(techSignalCycleTypes[i]));
        }
        return cycles;
    }
    /**
     * 获取常用周期类型，第一个为默认显示
     */
    @NotNull
    public ArrayList<PbCycleBean> getCommonCycles() {
        // Each comma-separated token becomes one bean; a type missing from PbCycleBean.typeMap
        // gives a bean whose viewTypeString is null.
        ArrayList<PbCycleBean> cycles = new ArrayList<>();
        String commonCycleString = getCommonCycleSetting();
        String[] types = commonCycleString.split(",");
        for (int i = 0; i < types.length; i++) {
            cycles.add(new PbCycleBean(PbSTD.StringToInt(types[i])));
        }
        return cycles;
    }

    /**
     * 获取更多K线周期类型
     */
    @NotNull
    public ArrayList<PbCycleBean> getMoreCycles() {
        ArrayList<PbCycleBean> cycles = new ArrayList<>();
        String moreCycleString = getMoreCycleSetting();
        String[] types = moreCycleString.split(",");
        for (int i = 0; i < types.length; i++) {
                cycles.add(new PbCycleBean(PbSTD.StringToInt(types[i])));
        }
        return cycles;
    }


    /**
     * 排除某个周期，获取主界面的所有K线周期类型
     */
    @NotNull
    public ArrayList<Integer> getCommonCycleTypes(int expectType) {
        ArrayList<PbCycleBean> cycles = getCommonCycles();
        ArrayList<Integer> types = new ArrayList<>();
        for (PbCycleBean cycle: cycles) {
            // Drops every occurrence of expectType; if it is not present, the result equals
            // getCommonCycleTypes().
            if (cycle.viewType == expectType) continue;
            types.add(cycle.viewType);
        }
        return types;
    }

    /**
     * 获取主界面的所有K线周期类型
     */
    @NotNull
    public ArrayList<Integer> getCommonCycleTypes() {
        ArrayList<PbCycleBean> cycles = getCommonCycles();
        ArrayList<Integer> types = new ArrayList<>();
        for (PbCycleBean cycle: cycles) {
            types.add(cycle.viewType);
        }
        return types;
    }

    /**
     * 排除某个周期，获取主界面的所有K线周期类型的字符串
     */
    @NotNull
    public ArrayList<String> getCommonCycleStrings(int expectType) {
        ArrayList<PbCycleBean> cycles = getCommonCycles();
        ArrayList<String> types = new ArrayList<>();
        for (PbCycleBean cycle: cycles) {
            if (cycle.viewType == expectType) continue;
            // Names come from viewTypeString, so unknown types add null entries.
            types.add(cycle.viewTypeString);
        }
        return types;
    }
    /**
     * 获取主界面的所有K线周期类型的字符串
     */
    @NotNull
    public ArrayList<String> getCommonCycleStrings() {
        ArrayList<PbCycleBean> cycles = getCommonCycles();
        ArrayList<String> types = new ArrayList<>();
        for (PbCycleBean cycle: cycles) {
            types.add(cycle.viewTypeString);
        }
        return types;
    }

    /**
     * 排除某个周期，获取更多界面的所有K线周期类型
     */
    @NotNull
    public ArrayList<Integer> getMoreCycleTypes(int expectType) {
        ArrayList<PbCycleBean> cycles = getMoreCycles();
        ArrayList<Integer> types = new ArrayList<>();
        for (PbCycleBean cycle: cycles) {
            if (cycle.viewType == expectType) continue;
            types.add(cycle.viewType);
        }
        return types;
    }


    /**
     * 获取更多界面的所有K线周期类型
     */
    @NotNull
    public ArrayList<Integer> getMoreCycleTypes() {
        ArrayList<PbCycleBean> cycles = getMoreCycles();
        ArrayList<Integer> types = new ArrayList<>();
        for (PbCycleBean cycle: cycles) {
            types.add(cycle.viewType);
        }
        return types;
    }
    /**
     * 排除某个周期，获取更多界面的所有K线周期类型的字符串
     */
    @NotNull
    public ArrayList<String> getMoreCycleStrings(int expectType) {
        ArrayList<PbCycleBean> cycles = getMoreCycles();
        ArrayList<String> types = new ArrayList<>();
        for (PbCycleBean cycle: cycles) {
            if (cycle.viewType == expectType) continue;
            types.add(cycle.viewTypeString);
        }
        return types;
    }
    /**
     * 获取更多界面的所有K线周期类型的字符串
     */
    @NotNull
    public ArrayList<String> getMoreCycleStrings() {
        ArrayList<PbCycleBean> cycles = getMoreCycles();
        ArrayList<String> types = new ArrayList<>();
        for (PbCycleBean cycle: cycles) {
            types.add(cycle.viewTypeString);
        }
        return types;
    }


    /**
     * 保存顶部K线周期栏位的排序到本地
     */
    public void saveCommonCycleSetting(String cycleString) {
        // Writes the _NEW key that getCommonCycleSetting reads for non-multi markets; the multi
        // market goes through saveMultiCommonCycleSetting instead.
        PbPreferenceEngine.getInstance().saveString("MySettingConfig","PREF_KEY_COMMON_QH_CYCLE_NEW".replace(placeholderType, marketType),cycleString);
    }

    private String getCommonCycleSetting(){

        // The multi market skips migration and reads the old-style key, which
        // saveMultiCommonCycleSetting writes.
        if (marketType.equals(multi)){ return getMultiCommonCycleSetting(); }

        // 期货、外盘先把旧key中的周期设置转换到新key
        if(marketType.equals(QH) || marketType.equals(WP)) {
            // A non-empty result means an old value was just migrated; an empty one falls through
            // to reading the new key.
            String cycleString = convertViewType("PREF_KEY_COMMON_QH_CYCLE", "PREF_KEY_COMMON_QH_CYCLE_NEW");
            if(!TextUtils.isEmpty(cycleString)) return cycleString;
        }

        String commonCycleSetting = PbPreferenceEngine.getInstance().getString("MySettingConfig","PREF_KEY_COMMON_QH_CYCLE_NEW".replace(placeholderType, marketType),"");
        if(!TextUtils.isEmpty(commonCycleSetting)) return commonCycleSetting;//可以获取到本地信息，直接返回

        int[] defaultTypes;
        // Defaults are chosen by market type; any other value, ZS included, uses the QH list.
        if ("QH".equals(marketType) || "WP".equals(marketType)) { defaultTypes = PbCycleConstants.commonTypes;
        }else if ("GJS".equals(marketType)) { defaultTypes = PbCycleConstants.GJSCommonTypes;
        }else if ("QQ".equals(marketType)) { defaultTypes = PbCycleConstants.QQCommonTypes;
        }else if ("GP".equals(marketType)) { defaultTypes = PbCycleConstants.GPCommonTypes;
        } else defaultTypes = PbCycleConstants.commonTypes;

        StringBuilder myCycleString = new StringBuilder();
        for (int type: defaultTypes) {
            myCycleString.append(type);
            myCycleString.append(",");
        }
        // Drops the trailing comma; for example, {1000, 0, 1} builds "1000,0,1," and becomes
        // "1000,0,1". This needs a non-empty default array, because deleteCharAt(-1) throws on an
        // empty builder.
        myCycleString.deleteCharAt(myCycleString.length() - 1);
        return myCycleString.toString();
    }

    /**
     * 将旧key中保存的周期按新的周期类型转换后存入新key，并清空旧key
     */
    public String convertViewType(String oldKey, String newKey){
        // Reads the old key for this market. When that value is empty, nothing is written and an
        // empty string is returned.
        String cycleString = PbPreferenceEngine.getInstance().getString("MySettingConfig",oldKey.replace(placeholderType, marketType),"");
        StringBuilder newCycleString = new StringBuilder();
        // The old key is cleared after any attempt, so later calls find it empty and skip
        // conversion unless something stores there again.
        if (!TextUtils.isEmpty(cycleString)) {
            try {
                String[] types = cycleString.split(",");
                for (String type : types) {
                    int t = Integer.parseInt(type);
                    // Each old type is mapped through PbViewTools.viewTypeConvertArray; for
                    // example, "5,7" becomes the mapped values of 5 and 7 joined by a comma.
                    newCycleString.append(PbViewTools.viewTypeConvertArray.get(t));
                    newCycleString.append(",");
                }
                newCycleString.deleteCharAt(newCycleString.length() - 1);
            }catch (Exception e) {
                // A token that is not an integer, such as "a", makes parseInt throw. The partial
                // result is then cleared, so an empty string is stored under the new key and
                // returned, replacing any value that key held.
                newCycleString.delete(0,newCycleString.length());
            }
            // 更新周期
            PbPreferenceEngine.getInstance().saveString("MySettingConfig",newKey.replace(placeholderType, marketType),newCycleString.toString());
            // 把老的清空
            PbPreferenceEngine.getInstance().saveString("MySettingConfig",oldKey.replace(placeholderType, marketType),"");
        }
        return newCycleString.toString();
    }

    /**
     * 保存主界面顶部周期K线设置（多指标中设置）
     */
    public void saveMultiCommonCycleSetting(String cycleString) {
        // Saves under the old-style template, which for the multi market is
        // PREF_KEY_COMMON_multi_CYCLE, the key getMultiCommonCycleSetting reads.
        PbPreferenceEngine.getInstance().saveString("MySettingConfig","PREF_KEY_COMMON_QH_CYCLE".replace(placeholderType, marketType),cycleString);
    }

    private String getMultiCommonCycleSetting(){
        String cycleString = PbPreferenceEngine.getInstance().getString("MySettingConfig","PREF_KEY_COMMON_QH_CYCLE".replace(placeholderType, marketType),"");
        // With nothing saved, defaultCommonTypes joins to "1000,0,1,2,9"; this default is returned
        // but not stored.
        if(TextUtils.isEmpty(cycleString)) {
            StringBuilder commonCycleString = new StringBuilder();
            for (int type: defaultCommonTypes) {
                commonCycleString.append(type);
                commonCycleString.append(",");
            }
            commonCycleString.deleteCharAt(commonCycleString.length() - 1);
            cycleString = commonCycleString.toString();
        }
        return cycleString;
    }
    /**
     * 获取多指标的更多界面中周期K线设置
     */

    private String getMultiMoreCycleSetting(){
        // For the multi market this reads PREF_KEY_MORE_multi_CYCLE, the key
        // saveMultiMoreCycleSetting writes.
        String cycleString = PbPreferenceEngine.getInstance().getString("MySettingConfig".replace(placeholderType, marketType),"PREF_KEY_MORE_QH_CYCLE".replace(placeholderType, marketType),"");
        // Falls back to defaultMoreTypes, which gives "7,8,10,3,11,12,13,5,6,14,15" without
        // storing it.
        if(TextUtils.isEmpty(cycleString)) {
            StringBuilder moreCycleString = new StringBuilder();
            for (int type: defaultMoreTypes) {
                moreCycleString.append(type);
                moreCycleString.append(",");
            }
            moreCycleString.deleteCharAt(moreCycleString.length() - 1);
            cycleString = moreCycleString.toString();
        }

        return cycleString;
    }
    /**
     * 保存多指标的更多界面中周期K线设置
     */
    public void saveMultiMoreCycleSetting(String cycleString) {
        PbPreferenceEngine.getInstance().saveString("MySettingConfig","PREF_KEY_MORE_QH_CYCLE".replace(placeholderType, marketType),cycleString);
    }

    /**
     * 保存更多界面设置
     */
    public void saveMoreCycleSetting(String cycleString){
        // Writes the _NEW key that getMoreCycleSetting reads after migration.
        PbPreferenceEngine.getInstance().saveString("MySettingConfig","PREF_KEY_MORE_QH_CYCLE_NEW".replace(placeholderType, marketType),cycleString);
    }
    private String getMoreCycleSetting(){

        if (marketType.equals(multi)) { return getMultiMoreCycleSetting(); }
        // Unlike the common cycles, migration from the old "more" key runs for every non-multi
        // market, not only QH and WP.
        String moreCycleSetting = convertViewType("PREF_KEY_MORE_QH_CYCLE","PREF_KEY_MORE_QH_CYCLE_NEW");
        if(!TextUtils.isEmpty(moreCycleSetting)) return moreCycleSetting;

        String cycleString = PbPreferenceEngine.getInstance().getString("MySettingConfig".replace(placeholderType, marketType),"PREF_KEY_MORE_QH_CYCLE_NEW".replace(placeholderType, marketType),"");

        if(!TextUtils.isEmpty(cycleString)) return cycleString;

        int[] defaultTypes;
        // Same choice by market type as in getCommonCycleSetting, but drawn from the "more"
        // arrays.
        if ("QH".equals(marketType) || "WP".equals(marketType)) { defaultTypes = PbCycleConstants.moreTypes;
        }else if ("GJS".equals(marketType)) { defaultTypes = PbCycleConstants.GJSMoreTypes;
        }else if ("QQ".equals(marketType)) { defaultTypes = PbCycleConstants.QQMoreTypes;
        }else if ("GP".equals(marketType)) { defaultTypes = PbCycleConstants.GPMoreTypes;
        } else defaultTypes = PbCycleConstants.moreTypes;

        StringBuilder myCycleString = new StringBuilder();
        for (int type: defaultTypes) {
            myCycleString.append(type);
            myCycleString.append(",");
        }
        // Removes the trailing comma; like the common path, it needs a non-empty default array.
        myCycleString.deleteCharAt(myCycleString.length() - 1);
        return myCycleString.toString();



    }

    /**
     * 隐藏的的K线周期类型
     */
    public ArrayList<PbCycleBean> getHiddenCycles() {
        ArrayList<PbCycleBean> cycles = new ArrayList<>();
        String hiddenCycleString = getHiddenCycleSetting();
        // An empty setting gives an empty list rather than parsing a single empty token.
        if (TextUtils.isEmpty(hiddenCycleString)) return cycles;
        String[] types = hiddenCycleString.split(",");
        for (int i = 0; i < types.length; i++) {
            cycles.add(new PbCycleBean(PbSTD.StringToInt(types[i])));
        }
        return cycles;
    }
    private String getHiddenCycleSetting(){
        // There is no multi check here, so migration runs for every market type, multi included.
        String cycleSetting = convertViewType("PREF_KEY_HIDDEN_QH_CYCLE","PREF_KEY_HIDDEN_QH_CYCLE_NEW");
        if(!TextUtils.isEmpty(cycleSetting)) return cycleSetting;

        String cycleString = PbPreferenceEngine.getInstance().getString("MySettingConfig","PREF_KEY_HIDDEN_QH_CYCLE_NEW".replace(placeholderType, marketType),"");

        if(!TextUtils.isEmpty(cycleString)) return cycleString;
        StringBuilder hiddenCycleString = new StringBuilder();

        int[] defaultTypes;
        if ("QH".equals(marketType) || "WP".equals(marketType)) { defaultTypes = PbCycleConstants.hiddenType;
        }else if ("GJS".equals(marketType)) { defaultTypes = PbCycleConstants.GJSHideTypes;
        }else if ("QQ".equals(marketType)) { defaultTypes = PbCycleConstants.QQHideTypes;
        }else if ("GP".equals(marketType)) { defaultTypes = PbCycleConstants.GPHideTypes;
        } else defaultTypes = PbCycleConstants.hiddenType;

        for (int type: defaultTypes) {
            hiddenCycleString.append(type);
            hiddenCycleString.append(",");
        }
        // Hidden defaults may be empty; this guard returns the empty stored value before
        // deleteCharAt could run on an empty builder.
        if(defaultTypes.length == 0) return cycleString;
        hiddenCycleString.deleteCharAt(hiddenCycleString.length() - 1);
        return hiddenCycleString.toString();
    }

    /**
     * 隐藏的K线周期的设置
     */
    public void saveHiddenCycleSetting(String cycleString) {
        // Only the _NEW hidden key is written, for every market type including multi.
        PbPreferenceEngine.getInstance().saveString("MySettingConfig","PREF_KEY_HIDDEN_QH_CYCLE_NEW".replace(placeholderType, marketType),cycleString);
    }

}
