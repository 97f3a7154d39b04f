/*
 * Keeps the H5 home page configuration as a JSON object, first from a saved local file and then,
 * when allowed, from a server. requestH5HomepageConfig checks a flag in PbThirdSDKConfig.cfg,
 * loads main_new.json from the app files directory, and posts the device and version details with
 * the current opVersion to the configured URL. If the server reply carries a higher positive
 * opVersion, the reply body replaces the in-memory config and is written back to the same file.
 * Callers poll the public isWorkDone flag, which each handled outcome sets to true. A single
 * instance is shared through getInstance.
 */
package com.galrero.pbkit.upgrade;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbBinaryHttpResponseHandler;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.entity.StringEntity;

/**
 *@功能描述：h5首页向后台请求配置文件工具类
 */
public class PbHomePageConfigUtils {
    /**
     * Set only when the singleton is first built, so the context passed on later getInstance calls
     * is ignored.
     */
    private Context context;
    private static PbHomePageConfigUtils instance;
    /**
     * Starts false and is never set back to false in this class, so after the first request
     * finishes a later request sees it already true.
     */
    public  boolean isWorkDone = false;//初始化配置文件操作是否已经完成
    /**
     * Can be null when the local file does not parse as JSON, which is why reading opVersion is
     * guarded.
     */
    private JSONObject homepageConfig;

    /**
     * Relative to getFilesDir(); loading and saving both join it with main_new.json, so they read
     * and write the same file.
     */
    private static final String configDir = "pbres/web1/modules/conf/h5/";

    /**
     * Synchronized lazy creation, so concurrent first calls still build only one instance.
     */
    public static final synchronized PbHomePageConfigUtils getInstance(final Context context){
        if(instance == null){
            instance = new PbHomePageConfigUtils();
            instance.context = context;
        }
        return instance;
    }

    public void requestH5HomepageConfig() {
        //判断是否支持从后台获取
        if(!isUpdateSupported()){
            // With updates disabled, the stored config is not even loaded and the work counts as
            // done at once.
            isWorkDone = true;
            return;
        }
        //先读取本地配置
        setHomepageConfig(loadLocalConfig());
        // Returns "" when updates are disabled or the url key is absent, which takes the else
        // branch and ends the work.
        String url = getRequestUrl();
        String[] contentTypes = {
                "application/json;charset=UTF-8"
        };
        if(!TextUtils.isEmpty(url)) {
            PbAsyncHttpClient httpClient = new PbAuthAsynHttpClient();
            // A 2000 ms timeout keeps the home page from waiting long on a slow server.
            httpClient.setTimeout(2000);
            JSONObject params = new JSONObject();
            params.put("pageType",0);
            params.put("mobile",getMobile());
            params.put("nativeVerNo", PbGlobalData.getInstance().getInnerVersion());
            params.put("orgId",PbGlobalData.getInstance().getJGID());
            // Stays "0" when there is no config, so a server treats the device as having no
            // version.
            String homepageOpVersion = "0";
            try {
                homepageOpVersion= getHomepageConfig().getAsString("opVersion");
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            params.put("opVersion", homepageOpVersion);

            StringEntity entity;
            try {
                entity = new StringEntity(params.toJSONString(),"utf-8");
                entity.setContentType("application/json");
                entity.setContentEncoding("UTF-8");
                httpClient.post(context,url,entity,"application/json",new PbBinaryHttpResponseHandler(contentTypes){

                    @Override
                    protected void handleMessage(Message msg) {
                        // Exceptions thrown while the response is dispatched, including those from
                        // onSuccess below, are caught and logged here instead of escaping the
                        // handler.
                        try{
                            super.handleMessage(msg);
                        }catch (Exception ex){
                            PbLog.d("==>H5首页配置文件请求响应失败");
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] response) {
                        super.onSuccess(statusCode, response);
                        // A reply that is not JSON parses to null and ends the work without
                        // changing the config.
                        JSONObject resultJson = (JSONObject) JSONValue.parse(new String(response));
                        if(resultJson==null){
                            isWorkDone = true;
                            return;
                        }
                        // Only errorCode "0" counts as success; any other reply is logged raw and
                        // leaves the config unchanged.
                        if("0".equals(resultJson.getAsString("errorCode"))){
                            JSONObject body = (JSONObject) resultJson.get("body");
                            if(body == null){
                                isWorkDone = true;
                                return;
                            }
                            // data must be present, but it is the whole body, not data, that is
                            // compared and stored.
                            JSONObject data = (JSONObject) body.get("data");
                            if(data == null){
                                isWorkDone = true;
                                return;
                            }
                            checkAndApplyVersion(getHomepageConfig(), body);
                        }else {
                            PbLog.d("==>H5首页配置文件请求失败:"+new String(response));
                        }
                        isWorkDone = true;
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        isWorkDone = true;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish also sets the flag, so it ends up true after either success or
                        // failure.
                        isWorkDone = true;
                    }
                });
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                isWorkDone = true;
            }
        }else {
            isWorkDone = true;
        }
    }
    private PbIniFile iniFile;
    /**
     * The key must read exactly 1; a missing key gives -1 and means unsupported. The ini file is
     * created once and shared with getRequestUrl and getMobile.
     */
    private boolean isUpdateSupported(){
        if(iniFile == null) {
            iniFile = new PbIniFile(context, "PbThirdSDKConfig.cfg");
        }
        return 1 == iniFile.ReadInt("SettingForH5HomePage" , "isSupportUpdate",-1);
    }
    //从本地文件读取当前配置
    private JSONObject loadLocalConfig () {
        // For example, <filesDir>/pbres/web1/modules/conf/h5/main_new.json.
        String configFilePath = context.getFilesDir().getAbsolutePath().concat(File.separator).concat(configDir).concat("main_new"+ ".json");
        File file = new File(configFilePath);
        JSONObject json = new JSONObject();

        // A missing or empty file leaves an empty object, so its opVersion is absent and any
        // positive server version counts as newer.
        if (file.exists() && file.length() > 0) {
            try {
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                // The buffer is sized from available() and filled by a single read of the local
                // file.
                byte[] buffer = new byte[bis.available()];
                bis.read(buffer);
                bis.close();
                json = (JSONObject) JSONValue.parse(new String(buffer));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    private void setHomepageConfig(JSONObject configInfo){
        homepageConfig = configInfo;
    }
    private JSONObject getHomepageConfig(){
        return homepageConfig;
    }
    private String getRequestUrl() {
        if(iniFile == null) {
            iniFile = new PbIniFile(context, "PbThirdSDKConfig.cfg");
        }
        boolean isSupport = 1 == iniFile.ReadInt("SettingForH5HomePage" , "isSupportUpdate",-1);
        if(isSupport){
            return iniFile.ReadString("SettingForH5HomePage" , "url","");
        }else {
            return "";
        }
    }
    //获取手机号，取不到时读取配置文件中的值
    private String getMobile(){
        if(iniFile == null) {
            iniFile = new PbIniFile(context, "PbThirdSDKConfig.cfg");
        }
        String phoneNum = PbGlobalData.getInstance().getPhoneNum();
        if(!TextUtils.isEmpty(phoneNum)){
            return phoneNum;
        }else {
            return  iniFile.ReadString("SettingForH5HomePage" , "mobile","-1");
        }
    }
    /**
     * 检查并更新配置文件
     * @param localVer json本地版本文件
     * @param onlineVer json返回的新版文件
     */
    private void checkAndApplyVersion(JSONObject localVer, JSONObject onlineVer) {
        if (localVer == null) {
            localVer = new JSONObject();
        }
        if (onlineVer == null) {
            onlineVer = new JSONObject();
        }
        String localVersion = localVer.getAsString("opVersion");
        String cloudVersion = onlineVer.getAsString("opVersion");
        if (PbSTD.StringToInt(cloudVersion) > 0 && PbSTD.StringToInt(cloudVersion) > PbSTD.StringToInt(localVersion)) {
            setHomepageConfig(onlineVer);
            //首页配置记录配置内容改变
            saveConfigFile(onlineVer);
        }
    }
    /**
     * Creates the directory if needed and overwrites main_new.json with the JSON text in the
     * platform default charset; a null config writes nothing.
     */
    private void saveConfigFile(JSONObject config) {
        if (config == null) {
            return;
        }
        // 添加新的
        String dir = context.getFilesDir().getAbsolutePath().concat(File.separator).concat(configDir);
        File configFileDir = new File(dir);
        if (!configFileDir.exists()) {
            configFileDir.mkdirs();
        }
        String configFilePath = dir.concat("main_new"+".json");
        FileOutputStream fos = null;
        try {
            File file = new File(configFilePath);
            if (!file.exists()) {
                file.createNewFile();
            }

            fos = new FileOutputStream(file);
            fos.write(config.toJSONString().getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream again here, which covers the case where write or flush threw
            // before the close in the try block ran.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
