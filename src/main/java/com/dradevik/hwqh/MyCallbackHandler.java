/*
 * For message 10, shows a toast on the main thread: return code 0, or no code at all, means the
 * account application was submitted, and any other code means it is unfinished; other messages are
 * ignored.
 */
package com.dradevik.hwqh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * 开户云结果：MyCallback 以消息 10 转来返回码，告诉用户开户申请是否已提交
 */
public class MyCallbackHandler extends Handler {

    private final Context context;

    public MyCallbackHandler(Context context) {
        super(Looper.getMainLooper());
        // Keeps the application context, so a pending message holds no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 10) {
            Toast.makeText(context, msg.getData().getInt("code") == 0 ? R.string.kaihu_submitted
                    : R.string.kaihu_unfinished, Toast.LENGTH_LONG).show();
        }
    }
}
