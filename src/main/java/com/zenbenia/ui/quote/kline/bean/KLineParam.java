package com.zenbenia.ui.quote.kline.bean;

/**
 * One parameter of a K-line indicator, e.g. MA1 = 5. It is stored as "name=value".
 */
public class KLineParam {

    private static final String SPLIT = "=";

    private final String mName;
    private String mValue;

    public KLineParam(String name, String value) {
        mName = name;
        mValue = value;
    }

    /**
     * Parses a stored "name=value"; null when the text has no name or no value.
     */
    public static KLineParam getParamObject(String param) {
        if (param == null) {
            return null;
        }
        String[] parts = param.split(SPLIT);
        if (parts.length != 2 || parts[0].isEmpty()) {
            return null;
        }
        return new KLineParam(parts[0], parts[1]);
    }

    public String getParamString() {
        return mName + SPLIT + mValue;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
