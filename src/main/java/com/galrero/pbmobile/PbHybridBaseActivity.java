/*
 * Base for pages that host a web view and its engine. Messages reach the subclass's handleMessage
 * only after preHandleMessage accepts them. Two kinds of quote result are turned into Bundles that
 * PbJSUtils hands to the web view; every other quote callback is left empty here.
 */
package com.galrero.pbmobile;

import android.os.Bundle;
import android.os.Message;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.utils.PbJSUtils;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * Base of the pages that are one H5 module in a web view (user centre, more trade functions):
 * the web view with its JS engine, the page's message handler (handed to handleMessage) and the
 * quote listener that passes quote replies on to the page's JS.
 */
public abstract class PbHybridBaseActivity extends PbBaseActivity {

    protected PbWebView mPbWebView;
    protected PbEngine mPbEngine;

    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // A false from preHandleMessage drops the message before the subclass sees it.
            if (!preHandleMessage(msg)) {
                return;
            }
            PbHybridBaseActivity.this.handleMessage(msg);
        }
    };

    /**
     * Does nothing by default; subclasses override it to act on messages that passed the
     * pre-check.
     */
    public void handleMessage(Message msg) {
    }

    protected PbHQListener mHQlistenerH5 = new PbHQListener() {
        @Override
        public void onHQDetailDataResult(ArrayList<PbCodeInfo> codeInfos, int reqId) {
        }

        @Override
        public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeInfos, int reqId) {
        }

        @Override
        public void onHQKLineDataResult(ArrayList<PbCodeInfo> codeInfos, int reqId) {
        }

        @Override
        public void onHQTrendDataResult(ArrayList<PbCodeInfo> codeInfos, int reqId) {
        }

        @Override
        public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codeInfos, int moduleId, int reservId, int size, JSONObject data) {
            Bundle bundle = new Bundle();
            // The codeInfo key is set only when there are codes; a null or empty list still sends
            // the push, without that key.
            if (codeInfos != null && codeInfos.size() > 0) {
                JSONArray codes = new JSONArray();
                for (PbCodeInfo code : codeInfos) {
                    JSONObject jo = new JSONObject();
                    jo.put("market", PbSTD.IntToString(code.MarketID));
                    jo.put("code", code.ContractID);
                    codes.add(jo);
                }
                bundle.putSerializable("codeInfo", codes);
            }
            // Every push is tagged with module 90000, and each argument shifts one key along:
            // moduleId goes out as reservId and reservId as functionNO. For example, a push with
            // moduleId 5 and reservId 7 reaches the page as reservId 5, functionNO 7.
            bundle.putInt("moduleId", 90000);
            bundle.putInt("reservId", moduleId);
            bundle.putInt("functionNO", reservId);
            bundle.putInt("size", size);
            bundle.putSerializable("jData", data);
            PbJSUtils.setCallbackDataToJs(bundle, mPbWebView);
        }

        @Override
        public void onHQDataAllReturn(int moduleId, int reservId, int owner, int receiver, int requestNO, int functionNO, long errorNO, int isLastPack, int len, JSONObject data) {
            // A full reply keeps its own module, reserve and function numbers under their names;
            // len is sent as size and errorNO as the long errorCode.
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", moduleId);
            bundle.putInt("reservId", reservId);
            bundle.putInt("functionNO", functionNO);
            bundle.putInt("size", len);
            bundle.putInt("requestNO", requestNO);
            bundle.putLong("errorCode", errorNO);
            bundle.putInt("isLastPack", isLastPack);
            bundle.putSerializable("jData", data);
            PbJSUtils.setCallbackDataToJs(bundle, mPbWebView);
        }

        @Override
        public void onHQDataPush(int moduleId, int reservId, int functionNo, int size, JSONObject data) {
        }
    };
}
