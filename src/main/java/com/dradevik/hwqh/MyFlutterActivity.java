/*
 * Hosts a Flutter screen and answers calls from Dart on the hwqh_flutter_channel method channel.
 * Each call becomes native work: opening the library's main activity, a web view, a new instance
 * of this activity at a given route, a share, or a statistics report. The install-data callback
 * and the library URL callback share the map field: the first fills it from JSON install data, and
 * the second reads its channel entry when building the intent. Each instance takes its Dart route
 * from its starting intent.
 */
package com.dradevik.hwqh;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cfmmc.app.cfmmckh.activity.CfmmcMainActivity;
import com.cfmmc.app.cfmmckh.common.HttpCallback;
import com.cfmmc.app.cfmmckh.common.ManagerUtil;
import com.zenbenia.ui.util.EsShareUtil;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFlutterActivity extends io.flutter.embedding.android.FlutterActivity {

    /**
     * Install data parsed by jsonToMap. It is written by the OpenInstall callback and read when
     * the library URL arrives, so it stays null until non-empty install data has been received.
     */
    Map<String, Object> map;

    @NonNull
    @Override
    public String getInitialRoute() {
        // Reads the route extra that jumpToFlutterView puts on the intent; an intent without it
        // yields null.
        return getIntent().getStringExtra("route");
    }

    //json字符串转map集合
    @Nullable
    Map<String, Object> jsonToMap(String json) {
        // Turns JSON text into nested maps: array elements are keyed by their index as text,
        // nested arrays and objects recurse, and other values become strings, so [1,{"a":2}] gives
        // {"0":"1","1":{"a":"2"}}. Text starting with neither bracket only logs and returns an
        // empty map. The text must be non-empty after trimming, since charAt(0) would throw and
        // only JSONException is caught.
        json = json.trim();
        Map<String, Object> map = new HashMap<>();
        try {
            if (json.charAt(0) == '[') {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    Object v = array.get(i);
                    if (v instanceof JSONArray || v instanceof JSONObject) {
                        map.put(i + "", jsonToMap(v.toString().trim()));
                    } else {
                        map.put(i + "", array.getString(i));
                    }
                }
            } else if (json.charAt(0) == '{') {
                JSONObject object = new JSONObject(json);
                Iterator iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object v = object.get(key);
                    if (v instanceof JSONArray || v instanceof JSONObject) {
                        map.put(key, jsonToMap(v.toString().trim()));
                    } else {
                        map.put(key, v.toString().trim());
                    }
                }
            } else {
                Log.e("异常", "json2Map: " + "字符串格式错误");
            }
        } catch (JSONException e) {
            Log.e("异常", "json2Map: ", e);
            // A parse failure at this level discards the partial map; a failing nested value is
            // caught by its own call and stored as null.
            map = null;
        }
        return map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // MyFlutterActivity 配置
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        //添加插件
        flutterEngine.getPlugins().add(new JverifyPlugin());

        new MethodChannel(flutterEngine.getDartExecutor(), "hwqh_flutter_channel").setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                        // jumpToKaiHu records a click, requests install data, then asks the
                        // library for a URL and opens its main activity with broker 0076, that URL
                        // and the shared callback.
                        if (call.method.equals("jumpToKaiHu")) {
                            //上报key为“click_open_my”数值为1的统计数据
                            OpenInstall.reportEffectPoint("click_open_my", 1);

                            // Install data arrives asynchronously, so map may still be unset when
                            // the URL callback below runs; null or empty data leaves map
                            // unchanged.
                            OpenInstall.getInstall(new AppInstallAdapter() {
                                @Override
                                public void onInstall(AppData appData) {
                                    // 可以从这个回调接口获取已经安装且曾经通过OpenInstall统计安装的数据
                                    Log.d("OpenInstall", "getInstall : installData = " + appData.toString());
                                    String data = appData.getData();
                                    if (data != null && !data.isEmpty()) {
                                        map = jsonToMap(data);
                                    }
                                }
                            });

                            //接受flutter传递过来的参数
                            String key = call.argument("key");
                            String channel = call.argument("channel");

                            //请求开户云网络，跳转到开户主界面
                            ManagerUtil.getCfmmcUrl("https://app5bus.cfmmc.com", "0076", new HttpCallback() {
                                @Override
                                public void success(Map<String, Object> data) {
                                    // Without data there is no URL, so nothing is started.
                                    if (data == null) {
                                        return;
                                    }
                                    String flag = (String) data.get("flag");
                                    String url = (String) data.get("url");
                                    Intent intent = new Intent(getContext(), CfmmcMainActivity.class);
                                    intent.putExtra("brokerId", "0076");
                                    intent.putExtra("cfmmcUrl", url);
                                    // The callback travels as a Serializable extra; its handler,
                                    // built from this context, is kept only if this is the first
                                    // getInstance call in the process.
                                    intent.putExtra("callback", MyCallback.getInstance(new MyCallbackHandler(getContext())));
                                    // The channel extra is added only when install data with a
                                    // channel key has already been stored.
                                    if (map != null && map.get("channel") != null)
                                        intent.putExtra("channel", map.get("channel").toString());

                                    startActivity(intent);
                                }

                                @Override
                                public void fail(String msg) {
                                    // Posted to the UI thread because the toast needs it and this
                                    // callback may run on another thread.
                                    runOnUiThread(() -> Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show());
                                }
                            });

                            // Replies with key at once, before the URL request or the install
                            // lookup completes.
                            result.success(key);
                        } else if (call.method.equals("jumpToWebView")) {
                            //接受flutter传递过来的参数url
                            String url = call.argument("url");
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                            // Echoes the url back to Dart once the web view activity has been
                            // requested.
                            result.success(url);
                        } else if (call.method.equals("jumpToFlutterView")) {
                            //接受flutter传递过来的参数route
                            String route = call.argument("route");
                            // Stacks a new instance of this activity; its getInitialRoute reads
                            // route from this extra.
                            Intent intent = new Intent(getActivity(), MyFlutterActivity.class);
                            intent.putExtra("route", route);
                            startActivity(intent);
                            result.success(route);
                        } else if (call.method.equals("shareLive")) {
                            //用flutter传递过来的参数id和source拼接分享链接
                            String shareUrl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=https://market.example&response_type=code&scope=snsapi_userinfo&state="
                                    + (String) call.argument("id") + "~" + (String) call.argument("source") + "#wechat_redirect";

                            //微信分享
                            EsShareUtil.shareWebOnlyWeXin(getActivity(), shareUrl, "示例直播", "精彩内容不容错过");
                        } else if (call.method.equals("myCode")) {
                            // Statistics-only branches: myCode reports a click_code effect point,
                            // and afterRegister reports a registration.
                            OpenInstall.reportEffectPoint("click_code", 1);
                        } else if (call.method.equals("afterRegister")) {
                            OpenInstall.reportRegister();
                        } else {
                            // Any other method name tells Dart the call is not handled.
                            result.notImplemented();
                        }
                    }
                });
    }

}
