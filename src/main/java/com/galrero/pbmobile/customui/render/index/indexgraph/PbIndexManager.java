/*
 * Keeps one process-wide registry of indicator definitions, keyed by id in insertion order.
 * Construction builds the fixed defaults, then overlays user parameters saved under user_param_
 * plus the id. Selection lists for the main and sub chart are read from comma-separated id strings
 * in the same preference file; when nothing is saved, every indicator of that kind is used.
 * createIndexImpl turns a bean into the object that computes it and passes it the bean through
 * setIndexParam.
 */
package com.galrero.pbmobile.customui.render.index.indexgraph;

import android.content.Context;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 指标管理：全部指标的定义、主图/副图选中的指标、用户参数和各绘图区上次选中的指标
 */
public class PbIndexManager {
    public static final String PREF_NAME = "pb_index_setting";
    public static final String PREF_KEY_MAIN = "selected_main_index";
    public static final String PREF_KEY_SUB = "selected_sub_index";
    public static final String PREF_KEY_PARAM = "user_param_";

    private static PbIndexManager instance;

    private final LinkedHashMap<String, PbIndexBean> allIndexes = new LinkedHashMap<>();

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls still produce
     * one manager.
     */
    public static synchronized PbIndexManager getInstance() {
        if (instance == null) {
            instance = new PbIndexManager();
        }
        return instance;
    }

    private PbIndexManager() {
        // Defaults must exist before saved parameters can be applied to them.
        initDefaultIndexes();
        readUserParams();
    }

    /** An output name's {i} stands for the indicator's parameter i (MA{0} reads MA5, or MA4 once the first period is 4). */
    private void initDefaultIndexes() {
        // Clearing first lets a rebuild replace every bean, which drops parameters loaded into the
        // old ones.
        allIndexes.clear();
        add(new PbIndexBean("MA", "MA", PbIndexBean.TYPE_MAIN, new String[]{"5", "10", "20", "60"},
                new String[]{"MA{0}", "MA{1}", "MA{2}", "MA{3}"}, new String[]{"L", "L", "L", "L"}, ""));
        add(new PbIndexBean("BOLL", "BOLL", PbIndexBean.TYPE_MAIN, new String[]{"20", "2"},
                new String[]{"MID", "UPPER", "LOWER"}, new String[]{"L", "L", "L"}, ""));
        add(new PbIndexBean("SAR", "SAR", PbIndexBean.TYPE_MAIN, new String[]{"10", "2", "20"},
                new String[]{"SAR"}, new String[]{"CIRCLEDOT"}, ""));
        add(new PbIndexBean("XS", "XS", PbIndexBean.TYPE_MAIN, new String[]{"10", "20", "5", "10"},
                new String[]{"H1", "H2", "L1", "L2"}, new String[]{"L", "L", "L", "L"}, ""));
        add(new PbIndexBean("VOL", "VOL", PbIndexBean.TYPE_SUB, new String[]{"5", "10"},
                new String[]{"VOL", "MA{0}", "MA{1}"}, new String[]{"VOLSTICK", "L", "L"}, ""));
        add(new PbIndexBean("MACD", "MACD", PbIndexBean.TYPE_SUB, new String[]{"12", "26", "9"},
                new String[]{"DIF", "DEA", "MACD"}, new String[]{"L", "L", "COLORSTICK"}, ""));
        add(new PbIndexBean("KDJ", "KDJ", PbIndexBean.TYPE_SUB, new String[]{"9", "3", "3"},
                new String[]{"K", "D", "J"}, new String[]{"L", "L", "L"}, "20,50,80"));
        add(new PbIndexBean("RSI", "RSI", PbIndexBean.TYPE_SUB, new String[]{"6", "12", "24"},
                new String[]{"RSI{0}", "RSI{1}", "RSI{2}"}, new String[]{"L", "L", "L"}, "20,50,80"));
    }

    private void add(PbIndexBean bean) {
        // put replaces an existing bean with the same id. The key is the id exactly as given, so
        // lookups by other case go through getIndexBean.
        allIndexes.put(bean.IndexId, bean);
    }

    public void initIndexFromFile(Context context) {
        // Rebuilds the defaults, so user parameters in memory revert until
        // readUserIndicatorsFromLocal runs again.
        initDefaultIndexes();
    }

    public void readUserIndicatorsFromLocal(Context context) {
        readUserParams();
    }

    private void readUserParams() {
        for (PbIndexBean bean : allIndexes.values()) {
            // A saved value is applied only when its part count matches the default parameter
            // count. For KDJ, 9,3,3 replaces the user parameters, while 9,3 is ignored and the
            // previous values stay.
            String saved = PbPreferenceEngine.getInstance().getString(PREF_NAME, PREF_KEY_PARAM + bean.IndexId, "");
            if (saved != null && !saved.isEmpty()) {
                String[] parts = saved.split(",");
                if (parts.length == bean.DefaultParams.size()) {
                    bean.UserParams.clear();
                    for (String part : parts) {
                        bean.UserParams.add(part.trim());
                    }
                }
            }
        }
    }

    public void saveUserParams(String indexId, ArrayList<String> params) {
        PbIndexBean bean = getIndexBean(indexId);
        // A wrong-sized list is dropped without saving, the same length rule readUserParams
        // applies when loading. Values are stored joined by commas.
        if (bean == null || params == null || params.size() != bean.DefaultParams.size()) {
            return;
        }
        bean.UserParams.clear();
        bean.UserParams.addAll(params);
        PbPreferenceEngine.getInstance().saveString(PREF_NAME, PREF_KEY_PARAM + indexId, String.join(",", params));
    }

    public PbIndexBean getIndexBean(String indexId) {
        if (indexId == null) {
            return null;
        }
        for (PbIndexBean bean : allIndexes.values()) {
            // Linear scan, so ids match without case, unlike the map keys.
            if (bean.IndexId.equalsIgnoreCase(indexId)) {
                return bean;
            }
        }
        return null;
    }

    public ArrayList<PbIndexBean> getAllIndexes(boolean main) {
        ArrayList<PbIndexBean> list = new ArrayList<>();
        for (PbIndexBean bean : allIndexes.values()) {
            if (bean.isMainIndicator() == main) {
                list.add(bean);
            }
        }
        return list;
    }

    private ArrayList<PbIndexBean> getSelected(String key, boolean main) {
        // Otherwise the ids follow the saved order. Unknown ids and ids of the other kind are
        // skipped, and a repeated id appears twice.
        String saved = PbPreferenceEngine.getInstance().getString(PREF_NAME, key, "");
        if (saved == null || saved.isEmpty()) {
            return getAllIndexes(main);
        }
        ArrayList<PbIndexBean> list = new ArrayList<>();
        for (String id : saved.split(",")) {
            PbIndexBean bean = getIndexBean(id.trim());
            if (bean != null && bean.isMainIndicator() == main) {
                list.add(bean);
            }
        }
        return list;
    }

    public ArrayList<PbIndexBean> getSelectedMainIndex() {
        return getSelected(PREF_KEY_MAIN, true);
    }

    public ArrayList<PbIndexBean> getSelectedSubIndex() {
        return getSelected(PREF_KEY_SUB, false);
    }

    public int getSelectedSubIndexNum() {
        return getSelectedSubIndex().size();
    }

    public void saveSelectedIndex(boolean main, ArrayList<String> indexIds) {
        // Ids are joined by commas in list order, the form getSelected splits.
        PbPreferenceEngine.getInstance().saveString(PREF_NAME, main ? PREF_KEY_MAIN : PREF_KEY_SUB, String.join(",", indexIds));
    }

    public String getPreviousIndicatorId(String prefKey, String defaultValue) {
        return PbPreferenceEngine.getInstance().getString(PREF_NAME, prefKey, defaultValue);
    }

    public void savePreviousIndicatorId(String prefKey, String indexId) {
        PbPreferenceEngine.getInstance().saveString(PREF_NAME, prefKey, indexId);
    }

    public IndexDrawInterface createIndexImpl(PbIndexBean bean) {
        if (bean == null || bean.IndexId == null) {
            return null;
        }
        BaseIndexImpl impl;
        // Upper-casing sends lowercase ids to the same class. Ids without a dedicated class go to
        // PbCommonIndex, which returns no rows for a type it does not handle.
        String id = bean.IndexId.toUpperCase();
        if ("MA".equals(id)) {
            impl = new MAIndex();
        } else if ("SAR".equals(id)) {
            impl = new SARIndex();
        } else if ("XS".equals(id)) {
            impl = new XSIndex();
        } else if ("GGCP".equals(id)) {
            impl = new GGCPIndex();
        } else {
            impl = new PbCommonIndex(id);
        }
        impl.setIndexParam(bean);
        return impl;
    }
}
