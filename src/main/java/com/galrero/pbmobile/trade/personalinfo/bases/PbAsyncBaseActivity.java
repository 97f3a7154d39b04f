/*
 * Base for activities that load data off the UI thread and take replies through a
 * TradeDetailHandler. onCreate builds the handler, registers the activity as its listener and
 * reads the owner, receiver and page ids from the subclass getters. post, postDelayed and submit
 * hand work to the executor from PbPublicExecutorServices.getPubService(), and
 * sendMsgToMainHandler carries results back through the handler. The listener callbacks are empty
 * defaults for subclasses to override, and onDestroy detaches the listeners and queued messages.
 */
package com.galrero.pbmobile.trade.personalinfo.bases;

import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Nullable;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import net.minidev.json.JSONObject;

/**
 * 异步请求数据的Activity父类
 */
public abstract class PbAsyncBaseActivity extends PbBaseActivity implements OnHandlerMsgListener {

    ExecutorService executorService;//内容线程池

    {
        // Filled by the instance initializer before any constructor body runs, so post works as
        // soon as the object exists.
        executorService = PbPublicExecutorServices.getPubService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //创建一个TradeDetailHandler并注册自身为消息监听
        TradeDetailHandler tradeDetailHandler = new TradeDetailHandler();
        tradeDetailHandler.addOnMsgListeners(PbAsyncBaseActivity.this);//注册

        // Stored as mBaseHandler so that sendMsgToMainHandler and onDestroy can reach it.
        mBaseHandler = tradeDetailHandler;//拿到BaseHandler

        //拿mOwner、mReceiver、mPagerId
        mOwner = getOwner();
        // These abstract getters are called during onCreate, so subclass implementations must not
        // depend on fields that the subclass sets in its own onCreate.
        mReceiver = getReceiver();
        mPagerId = getPagerId();

    }

    //在线程池中执行
    public void post(Runnable runnable) {
        executorService.execute(runnable);
    }

    //延时执行
    public void postDelayed(Runnable runnable, long delay) {
        // The sleep holds one pool thread for the whole delay; an interrupt cuts the wait short,
        // and the runnable still runs.
        executorService.execute(() -> {
            sleepThenRun(delay, runnable);// 先休眠再执行
        });
    }

    private static void sleepThenRun(long delay, Runnable runnable) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        runnable.run();
    }

    public <V> Future<V> submit(Callable<V> callable) {
        return executorService.submit(callable);
    }

    public <T> void sendMsgToMainHandler(int msgType, T obj) {
        // Does nothing when no handler exists yet; otherwise the message is obtained from
        // mBaseHandler and queued for it.
        if (mBaseHandler == null) return;
        Message msg = mBaseHandler.obtainMessage();
        msg.what = msgType;
        msg.obj = obj;
        msg.sendToTarget();
    }



    protected void onDestroy() {
        super.onDestroy();
        // Listeners are dropped and every queued message and callback is cleared, so nothing
        // queued earlier is handled after destruction.
        if (mBaseHandler == null) return;
        if (mBaseHandler instanceof TradeDetailHandler) {
            ((TradeDetailHandler) mBaseHandler).removeAllMsgListeners();
        }
        mBaseHandler.removeCallbacksAndMessages(null);
    }

    //字段获取方法
    protected abstract int getOwner();
    protected abstract int getPagerId();
    protected abstract int getReceiver();


    //TradeDetailHandler的回调方法：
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
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {

    }

    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
        // The default answer is true for every message unless a subclass overrides it.
        return true;
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {

    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {

    }
}
