/*
 * Maps numeric chart view types to display names through one static table, and wraps a single type
 * together with its name. Looking up a type that is not in the table gives null, except in
 * getCycleName, which turns that into an empty string.
 */
package com.galrero.pbmobile.stockdetail;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分时K线周期 Bean
 */
public class PbCycleBean {
    public int viewType;
    public String viewTypeString;

    public static HashMap<Integer, String> typeMap;
    static {
        typeMap = new HashMap<Integer, String>();
        typeMap.put(1001, "盈亏分析");
        typeMap.put(1000, "分时");
        typeMap.put(0, "日K");
        typeMap.put(5, "周K");
        typeMap.put(6, "月K");
        typeMap.put(14, "季K");
        typeMap.put(15, "年K");
        typeMap.put(1, "1m");
        typeMap.put(7, "3m");
        typeMap.put(2, "5m");
        typeMap.put(8, "10m");
        typeMap.put(9, "15m");
        typeMap.put(10, "30m");
        typeMap.put(3, "1h");
        typeMap.put(11, "2h");
        typeMap.put(12, "3h");
        typeMap.put(13, "4h");
        typeMap.put(1003, "标的");
    }

    public static String getCycleName(int viewType) {
        if(typeMap.get(viewType) == null)  {
            return "";
        } else {
            return typeMap.get(viewType);
        }
    }

    public static boolean isQHTrendView(int viewType) {
        return viewType == 1000;
    }

    public PbCycleBean(int type) {
        this.viewType = type;
        // Null when the type is not in typeMap; for example, new PbCycleBean(4) has a null
        // viewTypeString.
        this.viewTypeString = typeMap.get(type);
    }

    static public ArrayList<String> getNamesFormTypes(ArrayList<Integer> types) {
        ArrayList<String> names = new ArrayList<>();
        for (Integer type: types) {
            // Each unknown type adds a null entry, so the result always has the same size as
            // types.
            names.add(typeMap.get(type));
        }
        return names;
    }
}
