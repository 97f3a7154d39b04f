/*
 * Forwards each library result, as a Handler message, to the handler captured when the shared
 * instance was first made.
 */
package com.dradevik.hwqh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cfmmc.app.cfmmckh.handle.CfmmcCallback;

import java.io.Serializable;

public class MyCallback implements CfmmcCallback, Serializable {

    private static MyCallback callback;
    private static Handler handler;

    /**
     * Creates the shared instance once; handler is stored only then, so later arguments are
     * ignored.
     */
    public static MyCallback getInstance(Handler handler1) {
        if (callback == null) {
            callback = new MyCallback();
            handler = handler1;
        }
        return callback;
    }

    private int code;
    private String jsonArray;

    @Override
    public void cfmmcBack(int code, String jsonArray) {
        Log.e("callback", "开户云返回码：" + code + "  返回值：" + jsonArray);
        this.code = code;
        this.jsonArray = jsonArray;
        Message message = new Message();
        message.what = 10;
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("jsonArray", jsonArray);
        message.setData(bundle);
        handler.sendMessage(message);
    }


    public int getCode() {
        return code;
    }

    public String getJsonArray() {
        return jsonArray;
    }

}
