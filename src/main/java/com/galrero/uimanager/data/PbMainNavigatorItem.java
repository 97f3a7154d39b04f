package com.galrero.uimanager.data;

/**
 * An entry of the main navigation: page id, name, the page's class or URL and icon.
 */
public class PbMainNavigatorItem {
    public int mPageId;
    public String mName = "";
    public String mItemName = "";
    public String mClassName = "";
    public String mURL = "";
    public String mIcon = "";
}
