package com.galrero.pbmobile.customui.hqdetail;

/**
 * A configured third-level menu button: icon from assets, the page id (900004 web, 900005 H5
 * module) and the URL that gets the contract code and theme appended.
 */
public class PbThirdMenusData extends PbHqBottomBtnData {
    public String resourceInAssets;
    public String pageId;
    public String url;
    public String keyForThemeWhite;
    public String keyForThemeBlack;

    /**
     * @return url with code, theme and extra appended as query parameters (empty values left out)
     */
    public String getAppendUrl(String code, String themeKey, String extra) {
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        appendParam(sb, "code", code);
        appendParam(sb, "theme", themeKey);
        if (extra != null && !extra.isEmpty()) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(extra);
        }
        return sb.toString();
    }

    private static void appendParam(StringBuilder sb, String key, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(key).append('=').append(value);
    }
}
