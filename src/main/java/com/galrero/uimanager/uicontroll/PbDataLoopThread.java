/*
 * Drains three command queues on three worker threads and sends each command, by its type, to a
 * handler. A handler may first pass the data to the quote or trade singletons. It then reposts the
 * data to the main-thread handler as a Message whose what value (1000 to 1004, or 2000) and Bundle
 * keys PbUIController.mHandler unpacks. start() must be called before anything is drained, and
 * stop() only clears the shared flag that every loop checks before taking its next command.
 * Returns and pushes for modules 90000 and 90009 go to PbHQController, not the UI, and their
 * status changes also update the connection manager and may reconnect or broadcast.
 */
package com.galrero.uimanager.uicontroll;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.hq.PbHQConnectManager;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.network.PbNetworkManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONObject;

public class PbDataLoopThread {
    private Thread dataThread;
    private Thread pushThread;
    private Thread jyThread;
    /**
     * Shared by all three loops and volatile, so a stop() called from another thread is seen by
     * each worker at its next loop check.
     */
    private volatile boolean running = false;
    /**
     * These queues are only read here; which command lands in which queue is decided by the caller
     * that enqueues it.
     */
    private PbDataLoopQueue dataQueue;
    private PbDataLoopQueue pushQueue;
    private PbDataLoopQueue jyQueue;

    /**
     * Receives every result as a Message; when it is null the handlers still call the singletons,
     * but nothing reaches the UI.
     */
    private Handler uiHandler;

    public PbDataLoopThread(PbDataLoopQueue dataQueue, PbDataLoopQueue pushQueue, PbDataLoopQueue jyQueue, Handler uiHandler) {
        this.dataQueue = dataQueue;
        this.pushQueue = pushQueue;
        this.jyQueue = jyQueue;
        this.uiHandler = uiHandler;
    }

    /**
     * Sets running before creating the threads so their first loop check passes; each call creates
     * three new threads that all read the same flag.
     */
    public void start() {
        running = true;
        dataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    // A null command is tolerated here because dispatchCommand returns at once for
                    // null.
                    PbDataCommand command = dataQueue.getCommand();
                    dispatchCommand(command);
                }
            }
        });
        dataThread.start();
        pushThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    PbDataCommand command = pushQueue.getCommand();
                    dispatchCommand(command);
                }
            }
        });
        pushThread.start();
        jyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    PbDataCommand command = jyQueue.getCommand();
                    dispatchCommand(command);
                }
            }
        });
        jyThread.start();
    }

    public void stop() {
        running = false;
    }

    /**
     * Runs on whichever worker dequeued the command, so handlers for commands from different
     * queues can run at the same time. A type outside 0 to 4 matches no case and is dropped
     * without any notice.
     */
    private void dispatchCommand(PbDataCommand command) {
        if (command == null) {
            return;
        }

        switch (command.mCommandType) {
            case 0:
                handleReturn(command);
                break;
            case 1:
                handleRepReturn(command);
                break;
            case 2:
                handlePush(command);
                break;
            case 3:
                handleTimeout(command);
                break;
            case 4:
                handleStatusChange(command);
                break;

        }
    }

    /**
     * 正常返回数据（非分片）
     */
    private void handleReturn(PbDataCommand command) {
        int ModuleId = command.mModuleID;
        int FunctionNO = command.mFunctionNo;
        JSONObject jData = command.mJsonData;
        // 90000 and 90009 are both rewritten to 90000 and returned early, so the UI never sees
        // these returns. 90002 is parsed by the trade manager and then still forwarded to the UI,
        // and any other module goes to the UI unchanged.
        if (ModuleId == 90000 || ModuleId == 90009) {
            command.mModuleID = 90000;
            PbHQController.getInstance().onDataAllReturn(command.mModuleID, command.mReservid,
                    command.mhOwner, command.mhRecv, command.mReqNo, command.mFunctionNo,
                    command.mErrorcode, command.mIsLastPack, command.mJsonDataSize, command.mJsonData);
            return;
        } else if (ModuleId == 90002) {
            // A function number of 0 skips trade parsing, but the UI message below is still sent.
            if (FunctionNO != 0) {
                PbJYDataManager.getInstance().parseJYData(jData, FunctionNO, command.mErrorcode, command.mhOwner, command.mhRecv, command.mReservid);
            }
        }

        if (uiHandler != null) {
            Message message = uiHandler.obtainMessage();
            // Must match case 1000 in PbUIController.mHandler, which reads back the same Bundle
            // keys.
            message.what = 1000;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", ModuleId);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("owner", command.mhOwner);
            bundle.putInt("recver", command.mhRecv);
            bundle.putInt("requestNO", command.mReqNo);
            bundle.putInt("functionNO", FunctionNO);
            bundle.putLong("errorCode", command.mErrorcode);
            bundle.putInt("isLastPack", command.mIsLastPack);
            bundle.putInt("size", command.mJsonDataSize);
            bundle.putSerializable("jData", command.mJsonData);
            bundle.putSerializable("jData", command.mJsonData);
            message.setData(bundle);
            uiHandler.sendMessage(message);
        }
    }

    /**
     * 分片返回数据
     */
    private void handleRepReturn(PbDataCommand command) {
        // Fragmented returns bypass the singletons entirely and carry allFrame/currentFrame
        // instead of errorCode and isLastPack; the controller reads them under case 1001.
        if (uiHandler != null) {
            Message message = uiHandler.obtainMessage();
            message.what = 1001;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", command.mModuleID);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("owner", command.mhOwner);
            bundle.putInt("recver", command.mhRecv);
            bundle.putInt("requestNO", command.mReqNo);
            bundle.putInt("functionNO", command.mFunctionNo);
            bundle.putInt("allFrame", command.mAllFrame);
            bundle.putInt("currentFrame", command.mCurFrame);
            bundle.putInt("size", command.mJsonDataSize);
            bundle.putSerializable("jData", command.mJsonData);
            message.setData(bundle);
            uiHandler.sendMessage(message);
        }
    }

    /**
     * 数据推送
     */
    private void handlePush(PbDataCommand command) {
        int ModuleId = command.mModuleID;
        int FunctionNO = command.mFunctionNo;
        JSONObject jData = command.mJsonData;
        // Same module split as handleReturn, except that 90002 pushes are parsed whatever their
        // function number; the UI gets message 1002.
        if (ModuleId == 90000 || ModuleId == 90009) {
            command.mModuleID = 90000;
            PbHQController.getInstance().onDataPush(command.mModuleID, command.mReservid, command.mFunctionNo,
                    command.mJsonDataSize, command.mJsonData);
            return;
        } else if (ModuleId == 90002) {
            PbJYDataManager.getInstance().parseJYPushData(jData, FunctionNO, command.mErrorcode, command.mReservid);
        }

        if (uiHandler != null) {
            Message message = uiHandler.obtainMessage();
            message.what = 1002;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", command.mModuleID);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("functionNO", command.mFunctionNo);
            bundle.putInt("size", command.mJsonDataSize);
            bundle.putSerializable("jData", command.mJsonData);
            message.setData(bundle);
            uiHandler.sendMessage(message);
        }
    }

    /**
     * 超时
     */
    private void handleTimeout(PbDataCommand command) {
        // Every timeout goes to the startup-query manager first, whatever its module, and then the
        // UI gets message 1003 with ids only and no JSON payload.
        PbHQStartQueryManager.getInstance().processHQStartupQueryTimeout(command);

        if (uiHandler != null) {
            Message message = uiHandler.obtainMessage();
            message.what = 1003;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", command.mModuleID);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("owner", command.mhOwner);
            bundle.putInt("recver", command.mhRecv);
            bundle.putInt("requestNO", command.mReqNo);
            bundle.putInt("functionNO", command.mFunctionNo);
            message.setData(bundle);
            uiHandler.sendMessage(message);
        }
    }

    /**
     * 数据状态变化
     */
    private void handleStatusChange(PbDataCommand command) {
        PbLog.e("SKYTEST", "processStatusChange start");

        // Set when the status should reach PbHQController.onModuleCurStatus; it also decides
        // whether jData is attached to the UI message at the end.
        boolean sendOnModuleCurStatus = false;

        int moduleId = command.mModuleID;
        int status = command.mStatus;
        JSONObject jData = command.mJsonData;

        // 行情连接状态
        if (90000 == moduleId) {
            // Stored before the switch so the connection manager records every status, including a
            // disconnect that returns early below.
            PbHQConnectManager.getInstance().hqStatus = command.mStatus;
            switch (command.mStatus) {
                case 1:  // 行情连接断开
                    PbLog.d("processStatusChange HQS_COM_DISCONNET");

                    // If no quote connection has been requested, a disconnect is ignored
                    // completely: no broadcast, no controller call and no UI message.
                    if (!PbGlobalData.mIsCalledHQConnect) {
                        return;
                    }

                    // 行情连接状态广播
                    broadcastConnectStatus(command.mStatus);

                    boolean bReconnect = true;

                    if (jData != null) {
                        String szErrID = jData.getAsString("ErrID");
                        // ErrID is parsed as a number, and a missing or empty value leaves 0. A
                        // value of -1000 or below, such as "-1001", turns reconnection off only
                        // while the quote side is not yet logged in; "-5", or any value once
                        // logged in, keeps bReconnect true.
                        long nConnectCount = 0;
                        if (szErrID == null || szErrID.isEmpty()) {
                        } else
                            nConnectCount = PbSTD.StringToInt(szErrID);
                        if (nConnectCount <= -1000 && !PbHQConnectManager.getInstance().isHqAlreadyLogin()) {
                            String szError = jData.getAsString("Error");
                            bReconnect = false;
                            PbLog.d("bReconnect = false, jData:" + jData.toString());
                        }
                    }


                    if (bReconnect) {
                        // Reconnection is tried unless isHKWaiPan is true without a quote login.
                        // Guest logins reconnect whenever the network is up, and other logins also
                        // need an unexpired token. Either reconnect breaks out before
                        // sendOnModuleCurStatus is set, so the controller is not called and the UI
                        // message carries no jData.
                        if (!PbGlobalData.getInstance().isHKWaiPan() || PbGlobalData.getInstance().isHQLogin()) {
                            if (PbGlobalData.getInstance().isGuestLogin() && PbNetworkManager.getInstance().getNetWorkStatus()) {
                                PbLog.d("HQReconnect guestlogin");
                                PbHQController.getInstance().HQReConnect(-1);
                                break;
                            } else if (!PbGlobalData.getInstance().isCloudCertifyTokenExpired() && PbNetworkManager.getInstance().getNetWorkStatus()) {
                                PbHQController.getInstance().HQReConnect(-1);
                                PbLog.d("HQReconnect");
                                break;
                            } else {
                                notifyTokenExpired();
                                PbLog.d("CloudCertifyTokenExpired");
                            }
                        }
                    }

                    // 未发起重连时，通知当前状态
                    sendOnModuleCurStatus = true;
                    break;
                case 2:
                    // 行情连接状态广播
                    broadcastConnectStatus(command.mStatus);

                    PbLog.d("HQREconnect connecting");
                    break;
                case 20:
                    // 行情连接状态广播
                    broadcastConnectStatus(command.mStatus);

                    sendOnModuleCurStatus = true;
                    break;
                // Statuses 3, 4 and 5 only update hqStatus: no broadcast, no controller call, and
                // the UI message carries no jData.
                case 3:
                case 4:
                case 5:
                    break;
                default:
                    sendOnModuleCurStatus = true;
            }

            if (sendOnModuleCurStatus) {
                PbHQController.getInstance().onModuleCurStatus(command.mModuleID, command.mReservid,
                        command.mStatus, command.mJsonDataSize, command.mJsonData);
            }
        }
        else if (90009 == moduleId) {
            // Shares hqStatus with module 90000 but never broadcasts or reconnects; a disconnect
            // (1) and status 20 are simply reported to the controller.
            PbHQConnectManager.getInstance().hqStatus = command.mStatus;
            switch (command.mStatus) {
                case 20:
                    sendOnModuleCurStatus = true;
                    break;
                case 1:  // 连接断开
                    PbLog.d("processStatusChange HQS_COM_DISCONNET");
                    sendOnModuleCurStatus = true;
                    break;
                case 2:
                    PbLog.d("HQREconnect connecting");
                    break;
                case 3:
                case 4:
                case 5:
                    break;
                default:
                    sendOnModuleCurStatus = true;
            }


            if (sendOnModuleCurStatus) {
                PbHQController.getInstance().onModuleCurStatus(command.mModuleID, command.mReservid,
                        command.mStatus, command.mJsonDataSize, command.mJsonData);
            }

        }

        PbLog.e("SKYTEST", "processStatusChange before send: ModuleId:" + moduleId + ";State:" + status);


        // Every status change that gets this far reaches the UI as message 1004. Modules other
        // than 90000 and 90009 skip both branches above, so they never attach jData.
        if (uiHandler != null) {
            Message message = uiHandler.obtainMessage();
            message.what = 1004;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", command.mModuleID);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("status", command.mStatus);
            bundle.putInt("size", command.mJsonDataSize);
            if (sendOnModuleCurStatus) {
                bundle.putSerializable("jData", command.mJsonData);
            }
            message.setData(bundle);

            uiHandler.sendMessage(message);
            PbLog.e("SKYTEST", "processStatusChange end send");
        }
    }

    /**
     * Uses the app-local broadcast manager with the global context; receivers must register for
     * action "hqConnectStatusChange" and read the int extra "hqConnectStatus".
     */
    private void broadcastConnectStatus(int status) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext());
        Intent intent = new Intent();
        intent.setAction("hqConnectStatusChange");
        intent.putExtra("hqConnectStatus", status);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Builds message 2000 with moduleId 90000 and a JSON body holding "data" and "err" = 0.
     * reservId, status and size are not set, so the controller's Bundle.getInt reads return 0 for
     * them.
     */
    private void notifyTokenExpired() {
        if (uiHandler == null) {
            return;
        }
        Message message = uiHandler.obtainMessage();
        message.what = 2000;
        Bundle bundle = new Bundle();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", "认证过期");
        jsonObject.put("err", 0);
        bundle.putSerializable("moduleId", 90000);
        bundle.putSerializable("jData", jsonObject);
        message.setData(bundle);
        uiHandler.sendMessage(message);
    }
}
