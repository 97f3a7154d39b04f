/*
 * Holds one indicator definition in public, mutable fields. These cover identity, chart kind,
 * parameters, outputs with their drawing styles, and reference lines kept as a comma string.
 * Identity is the id alone, compared without case, so lookups and hashed collections treat MA and
 * ma as the same indicator.
 */
package com.galrero.pbmobile.customui.render.index.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;

import java.util.ArrayList;

/**
 * 指标定义：编号、名称、主图/副图、参数名与用户参数、每个输出的名称和画法（L 曲线、COLORSTICK 彩柱、VOLSTICK 量柱、CIRCLEDOT 圆点）、水平参考线
 */
public class PbIndexBean {
    public static final int TYPE_MAIN = 0;
    public static final int TYPE_SUB = 1;

    public String IndexId;
    public String IndexName;
    public int IndexType;
    public ArrayList<String> ParamNames = new ArrayList<>();
    public ArrayList<String> DefaultParams = new ArrayList<>();
    public ArrayList<String> UserParams = new ArrayList<>();
    public ArrayList<String> OutputName = new ArrayList<>();
    public ArrayList<String> OutputType = new ArrayList<>();
    public String HorizontalLines = "";

    public PbIndexBean() {
    }

    /**
     * Default and user parameters both start from the same values. ParamNames is left empty.
     */
    public PbIndexBean(String id, String name, int type, String[] params, String[] outputNames, String[] outputTypes, String lines) {
        IndexId = id;
        IndexName = name;
        IndexType = type;
        for (String param : params) {
            DefaultParams.add(param);
            UserParams.add(param);
        }
        for (String output : outputNames) {
            OutputName.add(output);
        }
        for (String output : outputTypes) {
            OutputType.add(output);
        }
        // A null lines string becomes empty, so getHorizontalLinesArray sees no lines.
        HorizontalLines = lines == null ? "" : lines;
    }

    public String getIndexId() {
        return IndexId;
    }

    public String getIndexName() {
        // Falls back to the id when no name is set.
        return IndexName == null ? IndexId : IndexName;
    }

    public boolean isMainIndicator() {
        return IndexType == TYPE_MAIN;
    }

    public boolean isSubIndicator() {
        return IndexType == TYPE_SUB;
    }

    /**
     * Splits the comma string into numbers, trimming spaces around each part. 20,50,80 gives 20.0,
     * 50.0 and 80.0; an empty or null string gives an empty array.
     */
    public double[] getHorizontalLinesArray() {
        if (HorizontalLines == null || HorizontalLines.isEmpty()) {
            return new double[0];
        }
        String[] parts = HorizontalLines.split(",");
        double[] values = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = PbSTD.StringToDouble(parts[i].trim());
        }
        return values;
    }

    public static String getIndexNameByIndexId(PbIndexBean bean) {
        if (bean == null) {
            return "";
        }
        return bean.getIndexName();
    }

    /**
     * Each list of the copy is a new ArrayList holding the same strings. Adding to or clearing the
     * copy's UserParams therefore leaves this bean's list unchanged.
     */
    public PbIndexBean copy() {
        PbIndexBean bean = new PbIndexBean();
        bean.IndexId = IndexId;
        bean.IndexName = IndexName;
        bean.IndexType = IndexType;
        bean.ParamNames.addAll(ParamNames);
        bean.DefaultParams.addAll(DefaultParams);
        bean.UserParams.addAll(UserParams);
        bean.OutputName.addAll(OutputName);
        bean.OutputType.addAll(OutputType);
        bean.HorizontalLines = HorizontalLines;
        return bean;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PbIndexBean)) return false;
        PbIndexBean other = (PbIndexBean) o;
        // Two distinct beans with a null id are never equal.
        return IndexId != null && IndexId.equalsIgnoreCase(other.IndexId);
    }

    @Override
    public int hashCode() {
        // Upper-casing before hashing keeps the hash consistent with the case-insensitive equals.
        return IndexId == null ? 0 : IndexId.toUpperCase().hashCode();
    }
}
