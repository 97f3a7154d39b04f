/*
 * Implements PbInfoCollectionInterface. The ppf_cmp_id decides which device-info library is
 * called, and its output is packed into a string map. Sync callers get a map keyed by numeric
 * field codes, built by syncGetDeviceInfo. Async reconnection callers get the same map, built on
 * the shared executor or, for isFM ids, through a UserApi listener; in both cases empty values are
 * removed and the map is handed over by deliver. The H5 path builds maps with named keys instead.
 * For CTP ids, getCTPInfo first tries the bytes cached by PbCTPPrefetch and collects directly when
 * none are fresh.
 */
package com.galrero.infocollect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.apexsoft.deviceinfo.library.DeviceInfo;
import com.apexsoft.deviceinfo.library.DeviceResult;
import com.lanlazo.ftpts.info.collect.LanlazoInfoManger;
import com.hundsun.base.HsSysInfoUtils;
import com.lanlalix.info.infomanager;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.thirdsdkinterface.PbInfoCollectCallback;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.BaseUtils;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;
import com.alvoto.ctp.info.DeviceInfoManager;

import java.util.HashMap;
import java.util.Set;

import org.skylark.deepsupervise.UserApi;

public class PbDeviceMonitor implements PbInfoCollectionInterface {
    // 构造方法私有化
    private PbDeviceMonitor()
    {
    }

    static PbDeviceMonitor deviceMonitor;
    // 这个方法是阻塞的
    public static synchronized PbDeviceMonitor getInstance()
    {
        if (deviceMonitor == null)
        {
            deviceMonitor = new PbDeviceMonitor();
        }
        return deviceMonitor;
    }

    /**
     * With preMode on, a fresh non-empty array from PbCTPPrefetch is returned; that call alone may
     * wait about 3 seconds. A null or empty result falls back to a direct collection on the
     * calling thread, so in the worst case the two waits add up.
     */
    private byte[] getCTPInfo(Context context){
        if(preMode){
            PbLog.d("PbDeviceMonitor"," getCTPInfo. preMode: " + preMode);
            byte[] infoBytes = PbCTPPrefetch.getInstance().getPrefetchInfo();
            if(infoBytes != null && infoBytes.length > 0){
                return infoBytes;
            }
        }
        return DeviceInfoManager.getCollectInfo(context);
    }



    @Override
    public void asyncGetDeviceInfo(final Handler handler, final PbInfoCollectCallback callback, final String ppf_cmp_id, final String breq_type) {
        getDeviceInfoInReconnection(handler, callback, ppf_cmp_id, breq_type);
    }

    @Override
    public HashMap<String, String> syncGetDeviceInfo(final String ppf_cmp_id, final String breq_type) {
        // Runs entirely on the caller's thread; in the CTP branch this includes the possible wait
        // for prefetched bytes.
        Context context = PbGlobalData.getInstance().getContext();
        return syncGetDeviceInfo(context, ppf_cmp_id, breq_type);
    }

    /**
     * h5获取设备信息
     */
    @Override
    public void asyncGetDeviceInfoForH5(Handler handler, PbInfoCollectCallback callback, String type) {
        getChuanTouForH5(handler,callback,type);
    }

    @Override
    public void stopCtpPrefetch() {
        PbCTPPrefetch.getInstance().stop();
    }

    @Override
    public void startCtpPrefetch(String ppf_cmp_id) {
        PbCTPPrefetch.getInstance().start(ppf_cmp_id);
    }

    private String getThreadName(){
        // Compares against the main looper's thread so that the logs show when a blocking
        // collection runs on the UI thread.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()){
            return "main thread";
        }
        return Thread.currentThread().getName();
    }
    /**
     * The type predicates are tried in a fixed order and only the first match fills the map; an id
     * that matches none gives an empty map. Any Throwable is logged, keys put before the failure
     * stay, and the partial map is returned instead of an exception.
     */
    private HashMap<String, String> syncGetDeviceInfo(Context context, final String ppf_cmp_id, String breq_type) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        long getTime = System.currentTimeMillis();
        PbLog.d("PbDeviceMonitor", " thread:" + getThreadName());
        try
        {
            if(PbDataTools.isCTPType(ppf_cmp_id)){
                byte[] ctpInfo = getCTPInfo(context);

                hashMap.put("2067", BaseUtils.base64encode(ctpInfo));
                hashMap.put("7054", new PbCTPLibVersion(ppf_cmp_id).getVersionInfo());
                hashMap.put("7064", new PbCTPLibVersion(ppf_cmp_id).getNewVersionInfo());

                // Key 7041 holds the elapsed time in ms here, while the isHengShengType branch
                // stores the completion code under the same key.
                long cost = System.currentTimeMillis() - getTime;
                hashMap.put("7041", String.valueOf(cost));
                PbLog.d("PbDeviceMonitor", " get CTP info : cost(ms):" + cost);

            }else if(PbDataTools.isHengShengType(ppf_cmp_id)){
                // Initializes the library once before its first query; see initHengShengSDK.
                initHengShengSDK(context);

                hashMap.put("2067", BaseUtils.base64encode(HsSysInfoUtils.getInstance().getSysInfo())); //获取编码后的系统信息
                hashMap.put("7041", HsSysInfoUtils.getInstance().getSysInfoCompletion());//完整性校验码
                hashMap.put("7040", HsSysInfoUtils.getInstance().getAbnormalType());
                hashMap.put("7054", new PbHSLibVersion(ppf_cmp_id).getVersionInfo());
                hashMap.put("7064", new PbHSLibVersion(ppf_cmp_id).getNewVersionInfo());
                PbLog.d("PbDeviceMonitor", " get HengSheng info: cost(ms):" + (System.currentTimeMillis() - getTime));
            }else if(PbDataTools.isApesoftType(ppf_cmp_id)){
                //Apesoft
                DeviceResult deviceResult = getApesoftDeviceResult(context);
                // Key 7040 carries the library result code here, as it carries the abnormal type
                // in the isHengShengType branch and the listener status in getFMInfo.
                hashMap.put("2067",BaseUtils.base64encode(deviceResult.getResult()));
                hashMap.put("7040",String.valueOf(deviceResult.getCode()));
                hashMap.put("7042",deviceResult.getRsaVersion());
                hashMap.put("7054",new PbDDLibVersion(ppf_cmp_id).getVersionInfo());
                hashMap.put("7064",new PbDDLibVersion(ppf_cmp_id).getNewVersionInfo());

                PbLog.d("PbDeviceMonitor", " get Dingdian info: cost(ms):" + (System.currentTimeMillis() - getTime));
            }
            else if(PbDataTools.isLanlaLix(ppf_cmp_id)){
                //LanlaLix
                hashMap.put("2067",BaseUtils.base64encode(infomanager.LanlaLix_GetSystemInfo(context)));
                hashMap.put("7054", new PbJSDLibVersion(ppf_cmp_id).getVersionInfo());
                hashMap.put("7064", new PbJSDLibVersion(ppf_cmp_id).getNewVersionInfo());
                PbLog.d("PbDeviceMonitor", " get lanlalix info: cost(ms):" + (System.currentTimeMillis() - getTime));
            }
            else if(PbDataTools.isFeiChuang(ppf_cmp_id)){
                //飞创
                hashMap.put("2067",BaseUtils.base64encode(LanlazoInfoManger.getSystemInfo(context)));
                hashMap.put("7054",new PbFCLibVersion(ppf_cmp_id).getVersionInfo());
                hashMap.put("7064", new PbFCLibVersion(ppf_cmp_id).getNewVersionInfo());
                PbLog.d("PbDeviceMonitor", " get feichuang info: cost(ms):" + (System.currentTimeMillis() - getTime));
            }
        }
        catch (Throwable e)
        {
            PbLog.d("PbDeviceMonitor", "GetDeviceInfo Error! PPF TYPE: " + ppf_cmp_id + " ENV:" + breq_type + " Message:" + e.toString());
            System.out.println("PbDeviceMonitor: GetDeviceInfo Error! PPF TYPE: " + ppf_cmp_id + " ENV:" + breq_type + " Message:" + e.toString());
        }
        return hashMap;
    }

    /**
     * H5获取设备信息，特点：增加type字段
     */
    private void getChuanTouForH5(final Handler handler, final PbInfoCollectCallback callback, final String ppf_cmp_id) {
        // An empty id returns without calling the callback, so in that case the caller gets no
        // reply at all.
        if (TextUtils.isEmpty(ppf_cmp_id)) {
            return;
        }

        // isFM is checked first because UserApi delivers its result through a listener, so this
        // branch needs no executor thread.
        if(PbDataTools.isFM(ppf_cmp_id)){
            try {
                UserApi mUserApi = UserApi.getInstance(PbGlobalData.getInstance().getContext());
                getFMInfoForH5(mUserApi, ppf_cmp_id, (map)->
                    deliver(handler, callback, removeEmptyValue(map)));
            }catch (Throwable e){
                PbLog.d("PbDeviceMonitor", "getDeviceInfoInReconnection Error! PPF TYPE: " + ppf_cmp_id + " Message:" + e.toString());
                System.out.println("PbDeviceMonitor: getDeviceInfoInReconnection Error! PPF TYPE: " + ppf_cmp_id +  " Message:" + e.toString());
                // If creating the API or starting the request fails, an empty map is still
                // delivered so that the H5 caller gets a reply; the reconnection path delivers
                // nothing in the same case.
                deliver(handler, callback, new HashMap<String, String>());
            }
        }else {
            PbPublicExecutorServices.getPubService().execute(() -> {

                HashMap<String, String> hashMap = new HashMap<String, String>();
                Context context = PbGlobalData.getInstance().getContext();
                long getTime = System.currentTimeMillis();
                PbLog.d("PbDeviceMonitor", " thread:" + getThreadName());
                try {
                    if(PbDataTools.isCTPType(ppf_cmp_id)){
                        // Unlike getCTPInfo, the H5 CTP branch always collects directly and does
                        // not use the prefetch cache.
                        byte[] ctpInfo = DeviceInfoManager.getCollectInfo(context);
                        hashMap.put("encodeInfo", BaseUtils.base64encode(ctpInfo));
                        hashMap.put("length",String.valueOf(ctpInfo.length));
                        hashMap.put("type",ppf_cmp_id);
                        PbLog.d("PbDeviceMonitor", " get CTP info : cost(ms):" + (System.currentTimeMillis() - getTime));
                    }else if(PbDataTools.isHengShengType(ppf_cmp_id)){
                        initHengShengSDK(context);
                        hashMap.put("systemInfo", BaseUtils.base64encode(HsSysInfoUtils.getInstance().getSysInfo())); //获取编码后的系统信息
                        // Unlike the sync map, the completion code is base64-encoded here, and
                        // detailError is added as an extra key.
                        hashMap.put("completeIndex",BaseUtils.base64encode(HsSysInfoUtils.getInstance().getSysInfoCompletion()));//完整性校验码
                        hashMap.put("abnormalType", HsSysInfoUtils.getInstance().getAbnormalType());
                        hashMap.put("detailError",HsSysInfoUtils.getInstance().getDetailError());
                        hashMap.put("type",ppf_cmp_id);
                        PbLog.d("PbDeviceMonitor", " get HengSheng info: cost(ms):" + (System.currentTimeMillis() - getTime));
                    }else if(PbDataTools.isLanlaLix(ppf_cmp_id)){
                        hashMap.put("systemInfo",BaseUtils.base64encode(infomanager.LanlaLix_GetSystemInfo(context)));
                        hashMap.put("type", ppf_cmp_id);
                        PbLog.d("PbDeviceMonitor", " get lanlalix info: cost(ms):" + (System.currentTimeMillis() - getTime));
                    }else if(PbDataTools.isApesoftType(ppf_cmp_id)){
                        DeviceResult deviceResult = getApesoftDeviceResult(context);
                        hashMap.put("systemInfo",BaseUtils.base64encode(deviceResult.getResult()));
                        hashMap.put("code",String.valueOf(deviceResult.getCode()));
                        hashMap.put("rsaVersion",deviceResult.getRsaVersion());
                        hashMap.put("type", ppf_cmp_id);
                        PbLog.d("PbDeviceMonitor", " get Dingdian info: cost(ms):" + (System.currentTimeMillis() - getTime));
                    }else if(PbDataTools.isFeiChuang(ppf_cmp_id)){
                        hashMap.put("systemInfo",BaseUtils.base64encode(LanlazoInfoManger.getSystemInfo(context)));
                        hashMap.put("type", ppf_cmp_id);
                        PbLog.d("PbDeviceMonitor", " get feichuang info: cost(ms):" + (System.currentTimeMillis() - getTime));
                    }
                } catch (Throwable e) {
                    PbLog.d("PbDeviceMonitor", "getChuanTouForH5 Error! PPF TYPE: " + ppf_cmp_id + " Message:" + e.toString());
                    System.out.println("PbDeviceMonitor: getChuanTouForH5 Error! PPF TYPE: " + ppf_cmp_id +  " Message:" + e.toString());
                }

                // Delivered on the executor thread when no handler is given. Unlike the
                // reconnection path, empty values are not removed here.
                deliver(handler, callback, hashMap);
            });
        }
    }

    /**
     * Starts the UserApi collection and returns at once. The map is built in onCompleted and
     * passed to the listener on whatever thread UserApi calls back on. cost runs from the request
     * until completion.
     */
    private void getFMInfo(UserApi api, PbInfoCollectCallback fmInfoListener, String ppf_cmp_id){
        long starttime = System.currentTimeMillis();
        api.cffexit_staticGetSystemInfo(new UserApi.Listener() {
            @Override
            public void onPrepared(int status, String certificate){
                PbLog.d("PbDeviceMonitor", " on Prepared. status:" + status + " certificate:" + certificate);
            }

            @Override
            public void onCompleted(int status, String sysInfo){
                long cost = System.currentTimeMillis() - starttime;
                HashMap<String, String> hashMap;
                hashMap = new HashMap<String, String>();

                // Every completion produces a map, whatever its status; the status is kept as a
                // string under 7040.
                hashMap.put("7040", String.valueOf(status));
                hashMap.put("2067",BaseUtils.base64encode(sysInfo));
                hashMap.put("7054", new PbFMLibVersion(ppf_cmp_id).getVersionInfo());
                hashMap.put("7064",new PbFMLibVersion(ppf_cmp_id).getNewVersionInfo());
                hashMap.put("7041", String.valueOf(cost));
                PbLog.d("PbDeviceMonitor", " get fm info: cost(ms):" + cost + " status:" + status + " sysInfo:" + sysInfo);
                if (fmInfoListener != null) {
                    fmInfoListener.onGetInfo(hashMap);
                }
            }
        });
    }

    /**
     * H5 counterpart of getFMInfo: named keys, the type echoed back, and no version or cost
     * fields.
     */
    private void getFMInfoForH5(UserApi api,final String type,PbInfoCollectCallback fmInfoListener){
        long starttime = System.currentTimeMillis();
        api.cffexit_staticGetSystemInfo(new UserApi.Listener() {
            @Override
            public void onPrepared(int status, String certificate){
                PbLog.d("PbDeviceMonitor", " on Prepared. status:" + status + " certificate:" + certificate);
            }

            @Override
            public void onCompleted(int status, String sysInfo){
                long cost = System.currentTimeMillis() - starttime;
                HashMap<String, String> hashMap;
                hashMap = new HashMap<String, String>();
                hashMap.put("systemInfo",BaseUtils.base64encode(sysInfo));
                hashMap.put("status", String.valueOf(status));
                hashMap.put("type",type);
                PbLog.d("PbDeviceMonitor", " get fm info: cost(ms):" + cost + " status:" + status + " sysInfo:" + sysInfo);
                if (fmInfoListener != null) {
                    fmInfoListener.onGetInfo(hashMap);
                }
            }
        });
    }

    /** Hands the map to the callback on the handler's thread when one is given, else on this thread. */
    private static void deliver(Handler handler, PbInfoCollectCallback callback, HashMap<String, String> map) {
        if (handler != null) {
            handler.post(() -> callback.onGetInfo(map));
        } else {
            callback.onGetInfo(map);
        }
    }

    /**
     * h5或者info中，把值为空的key直接删除
     */
    private HashMap<String,String> removeEmptyValue(HashMap<String,String> map){
        // Builds a new map, so the source map is left unchanged. Keys whose value is null or empty
        // are dropped; for example {2067: "abc", 7042: ""} becomes {2067: "abc"}.
        HashMap<String,String> infoMap = new HashMap<>();
        if(!map.isEmpty()){
            Set<String> set = map.keySet();
            for (String key:set){
                String value = map.get(key);
                if(!TextUtils.isEmpty(value)){
                    infoMap.put(key,value);
                    PbLog.d("PbDeviceMonitor","get device info.  " + key + ":" +value);
                }
            }
        }
        return infoMap;
    }

    private void getDeviceInfoInReconnection(final Handler handler, final PbInfoCollectCallback callback, final String ppf_cmp_id, final String breq_type){
        // The context is read on the calling thread and captured by the executor task below.
        Context context = PbGlobalData.getInstance().getContext();
        if(PbDataTools.isFM(ppf_cmp_id)){
            try {
                UserApi mUserApi = UserApi.getInstance(context);
                // The listener adapts the callback so that the FM map is filtered and handed over
                // by deliver, like the executor branch.
                getFMInfo(mUserApi, (map)->{
                    deliver(handler, callback, removeEmptyValue(map));
                },ppf_cmp_id);
            }catch (Throwable e){
                // A failure here is only logged; the callback is never called, unlike on the H5
                // path.
                PbLog.d("PbDeviceMonitor", "getDeviceInfoInReconnection Error! PPF TYPE: " + ppf_cmp_id + " ENV:" + breq_type + " Message:" + e.toString());
                System.out.println("PbDeviceMonitor: getDeviceInfoInReconnection Error! PPF TYPE: " + ppf_cmp_id + " ENV:" + breq_type + " Message:" + e.toString());
            }
        }else {
            PbPublicExecutorServices.getPubService().execute(() -> {

                // Runs the blocking collection on the shared executor, so the caller's thread is
                // not held; delivery then happens on the handler's thread if a handler was given.
                HashMap<String, String> hashMap = syncGetDeviceInfo(context,ppf_cmp_id,breq_type);
                deliver(handler, callback, removeEmptyValue(hashMap));
            });
        }
    }

    private DeviceResult getApesoftDeviceResult(Context context){
        return DeviceInfo.getInstance(context).getInfo(0, 0);
    }

    /**
     * Makes initHengShengSDK call init only once per monitor, and the monitor is a singleton
     * obtained through getInstance.
     */
    boolean isHengSDKInited = false;
    private void initHengShengSDK(Context context){
        if(!isHengSDKInited){
            HsSysInfoUtils.getInstance().init(context);
            isHengSDKInited = true;
        }
    }

    /**
     * ctp prefetch
     */
    boolean preMode = true;
}
