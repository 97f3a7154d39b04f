package com.galrero.pbmobile.sharemanager;

import android.app.Activity;

/**
 * What one share target needs: its name and icon, the app id of the channel, the content and
 * where it goes.
 */
public interface PbShareDataInterface {

    class ShareDataBean {
        public Activity activity;
        public String appid;
        public String typeName;
        public int iconRes;
        /** "1" text and link */
        public String contentType;
        public String title;
        public String content;
        public String url;
    }

    /** WeChat: desType "0" a friend, "1" moments. */
    class WxDataBean extends ShareDataBean {
        public String desType;
    }

    class QQDataBean extends ShareDataBean {
    }
}
