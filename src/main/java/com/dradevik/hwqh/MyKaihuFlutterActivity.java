/*
 * Flutter screen whose start route comes from the "route" intent extra, with a method channel that
 * opens the account flow, a web view, a new instance of this screen or a share page, and reports
 * OpenInstall events. It registers plugins on its own engine. It requests install data only when
 * the account flow is chosen and stores the jsonToMap result in map. The ManagerUtil success
 * callback starts CfmmcMainActivity and adds a "channel" extra only if the install data has been
 * parsed by then.
 */
package com.dradevik.hwqh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cfmmc.app.cfmmckh.activity.CfmmcMainActivity;
import com.cfmmc.app.cfmmckh.common.HttpCallback;
import com.cfmmc.app.cfmmckh.common.ManagerUtil;
import com.zenbenia.ui.util.EsShareUtil;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyKaihuFlutterActivity extends FlutterActivity {

  /**
   * Last parsed install data; each account-flow call may replace it, and the URL success callback
   * reads it.
   */
  Map<String, Object> map;

  @Override
  @NonNull
  public String getInitialRoute() {
    return getIntent().getStringExtra("route");
  }

  /**
   * Same conversion as in the main host. The first non-blank character selects object or array
   * parsing, arrays become maps keyed "0", "1" and so on, and scalars become strings. A parse
   * error gives null and any other text an empty map. At least one non-blank character is
   * required.
   */
  Map<String, Object> jsonToMap(String json) {
    json = json.trim();
    Map<String, Object> retMap = new HashMap<>();
    if (json.charAt(0) == '{') // 是JSONObject
    {
      try {
        JSONObject jsonObject = new JSONObject(json);
        Iterator<String> keyIterator = jsonObject.keys();
        String key;
        Object value;
        while (keyIterator.hasNext()) {
          key = keyIterator.next();
          value = jsonObject.get(key);
          if ((value instanceof JSONArray) || (value instanceof JSONObject)) {
            retMap.put(key, jsonToMap(value.toString().trim()));
          } else {
            retMap.put(key, value.toString().trim());
          }
        }
      } catch (JSONException e) {
        Log.e("异常", "json2Map: ", e);
        return null;
      }
    } else if (json.charAt(0) == '[') // 是JSONArray
    {
      try {
        JSONArray jsonArray = new JSONArray(json);
        Object value;
        for (int i = 0; i < jsonArray.length(); ++i) {
          value = jsonArray.get(i);
          if ((value instanceof JSONArray) || (value instanceof JSONObject)) {
            retMap.put("" + i, jsonToMap(value.toString().trim()));
          } else {
            retMap.put("" + i, jsonArray.getString(i));
          }
        }
      } catch (JSONException e) {
        Log.e("异常", "json2Map: ", e);
        return null;
      }
    } else {
      Log.e("异常", "json2Map: 字符串格式错误");
    }
    return retMap;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    // The generated registrant adds the plugins declared for the Flutter app, and JverifyPlugin is
    // then added to the same engine.
    GeneratedPluginRegistrant.registerWith(flutterEngine);
    flutterEngine.getPlugins().add(new JverifyPlugin());


    new MethodChannel(flutterEngine.getDartExecutor(), "hwqh_flutter_channel").setMethodCallHandler(
            (call, result) -> {
              if (call.method.equals("jumpToKaiHu")) {
                /*获取渠道进行开户*/
                OpenInstall.reportEffectPoint("click_open_my", 1);
                // This request and the URL request below both run asynchronously. If the install
                // data arrives after the URL success callback, that launch has no channel extra.
                OpenInstall.getInstall(new AppInstallAdapter() {
                  @Override
                  public void onInstall(AppData appData) {
                    //获取自定义数据
                    Log.d("OpenInstall", "getInstall : installData = " +
                            appData.toString());
                    String data = appData.getData();
                    if (data != null && !data.isEmpty()) {
                      map = jsonToMap(data);
                    }
                  }
                });
                String key = call.argument("key");
                String channel = call.argument("channel");
                String brokerId = "0076";
                String url = "https://app5bus.cfmmc.com";
                // The reply to Dart below is sent without waiting for this request.
                ManagerUtil.getCfmmcUrl(url, brokerId, new HttpCallback() {
                  @Override
                  public void fail(String message) {
                    runOnUiThread(() -> Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show());
                  }

                  //成功回显
                  @Override
                  public void success(Map<String, Object> result) {
                    if (result == null) {
                      return;
                    }
                    String flag = (String) result.get("flag");
                    String cfmmcUrl = (String) result.get("url");
                    Intent intent = new Intent(getContext(),
                            CfmmcMainActivity.class);
                    intent.putExtra("brokerId", brokerId);
                    intent.putExtra("cfmmcUrl", cfmmcUrl);
                    intent.putExtra("callback", MyCallback.getInstance(new MyCallbackHandler(getContext())));
                    // Skipped while map is null, which happens before data arrives, with empty
                    // data or after a parse error.
                    if (map != null && map.get("channel") != null){
                      intent.putExtra("channel", map.get("channel").toString());
                    }
                    startActivity(intent);
                  }

                });
                result.success(key);
              } else if (call.method.equals("jumpToWebView")) {
                String url = call.argument("url");
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                result.success(url);
              } else if (call.method.equals("jumpToFlutterView")) {
                String route = call.argument("route");
                // Starting this class again with a "route" extra makes the new instance open at
                // that route through getInitialRoute.
                Intent intent = new Intent(getActivity(), MyKaihuFlutterActivity.class);
                intent.putExtra("route", route);
                startActivity(intent);
                result.success(route);
              } else if (call.method.equals("shareLive")) {
                // The OAuth state joins id and source with a tilde, e.g. "42~home".
                String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=https://market.example&response_type=code&scope=snsapi_userinfo&state=" + ((String) call.argument("id")) + "~" + ((String) call.argument("source")) + "#wechat_redirect";
                Activity activity = getActivity();
                EsShareUtil.shareWebOnlyWeXin(activity, url, "示例直播", "精彩内容不容错过");
              } else if (call.method.equals("myCode")) {
                // Records one "click_code" effect event.
                OpenInstall.reportEffectPoint("click_code", 1);
              } else if (call.method.equals("afterRegister")) {
                // Reports a completed registration to OpenInstall.
                OpenInstall.reportRegister();
              } else {
                // Any other method name tells Dart the call is not implemented.
                result.notImplemented();
              }
            });
  }
}
