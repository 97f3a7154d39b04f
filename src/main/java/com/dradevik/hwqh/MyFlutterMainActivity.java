/*
 * Flutter host screen that configures its engine, starts an asynchronous OpenInstall request whose
 * JSON data jsonToMap turns into nested maps kept in the map field, and answers calls on
 * "hwqh_flutter_channel". The channel handler opens the account flow, a web view, another Flutter
 * screen or a share page. The account flow first asks ManagerUtil for a URL and starts
 * CfmmcMainActivity only in the success callback, adding a "channel" extra if the install data has
 * been parsed by then.
 */
package com.dradevik.hwqh;

import android.app.Activity;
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
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFlutterMainActivity extends FlutterActivity {

  /**
   * Parsed install data, written in the OpenInstall callback and read in the URL success callback;
   * it stays null until non-empty data has arrived and parsed.
   */
  Map<String, Object> map;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * The first non-blank character picks the branch. Objects keep their keys, arrays become maps
   * keyed "0", "1" and so on, nested containers recurse, and scalars are stored as strings. For
   * example {"channel":"a1","ids":[7,8]} gives {channel="a1", ids={"0"="7","1"="8"}}. A parse
   * error returns null, and text starting with neither brace nor bracket returns an empty map. At
   * least one non-blank character is required, because charAt(0) is read after trimming.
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
            // Numbers and booleans are kept as their text, so readers must parse them back.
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
  public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    // The data arrives in a later callback, so the channel handler can run while map is still
    // null.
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

    // The Dart side must use this exact channel name.
    new MethodChannel(flutterEngine.getDartExecutor(), "hwqh_flutter_channel").setMethodCallHandler(
            (call, result) -> {
              if (call.method.equals("jumpToKaiHu")) {
                String key = call.argument("key");
                String channel = call.argument("channel");
                String url = "https://app5bus.cfmmc.com";
                String brokerId = "0076";

                // The request finishes asynchronously; the reply with key below is sent at once,
                // before the URL arrives or the new screen opens.
                ManagerUtil.getCfmmcUrl(url, brokerId, new HttpCallback() {
                  @Override
                  public void fail(String message) {
                    // runOnUiThread lets the toast show whatever thread reports the failure.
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
                    // No channel extra is added when install data is missing, failed to parse or
                    // has no "channel" key.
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
                Intent intent = new Intent(getActivity(), MyFlutterActivity.class);
                intent.putExtra("route", route);
                startActivity(intent);
                result.success(route);
              } else if (call.method.equals("shareLive")) {
                // The OAuth state joins id and source with a tilde, e.g. id "42" and source "home"
                // give state=42~home.
                String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=https://market.example&response_type=code&scope=snsapi_userinfo&state=" + ((String) call.argument("id")) + "~" + ((String) call.argument("source")) + "#wechat_redirect";
                Activity activity = getActivity();
                EsShareUtil.shareWebOnlyWeXin(activity, url, "示例直播", "精彩内容不容错过");
              } else {
                result.notImplemented();
              }
            });
  }

  @Nullable
  @Override
  public String getCachedEngineId() {
    // FlutterActivity takes its engine from the engine cache under this id, so an engine must be
    // stored there before this screen starts.
    return "my_engine_id";
  }
}
