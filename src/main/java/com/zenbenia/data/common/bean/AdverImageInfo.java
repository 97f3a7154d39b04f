package com.zenbenia.data.common.bean;

/**
 * Holds the address and the display window of one advertising image, plus when it was last
 * updated.
 */
public class AdverImageInfo {
    private String advertImageUrl;
    /**
     * The start, end and update dates are kept as the strings they arrive as; nothing here parses
     * or compares them, so checking whether the image is due is left to the caller.
     */
    private String advertImgStartDate;
    private String advertImgEndDate;
    private String advertImgUpdateDate;

    public String getAdvertImageUrl() {
        return advertImageUrl;
    }

    public void setAdvertImageUrl(String advertImageUrl) {
        this.advertImageUrl = advertImageUrl;
    }

    public String getAdvertImgStartDate() {
        return advertImgStartDate;
    }

    public void setAdvertImgStartDate(String advertImgStartDate) {
        this.advertImgStartDate = advertImgStartDate;
    }

    public String getAdvertImgEndDate() {
        return advertImgEndDate;
    }

    public void setAdvertImgEndDate(String advertImgEndDate) {
        this.advertImgEndDate = advertImgEndDate;
    }

    public String getAdvertImgUpdateDate() {
        return advertImgUpdateDate;
    }

    public void setAdvertImgUpdateDate(String advertImgUpdateDate) {
        this.advertImgUpdateDate = advertImgUpdateDate;
    }
}
