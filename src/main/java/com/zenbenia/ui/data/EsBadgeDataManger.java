/*
 * Tracks which menu nodes show a badge, using keys that are hyphen-separated paths such as
 * "R-TS-PQ", where each hyphen adds a level under the prefix before it. Only leaf keys are saved,
 * as a JSON array in shared preferences, and the parent keys are rebuilt from them, so a parent
 * shows a badge while any leaf below it remains. init must run before the other methods: it resets
 * the leaves to the default set when the stored version code differs from the app's version, and
 * otherwise loads the saved array. removeKey clears one leaf, rebuilds the parents and saves.
 */
package com.zenbenia.ui.data;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.util.EsSPHelper;

import java.util.ArrayList;
import java.util.List;

public class EsBadgeDataManger {
    public static final String NODE_KEY_CHAMPION = "R-DT";
    public static final String NODE_KEY_CLOUD_SERVICE = "R-EC";
    public static final String NODE_KEY_SETTING = "R-SS";
    public static final String NODE_KEY_SETTING_TABLE_TITLE = "R-SS-PW";
    public static final String NODE_KEY_OPEN_ACCOUNT = "R-OA";
    public static final String NODE_KEY_QUOTE_LOGIN = "R-QL";
    public static final String NODE_KEY_QUOTE_SETTING = "R-QS";
    public static final String NODE_KEY_QUOTE_SETTING_INDEX_CONFIGURE = "R-QS-IC";
    public static final String NODE_KEY_QUOTE_SETTING_PLATE_SETTING = "R-QS-PS";
    public static final String NODE_KEY_QUOTE_SETTING_CODE_TABLE = "R-QS-CT";
    public static final String NODE_KEY_CHANGE_SKIN = "R-CS";
    public static final String NODE_KEY_ABOUT = "R-A";
    public static final String NODE_KEY_ABOUT_DAILY_TITLE = "R-A-DT";
    public static final String NODE_KEY_ABOUT_FEEDBACK_TITLE = "R-A-FT";
    public static final String NODE_KEY_ABOUT_TRADE = "R-AT";
    public static final String NODE_KEY_STORE = "R-ES";
    public static final String NODE_KEY_MESSAGE = "R-M";
    public static final String NODE_KEY_CONDITION_ORDER = "R-CO";
    public static final String NODE_KEY_PRICE_WARN = "R-PW";
    public static final String NODE_KEY_STOP_LOSS = "R-ST";
    public static final String NODE_KEY_STOP_OPEN = "R-SO";
    public static final String NODE_KEY_TRADE_CALENDAR = "R-TC";
    public static final String NODE_KEY_TRADE_SETTING = "R-TS";
    public static final String NODE_KEY_TRADE_SETTING_DEFAULT_PRICE = "R-TS-DP";
    public static final String NODE_KEY_TRADE_SETTING_MARKET_PRICE = "R-TS-MP";
    public static final String NODE_KEY_TRADE_SETTING_STOP_LOSS = "R-TS-SL";
    public static final String NODE_KEY_TRADE_SETTING_POSITION_QTY = "R-TS-PQ";
    public static final String NODE_KEY_TRADE_SETTING_TABLE_TITLE = "R-TS-TT";
    private static final String NODE_KEY_SEARCH_CONTRACT = "S";
    private static final String NODE_KEY_RIGHT_DRAWER = "R";

    /**
     * Leaf keys that still show a badge; null until init runs, and the only list written to
     * storage.
     */
    private List<String> mLeafList;
    /**
     * Ancestors of the current leaves, recomputed after every load or removal and never saved.
     */
    private List<String> mParentList;
    private Context mContext;

    private EsBadgeDataManger() {

    }

    /**
     * The holder class is initialized only on first access to INSTANCE, so the single instance is
     * created lazily and the JVM's class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final EsBadgeDataManger INSTANCE = new EsBadgeDataManger();
    }

    public static EsBadgeDataManger getInstance() {
        return EsBadgeDataManger.SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // isFirstOpen records the current version code as it answers, so the defaults are restored
        // only once per version change.
        if (isFirstOpen()) {
            doSthInit();
            initData();
        } else {
            String data = EsSPHelper.getNewVersionBadgeData(mContext);
            // Missing or empty saved data also falls back to the defaults.
            if (TextUtils.isEmpty(data)) {
                initData();
            } else {
                getDataFromString(data);
            }
        }
        // Parents are rebuilt after either branch, so isShowNode covers ancestor keys of whatever
        // leaves were loaded.
        getParentList();
    }

    /**
     * Example: with leaf "R-TS-PQ", the keys "R-TS-PQ", "R-TS" and "R" all report true.
     */
    public boolean isShowNode(String key) {
        return (mParentList != null && mParentList.contains(key)) || (mLeafList != null && mLeafList.contains(key));
    }

    public void removeKey(String key) {
        // Only leaf keys can be removed; passing a parent key, or a key already removed, changes
        // nothing and writes nothing.
        if (mLeafList.contains(key)) {
            mLeafList.remove(key);
            getParentList();
            saveDataToSp();
        }
    }

    public boolean isRightShow() {
        return isShowNode(NODE_KEY_RIGHT_DRAWER);
    }

    private void doSthInit() {
    }

    /**
     * An empty stored code counts as a first open, as does any mismatch with the current version
     * string.
     */
    private boolean isFirstOpen() {
        String codeSp = EsSPHelper.getLastVersionCode(mContext);
        String codeCurrent = EsUIApi.getVersion(mContext);
        if(TextUtils.isEmpty(codeSp) || !codeSp.equals(codeCurrent)) {
            EsSPHelper.setLastVersionCode(mContext, codeCurrent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The default badges are the price-warning leaf and the position-quantity leaf under trade
     * settings, and they are saved at once.
     */
    private void initData() {
        mLeafList = new ArrayList<>();
        //价格预警角标
        mLeafList.add(NODE_KEY_PRICE_WARN);
        //持仓数量显示配置
        mLeafList.add(NODE_KEY_TRADE_SETTING_POSITION_QTY);
        saveDataToSp();
    }

    private void saveDataToSp() {
        EsSPHelper.setNewVersionBadgeData(mContext, JSON.toJSONString(mLeafList));
    }

    private void getDataFromString(String data) {
        mLeafList = JSONObject.parseArray(data, String.class);
    }

    /**
     * Drops the last segment: "R-TS-PQ" gives "R-TS", then "R", then null because "R" has no
     * hyphen.
     */
    private String getParent(String key) {
        String parent = null;
        if(!TextUtils.isEmpty(key) && key.contains("-")) {
            parent = key.substring(0, key.lastIndexOf("-"));
        }
        return parent;
    }

    /**
     * Climbs each leaf's ancestor chain and adds each ancestor once; leaves "R-PW" and "R-TS-PQ"
     * give ["R", "R-TS"].
     */
    private void getParentList() {
        mParentList = new ArrayList<>();
        for(String item : mLeafList) {
            String parent = getParent(item);
            while (parent != null) {
                if(!mParentList.contains(parent)) {
                    mParentList.add(parent);
                }
                parent = getParent(parent);
            }
        }
    }
}
