package com.zenbenia.data.common.bean;

/**
 * Holds one news item as shown in a list: an int id plus title, tag, summary, publish time and a
 * picture reference.
 */
public class EsNewsData {
    /**
     * newsID is a primitive int, so an item never given an id reads 0 rather than null.
     */
    private int newsID;
    private String newsTitle;
    private String newsTag;
    private String newsSummary;
    /**
     * The publish time and picture are kept as strings and are neither parsed nor loaded here; a
     * missing value stays null.
     */
    private String newsPublishTime;
    private String newsPic;

    public int getNewsID() {
        return newsID;
    }

    public void setNewsID(int newsID) {
        this.newsID = newsID;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getNewsTag() {
        return newsTag;
    }

    public void setNewsTag(String newsTag) {
        this.newsTag = newsTag;
    }

    public String getNewsSummary() {
        return newsSummary;
    }

    public void setNewsSummary(String newsSummary) {
        this.newsSummary = newsSummary;
    }

    public String getNewsPublishTime() {
        return newsPublishTime;
    }

    public void setNewsPublishTime(String newsPublishTime) {
        this.newsPublishTime = newsPublishTime;
    }

    public String getNewsPic() {
        return newsPic;
    }

    public void setNewsPic(String newsPic) {
        this.newsPic = newsPic;
    }
}
