/*
 * Base for fragments that host a PbWebView and bridge native events to its H5 page. Messages
 * arrive on mHandler, an H5Handler that handles login results, HTTP replies, device-info requests,
 * callback data and auth-expiry notices. It then forwards each message to the subclass's
 * handleMessage unless a branch returned early. Device info is fetched asynchronously through the
 * third-party info-collection proxy and sent back to the page with dataReturn under function
 * numbers 301001 or 301004. mHQlistenerH5 turns quotation pushes and full replies into bundles for
 * PbJSUtils.setCallbackDataToJs.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbToastUtils;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;
import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public abstract class PbBaseWebViewFragment extends PbBaseFragment {

    protected PbWebView mPbWebView;
    protected PbEngine mPbEngine;
    private Dialog progressDialog;

    public PbBaseWebViewFragment() {
    }

    public PbWebView getPbWebView() {
        return mPbWebView;
    }

    /**
     * When the info-collection proxy is absent, the page gets no reply at all, unlike in the trade
     * variant.
     */
    protected void getChuanTou(String ppfType) {
        PbInfoCollectionInterface infoCollection = PbThirdSDKProxyFactory.getInstance().getProxyInstance(PbInfoCollectionInterface.class);
        if (infoCollection != null) {
            infoCollection.asyncGetDeviceInfoForH5(mHandler, deviceInfo -> PbBaseWebViewFragment.this.sendDeviceInfoToH5(deviceInfo), ppfType);
        }
    }

    /**
     * Wraps the collected map as "data" with functionNO 301001 and sends the serialized string to
     * the page.
     */
    private void sendDeviceInfoToH5(HashMap deviceInfo) {
        JSONObject jniRet = new JSONObject();
        jniRet.put("functionNO", "301001");
        jniRet.put("data", deviceInfo);
        PbLog.d("PbDeviceMonitor", " ChuanTouInfo to H5:" + jniRet.toJSONString());
        mPbWebView.dataReturn(jniRet.toJSONString());
    }

    protected void getChuanTouForTrade(String ppfType) {
        PbInfoCollectionInterface infoCollection = PbThirdSDKProxyFactory.getInstance().getProxyInstance(PbInfoCollectionInterface.class);
        if (infoCollection != null) {
            // The environment string comes from the CTS_ENVIR_DEFINE resource through the global
            // context and is passed to the proxy with the type.
            String environment = PbGlobalData.getInstance().getContext().getString(R.string.CTS_ENVIR_DEFINE);
            infoCollection.asyncGetDeviceInfo(mHandler, deviceInfo -> PbBaseWebViewFragment.this.sendTradeDeviceInfoToH5(deviceInfo), ppfType,environment);
        } else {
            // Without the proxy, a toast is shown and an empty data map is still sent under
            // 301004, so the page always receives an answer.
            PbToastUtils.showToast("缺少穿透式库异常! PPF_TYPE:"+ppfType);

            JSONObject jniRet = new JSONObject();
            jniRet.put("functionNO", "301004");
            jniRet.put("data", new HashMap());
            PbLog.d("PbDeviceMonitor", " ChuanTouInfo to H5:" + jniRet.toJSONString());
            mPbWebView.dataReturn(jniRet.toJSONString());
        }

    }

    private void sendTradeDeviceInfoToH5(HashMap deviceInfo){
        JSONObject jniRet = new JSONObject();
        jniRet.put("functionNO", "301004");
        jniRet.put("data", deviceInfo);
        PbLog.d("PbDeviceMonitor", " ChuanTouInfo to H5:" + jniRet.toJSONString());
        mPbWebView.dataReturn(jniRet.toJSONString());
    }

    @Override
    public View initView() {
        // Returns null, so a subclass must override this to supply the view that onCreateView
        // returns.
        return null;
    }

    /**
     * Receives every message H5Handler accepts, after its own handling, except those it ends with
     * an early return.
     */
    protected abstract void handleMessage(Message message);

    private void showAuthExpiredDialog(String msg) {
        // Uses the top activity of PbActivityStack rather than this fragment's activity, and shows
        // nothing when the stack is empty.
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null) {
            return;
        }

        PbAlertDialog alertDialog = new PbAlertDialog(activity)
                .builder()
                .setTitle("提示")
                .setMsg(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新连接", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mHandler is installed before certification starts so the register
                        // manager's replies arrive in H5Handler, where the login-result case
                        // closes the progress dialog.
                        PbRegisterManager.getInstance().setUIHandler(mHandler);
                        PbRegisterManager.getInstance().doCertifyWhenH5AuthTokenExpired();
                        showProgress();
                    }
                });
        alertDialog.show();
    }


    protected void showProgress() {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null) {
            return;
        }
        // A dialog that is showing is dismissed and dropped first, so a new one is built; a dialog
        // that exists but is not showing is reused.
        closeProgress();
        if (progressDialog == null) {
            progressDialog = new Dialog(activity, R.style.ProgressDialogStyle);
            View view = View.inflate(activity, R.layout.pb_qhqq_loading, null);
            TextView message = (TextView) view.findViewById(R.id.loading_text);
            message.setText("正在重新登录!");
            progressDialog.setContentView(view);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    protected void closeProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Created together with the fragment, and the handler also holds this fragment as
     * webViewFragment for forwarding.
     */
    public PbHandler mHandler = new H5Handler(this);

    private class H5Handler extends PbHandler {
        PbBaseWebViewFragment webViewFragment;

        public H5Handler(PbBaseWebViewFragment fragment) {
            webViewFragment = fragment;
        }

        @Override
        public void handleMessage(Message message) {
            Bundle receivedata = message.getData();
            // A message without a data bundle is dropped entirely and is not forwarded to the
            // subclass.
            if (receivedata == null) {
                return;
            }
            // A false result from PbHandler's preHandleMessage drops the message before any case
            // or forwarding runs.
            if (!preHandleMessage(message)) {
                return;
            }
            int moduleId = receivedata.getInt("moduleId");
            switch (message.what) {
                case 200://登录结果
                {
                    int errorCode = message.arg1;
                    PbBaseWebViewFragment.this.closeProgress();

                    // -1 opens the register page, 0 is only logged, and other codes besides 11 and
                    // 12 do nothing here.
                    if (errorCode ==  -1) {
                        PbRegisterManager.getInstance().showRegisterPage();
                    } else if (errorCode == 0) {
                        Log.d("AuthorLogin", "handleMessage: pobo_register_succ");
                    } else if (errorCode == 11) {
                        PbLog.d("AuthorLogin","fragment handleMessage: xingye author succ--> ");
                        String extratoken = (String) message.obj;
                        // A missing token leaves the switch with break, so the message still
                        // reaches the subclass.
                        if(extratoken == null || extratoken.isEmpty()){
                            break;
                        }
                        // The token text must parse to a JSON object, and a null parse result
                        // stops here.
                        JSONObject jsonExtra = (JSONObject)JSONValue.parse(extratoken);
                        if(jsonExtra==null) break;
                        PbGlobalData.getInstance().setCloudCertifyTokenInfo(jsonExtra,true);
                        int ret = PbRegisterManager.getInstance().doLogin(true);
                        PbLog.d("AuthorLogin","login  author doLogin--> ret" + ret);
                        // Only a doLogin result of 0 finishes the top activity; any other result
                        // is just logged.
                        if(ret == 0){
                            Activity activity = PbActivityStack.getInstance().currentActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                            PbLog.d("AuthorLogin","fragment 行情认证登陆成功");
                        }else{
                            PbLog.d("AuthorLogin","行情认证登陆失败");
                        }
                    }else if (errorCode == 12) {
                        PbLog.d("AuthorLogin","fragment handleMessage:  xingye author fail-->");
                        // On failure, the text in message.obj is toasted, the top activity is
                        // finished and the register page is opened.
                        String faildesc = (String) message.obj;
                        Toast.makeText(PbGlobalData.getInstance().getContext(), faildesc, Toast.LENGTH_SHORT).show();
                        Activity activity = PbActivityStack.getInstance().currentActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                        PbRegisterManager.getInstance().showRegisterPage();
                    }
                    break;
                }
                case 3001:
                case 3002:
                    //HTTP数据返回
                    PbJSUtils.setCallbackHttpDataToJS(receivedata, mPbWebView);
                    break;

                case 5007:
                    //穿透式信息请求
                    String ppfType = receivedata.getString("Pbkey_H5_PPFTYPE");
                    getChuanTou(ppfType);
                    break;
                case 5008:
                    //交易账户
                    String ppfTypeTrade = receivedata.getString("Pbkey_H5_PPFTYPE");
                    getChuanTouForTrade(ppfTypeTrade);
                    break;
                case 1000:
                    //回调数据给H5
                    PbJSUtils.setCallbackDataToJs(message.getData(), mPbWebView);
                    break;

                case 5000:
                    //H5授权更新
                    String authTips = receivedata.getString("PbKey_H5_Home_Auth_Update");
                    if (!TextUtils.isEmpty(authTips))
                        showAuthExpiredDialog(authTips);
                    break;
                case 1002:
                    // For module 90007, the data goes to the fragment's web view only while it is
                    // attached, and the return skips subclass forwarding. Other 1002 messages fall
                    // through to the subclass.
                    if (moduleId == 90007) {

                        if (webViewFragment != null && webViewFragment.getActivity() != null) {
                            PbWebView pbWebView = webViewFragment.getPbWebView();
                            if (pbWebView != null) {
                                PbJSUtils.setCallbackDataToJs(receivedata, pbWebView);
                            }

                        }
                        return;
                    }
                    break;

                default:
                    break;
            }
            if (webViewFragment != null) {
                webViewFragment.handleMessage(message);
            }
        }
    }






    //设置百度统计的js桥接
    protected void setBaiduJSBridge() {
        // Binds only when a Baidu app key is configured and the web view exists.
        if (!TextUtils.isEmpty(PbGlobalData.getInstance().getBaiduSdkAppKey()) && mPbWebView != null) {
            StatService.bindJSInterface(getContext(), mPbWebView,mPbWebView.getPbWebViewClient());
        }
    }

    protected PbHQListener mHQlistenerH5 = new PbHQListener() {
        @Override
        public void onHQDetailDataResult(ArrayList<PbCodeInfo> arrayListCodeInfo, int nReqID) {

        }

        @Override
        public void onHQReChaoDataResult(ArrayList<PbCodeInfo> arrayListCodeInfo, int nReqID) {

        }

        @Override
        public void onHQKLineDataResult(ArrayList<PbCodeInfo> arrayListCodeInfo, int nReqID) {

        }

        @Override
        public void onHQTrendDataResult(ArrayList<PbCodeInfo> arrayListCodeInfo, int nReqID) {

        }

        @Override
        public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codeinfo, int moudleId, int reservId, int size, JSONObject data) {
            Bundle bundle = new Bundle();
            JSONArray jaReturn = null;
            // Each code becomes {market, code}, with MarketID turned into text by
            // PbSTD.IntToString. A null or empty list leaves out the codeInfo key.
            if (codeinfo != null && codeinfo.size() > 0) {
                jaReturn = new JSONArray();
                for (int i = 0; i < codeinfo.size(); i++) {
                    PbCodeInfo code = codeinfo.get(i);
                    JSONObject jo = new JSONObject();
                    jo.put("market", PbSTD.IntToString(code.MarketID));
                    jo.put("code", code.ContractID);
                    jaReturn.add(jo);
                }
                bundle.putSerializable("codeInfo", jaReturn);
            }

            // The module id is fixed at 90000, the incoming module id is stored as reservId and
            // the incoming reservId as functionNO.
            bundle.putInt("moduleId", 90000);

            bundle.putInt("reservId", moudleId);
            bundle.putInt("functionNO", reservId);
            bundle.putInt("size", size);
            bundle.putSerializable("jData", data);

            PbJSUtils.setCallbackDataToJs(bundle, mPbWebView);
        }

        @Override
        public void onHQDataAllReturn(int moduleId, int reservId, int owner, int receiver, int requestNO, int functionNO, long errorNO, int isLastPack, int len, JSONObject jObjDataArry) {
            // Every reply field is copied under its own key except owner and receiver, which are
            // not passed to the page.
            Bundle bundle = new Bundle();

            bundle.putInt("moduleId", moduleId);
            bundle.putInt("reservId", reservId);
            bundle.putInt("functionNO", functionNO);
            bundle.putInt("size", len);
            bundle.putInt("requestNO", requestNO);
            bundle.putLong("errorCode", errorNO);
            bundle.putInt("isLastPack", isLastPack);
            bundle.putSerializable("jData", jObjDataArry);

            PbJSUtils.setCallbackDataToJs(bundle, mPbWebView);
        }

        @Override
        public void onHQDataPush(int moduleId, int reservId, int functionNo, int size, JSONObject jObjDataArry) {

        }
    };

}
