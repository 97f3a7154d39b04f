/*
 * Wraps a native quote module whose two shared libraries load when the class is initialised,
 * delegating init, parameter changes, restart, start and stop to NativeHQModule. A Java-side
 * PbHQService is created and initialised lazily, once, the first time start or getNativeServicePtr
 * needs it. init stores the platform and data callbacks and registers this object with the native
 * side before calling native Init.
 */
package com.galrero.hqunit;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.hqunit.jni.NativeHQModule;

public class PbHQModule {
    private NativeHQModule mNativeHQModule = null;
    private PbHQService mPBService = null;

    private PbAPIManagerInterface pbPlatModule;
    private PbModuleCallbackInterface pbModuleDataCallBack;

    private int mModuleState;

    static
    {
        System.loadLibrary("PoboHQData");
        System.loadLibrary("PoboHQDataJNI");
    }

    // 构造函数
    public PbHQModule()
    {
        mNativeHQModule = new NativeHQModule();
        PbLog.i("PbHQModule mNativeHQModule" + mNativeHQModule);
    }

    /**
     * Returns null until start or getNativeServicePtr has created the service.
     */
    public PbHQService getHQService() {
        return mPBService;
    }

    public long getNativeServicePtr() {
        return service().getNativeServicePtr();
    }

    /** The quote service, created and initialised on first use. */
    private PbHQService service() {
        if (mPBService == null) {
            mPBService = new PbHQService();
            mPBService.Init();
        }
        return mPBService;
    }

    // 初始化函数
    public int init(String configPath, int maxLinkCount, PbAPIManagerInterface platModule, PbModuleCallbackInterface dataCallBack, String SystemPath)
    {
        pbPlatModule = platModule;
        pbModuleDataCallBack = dataCallBack;
        // Set before Init, so the listener is already in place while native Init runs.
        mNativeHQModule.setAPIManagerListener(this,pbPlatModule);
        return mNativeHQModule.Init(configPath, maxLinkCount, platModule, dataCallBack, SystemPath);
    }

    // 参数修改函数
    public int modifyParam(String param)
    {
        return mNativeHQModule.ModifyParam(param);
    }

    public int reStart()
    {
        return mNativeHQModule.ReStart();
    }

    // 启动模块函数
    public int start()
    {
        // Makes sure the service exists and is initialised before the native module starts.
        service();
        return mNativeHQModule.Start();
    }

    // 模块停止函数
    public int stop()
    {
        return mNativeHQModule.Stop();
    }

}
