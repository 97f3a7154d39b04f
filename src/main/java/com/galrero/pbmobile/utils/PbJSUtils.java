/*
 * Turns Bundle contents into JSON text with json-smart and passes it as one single-quoted string
 * argument to a named JavaScript function in a PbWebView. setCallbackDataToJs calls "callback"
 * with H5 character replacement; setCallbackHttpDataToJS calls "WSCallBack" without it. Both go
 * through callJsOnUiThread, which posts the call at once if the page reports itself initialised
 * and 300 ms later otherwise. The JavaScript result callbacks are empty, so no value returns to
 * Java.
 */
package com.galrero.pbmobile.utils;

import android.os.Bundle;

import com.galrero.commutils.fileutils.PbApiVersionUtil;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.view.PbWebView;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.Set;

public class PbJSUtils {

    private PbJSUtils() {

    }

    private static final String TAG = "PbJSUtils";

    public static String replaceCharacterForH5(String str) {
        if (str != null && !str.isEmpty()) {
            // The patterns are literal backslash sequences as written in JSON text, not real
            // control characters; the three-character quote escape is replaced before the
            // two-character one, and \r\n before \r and \n so a pair becomes one <br>, e.g. a\"b
            // becomes a&quot;b. Null or empty input gives "".
            return str.replace("\\\\\\\"", "&quot;")
                    .replace("\\\"", "&quot;")
                    .replace("\\r\\n", "<br>")
                    .replace("\\r", "<br>")
                    .replace("\\n", "<br>")
                    .replace("\\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
        } else {
            return "";
        }
    }


    public static String getBundleString(Bundle bundle) {
        if (bundle == null) {
            // A null bundle gives a marker text instead of JSON.
            return " bundle is null";
        }
        JSONObject params = new JSONObject();
        Set<String> set = bundle.keySet();
        for (String key : set) {
            // A "jData" value must be a json-smart JSONObject; a null jData is skipped, while
            // other null values are put as null.
            if ("jData".equals(key)) {
                if (bundle.get(key) != null) {
                    params.put(key, (JSONObject) bundle.get(key));
                }
            } else {
                params.put(key, bundle.get(key));
            }
        }
        return params.toJSONString();

    }

    /**
     * 设置接口值回调
     */
    public static void setCallbackDataToJs(Bundle bundle, PbWebView binding) {

        if (bundle == null || binding == null) {
            return;
        }

        JSONObject params = new JSONObject();
        Set<String> set = bundle.keySet();
        for (String key : set) {

            Object object = bundle.get(key);

            // Null values are left out of the JSON entirely.
            if(object==null)
                continue;

            // "jData" must hold a JSONObject and "codeInfo" a JSONArray; a value whose text starts
            // with "___jsonObject:" is parsed after the prefix, so "___jsonObject:{\"a\":1}" is
            // sent as the object {"a":1} rather than as a string.
            if ("jData".equals(key)) {
                params.put(key, (JSONObject) object);
            } else if ("codeInfo".equals(key)) {
                params.put(key, (JSONArray) object);
            } else if (object.toString().startsWith("___jsonObject:")) {
                String json = object.toString().substring("___jsonObject:".length(), object.toString().length());
                JSONObject jsonObj = (JSONObject) JSONValue.parse(json);
                params.put(key, jsonObj);
            } else {
                params.put(key, object);
            }
        }
        String data = params.toJSONString();
        PbLog.d(TAG, "setCallbackDataToJs: " + data);
        // The three-argument overload turns H5 replacement on.
        callJsOnUiThread(binding, "callback", data);

    }

    /**
     * http接口回调
     */
    public static void setCallbackHttpDataToJS(Bundle bundle, PbWebView binding) {
        if (bundle == null || binding == null) {
            return;
        }
        JSONObject params = new JSONObject();
        Set<String> set = bundle.keySet();
        for (String key : set) {
            Object object = bundle.get(key);
            if(object==null)
                continue;
            if ("jData" .equals(key)) {
                // Here a jData of another type is dropped by the empty catch instead of failing
                // the whole call.
                try {
                    params.put(key, (JSONObject) object);
                } catch (Exception ex) {
                }
            } else {
                params.put(key, object);
            }
        }
        String data = params.toJSONString();
        PbLog.d(TAG, "setCallbackDataToJs: " + data);

        // false sends the JSON unchanged, without H5 replacement.
        callJsOnUiThread(binding, "WSCallBack", data, false);
    }


    /**
     * 通过WebView调用js方法（用于子线程异步WebView.LoadUrl()方式）
     */
    public static void callJsOnUiThread(PbWebView mWebView, final String methodName, String data, boolean isNeedReplace) {

        // Replacement runs over the whole JSON text, keys included.
        if (isNeedReplace) {
            data = replaceCharacterForH5(data);
        }
        PbLog.d(TAG, "isPageInitialed: " + mWebView.isPageInitialed());

        // Readiness is checked once; the delayed path runs after 300 ms without checking again.
        if (mWebView.isPageInitialed()) {
            final String finalData = data;
            // View.post runs the call on the WebView's UI thread, so callers may be on any thread.
            mWebView.post(() -> {
                evaluateJsNow(methodName, finalData, mWebView);
            });
        } else {
            final String finalData1 = data;
            mWebView.postDelayed(() -> evaluateJsDelayed(methodName, finalData1, mWebView), 300);
        }
    }

    /**
     * 调用js 当前的立即调用
     */

    private static void evaluateJsNow(String methodName, String data, PbWebView mWebView) {

        // Example: methodName "callback" with data {"a":"it's"} gives
        // javascript:callback('{"a":"it\'s"}').
        String url = "javascript:" + methodName + "('" + escapeSingleQuote(data) + "')";
        // From KitKat on evaluateJavascript is used; earlier versions load the javascript: URL
        // instead.
        if (PbApiVersionUtil.hasKitKat()) {
            mWebView.evaluateJavascript(url, PbJSUtils::onJsResultNow);
        } else {
            mWebView.loadUrl(url);
        }
    }

    /**
     * 调用当前延时的方法
     */
    private static void evaluateJsDelayed(String methodName, String data, PbWebView mWebView) {

        // Same as evaluateJsNow apart from the result callback.
        String url = "javascript:" + methodName + "('" + escapeSingleQuote(data) + "')";
        if (PbApiVersionUtil.hasKitKat()) {
            mWebView.evaluateJavascript(url, PbJSUtils::onJsResultDelayed);
        } else {
            mWebView.loadUrl(url);
        }
    }

    // 转义单引号，避免数据提前结束js字符串参数
    private static String escapeSingleQuote(String data) {
        // Backslashes already in the data are left as they are; null stays null, and concatenation
        // then yields the text 'null' as the argument.
        return data == null ? null : data.replace("'", "\\'");
    }

    public static void callJsOnUiThread(PbWebView mWebView, String methodName, String data) {
        // Defaults to applying H5 replacement.
        callJsOnUiThread(mWebView, methodName, data, true);
    }

    /**
     * Receives evaluateJavascript results and ignores them.
     */
    private static void onJsResultDelayed(String value) {


    }

    private static void onJsResultNow(String value) {


    }
}
