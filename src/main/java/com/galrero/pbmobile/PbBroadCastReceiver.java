/*
 * Maps quotation connection status codes to NetworkConnectListener callbacks. A broadcast carrying
 * hqConnectStatus, or a new listener replaying PbHQConnectManager's current status, runs
 * updateConnectState. That method calls the matching callback and then reports whether quotations
 * count as connected.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbkit.hq.PbHQConnectManager;
import com.galrero.pbmobile.utils.PbNetworkUtils;

public class PbBroadCastReceiver extends BroadcastReceiver
{
    public static final int NOT_HQ_VALUE = -200;
	NetworkConnectListener listener;
	public void setNetworkConnectListener(NetworkConnectListener networkListener) {
		listener = networkListener;
        // Replays the current status with needToast false, so status 20 does not trigger
        // onConnected at registration.
        updateConnectState(PbHQConnectManager.getInstance().hqStatus, false);
    }

	@Override
	public void onReceive(Context context, Intent intent)
	{
        // A missing extra yields -200, which matches no case, so it is reported as connected.
        int hqStatus = intent.getIntExtra("hqConnectStatus",NOT_HQ_VALUE);
        updateConnectState(hqStatus, true);
	}

    private void updateConnectState(int status, boolean needToast) {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null) {
            // Without a current activity, no callback runs, not even getNewConnectState.
            return;
        }
        boolean isConnected = PbNetworkUtils.isNetworkConnected(activity);
        // 只有连接关闭(1)和连接中(2)视为未连接
        boolean isHqConnected = true;
        switch (status) {
            case 2:
                // onConnecting fires only when the device network is up, but status 2 counts as
                // not connected either way.
                if (isConnected && listener != null) {
                    listener.onConnecting();
                }
                isHqConnected = false;
                break;
            case 1:
                if (listener != null) {
                    listener.onDisConnected();
                }
                isHqConnected = false;
                break;
            case 20:
                if (needToast&&listener!=null) {
                    listener.onConnected();
                    PbLog.d("HQCONNECT", " hqs_com_serready when reconnected. listener:" + listener);
                }
                break;
        }

        if(listener!=null){
            listener.getNewConnectState(isHqConnected);
            PbLog.d("HQCONNECT", "isHqConnected: " + isHqConnected);
        }


    }


	
	public interface NetworkConnectListener
	{
		void onConnected();	// 行情连通
		void onDisConnected();	// 行情连接关闭
		void onConnecting();
        void getNewConnectState(boolean isConnected);//获取最新的行情连接状态
    }

}
