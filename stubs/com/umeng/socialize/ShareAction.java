// Stand-in for the UMeng share SDK (com.umeng.socialize), which Maven Central does not serve. Instead of the
// SDK's panel of platforms, open() hands the text or web page to the system's share sheet; when no app on
// the device can take it, the listener gets the SDK's "no app installed" error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {

    /** The message the SDK gives when the chosen platform's app is missing. */
    public static final String NO_APP_MESSAGE = "没有安装应用";

    private final Activity mActivity;
    private final List<SHARE_MEDIA> mDisplayList = new ArrayList<>();
    private String mText;
    private UMWeb mWeb;
    private UMImage mImage;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... media) {
        mDisplayList.clear();
        mDisplayList.addAll(Arrays.asList(media));
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void open() {
        SHARE_MEDIA media = mDisplayList.isEmpty() ? SHARE_MEDIA.WEIXIN : mDisplayList.get(0);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        StringBuilder text = new StringBuilder();
        if (mWeb != null) {
            if (mWeb.getTitle() != null) {
                text.append(mWeb.getTitle()).append('\n');
            }
            if (mWeb.getDescription() != null) {
                text.append(mWeb.getDescription()).append('\n');
            }
            text.append(mWeb.getUrl());
            send.putExtra(Intent.EXTRA_SUBJECT, mWeb.getTitle());
        } else if (mText != null) {
            text.append(mText);
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (mListener != null) {
            mListener.onStart(media);
        }
        PackageManager pm = mActivity.getPackageManager();
        if (pm.queryIntentActivities(send, 0).isEmpty()) {
            if (mListener != null) {
                mListener.onError(media, new Throwable(NO_APP_MESSAGE));
            }
            return;
        }
        mActivity.startActivity(Intent.createChooser(send, null));
        if (mListener != null) {
            mListener.onResult(media);
        }
    }
}
