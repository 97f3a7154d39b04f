package com.galrero.pbmobile.customui.hqdetail;

/**
 * One button of the detail page's bottom menu: the theme image key and the label.
 */
public class PbHqBottomBtnData {
    public String imageRes;
    public String textStr;

    public PbHqBottomBtnData() {
    }

    public PbHqBottomBtnData(String imageRes, String textStr) {
        this.imageRes = imageRes;
        this.textStr = textStr;
    }
}
