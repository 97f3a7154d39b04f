/*
 * Hosts the Flutter home screen inside a native fragment and answers calls that the Dart side
 * sends over the "hwqh_flutter_channel" method channel. Each supported method name opens a native
 * screen, reports an OpenInstall effect point, or shares a link. When the engine is configured,
 * the custom install parameters that OpenInstall returns are parsed into the map field. The
 * account-opening branch later reads "channel" from that field, so the value is passed on only if
 * the install callback has already run.
 */
package com.dradevik.hwqh.view;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cfmmc.app.cfmmckh.activity.CfmmcMainActivity;
import com.cfmmc.app.cfmmckh.common.HttpCallback;
import com.cfmmc.app.cfmmckh.common.ManagerUtil;
import com.zenbenia.ui.util.EsShareUtil;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import com.dradevik.hwqh.MyCallback;
import com.dradevik.hwqh.MyCallbackHandler;
import com.dradevik.hwqh.MyFlutterActivity;
import com.dradevik.hwqh.WebViewActivity;
import com.galrero.pbmobile.sdk.functionnavi.FunctionNavigator;
import com.galrero.uimanager.data.PbGlobalData;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses a cached engine and is not attached to the host activity.
 */
public class HomeFlutterFragment extends FlutterFragment {

    /**
     * Install parameters parsed by jsonToMap. It stays null until the OpenInstall callback
     * delivers non-empty data, and also stays null if that data fails to parse.
     */
    Map<String,Object> map;

    @NonNull
    @Override
    public RenderMode getRenderMode() {
        // Draws into a texture-backed view rather than a surface view, so the Flutter content can
        // be layered with other native views.
        return RenderMode.texture;
    }

    /**
     * Recursively turns a JSON array or object into a map. Array elements are keyed "0", "1", ...
     * in order, and each leaf value is stored as a string. For example, [5,{"a":true}] becomes
     * {"0":"5","1":{"a":"true"}}. Returns null on a JSONException, and returns an empty map if the
     * text starts with neither '[' nor '{'.
     */
    Map<String,Object> jsonToMap(String content){
        Map<String,Object> result = new HashMap<>();
        //数组的key从0开始自增
        int k = 0;
        //object的key为本身的key
        String key = "";

        try {
            //去掉content中的无效字符串
            content = content.trim();
            // The first character after trimming decides whether the text is parsed as an array or
            // as an object.
            if (content.charAt(0)=='['){
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0;i<jsonArray.length();i++){
                    Object val = jsonArray.get(i);
                    if (val instanceof JSONArray || val instanceof JSONObject){
                        // k++ gives each element the next index key, and nested containers are
                        // re-serialised and parsed by the same method.
                        result.put(""+ k++,jsonToMap(val.toString().trim()));
                    }else {
                        result.put(""+ k++,jsonArray.getString(i));
                    }
                }
            }else if (content.charAt(0)=='{'){
                JSONObject jsonObject = new JSONObject(content);
                Iterator it = jsonObject.keys();

                while (it.hasNext()){
                    key = (String) it.next();

                    Object val = jsonObject.get(key);
                    if (val instanceof JSONArray || val instanceof JSONObject){
                        result.put(key,jsonToMap(val.toString().trim()));
                    }else {
                        result.put(key,val.toString().trim());
                    }
                }

            }else {
                Log.e("异常","json2Map: 字符串格式错误");
            }
        }catch (JSONException e){
            Log.e("异常","json2Map: ",e);
            return null;
        }
        return result;
    }


    @Override
    public boolean shouldAttachEngineToActivity() {
        // Returning false keeps the engine from binding plugins to this fragment's activity
        // lifecycle.
        return false;
    }

    @Nullable
    @Override
    public String getCachedEngineId() {
        // Flutter looks up the engine in FlutterEngineCache under this id instead of creating a
        // new one.
        return "my_engine_id";
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // Install data arrives asynchronously, so the map field may still be null when the channel
        // handlers run.
        OpenInstall.getInstall(new AppInstallAdapter() {
            @Override
            public void onInstall(AppData appData) {
                Log.d("OpenInstall", "getInstall : installData = " + appData.toString());
                //获取自定义参数
                String bindData = appData.getData();
                if (bindData == null || bindData.isEmpty()){
                    //无自定义参数
                }else {
                    map = jsonToMap(bindData);
                }

            }
        });
        // Dispatches on call.method. Any name not matched below is answered with notImplemented.
        new MethodChannel(flutterEngine.getDartExecutor(), "hwqh_flutter_channel")
                .setMethodCallHandler(
                        (call, result) -> {
                            if (call.method.equals("jumpToKaiHu")) { //开户
                                //上报统计点
                                OpenInstall.reportEffectPoint("open_account",1L);
                                String argument = call.argument("key");
                                // Fetches the account-opening URL for broker "0076"
                                // asynchronously. A failure is only logged, and the Dart side
                                // receives no response about it.
                                ManagerUtil.getCfmmcUrl("https://app5bus.cfmmc.com", "0076", new HttpCallback() {
                                    @Override
                                    public void fail(String msg) {
                                        Log.e("CfmmcUrl", "getCfmmcUrl fail: " + msg);
                                    }

                                    @Override
                                    public void success(Map<String, Object> map) {
                                        // The callback parameter map shadows the field, which is
                                        // why the install parameters are read through
                                        // HomeFlutterFragment.this.map below.
                                        if (map == null) {
                                            Log.e("CfmmcUrl", "getCfmmcUrl success: no data");
                                            return;
                                        }
                                        String flag = (String) map.get("flag");
                                        String url = (String) map.get("url");
                                        Intent cfmmcIntent = new Intent(getContext(), CfmmcMainActivity.class);
                                        cfmmcIntent.putExtra("brokerId", "0076");
                                        cfmmcIntent.putExtra("cfmmcUrl", url);
                                        cfmmcIntent.putExtra("callback", MyCallback.getInstance(new MyCallbackHandler(getContext())));
                                        // 渠道取自安装时的自定义参数
                                        if (HomeFlutterFragment.this.map != null && HomeFlutterFragment.this.map.get("channel") != null){
                                            cfmmcIntent.putExtra("channel",HomeFlutterFragment.this.map.get("channel").toString());
                                        }
                                        startActivity(cfmmcIntent);
                                    }
                                });
                                // Sent right away, before the URL request finishes, and returns
                                // the "key" argument unchanged rather than the outcome of the
                                // request.
                                result.success(argument);

                            }else if (call.method.equals("jumpToWebView")){ //网页
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                String argument = call.argument("url");
                                String type = call.argument("type");
                                // Only the "news" type carries a title and content into the web
                                // view.
                                if (type != null && type.equals("news")){
                                    String title = call.argument("title");
                                    String content = call.argument("content");
                                    intent.putExtra("type","news");
                                    intent.putExtra("title",title);
                                    intent.putExtra("content",content);
                                }
                                intent.putExtra("url",argument);
                                startActivity(intent);
                                result.success(argument);

                            }else if (call.method.equals("jumpToFlutterView")){ //flutter

                                String argument = call.argument("route");
                                Intent intent = new Intent(this.getActivity(),MyFlutterActivity.class);
                                intent.putExtra("route",argument);
                                // Route names are tested in order and only the first match reports
                                // an effect point. A route matching none of them opens with no
                                // report.
                                if (argument.contains("videoChannelPage")){
                                    OpenInstall.reportEffectPoint("click_video",1L);
                                }else if (argument.contains("timePage")){
                                    OpenInstall.reportEffectPoint("click_time",1L);
                                }else if (argument.contains("receiptPage")){
                                    OpenInstall.reportEffectPoint("click_receipt",1L);
                                }else if (argument.contains("positionPage")){
                                    OpenInstall.reportEffectPoint("click_position",1L);
                                }else if (argument.contains("dealPage")){
                                    OpenInstall.reportEffectPoint("click_deal",1L);
                                }else if (argument.contains("bailPage")){
                                    OpenInstall.reportEffectPoint("click_count",1L);
                                }
                                startActivity(intent);
                                result.success(argument);

                            } else if (call.method.equals("shareLive")){

                                String channelId = "YOUR_WECHAT_APP_ID";
                                String redirectUri = "https://market.example";
                                String responseType = "code";
                                String scope = "snsapi_userinfo";
                                String source = call.argument("source");
                                String id = call.argument("id");
                                String format = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=%s&redirect_uri=%s&response_type=%s&scope=%s&state=%s~%s#wechat_redirect";
                                // The OAuth state parameter is "id~source". For example, id "42"
                                // and source "app" give state=42~app.
                                String authUrl = String.format(format,channelId,redirectUri,responseType,scope,id,source);
                                EsShareUtil.shareWebOnlyWeXin(this.getActivity(),authUrl,"示例直播","精彩内容不容错过");
                                result.success(null);

                            }else if (call.method.equals("jumpToHall")){ //网上营业厅

                                OpenInstall.reportEffectPoint("click_hall",1L);
                                // The hall address is read from the global server settings under
                                // "hallUrl", with the literal used as the fallback, and is
                                // appended to a fixed navigation prefix.
                                String url = "pobo:pageId=900005&backInfo=1&url=" + PbGlobalData.getInstance().getServerUrl("hallUrl", "http://203.0.113.10:18111/gh/mhall2/#/home?sdkType=Tencent");
                                new FunctionNavigator(this.getActivity()).jumpTo(url);
                                result.success(null);

                            } else {
                                result.notImplemented();
                            }
                        }
                );
    }
}
