/*
 * Supplies shared behavior for indicator implementations: reading parameters from the bound bean,
 * formatting values, and building title strings. Subclasses give a type name and getIndexData.
 * getFormatTitleStrings then labels each output row by name and formats its value at one index. It
 * uses getPeriodParams to blank positions before each row's first valid point and isPriceValue to
 * choose price or plain formatting. Parameters come only from setIndexParam, so until it is called
 * the parameter and title methods return empty results.
 */
package com.galrero.pbmobile.customui.render.index.indexgraph;

import android.util.Pair;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 指标实现的公共部分：参数、标题、纵坐标文字。值与K线价格同一单位（按PriceRate放大的整数价格），
 * 振荡类指标（isPriceValue为false）为普通数值
 */
public abstract class BaseIndexImpl implements IndexDrawInterface {
    protected PbIndexBean indexParam;

    public BaseIndexImpl() {
    }

    public void setIndexParam(PbIndexBean bean) {
        indexParam = bean;
    }

    abstract String getTypeName();

    @Override
    public abstract double[][] getIndexData(int dataTotal, ArrayList<PbKLineRecord> mKLineRecords);

    @Override
    public PbIndexBean getBean() {
        return indexParam;
    }

    /**
     * 价格换算倍率（除权），不除权时为1
     */
    public long getRate() {
        return 1;
    }

    /**
     * 值是否为价格（按合约价格格式显示）
     */
    protected boolean isPriceValue() {
        return true;
    }

    /**
     * Converts each user parameter string with PbSTD.StringToInt; a missing bean or list yields an
     * empty array rather than null.
     */
    public int[] getUserParams() {
        if (indexParam == null || indexParam.UserParams == null) {
            return new int[0];
        }
        int[] params = new int[indexParam.UserParams.size()];
        for (int i = 0; i < params.length; i++) {
            params[i] = PbSTD.StringToInt(indexParam.UserParams.get(i));
        }
        return params;
    }

    /**
     * Falls back to def when the position is out of range or the parsed value is zero or negative,
     * e.g. params {12, 0} give getParam(1, 26) = 26.
     */
    protected int getParam(int i, int def) {
        int[] params = getUserParams();
        if (i < params.length && params[i] > 0) {
            return params[i];
        }
        return def;
    }

    @Override
    public int[] getPeriodParams(int len) {
        // Default start of valid data is 0 for each of len rows, so no title value is blanked.
        return new int[len];
    }

    @Override
    public ArrayList<IndexDrawInterface> getOverlayIndex() {
        return null;
    }

    @Override
    public Pair<Pair<Double, Double>, Double> getRangeValue() {
        return null;
    }

    @Override
    public Object getDescription() {
        return null;
    }

    @Override
    public boolean drawZeroLine() {
        return false;
    }

    protected String formatValue(double value, PbStockRecord stockRecord) {
        if (isPriceValue() && stockRecord != null) {
            // A zero PriceRate is treated as 1 so the division below cannot divide by zero, and a
            // negative PriceDecimal is clamped to 0. Example: value 123450, rate 100, decimal 2
            // prints 1234.50. Locale.US keeps a dot as the decimal separator.
            int rate = stockRecord.PriceRate == 0 ? 1 : stockRecord.PriceRate;
            int decimal = Math.max(0, (int) stockRecord.PriceDecimal);
            return String.format(Locale.US, "%." + decimal + "f", value / rate);
        }
        // Oscillator values are not scaled and always get two decimals.
        return String.format(Locale.US, "%.2f", value);
    }

    @Override
    public String[] getYCoordinates(double max, double min, PbStockRecord stockRecord) {
        // Two labels only: top (max) first, then bottom (min).
        return new String[]{formatValue(max, stockRecord), formatValue(min, stockRecord)};
    }

    /**
     * 各输出在index处的“名称:值”，名称中的{i}为第i个参数；第一个有效数据位置（getPeriodParams）之前的值为--
     */
    @Override
    public List<String> getFormatTitleStrings(double[][] values, int index, PbStockRecord stockRecord) {
        List<String> titles = new ArrayList<>();
        if (indexParam == null || values == null) {
            return titles;
        }
        int[] starts = getPeriodParams(values.length);
        for (int i = 0; i < values.length; i++) {
            // Rows beyond OutputName fall back to the type name. Placeholders take the raw
            // parameter text, so OutputName MA{0} with params [5] becomes MA5.
            String name = i < indexParam.OutputName.size() ? indexParam.OutputName.get(i) : getTypeName();
            for (int p = 0; p < indexParam.UserParams.size(); p++) {
                name = name.replace("{" + p + "}", indexParam.UserParams.get(p));
            }
            String value = "--";
            // Rows with no start entry are shown at any in-range index. Otherwise an out-of-range
            // index, or one before the row's start, prints --.
            if (index >= 0 && index < values[i].length && (i >= starts.length || index >= starts[i])) {
                value = formatValue(values[i][index], stockRecord);
            }
            titles.add(name + ":" + value);
        }
        return titles;
    }

    @Override
    public List<String> getTitles(double[][] values, int index, PbStockRecord stockRecord) {
        return getFormatTitleStrings(values, index, stockRecord);
    }

    @Override
    public String getTitleDigestParams() {
        // Joins the raw parameter strings, e.g. [12, 26, 9] becomes (12,26,9). No bean or no
        // params gives an empty string.
        if (indexParam == null || indexParam.UserParams.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < indexParam.UserParams.size(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(indexParam.UserParams.get(i));
        }
        return builder.append(')').toString();
    }
}
