/*
 * Keeps a connection status bar in line with the quote and trade links. Two local broadcasts,
 * "hqConnectStatusChange" and "jyConnectStatusChange", are received through LocalBroadcastManager
 * on the global context, and the system connectivity action through the attach context. Their
 * receivers call back into the listener methods here, which show, hide or relabel the bar. The bar
 * comes from addToFrameView or findNetLayoutView, or failing that from the PbNetConnectTip the
 * host returns, and each change is gated on attach.isPrepared(). Each receiver field doubles as an
 * "is registered" flag, so repeated register or unregister calls do nothing.
 */
package com.galrero.pbmobile.hq;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBroadCastReceiver;
import com.galrero.pbmobile.PbJYConnectStateReceiver;
import com.galrero.pbmobile.PbNetworkChangeReceiver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;

public class PbNetConnectTip implements PbBroadCastReceiver.NetworkConnectListener,
        PbJYConnectStateReceiver.JYConnectListener{
    private final static String TAG="HQCONNECT";
    /**
     * The host supplies the context, a fallback bar owner, a readiness flag, and callbacks for
     * restored connections.
     */
    PbNetAttach attach;

    private ViewGroup stateLayout;//整个网络连接状态栏
    private TextView stateText; //网络连接状态文字


    //----------------Receiver--------------------------------------------------------
    //广播连接监听
    PbBroadCastReceiver hqReceiver = null;
    /**
     * Non-null exactly while the matching receiver is registered.
     */
    PbNetworkChangeReceiver networkReceiver = null;
    PbJYConnectStateReceiver jyReceiver = null;

    //----------------------------------------------------------------
    protected LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Registers nothing by itself; registerAll or the individual register methods must be called
     * before any callback arrives.
     */
    public PbNetConnectTip(@NonNull PbNetAttach attach) {
        this.attach = attach;
    }

    //----------------JY连接广播监听 注册/注销----------------
    public void registerJYBroadCast() {
        PbLog.d(TAG, "registerJYBroadCast: ");
        // A second call returns early, so at most one trade receiver is registered.
        if (jyReceiver != null) {
            return;
        }
        jyReceiver = new PbJYConnectStateReceiver();
        jyReceiver.setJYConnectListener(this);
        //以下定义下 监听的 字符串
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jyConnectStatusChange");
        if (mLocalBroadcastManager == null) {
            // The local manager is taken from the PbGlobalData context, not the attach context,
            // and is shared with the quote receiver.
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext());
        }
        mLocalBroadcastManager.registerReceiver(jyReceiver, intentFilter);
    }

    //---------------------------------手动注册--------------------------------------------
    public void unRegisterAll(){
        unregisterHqBroadcast();
        unregisterNetworkBroadcast();
        unregisterJyBroadcast();

        // Cleared only after both local receivers are unregistered, because their unregister
        // methods need it; the next registration fetches it again.
        mLocalBroadcastManager = null;
    }

    public void registerAll() {
        registerNetworkBroadCast();
        registerHqBroadCast();
        registerJYBroadCast();
    }

    public void unregisterJyBroadcast() {
        if (jyReceiver != null && mLocalBroadcastManager != null) {
            PbLog.d(TAG, "unregisterJyBroadcast: ");
            mLocalBroadcastManager.unregisterReceiver(jyReceiver);
            jyReceiver = null;
        }
    }

    //----------------行情连接广播监听 注册/注销------------------
    public void registerHqBroadCast() {
        PbLog.d(TAG, "registerHqBroadCast: ");
        if (hqReceiver != null) {
            return;
        }
        hqReceiver = new PbBroadCastReceiver();
        hqReceiver.setNetworkConnectListener(this);
        //以下定义下 监听的 字符串
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("hqConnectStatusChange");
        if (mLocalBroadcastManager == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext());
        }
        mLocalBroadcastManager.registerReceiver(hqReceiver, intentFilter);
    }

    public void unregisterHqBroadcast() {
        if (hqReceiver != null && mLocalBroadcastManager != null) {
            PbLog.d(TAG, "unregisterHqBroadcast: ");
            mLocalBroadcastManager.unregisterReceiver(hqReceiver);
            hqReceiver = null;
        }
    }

    //-------------网络连接状态 连接广播监听-----------------------------------------
    public void registerNetworkBroadCast() {
        PbLog.d(TAG, "registerNetworkBroadCast: ");
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new PbNetworkChangeReceiver();
        //以下定义下 监听的 字符串
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//android.net.conn.CONNECTIVITY_CHANGE
        // Registered on the attach context, so getAttachContext must return the same context when
        // unregisterNetworkBroadcast runs.
        attach.getAttachContext().registerReceiver(networkReceiver, intentFilter);
    }

    public void unregisterNetworkBroadcast() {
        if (networkReceiver != null) {
            PbLog.d(TAG, "unregisterNetworkBroadcast: ");
            attach.getAttachContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    //--------------网络连接状态栏监听
    //生成网络连接状态栏并加入到FrameLayout底部
    public void addToFrameView(Context context,FrameLayout frameLayout){
        // Only the first call inflates a bar. Once stateLayout is set, whether by this method or
        // by findNetLayoutView, later calls add nothing.
        if (frameLayout != null && stateLayout == null) {
            View v = View.inflate(context, R.layout.pb_hq_connection_state_tip, null);
            stateLayout = (ViewGroup) v.findViewById(R.id.rl_hq_connect_state);
            stateText = (TextView) v.findViewById(R.id.tv_hq_connect_state);
            Resources resources = context.getResources();
            int height = resources.getDimensionPixelSize(R.dimen.pb_connection_state_message_height);
            FrameLayout.LayoutParams hqLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    height);
            // Full width and a fixed height from dimens, pinned to the bottom end of the frame.
            hqLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
            v.setLayoutParams(hqLayoutParams);
            frameLayout.addView(v);


        }
    }

    public class StateLayout{
        ViewGroup layout;
        TextView text;
        public void findNetLayoutView(View view) {
        }


        public void findNetLayoutView(Activity view) {
        }

    }


    //从给定布局中查找网络连接状态栏
    public void findNetLayoutView(View view) {
        if (view != null) {
            // Only fields that are still null are filled, so the first bar found stays in use.
            if (stateLayout==null) {
                stateLayout = (ViewGroup) view.findViewById(R.id.rl_hq_connect_state);
            }
            if (stateText == null) {
                stateText = (TextView) view.findViewById(R.id.tv_hq_connect_state);
            }
        }
    }
    public void findNetLayoutView(Activity view) {
        if (view != null) {
            if (stateLayout==null) {
                stateLayout = (ViewGroup) view.findViewById(R.id.rl_hq_connect_state);
            }
            if (stateText == null) {
                stateText = (TextView) view.findViewById(R.id.tv_hq_connect_state);
            }
        }
    }

    protected ViewGroup getStateLayout(){
        // The bar owned by this instance wins; otherwise the one held by the host's
        // PbNetConnectTip is used. If neither exists, the result is null and callers skip the
        // update.
        if(stateLayout!=null){
            return stateLayout;
        }
        if(attach.getStateLayout()!=null){
            return attach.getStateLayout().getStateLayout();
        }
        return null;
    }

    protected TextView getStateText(){
        if(stateText!=null){
            return stateText;
        }
        if(attach.getStateLayout()!=null){
            return attach.getStateLayout().getStateText();
        }
        return null;
    }
    //----------------------------
    /**
     * 显示隐藏 正在连接中 提示框
     * @param isConnect 已连接时隐藏提示框
     */
    public void  showConnectionStateTip(boolean isConnect) {
        // Does nothing when there is no bar or the host is not prepared. Connected hides the bar
        // and disconnected shows it.
        if(getStateLayout() != null && attach.isPrepared()) {
            if (isConnect) {
                getStateLayout().setVisibility(View.GONE);
            } else {
                getStateLayout().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 读取当前交易连接状态并显示
     */
    public void readJYConnectState() {
        String statusTitle = getJyConnectStateText();
        PbLog.d(TAG, "readJYConnectState status" + statusTitle);
        // An empty title means the status has no message, for example because it is connected, so
        // the bar is hidden instead of shown.
        if (TextUtils.isEmpty(statusTitle)) {
            showConnectionStateTip(true);
        } else {
            if (getStateText() != null) {
                getStateText().setText(statusTitle);
            }
            showConnectionStateTip(false);
        }
    }

    /**
     * 获取交易状态文字
     */
    private String getJyConnectStateText() {
        // The status is read for the current trade cid. Only the four listed codes produce text;
        // every other code returns an empty string.
        int status =
                PbTradeReconnectManager.getInstance().getCurrentStatus(PbJYDataManager.getInstance().getCurrentCid());
        String statusTitle = "";

        switch (status) {
            //断网
            case 1706:
                statusTitle =attach.getAttachContext().getResources().
                        getText(R.string.IDS_JY_CONNECT_OFF_NETWORK).toString();
                break;
            //断交易
            case 1707:
                statusTitle = attach.getAttachContext().getResources().
                        getText(R.string.IDS_JY_CONNECT_OFF_TRADE).toString();
                break;
            // 交易连接中
            case 1708:
                statusTitle = attach.getAttachContext().getResources().
                        getText(R.string.IDS_JY_CONNECT_STATE_CONNECTING).toString();
                break;
            //交易等待重连
            case 1710:
                statusTitle = attach.getAttachContext().getResources().
                        getText(R.string.IDS_JY_CONNECT_STATE_WAIT_RECONNECT).toString();
                break;
            default:
                break;
        }
        return statusTitle;
    }

    //------------连接回调------------------------------------------------------------------------------
    public interface PbNetAttach{
        Context getAttachContext();
        PbNetConnectTip getStateLayout();
        boolean isPrepared();
        void onJYNetConnected();
        void onHQNetConnected();
    }
    @Override
    public void onJYConnected() {
        PbLog.d(TAG, "onJYConnected");
        // The bar is hidden before the host is told, so the host callback sees the bar already
        // cleared.
        showConnectionStateTip(true);
        attach.onJYNetConnected();
    }

    //广播展示 交易连接状态; 断开行情，断开交易
    @Override
    public void onJYDisConnected(boolean offNetwork) {
        PbLog.d(TAG, "onJYDisConnected");
        // The bar is shown first, then the text picks network loss or trade loss from offNetwork.
        showConnectionStateTip(false);
        if (getStateText() != null && attach.isPrepared()) {
            if (offNetwork) {
                getStateText().setText(R.string.IDS_JY_CONNECT_OFF_NETWORK);
            } else {
                getStateText().setText(R.string.IDS_JY_CONNECT_OFF_TRADE);
            }
        }
    }

    @Override
    public void onJYConnecting() {
        PbLog.d(TAG, "onJYConnecting");
        showConnectionStateTip(false);
        if (getStateText() != null && attach.isPrepared()) {
            getStateText().setText(R.string.IDS_JY_CONNECT_STATE_CONNECTING);
        }
    }

    @Override
    public void onJyReconnectWait() {
        // Only the text changes here; visibility is left as earlier callbacks set it.
        if (getStateText() != null && attach.isPrepared()) {
            getStateText().setText(R.string.IDS_JY_CONNECT_STATE_WAIT_RECONNECT);
        }
    }


    //----------------------网络连接-------------------------------------
    @Override
    public void getNewConnectState(boolean connected) {
        PbLog.d(TAG, "getNewConnectState. isConnected:" + connected);
        // Only visibility follows the network state; the text is set separately by onDisConnected
        // and onConnecting.
        showConnectionStateTip(connected);

    }

    @Override
    public void onDisConnected() {
        if(getStateText()!=null && attach.isPrepared()) {
            getStateText().setText(R.string.IDS_CONNECT_STATE_DISCONNECTED);
        }
    }

    @Override
    public void onConnecting() {
        if (getStateText() != null && attach.isPrepared()) {
            getStateText().setText(R.string.IDS_CONNECT_STATE_CONNECTING);
        }
    }

    @Override
    public void onConnected() {
        // Only notifies the host and leaves the bar unchanged.
        attach.onHQNetConnected();
    }

}//end
