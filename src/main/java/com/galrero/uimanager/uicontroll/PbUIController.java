/*
 * Connects the data worker threads to registered page listeners. Commands queued by addDataCommand
 * and addDataPushCommand are drained by PbDataLoopThread and come back as Messages on the
 * main-thread mHandler, which unpacks each Bundle and calls the matching notify method. Each
 * notify method picks one listener: the receiver's listener where the method has a receiver,
 * otherwise the top page's, falling back to an empty default listener when none is found or it has
 * no handler. It then also calls the startup listener, which is created on demand. Nothing is
 * drained until startLoop has started the loops.
 */
package com.galrero.uimanager.uicontroll;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

import net.minidev.json.JSONObject;

public class PbUIController {
    /**
     * Defaults to 0 until registerTop is called; getTopUIListener looks up whatever id is stored
     * here.
     */
    private int topPageId;
    private PbUIListener startUpListener;  // 启动页通知接收
    /**
     * A plain HashMap with no locking; it is read from mHandler on the main thread and written by
     * regUIListener/unregUIListener.
     */
    private HashMap<Integer, PbUIListener> uiListeners;
    private PbUILoopQueue uiCommandQueue;
    private PbUILoopThread uiLoopThread;
    private PbDataLoopQueue dataCommandQueue;
    private PbDataLoopQueue dataPushQueue;
    private PbDataLoopQueue jyCommandQueue;
    private PbDataLoopThread dataLoopThread;
    private PbUIListener mUIListener;
    /**
     * Bound to the main looper, so every notify call below runs on the UI thread whichever worker
     * posted the message. Message.getData creates an empty Bundle when none was set, so keys that
     * were never put come back as 0, or as null for jData, rather than as the -1 defaults.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {
                    Bundle bundle = msg.getData();
                    JSONObject jData = null;
                    int moduleId = -1;
                    int reservId = -1;
                    int owner = -1;
                    int recver = -1;
                    int requestNO = -1;
                    int functionNO = -1;
                    long errorCode = 0;
                    int isLastpack = -1;
                    int size = 0;
                    if (bundle != null) {
                        moduleId = bundle.getInt("moduleId");
                        reservId = bundle.getInt("reservId");
                        owner = bundle.getInt("owner");
                        recver = bundle.getInt("recver");
                        requestNO = bundle.getInt("requestNO");
                        functionNO = bundle.getInt("functionNO");
                        errorCode = bundle.getLong("errorCode");
                        isLastpack = bundle.getInt("isLastPack");
                        size = bundle.getInt("size");
                        // The cast relies on the sender having stored a JSONObject under "jData";
                        // a missing key yields null.
                        jData = (JSONObject) bundle.get("jData");
                    }
                    PbUIController.this.notifyDataAllReturn(moduleId, reservId, owner, recver, requestNO,
                            functionNO, errorCode, isLastpack, size, jData);
                    break;
                }
                case 1001: {
                    Bundle bundle = msg.getData();
                    JSONObject jData = null;
                    int moduleId = -1;
                    int reservId = -1;
                    int owner = -1;
                    int recver = -1;
                    int requestNO = -1;
                    int functionNO = -1;
                    int allFrame = -1;
                    int curFrame = -1;
                    int size = 0;
                    if (bundle != null) {
                        moduleId = bundle.getInt("moduleId");
                        reservId = bundle.getInt("reservId");
                        owner = bundle.getInt("owner");
                        recver = bundle.getInt("recver");
                        requestNO = bundle.getInt("requestNO");
                        functionNO = bundle.getInt("functionNO");
                        allFrame = bundle.getInt("allFrame");
                        curFrame = bundle.getInt("currentFrame");
                        size = bundle.getInt("size");
                        jData = (JSONObject) bundle.get("jData");
                    }
                    PbUIController.this.notifyDataRepReturn(moduleId, reservId, owner, recver, requestNO, functionNO,
                            allFrame, curFrame, size, jData);
                    break;
                }
                case 1002: {
                    Bundle bundle = msg.getData();
                    JSONObject jData = null;
                    int moduleId = -1;
                    int reservId = -1;
                    int functionNO = -1;
                    int size = 0;
                    if (bundle != null) {
                        moduleId = bundle.getInt("moduleId");
                        reservId = bundle.getInt("reservId");
                        functionNO = bundle.getInt("functionNO");
                        size = bundle.getInt("size");
                        jData = (JSONObject) bundle.get("jData");
                    }
                    PbUIController.this.notifyDataPush(moduleId, reservId, functionNO, size, jData);
                    break;
                }
                case 1003: {
                    Bundle bundle = msg.getData();
                    int moduleId = -1;
                    int reservId = -1;
                    int owner = -1;
                    int recver = -1;
                    int requestNO = -1;
                    int functionNO = -1;
                    if (bundle != null) {
                        moduleId = bundle.getInt("moduleId");
                        reservId = bundle.getInt("reservId");
                        owner = bundle.getInt("owner");
                        recver = bundle.getInt("recver");
                        requestNO = bundle.getInt("requestNO");
                        functionNO = bundle.getInt("functionNO");
                    }
                    PbUIController.this.notifyDataTimeOut(moduleId, reservId, owner, recver, requestNO, functionNO);
                    break;
                }
                case 1004: {
                    Bundle bundle = msg.getData();
                    JSONObject jData = null;
                    int moduleId = -1;
                    int reservId = -1;
                    int status = -1;
                    int size = 0;
                    if (bundle != null) {
                        moduleId = bundle.getInt("moduleId");
                        reservId = bundle.getInt("reservId");
                        status = bundle.getInt("status");
                        size = bundle.getInt("size");
                        // jData is only present when the data loop set sendOnModuleCurStatus;
                        // otherwise listeners receive null here.
                        jData = (JSONObject) bundle.get("jData");
                    }
                    PbUIController.this.notifyModulCurStatus(moduleId, reservId, status, size, jData);
                    break;
                }
                // Only sent by notifyTokenExpired, which stores moduleId and jData alone, so
                // reservId, status and size arrive as 0. msg.what is passed on so the listener can
                // tell which local message it got.
                case 2000:
                    Bundle bundle = msg.getData();
                    JSONObject jData = null;
                    int moduleId = -1;
                    int reservId = -1;
                    int status = -1;
                    int size = 0;
                    if (bundle != null) {
                        moduleId = bundle.getInt("moduleId");
                        reservId = bundle.getInt("reservId");
                        status = bundle.getInt("status");
                        size = bundle.getInt("size");
                        jData = (JSONObject) bundle.get("jData");
                    }
                    PbUIController.this.notifyLocalMsg(msg.what, moduleId, reservId, status, size, jData);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Creates all queues and both loop objects but starts no thread. The data loop is handed
     * mHandler so that its results land on the main thread, and the default listener is an
     * anonymous PbUIListener with no overrides.
     */
    public PbUIController() {
        uiListeners = new HashMap<>();
        uiCommandQueue = new PbUILoopQueue();
        uiLoopThread = new PbUILoopThread(uiCommandQueue);
        dataCommandQueue = new PbDataLoopQueue();
        dataPushQueue = new PbDataLoopQueue();
        jyCommandQueue = new PbDataLoopQueue();
        dataLoopThread = new PbDataLoopThread(dataCommandQueue, dataPushQueue, jyCommandQueue, mHandler);
        mUIListener = new PbUIListener() {
        };
    }

    /**
     * 添加回报到队列
     *
     * @param command
     */
    public void addDataCommand(PbDataCommand command) {
        // Commands for module 90002 get their own queue and worker, so they are processed apart
        // from other returns; pushes always use dataPushQueue, whatever the module.
        if (command.mModuleID == 90002) {
            jyCommandQueue.enqueue(command);
        } else
            dataCommandQueue.enqueue(command);

    }

    /**
     * 添加推送到队列
     *
     * @param command
     */
    public void addDataPushCommand(PbDataCommand command) {
        dataPushQueue.enqueue(command);
    }

    /**
     * 界面数据返回通知
     */
    public void notifyDataAllReturn(int moduleId, int reservId, int owner, int recver,
                                    int requestNO, int functionNO, long errorCode, int isLastPack,
                                    int size, JSONObject jData) {
        // Example: with page 5 registered, recver 5 and functionNO 100, page 5 is notified; with
        // functionNO 11927552 the top page is notified instead, even though page 5 exists. A
        // chosen listener whose getHandler() is null is replaced by the default one.
        PbUIListener uiListener = getUIListener(recver);
        if (uiListener == null || isTopListenerFunction(functionNO)) {
            uiListener = getTopUIListener();
        }

        if (uiListener == null || uiListener.getHandler() == null) {
            uiListener = getDefaultListener();
        }

        if (uiListener != null) {
            uiListener.notifyDataAllReturn(moduleId, reservId, owner, recver, requestNO, functionNO,
                    errorCode, isLastPack, size, jData);
        }

        // 启动页通知
        PbUIListener tempUIListner = getStartUpListener();
        // getStartUpListener never returns null, so this branch always runs and every return also
        // reaches the startup listener, after the chosen listener.
        if (null != tempUIListner) {
            tempUIListner.notifyDataAllReturn(moduleId, reservId, owner, recver, requestNO, functionNO,
                    errorCode, isLastPack, size, jData);
        }
    }

    /**
     * 界面数据分片返回通知
     */
    public void notifyDataRepReturn(int moduleId, int reservId, int owner, int recver, int requestNO,
                                    int functionNO, int allFrame, int curFrame, int size, JSONObject jData) {
        // Same fallback chain as notifyDataAllReturn, but without the override for the top-page
        // function number.
        PbUIListener uiListener = getUIListener(recver);
        if (uiListener == null) {
            uiListener = getTopUIListener();
        }

        if (uiListener == null || uiListener.getHandler() == null) {
            uiListener = getDefaultListener();
        }

        if (uiListener != null) {
            uiListener.notifyDataRepReturn(moduleId, reservId, owner, recver, requestNO, functionNO,
                    allFrame, curFrame, size, jData);
        }

        // 启动页通知
        PbUIListener tempUIListner = getStartUpListener();
        if (null != tempUIListner) {
            tempUIListner.notifyDataRepReturn(moduleId, reservId, owner, recver, requestNO, functionNO,
                    allFrame, curFrame, size, jData);
        }
    }

    /**
     * 界面数据PUSH通知
     */
    public void notifyDataPush(int moduleId, int reservId, int functionNO, int size,
                               JSONObject jData) {
        // Pushes carry no receiver id, so they always target the top page, or the default
        // listener.
        PbUIListener uiListener = getTopUIListener();
        if (uiListener == null || uiListener.getHandler() == null) {
            uiListener = getDefaultListener();
        }

        if (uiListener != null) {
            uiListener.notifyDataPush(moduleId, reservId, functionNO, size, jData);
        }

        // 启动页通知
        PbUIListener tempUIListner = getStartUpListener();
        if (null != tempUIListner) {
            tempUIListner.notifyDataPush(moduleId, reservId, functionNO, size, jData);
        }
    }

    /**
     * 界面数据超时通知
     */
    public void notifyDataTimeOut(int moduleId, int reservId, int owner, int recver, int requestNO,
                                  int functionNO) {
        // Times out to the listener of the request's receiver when it is registered; the fallbacks
        // are the same as for fragmented returns.
        PbUIListener uiListener = getUIListener(recver);
        if (uiListener == null) {
            uiListener = getTopUIListener();
        }
        if (uiListener == null || uiListener.getHandler() == null) {
            uiListener = getDefaultListener();
        }

        if (uiListener != null) {
            uiListener.notifyDataTimeOut(moduleId, reservId, owner, recver, requestNO, functionNO);
        }

        // 启动页通知
        PbUIListener tempUIListner = getStartUpListener();
        if (null != tempUIListner) {
            tempUIListner.notifyDataTimeOut(moduleId, reservId, owner, recver, requestNO, functionNO);
        }
    }

    public void notifyModulCurStatus(int moduleId, int reservId, int status, int size, JSONObject jData) {
        // Status changes also have no receiver and go to the top page; jData may be null here when
        // the data loop did not attach it.
        PbUIListener uiListener = getTopUIListener();
        if (uiListener == null || uiListener.getHandler() == null) {
            uiListener = getDefaultListener();
        }
        if (uiListener != null) {
            uiListener.notifyModulCurStatus(moduleId, reservId, status, size, jData);
        }

        // 启动页通知
        PbUIListener tempUIListner = getStartUpListener();
        if (null != tempUIListner) {
            tempUIListner.notifyModulCurStatus(moduleId, reservId, status, size, jData);
        }
    }

    public void notifyLocalMsg(int what, int moduleId, int reservId, int status, int size, JSONObject jData) {
        // Carries the message's what value through, so one listener method can serve several local
        // message kinds; currently only 2000 arrives here.
        PbUIListener uiListener = getTopUIListener();
        if (uiListener == null || uiListener.getHandler() == null) {
            uiListener = getDefaultListener();
        }

        if (uiListener != null) {
            uiListener.notifyLocalMsg(what, moduleId, reservId, status, size, jData);
        }

        // 启动页通知
        PbUIListener tempUIListner = getStartUpListener();
        if (null != tempUIListner) {
            tempUIListner.notifyLocalMsg(what, moduleId, reservId, status, size, jData);
        }
    }

    /**
     * 注册栈顶界面
     */
    public void registerTop(int pageId) {
        // Only stores the id; no listener needs to be registered for it, and top-targeted calls
        // fall back to the default listener until one is.
        topPageId = pageId;
    }

    /**
     * 获取栈顶界面ID
     *
     * @return 界面ID
     */
    public int getTopPageId() {
        return topPageId;
    }

    /**
     * 注册监听
     *
     * @param pageId
     */
    public void regUIListener(int pageId, Class<?> pageClass, PbUIListener uiListener) {
        // Registering the same pageId again replaces the earlier listener in the map.
        uiListeners.put(pageId, uiListener);
        uiLoopThread.addMap(pageId, pageClass);
    }

    /**
     * 取消监听
     *
     * @param pageId
     */
    public void unregUIListener(int pageId) {
        // After removal, returns addressed to this page fall back to the top page's listener or
        // the default one.
        uiListeners.remove(pageId);
        uiLoopThread.removeMap(pageId);
    }

    /**
     * 启动任务
     */
    public void startLoop(boolean uiThreadOnly) {
        // Both branches start the UI loop; only false also starts the three data workers, so with
        // true the queued data commands are not drained.
        if (uiThreadOnly) {
            uiLoopThread.start();
        } else {
            uiLoopThread.start();
            dataLoopThread.start();
        }
    }

    /**
     * 停止任务
     */
    public void stopLoop() {
        // Stops both loops, even if only the UI loop was started; stopping the data loop then just
        // clears its running flag.
        uiLoopThread.stop();
        dataLoopThread.stop();
    }

    /**
     * 获取默认监听器
     */
    public PbUIListener getDefaultListener() {
        return mUIListener;
    }

    /**
     * 启动页通知接收
     */
    public PbUIListener getStartUpListener() {
        // Created lazily, so the first call, and the first call after removeStartUpListner, yields
        // a fresh empty listener.
        if (null == startUpListener) {
            startUpListener = new PbUIListener() {
            };
        }
        return startUpListener;
    }

    /**
     * 移除启动页通知接收
     */
    public void removeStartUpListner() {
        // The next notification calls getStartUpListener, which creates a new empty listener, so
        // notifications keep reaching some startup listener.
        startUpListener = null;
    }

    public PbUIListener getUIListener(int uiID) {
        // Returns null for an id that was never registered or has been removed; the notify methods
        // use that null to fall back to the top page.
        return uiListeners.get(uiID);

    }

    public PbUIListener getTopUIListener() {
        return uiListeners.get(topPageId);
    }

    public void execUICommand(PbUICommand command) {
        // UI commands are only queued here; they run once startLoop has started the UI loop
        // thread.
        uiCommandQueue.enqueue(command);
    }

    // 该功能号的返回总是交给栈顶界面处理
    private boolean isTopListenerFunction(int functionNO) {
        return functionNO == 11927552;
    }
}
