/*
 * Data holder for the ring list: a title and a list of Arr rings, each with a display text and two
 * file names, filled and read through plain getters and setters that check nothing.
 */
package com.galrero.pbmobile.utils;

import java.util.List;

/**
 * The ring list of PackagePbSound.json: a title and the rings (display name, file name).
 */
public class PackagePbSound {
    private String title;
    /**
     * Stays null until setArr is called, so readers must handle a null list.
     */
    private List<Arr> arr;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Arr> getArr() {
        return arr;
    }

    public void setArr(List<Arr> arr) {
        this.arr = arr;
    }

    /**
     * One ring entry; each of its fields is null until set.
     */
    public static class Arr {
        private String detail;
        private String iphoneFileName;
        private String iphoneFileEName;

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getIphoneFileName() {
            return iphoneFileName;
        }

        public void setIphoneFileName(String iphoneFileName) {
            this.iphoneFileName = iphoneFileName;
        }

        public String getIphoneFileEName() {
            return iphoneFileEName;
        }

        public void setIphoneFileEName(String iphoneFileEName) {
            this.iphoneFileEName = iphoneFileEName;
        }
    }
}
