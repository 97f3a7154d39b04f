/*
 * Singleton market configuration for market type "X", built from the bank market XML and title
 * setting files with its own preference key. No trade config ini is set, so getTradeCfgIni returns
 * null for it. On top of the base settings it loads two code lists, one from section YHZL of
 * yhzl.ini and one from section MNJY of monijiaoyi.ini. Each is kept as two parallel lists, where
 * index i of the market list belongs with index i of the code list. The lists stay null until
 * initSettings runs.
 */
package com.galrero.pbkit.config.system;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

public class PbBankConfigBean extends PbBaseMarketConfigBean {

    private static PbBankConfigBean instance;

    private PbBankConfigBean() {
        build(new Builder().marketType("X")
                .hqMarketFilename("PbBankMarket.xml")
                .titleSettingFilename("PbBankTitleSetting.xml")
                .userTitleSettingFilename("PbBankTitleSetting.dat")
                .titleConfigPrefKey("bankconfigpref"));
    }

    /**
     * Not synchronized; the first call creates the instance, and the constructor builds the base
     * config immediately from PbGlobalData's context.
     */
    public static PbBankConfigBean getInstance() {
        if (instance == null) {
            instance = new PbBankConfigBean();
        }
        return instance;
    }

    /**
     * 初始化对象
     */
    @Override
    public void initSettings() {
        // Base settings load first, then the two ini lists; running it again reloads both lists in
        // place.
        super.initSettings();
        loadYHZLList();
        loadMnjyList();
    }

    /*-------------------------定制化需求区域--------------------------*/

    /**
     * 一号直连默认市场与代码数组列表
     */
    public ArrayList<Short> mYHZLMarketArray;
    /**
     * Parallel to mYHZLMarketArray: entry i of both comes from ini key i+1.
     */
    public ArrayList<String> mYHZLCodeArray;

    /**
     * 模拟交易可以查看的市场与代码数组列表
     */
    public ArrayList<Short> mMNJYMarketArray;
    public ArrayList<String> mMNJYCodeArray;

    /**
     * 加载配置文件信息
     */
    private void loadYHZLList() {
        PbIniFile iniFile = new PbIniFile();
        iniFile.setFilePathAndName(PbGlobalData.getInstance().getContext(),
                PbGlobalData.getInstance().getPbresConfPathWithFileName(
                        "yhzl.ini"));
        // Existing lists are cleared rather than replaced, so a list reference obtained earlier
        // from a getter shows the reloaded contents.
        if (mYHZLMarketArray == null) {
            mYHZLMarketArray = new ArrayList<Short>();
        } else {
            mYHZLMarketArray.clear();
        }
        if (mYHZLCodeArray == null) {
            mYHZLCodeArray = new ArrayList<String>();
        } else {
            mYHZLCodeArray.clear();
        }
        String keyName = "";
        String valueStr = "";
        String defaultStr = "";
        String splitter = ",";
        // Keys "1" to "100" are read in order, and reading stops at the first value that does not
        // split into at least two parts, so a gap in the numbering hides all later keys. Example:
        // 3=10,600000 adds market 10 and code "600000"; a third comma part is ignored.
        for (int i = 0; i < 100; ++i) {
            keyName = String.valueOf(i+1);
            defaultStr = "";
            valueStr = iniFile.ReadString("YHZL", keyName, defaultStr);
            String[] items = valueStr.split(splitter);
            if (items.length < 2) {
                break;
            }
            // A market part that is not a number in short range throws NumberFormatException,
            // leaving the lists with only the entries read so far.
            short marketId = Short.valueOf(items[0]);
            String code = items[1];
            mYHZLMarketArray.add(marketId);
            mYHZLCodeArray.add(code);
        }
    }

    /**
     * 加载模拟交易配置信息
     */
    private void loadMnjyList() {
        PbIniFile iniFile = new PbIniFile();
        iniFile.setFilePathAndName(PbGlobalData.getInstance().getContext(),
                PbGlobalData.getInstance().getPbresConfPathWithFileName(
                        "monijiaoyi.ini"));
        if (mMNJYMarketArray == null) {
            mMNJYMarketArray = new ArrayList<Short>();
        } else {
            mMNJYMarketArray.clear();
        }
        if (mMNJYCodeArray == null) {
            mMNJYCodeArray = new ArrayList<String>();
        } else {
            mMNJYCodeArray.clear();
        }
        String keyName = "";
        String valueStr = "";
        String defaultStr = "";
        String splitter = ",";
        // Same rules as loadYHZLList, for keys 1 to 100 in section MNJY: reading stops at the
        // first value without both a market and a code.
        for (int i = 0; i < 100; ++i) {
            keyName = String.valueOf(i+1);
            defaultStr = "";
            valueStr = iniFile.ReadString("MNJY", keyName, defaultStr);
            String[] items = valueStr.split(splitter);
            if (items.length < 2) {
                break;
            }
            short marketId = Short.valueOf(items[0]);
            String code = items[1];
            mMNJYMarketArray.add(marketId);
            mMNJYCodeArray.add(code);
        }
    }

    public ArrayList<Short> getYHZLMarketList() {
        return mYHZLMarketArray;
    }

    public ArrayList<String> getYHZLCodeList() {
        return mYHZLCodeArray;
    }

    public ArrayList<Short> getMNJYMarketList() {
        return mMNJYMarketArray;
    }

    public ArrayList<String> getMNJYCodeList() {
        return mMNJYCodeArray;
    }

}
