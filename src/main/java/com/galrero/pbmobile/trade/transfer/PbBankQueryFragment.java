/*
 * Shows a list of records fetched through PbJYDataManager. Each time the fragment becomes visible,
 * it registers its handler with PbJYDataManager and sends a query. It keeps the returned request
 * number, shows a progress dialog and starts a 20-second timer. The handler accepts a 6205 reply
 * under module 90002 only when its request number matches the last one sent. It then closes the
 * progress dialog, stops the timer, and either shows an alert or refills the item list shared with
 * the adapter. A server timeout or the local timer instead closes the progress dialog and shows an
 * alert.
 */
package com.galrero.pbmobile.trade.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.trade.PbTradeTransferLSItem;
import com.galrero.pbmobile.PbBaseThemeFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbBankQueryFragment extends PbBaseThemeFragment {

    protected PbLinearlayout mPbLL_transfer;

    private ListView listView;
    private int[] requestNos;

    private Timer timer;
    private Dialog progressDialog;
    private PbAlertDialog alertDialog;

    private ArrayList<PbTradeTransferLSItem> items;
    private PbTradeTransferLSListViewAdapter adapter;
    private static final int TIMEOUT_WHAT = -1;

    protected View mView;

    @Override
    public View initView() {
        mView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_transfer_liushui_fragment, null);
        mPagerId = 802020;
        // handler is a field initializer, so it already exists here; it is stored as mBaseHandler,
        // the object that onResume and onHiddenChanged register with PbJYDataManager.
        mBaseHandler = handler;
        initViews();
        return mView;
    }

    @Override
    public void initData() {
        super.initData();
        // A one-slot array holding the number of the latest request; queryTransferList writes it
        // and the handler compares replies against it, so both depend on this allocation.
        requestNos = new int[1];
        items = new ArrayList<>();
        // The adapter keeps this same list object; showTransferList refills it in place rather
        // than replacing it, so notifyDataSetChanged shows the new rows.
        adapter = new PbTradeTransferLSListViewAdapter(mActivity, items);
        listView.setAdapter(adapter);
    }

    private void initViews() {
        mPbLL_transfer = (PbLinearlayout) mView.findViewById(R.id.llayout_transfer_ls);
        listView = (ListView) mView.findViewById(R.id.lv_zzls);
    }

    protected void refresh() {
        queryTransferList("");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment neither takes over the handler nor queries; onHiddenChanged does both
        // when the fragment is shown again.
        if (!isHidden()) {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            queryTransferList("");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            queryTransferList("");
        }
    }

    PbHandler handler=new PbHandler()
    {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();

            if (!preHandleMessage(msg)) {
                return;
            }

            JSONObject jData = (JSONObject) (bundle.get("jData"));
            int module = bundle.getInt("moduleId");
            int funcNo = bundle.getInt("functionNO");
            bundle.getInt("reservId");
            bundle.getInt("status");
            int reqNo = bundle.getInt("requestNO");

            switch (msg.what) {
                case 1000: {//用于处于服务端返回的业务数据
                    if (module == 90002) {
                        //查询银期转账信息返回
                        if (6205 == funcNo) {
                            // Replies whose request number differs from the latest query are
                            // ignored, so a slow reply to an older query cannot overwrite the list
                            // or close the current progress dialog.
                            if (requestNos[0] == reqNo) {
                                closeProgress();
                                cancelTimeout();
                                // A reply with no jData gets a fixed alert text instead of a list.
                                if (jData == null) {
                                    showAlert("\u8bf7\u6c42\u5df2\u63d0\u4ea4\uff0c\u8bf7\u5230\u5f53\u65e5\u6d41\u6c34\u4e2d\u67e5\u770b");
                                } else {
                                    int error = PbSTD.StringToInt(jData.getAsString("1"));

                                    // A negative value under key 1 means an error, and its text is
                                    // read from key 2; at zero or above, the rows come from the
                                    // data array.
                                    if (error < 0) {
                                        String errorDesc = (String) (jData.get("2"));
                                        showAlert(errorDesc);
                                    } else {
                                        JSONArray data = (JSONArray) jData.get("data");
                                        showTransferList(data);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 1003: {//用于处理服务端返回超时信息
                    if (module == 90002) {
                        // Server timeouts for 6202, 6203 and 6205 are handled without checking the
                        // request number, so a timeout for any of them ends the current wait.
                        if ((6202 == funcNo)
                                || (6203 == funcNo)
                                || (6205 == funcNo)) {
                            closeProgress();
                            cancelTimeout();
                            showAlert("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
                        }
                    }
                    break;
                }
                // Sent by the local timer after 20 seconds; that timer has already cancelled
                // itself, so only the dialog needs closing here.
                case TIMEOUT_WHAT: {
                    closeProgress();
                    showAlert("\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
                    break;
                }
            }
        }
    };

    private void queryTransferList(String args) {
        // When the connection check fails, nothing is sent and neither the progress dialog nor the
        // timer starts.
        if(!wtPrehandleTradeConnected()){
            return;
        }
        // Overwriting the stored number means the handler drops any reply to an earlier query.
        requestNos[0] = PbJYDataManager.getInstance().Request_ZZLS(mOwner, mReceiver, -1, args);
        showProgress("\u6b63\u5728\u8bf7\u6c42\uff0c\u8bf7\u7b49\u5f85...");
        startTimeout();
    }

    private void showTransferList(JSONArray data) {
        // A null array leaves the previous rows on screen.
        if (data == null) {
            return;
        }
        int size = data.size();

        // Rows are replaced, not appended: a reply with 3 records leaves exactly 3 items.
        items.clear();
        for (int i = 0; i < size; i++) {
            PbTradeTransferLSItem item = new PbTradeTransferLSItem();
            JSONObject record = (JSONObject) (data.get(i));
            item.mHBDM = record.getAsString("56");
            item.mHBDMMC = record.getAsString("57");
            item.mJGSM = record.getAsString("226");
            item.mLSXH = record.getAsString("200");
            item.mYHBM = record.getAsString("215");
            item.mYHMC = record.getAsString("216");
            item.mYHYE = record.getAsString("224");
            item.mYZYWBZ = record.getAsString("206");
            item.mYZYWSM = record.getAsString("207");
            item.mYZYWZT = record.getAsString("210");
            item.mYZYWZTSM = record.getAsString("211");
            item.mZZJE = record.getAsString("220");
            item.mZZRQ = record.getAsString("227");
            item.mZZSJ = record.getAsString("228");
            items.add(item);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

   private void showAlert(String msg) {

        // No dialog is built for an activity that is finishing or destroyed.
        if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) return;

        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder();
        }

        // A single dialog is reused; if it is already up, only its message changes, so a second
        // alert replaces the first text instead of stacking.
        if (alertDialog.isShowing()) {
            alertDialog.setMsg(msg);
        } else {
            alertDialog.setTitle("\u63d0\u793a").setMsg(msg).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

    @Override
    public void onThemeChanged() {
        PbViewTools.traversalViewTheme((ViewGroup) mView);
    }

    //未返回响应，停止转圈，显示超时提示
    private void startTimeout() {
        // Any pending timer is cancelled first, so at most one timeout is outstanding per query.
        cancelTimeout();
        final Timer t = new Timer();
        timer = t;
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task holds its own Timer in t, so it ends that timer's thread even after the
                // field points to a newer one. The message goes through handler, so the timeout
                // case runs on the handler's thread rather than on the timer thread.
                t.cancel();
                Message m = new Message();
                m.what = TIMEOUT_WHAT;
                handler.sendMessage(m);
            }
        }, 20000);
    }

    //取消超时提示
    private void cancelTimeout() {
        if (timer != null) {
            timer.cancel();
            // purge drops cancelled tasks, and clearing the field means the next call has nothing
            // left to cancel.
            timer.purge();
        }
        timer = null;
    }

   protected void showProgress(String message) {
        if (mActivity == null) {
            return;
        }
        // closeProgress nulls the dialog only when it was showing, so a showing dialog is rebuilt
        // with the new text, while one that exists but is not showing is reused with the text it
        // was built with.
        closeProgress();
        if (progressDialog == null) {
            progressDialog = new Dialog(mActivity, R.style.ProgressDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            if (!TextUtils.isEmpty(message)) {
                TextView textView = (TextView) progressDialog.findViewById(R.id.loading_text);
                textView.setText(message);
            }

            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);

        }
        progressDialog.show();
    }

    protected void closeProgress() {
        if (mActivity == null) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 委托请求 -- 预处理
     */
    protected boolean wtPrehandleTradeConnected() {
        // The connection check is made for the current cid taken from PbJYDataManager.
        return PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(PbJYDataManager.getInstance().getCurrentCid());
    }
}
