/*
 * Holds a list of share targets and offers them by name in a dialog. Choosing a name hands that
 * target's bean to share, which acts only on WeChat beans. setDatas replaces the whole list, so it
 * has to run before show. The dialog looks up the bean by index only when it is tapped.
 */
package com.galrero.pbmobile.sharemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * Share of a page: a list of the share targets set (WeChat friend, moments, QQ); WeChat targets
 * send the page's title and link through the WeChat SDK. QQ has no SDK in this build.
 */
public class PbShareManager {

    private final ArrayList<PbShareDataInterface.ShareDataBean> models = new ArrayList<>();

    public void setDatas(PbShareDataInterface.ShareDataBean... datas) {
        // The list is cleared first, so a null or all-null call leaves no targets. Null entries
        // are dropped, so every stored bean is non-null.
        models.clear();
        if (datas == null) {
            return;
        }
        for (PbShareDataInterface.ShareDataBean data : datas) {
            if (data != null) {
                models.add(data);
            }
        }
    }

    public void clearShareModels() {
        models.clear();
    }

    public void show(View anchor, Activity activity) {
        // No dialog is built when there are no targets or when the activity is going away, because
        // the dialog needs a live window.
        if (models.isEmpty() || activity == null || activity.isFinishing()) {
            return;
        }
        // names[i] matches models.get(i), so the dialog's which index maps straight back to the
        // chosen bean.
        String[] names = new String[models.size()];
        for (int i = 0; i < models.size(); i++) {
            names[i] = models.get(i).typeName;
        }
        new AlertDialog.Builder(activity).setTitle("分享到")
                .setItems(names, (d, which) -> share(models.get(which)))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Sends to WeChat; returns false when the target cannot be used (QQ, or WeChat missing).
     */
    boolean share(PbShareDataInterface.ShareDataBean data) {
        // Only a WxDataBean with an activity gets past this check. A QQDataBean or a plain
        // ShareDataBean returns false here.
        if (!(data instanceof PbShareDataInterface.WxDataBean) || data.activity == null) {
            return false;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(data.activity, data.appid, true);
        api.registerApp(data.appid);
        WXTextObject text = new WXTextObject();
        // The text is the title, then a space and the url. For example, title "Gold" and url "u"
        // give "Gold u". A null title adds nothing, and a null url adds neither the space nor the
        // url.
        text.text = (data.title == null ? "" : data.title) + (data.url == null ? "" : " " + data.url);
        WXMediaMessage message = new WXMediaMessage(text);
        message.title = data.title;
        message.description = text.text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based string tags this request as its transaction.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // desType "1" sends to moments (timeline). Any other value, including null, sends to a
        // friend chat.
        req.scene = "1".equals(((PbShareDataInterface.WxDataBean) data).desType)
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The result of sendReq is what share returns.
        return api.sendReq(req);
    }
}
