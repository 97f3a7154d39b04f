/*
 * Base activity for the multi-column screens. It gives subclasses a shared executor for background
 * work and a TradeDetailHandler that sends messages back to the activity's listener callbacks.
 * onCreate sets up the handler and onDestroy takes it down, so sendMsg only sends while the
 * activity is alive. Every data callback is empty here, so subclasses override only the ones they
 * need.
 */
package com.galrero.pbmobile.selfstock.multicolumn.widgets;

import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Nullable;

import com.galrero.pbmobile.PbThemeBaseActivity;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import net.minidev.json.JSONObject;

abstract public class BaseActivity extends PbThemeBaseActivity implements OnHandlerMsgListener {

    /**
     * Comes from the shared public executor pool, so tasks posted here run beside work from other
     * screens.
     */
    protected ExecutorService workerThread = PbPublicExecutorServices.getPubService();

    /**
     * Returns a Future, so the caller can wait on the result or cancel the task.
     */
    protected <T> Future<T> post(Callable<T> callable) {
        return workerThread.submit(callable);
    }

    /**
     * The task is queued and nothing is returned, so an exception thrown inside it does not reach
     * the caller.
     */
    protected void post(Runnable runnable) {
        workerThread.execute(runnable);
    }

    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        super.onSuccessfulCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three inherited ids all take getPagerId's value, so a subclass changes all three
        // with one override.
        mPagerId = getPagerId();
        mReceiver = getPagerId();
        mOwner = getPagerId();

        // The handler registers this activity as its listener, so its messages reach the
        // OnHandlerMsgListener callbacks below.
        TradeDetailHandler tradeDetailHandler = new TradeDetailHandler();
        tradeDetailHandler.addOnMsgListeners(this);
        mBaseHandler = tradeDetailHandler;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener first, so a message still being handled cannot call back into
        // the destroyed activity.
        if (mBaseHandler instanceof TradeDetailHandler) {
            ((TradeDetailHandler) mBaseHandler).removeMsgListeners(this);
        }
        // Dropping queued messages and setting the handler to null turns later sendMsg calls into
        // no-ops.
        if (mBaseHandler != null) {
            mBaseHandler.removeCallbacksAndMessages(null);
            mBaseHandler = null;
        }
    }

    /**
     * Returns true for every message; subclasses override this to decide per message.
     */
    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO,
                                   int errorNo) {
        return true;
    }

    public void sendMsg(int what, Object obj) {
        if (mBaseHandler == null)
            return;
        // obtainMessage sets the handler as the target, which is why sendToTarget needs no handler
        // argument.
        Message msg = mBaseHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject jData, int module, int status, int includeNo, int dataSize,
                              int requestNO, int errorNo) {
    }

    @Override
    public void onDataAllReturn(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {

    }

    @Override
    public void onDataRepReturn(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {

    }

    @Override
    public void onDataPush(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {

    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jData, int module, int status,
                                      int includeNo, int dataSize, int requestNO, int errorNo) {

    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int module, int status,
                                   int includeNo, int dataSize, int requestNO, int errorNo) {

    }

    /**
     * Subclasses override this to give their own id; the base value is used when they do not.
     */
    protected int getPagerId() {
        return 803003;
    }
}
