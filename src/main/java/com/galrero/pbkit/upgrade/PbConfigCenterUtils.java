/*
 * Loads an H5 settings JSON ("PbSettingForH5.json") from a bundled pbres copy and from the app's
 * files directory, keeps the one with the higher opVersion in PbGlobalData, and records the
 * files-directory version as the baseline. requestConfigCenter posts to the config-center server;
 * a valid response replaces the cached JSON and is written back to the files directory when it is
 * a manual pull or newer than that baseline. Completion and update outcomes reach callers through
 * callback fields and the static isWorkDone flag. Separately, batDownloadNativeData downloads a
 * zip of native resources and extracts it into pbres/native, reporting through its own callback
 * and isNativeDone.
 */
package com.galrero.pbkit.upgrade;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbBinaryHttpResponseHandler;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * Process-wide singleton bound to the Context given on first use; every file path below is
 * resolved under that Context's files directory.
 */
public class PbConfigCenterUtils {

    private static final String TAG = "PbConfigCenterUtils";

    /**
     * Created lazily by getInstance; the Context passed on the first call is the only one ever
     * stored, and later calls ignore their argument.
     */
    private static PbConfigCenterUtils instance;

    private Context context;

    /**
     * Cleared after it fires once in notifyConfigCenterWorkDone, so each request notifies its
     * ready listener at most once.
     */
    OnConfigCenterCallback configCenterCallback;
    /**
     * Not cleared after firing, so it stays attached until the next requestConfigCenter call
     * replaces it.
     */
    OnConfigCenterUpdateCallback configCenterUpdateCallback;
    /**
     * Cleared after it fires once in notifyBatNativeReady.
     */
    OnBatNativeCallback batNativeCallback;

    /**
     * Static, so shared by every caller: reset to false at the start of each requestConfigCenter
     * and set to true by the first completion notice of that request, which blocks the repeat
     * notices.
     */
    public static boolean isWorkDone;
    /**
     * Set to true when the native download ends, whether or not it succeeded; no code here resets
     * it.
     */
    public static boolean isNativeDone;

    /**
     * Synchronized so that two threads racing on the first call still create a single instance.
     */
    public static final synchronized PbConfigCenterUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PbConfigCenterUtils(context);
        }
        return instance;
    }

    private PbConfigCenterUtils(Context context) {
        this.context = context;
    }

    /**
     * Reads the writable copy in the root of the files directory; a missing or zero-length file,
     * or a read error, yields an empty object rather than null.
     */
    private JSONObject readLocalConfigCenter(){
        if(context ==null){
            return new JSONObject();
        }
        String filePath = context.getFilesDir().getAbsolutePath().concat(File.separator).concat("PbSettingForH5.json");
        File file = new File(filePath);
        if (file.exists() && file.length() > 0) {
            try {
                return readJsonFile(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * Reads the copy under PbGlobalData.CONF_PATH. For the ZSCF app it always returns an empty
     * object, so the files-directory copy always wins the comparison there. Any exception,
     * including a missing file, also yields an empty object.
     */
    public JSONObject readConfigCenterInPbRes(){
        if(context ==null || PbGlobalData.getInstance().isAPPPoboZSCF()){
            return new JSONObject();
        }
       String filePath =  context.getFilesDir().getAbsolutePath().concat(File.separator)
                .concat(PbGlobalData.CONF_PATH)
                .concat(File.separator)
                .concat("PbSettingForH5.json");
        try {
            return readJsonFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Sizes the buffer from available() and fills it with a single read, decodes the bytes with
     * the platform default charset, and casts the parsed value to JSONObject.
     */
    private JSONObject readJsonFile(String filePath) throws IOException {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(filePath));
        byte[] buf = new byte[bufferedInputStream.available()];
        bufferedInputStream.read(buf);
        bufferedInputStream.close();
        String json = new String(buf);

        Object object = JSONValue.parse(json);
        return (JSONObject)object;
    }

    /**
     * A manual update first clears the cached config so that a stale message cannot survive. For
     * the ZSCF app with no chosen organisation it returns before anything is cached. The opVersion
     * of the files-directory copy is stored as the init version that onConfigCenterReady later
     * compares server versions against.
     */
    public void checkConfigInPbresAndFiles(boolean manualUpdate) {
        if(manualUpdate){
            //手动更新clear掉可能的缓存
            PbGlobalData.getInstance().setConfigCenterMsg(null);
        }

        if (PbGlobalData.getInstance().isAPPPoboZSCF() && TextUtils.isEmpty(PbJgManager.getInstance().getChosenJGID())) {
            return;
        }

        JSONObject resJson = readConfigCenterInPbRes();
        JSONObject fileJson = readLocalConfigCenter();
        if(fileJson != null){
            JSONObject body = (JSONObject) fileJson.get("body");
            if(body != null){
                PbGlobalData.getInstance().setInitConfigCenterVersion(PbSTD.StringToInt(body.getAsString("opVersion")));
            }
        }
        compareAndCacheInGlobalData(resJson,fileJson);
    }

    /**
     * Null inputs and missing bodies are replaced with empty objects, so both versions are always
     * read. Ties go to the files-directory copy: file opVersion 5 against res 3 gives 2 and caches
     * the file; 4 against 4 gives 0 and also caches the file; 2 against 7 gives -5 and caches the
     * res copy.
     */
    public void compareAndCacheInGlobalData(JSONObject resJson,JSONObject fileJson) {
        if(fileJson == null ){
            fileJson = new JSONObject();
        }
        if(resJson == null ){
            resJson = new JSONObject();
        }

        JSONObject fileBody = (JSONObject)fileJson.get("body");
        JSONObject resBody = (JSONObject)resJson.get("body");
        if(fileBody == null){
            fileBody = new JSONObject();
        }
        if(resBody == null){
            resBody = new JSONObject();
        }
        String fileVersion =fileBody.getAsString("opVersion");
        String resVersion =resBody.getAsString("opVersion");
        int different =PbSTD.StringToInt(fileVersion)-PbSTD.StringToInt(resVersion);
        if(different>=0){
            //本地文件版本不低于res，使用本地文件的配置
            PbGlobalData.getInstance().setConfigCenterMsg(fileJson);
        }else{
            //res版本较新，使用res下的配置
            PbGlobalData.getInstance().setConfigCenterMsg(resJson);
        }
    }

    /**
     * The whole response, not just its body, is cached before the write is attempted, so the
     * server config stays cached even when onConfigCenterReady declines to write it. A response
     * without a body leaves the cache unchanged and reports failure.
     */
    public void checkConfigCenterFromServer(JSONObject json,boolean isManualUpdate) {
        if(json == null){
            json = new JSONObject();
        }
        JSONObject body = (JSONObject) json.get("body");
        if (body != null) {
            //缓存服务器返回的配置
            PbGlobalData.getInstance().setConfigCenterMsg(json);
            //用此次返回的数据去对比初始化版本 若较新则写入文件
            if(onConfigCenterReady(body,isManualUpdate)){
                notifyConfigUpdateSuccess();
            }else{
                notifyConfigUpdateFail();
            }
        } else {
            notifyConfigUpdateFail();
        }
    }

    /**
     * A manual pull writes with no version check. Otherwise it writes only when the server version
     * is strictly greater than the init version: with an init version of 4, a server opVersion of
     * 4 returns false and the caller reports failure, while 5 is written. The JSON written comes
     * from getConfigCenterJson, which checkConfigCenterFromServer has just set.
     */
    public boolean onConfigCenterReady(JSONObject body,boolean isManualUpdate){
        if(body == null){
            return false;
        }
        //手动拉取的不做版本判定
        if(isManualUpdate){
            return writeConfigCenterFile(PbGlobalData.getInstance().getConfigCenterJson());
        }

        int serverVersion =PbSTD.StringToInt(body.getAsString("opVersion"));
        if(serverVersion>PbGlobalData.getInstance().getInitConfigCenterVersion()){
            return  writeConfigCenterFile(PbGlobalData.getInstance().getConfigCenterJson());
        }
        return false;
    }

    /**
     * Overwrites the same path that readLocalConfigCenter reads, encoding the JSON text with the
     * platform default charset.
     */
    public boolean writeConfigCenterFile(JSONObject configJson){
        if(configJson ==null || context == null){
            return false;
        }
        String filePath = context.getFilesDir().getAbsolutePath().concat(File.separator).concat("PbSettingForH5.json");
        // A failed close, like a failed write, returns false.
        try (FileOutputStream localH5SettingStream = new FileOutputStream(filePath)) {
            localH5SettingStream.write(configJson.toJSONString().getBytes());
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private void notifyConfigUpdateSuccess(){
        if(configCenterUpdateCallback != null){
            configCenterUpdateCallback.onConfigUpdateSuccess();
        }
    }

    /**
     * 配置中心请求流程结束时回调
     */
    public interface OnConfigCenterCallback{
        void onConfigCenterReady();
    }
    public interface OnConfigCenterUpdateCallback{
        void onConfigUpdateSuccess();

        void onConfigUpdateFail();
    }

    public interface OnBatNativeCallback{
        void onBatNativeReady();
    }

    public static final int CONFIG_CENTER_DOWNLOAD_TIMEOUT_MS = 2000;//配置中心拉取时间

    public static final int CONFIG_CENTER_DOWNLOAD_TIMEOUT_MS_PUBLIC = 30000;//配置中心拉取时间

    public static final int NATIVE_DOWNLOAD_TIMEOUT_MS_ZSCF= 2000;//native批量拉取时间

    public static final int NATIVE_DOWNLOAD_TIMEOUT_MS= 5000;//native批量拉取时间

    public void clearConfigCenterCallback(){
        configCenterCallback = null;
    }

    public void clearBatNativeCallback(){
        batNativeCallback = null;
    }

    /**
     * A non-empty specialOrgId selects the manual single-organisation pull in the three-argument
     * method.
     */
    public PbConfigCenterUtils requestConfigCenter(OnConfigCenterUpdateCallback configCenterCallback, String specialOrgId) {
        return requestConfigCenter(null,configCenterCallback,specialOrgId);
    }

    /**
     * Passing an empty specialOrgId selects the normal pull that sends the cached opVersion.
     */
    public PbConfigCenterUtils requestConfigCenter(OnConfigCenterCallback configCenterCallback) {
        return requestConfigCenter(configCenterCallback,null,"");
    }

    /**
     * Replaces both callbacks and resets isWorkDone, then returns this at once; results arrive
     * later on the HTTP handler. When the config center is disabled only the ready callback fires,
     * with no failure notice. An empty URL fires both ready and failure.
     */
    public PbConfigCenterUtils requestConfigCenter(OnConfigCenterCallback configCenterCallback, OnConfigCenterUpdateCallback configCenterUpdateCallback, String specialOrgId){
        this.configCenterCallback = configCenterCallback;
        this.configCenterUpdateCallback = configCenterUpdateCallback;
        isWorkDone = false;

        if (!PbGlobalData.getInstance().getConfigCenterEnabled()) {
            notifyConfigCenterWorkDone();
            return this;
        }

        // Becomes true only when specialOrgId is non-empty, and then governs both the request
        // fields and the version check in onConfigCenterReady.
        boolean isManualUpdate = false;

        String requestUrl = PbGlobalData.getInstance().getConfigCenterUrl();
        String[] contentTypes = {"application/json;charset=UTF-8"};
        if(!TextUtils.isEmpty(requestUrl)) {
            PbAsyncHttpClient asyncHttpClient = new PbAuthAsynHttpClient();
            JSONObject json = new JSONObject();
            json.put("envType", PbGlobalData.getInstance().getConcfigCenterEnvType());
            json.put("nativeVerNo", PbGlobalData.getInstance().getInnerVersion());

            if(TextUtils.isEmpty(specialOrgId)){
                json.put("mobile", PbGlobalData.getInstance().getConcfigCenterMobile(false));
                json.put("orgId", PbGlobalData.getInstance().getJGID());
                // Stays "0" when the cached config or its body is missing, because the resulting
                // NullPointerException is caught below.
                String opVersion = "0";
                try {
                    JSONObject jsonBody = (net.minidev.json.JSONObject) PbGlobalData.getInstance().getConfigCenterJson().get("body");
                    opVersion = jsonBody.getAsString("opVersion");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                json.put("opVersion", opVersion);
            }else{
                //单一拉取
                isManualUpdate = true;
                // The single-organisation pull fetches the mobile value with true and always sends
                // opVersion "0".
                json.put("mobile", PbGlobalData.getInstance().getConcfigCenterMobile(true));
                json.put("orgId", specialOrgId);
                json.put("opVersion", "0");
            }

            try {
                // Final copy of the flag so that the anonymous handler can read it.
                final boolean fromOrg = isManualUpdate;
                StringEntity stringEntity = new StringEntity(json.toJSONString(), "utf-8");
                stringEntity.setContentType("application/json");
                stringEntity.setContentEncoding("UTF-8");
                asyncHttpClient.post(context, requestUrl, stringEntity, "application/json", new PbBinaryHttpResponseHandler(contentTypes) {
                    @Override
                    protected void handleMessage(Message msg) {
                        try {
                            super.handleMessage(msg);
                        }catch (Exception e){
                            PbLog.d("==>配置中心请求响应失败");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] responseBody) {
                        super.onSuccess(statusCode, responseBody);
                        Object object = JSONValue.parse(new String(responseBody));
                        net.minidev.json.JSONObject body = (net.minidev.json.JSONObject) object;
                        if (body == null) {
                            notifyConfigCenterWorkDone();
                            notifyConfigUpdateFail();
                            return;
                        }
                        String errorCode = body.getAsString("errorCode");
                        if("0".equals(errorCode)){
                            checkConfigCenterFromServer(body,fromOrg);
                        }else{
                            PbLog.d("==>配置中心请求失败:" + new String(responseBody));
                            notifyConfigUpdateFail();
                        }
                        notifyConfigCenterWorkDone();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        notifyConfigCenterWorkDone();
                        notifyConfigUpdateFail();
                    }

                    @Override
                    public void onFinish(){
                        super.onFinish();
                        notifyConfigCenterWorkDone();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                notifyConfigCenterWorkDone();
                notifyConfigUpdateFail();
            }
        } else {
            notifyConfigCenterWorkDone();
            notifyConfigUpdateFail();
        }
        return this;
    }

    /**
     * Fires the update listener's failure method each time it is called; the listener is not
     * cleared.
     */
    private void notifyConfigUpdateFail(){
        if(configCenterUpdateCallback != null){
            configCenterUpdateCallback.onConfigUpdateFail();
        }
    }

    /**
     * The isWorkDone guard limits the ready callback to one call per request, even though several
     * handler paths invoke this method.
     */
    private void notifyConfigCenterWorkDone(){
        PbLog.d(TAG," onConfigCenterWorkDone:");
        if(isWorkDone){
            return;
        }
        isWorkDone = true;
        if(configCenterCallback != null){
            configCenterCallback.onConfigCenterReady();
            clearConfigCenterCallback();
        }
    }

    /**
     * 批量拉取native，下载完成后解压到pbres/native
     */
    public void batDownloadNativeData(final OnBatNativeCallback batNativeCallback) {
        // The callback is stored before any early return, so an empty download URL still reaches
        // it through notifyBatNativeReady.
        this.batNativeCallback = batNativeCallback;
        String nativeBatGetIP = PbGlobalData.getInstance().getNativeBatDownloadUrl();
        if(TextUtils.isEmpty(nativeBatGetIP)){
            notifyBatNativeReady();
            return;
        }
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(nativeBatGetIP);

        String nativeVerFile = PbGlobalData.getInstance().getPbresConfPathWithFileName("pbNativeVer.cfg");
        // Defaults to "1" when the version file is missing, is empty, cannot be read, or has no
        // numeric opVersion; the NullPointerException from getAsNumber covers the last case.
        String nativeVer = "1";
        JSONObject jsonObject = new JSONObject();
        String filePath = context.getFilesDir().getAbsolutePath().concat(File.separator).concat(nativeVerFile);
        File file = new File(filePath);
        if (file.exists() && file.length() > 0) {
            try {
                jsonObject = readJsonFile(filePath);
                nativeVer = PbSTD.IntToString(jsonObject.getAsNumber("opVersion").intValue());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Query string: orgCode and opVersion, then mobile set to the login name, or "-1" for a
        // guest login.
        String params = String.format("?orgCode=%s&opVersion=%s", PbGlobalData.getInstance().getJGID_Pub(), nativeVer);
        requestUrl.append(params);

        if(!PbGlobalData.getInstance().isGuestLogin()){
            requestUrl.append(String.format("&mobile=%s", PbGlobalData.getInstance().getLoginName()));
        }else{
            requestUrl.append("&mobile=-1");
        }

        String result = requestUrl.toString();
        PbLog.d(TAG, "requestUrl: " + result);

        final String targetDir = context.getFilesDir().getAbsolutePath() + "/pbres/native";
        // A timestamped name keeps each download in its own temporary zip in the files directory.
        final String targetZipName = String.format("pbnative_%s.zip",  System.currentTimeMillis());
        final String targetZipPath = context.getFilesDir().getAbsolutePath() + "/" + targetZipName;
        File zipDir = new File(targetZipPath);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(context, result, new FileAsyncHttpResponseHandler(zipDir) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                PbLog.e(TAG, "native 文件批量下载失败");
                notifyBatNativeReady();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File zipFileDir) {
                File targetDirFile = new File(targetDir);
                if (!targetDirFile.exists()) {
                    targetDirFile.mkdirs();
                }

                if (unzip(zipFileDir, targetDirFile) == 0) {
                    PbLog.e(TAG, "native 解压失败");
                }else{
                    PbLog.i(TAG, "native 解压成功");
                }

                if(zipFileDir.exists() && zipFileDir.isFile()){
                    PbLog.i(TAG, "native 删除临时zip文件:" + zipFileDir.getName());
                    zipFileDir.delete();
                }

                notifyBatNativeReady();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                PbLog.d(TAG, "onFinish");
            }
        });
    }

    /**
     * Sets the flag before calling the callback, so the callback already sees it as true; the
     * callback is then cleared, so it fires once.
     */
    private void notifyBatNativeReady() {
        isNativeDone = true;
        if(batNativeCallback != null){
            batNativeCallback.onBatNativeReady();
            clearBatNativeCallback();
        }
    }

    /**
     * Returns the total number of bytes extracted, or 0 when the archive cannot be opened or read
     * or when a copy fails. Directory entries are skipped because each file creates its parent
     * directories on demand. An entry whose canonical path falls outside targetDir is skipped, so
     * "../x" is never written. A failed copy deletes only that file, and files extracted before it
     * stay in place.
     */
    public long unzip(File zipFile, File targetDir){
        long totalIn = 0;
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            // The trailing separator makes the prefix check reject sibling directories whose names
            // merely begin with the target's name.
            String targetPath = targetDir.getCanonicalPath() + File.separator;
            File file;
            for (@SuppressWarnings("rawtypes")
                 Enumeration entryEnum = zip.entries(); entryEnum.hasMoreElements();) {
                ZipEntry entry = ((ZipEntry) entryEnum.nextElement());
                if (entry.isDirectory()) {
                    // 目录在解压其中文件时创建
                } else {
                    file = new File(targetDir, entry.getName());
                    if (!file.getCanonicalPath().startsWith(targetPath)) {
                        PbLog.e(TAG, "native 跳过目录外条目:" + entry.getName());
                        continue;
                    }
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    int copied = copyStream(zip.getInputStream(entry), out);
                    out.close();
                    if (copied < 0) {
                        file.delete();
                        return 0;
                    }
                    totalIn += copied;
                }
            }
        } catch (ZipException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return totalIn;
    }

    /**
     * Copies through 8 KB buffers and returns the byte count, or -1 on a read or write error. Both
     * streams, and so the zip entry stream and the FileOutputStream beneath them, are closed in
     * every case.
     */
    private int copyStream(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        int read = 0;
        int totalIn = 0;
        BufferedInputStream bufIn = new BufferedInputStream(in, 8192);
        BufferedOutputStream bufOut = new BufferedOutputStream(out, 8192);
        try {

            while ((read = bufIn.read(buf, 0, buf.length)) != -1) {
                bufOut.write(buf, 0, read);
                totalIn += read;
            }

            bufOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            try {
                bufOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                bufIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return totalIn;
    }
}
