package com.galrero.thirdsdkproxy;

import com.galrero.commutils.fileutils.PbLog;

import java.util.HashMap;

/**
 * Gives the implementation of a third-party SDK interface (device-info collection, video witness,
 * face verification / OCR), or null when the build has none. Implementations are found by name,
 * so a build may leave an SDK out.
 */
public class PbThirdSDKProxyFactory {
    private static PbThirdSDKProxyFactory instance;
    private static final HashMap<String, String> IMPLEMENTATIONS = new HashMap<>();

    static {
        IMPLEMENTATIONS.put("com.galrero.thirdsdkinterface.PbInfoCollectionInterface", "com.galrero.infocollect.PbDeviceMonitor");
        IMPLEMENTATIONS.put("com.galrero.thirdsdkinterface.PbQualerexManagerInterface", "com.galrero.qualerex.data.PbQualerexManager");
        IMPLEMENTATIONS.put("com.galrero.thirdsdkinterface.PbTXOcrManagerInterface", "com.webank.ocr.PbTXOcrManager");
    }

    private final HashMap<Class<?>, Object> cache = new HashMap<>();

    public static synchronized PbThirdSDKProxyFactory getInstance() {
        if (instance == null) {
            instance = new PbThirdSDKProxyFactory();
        }
        return instance;
    }

    public synchronized <T> T getProxyInstance(Class<T> type) {
        Object impl = cache.get(type);
        if (impl == null) {
            String name = IMPLEMENTATIONS.get(type.getName());
            if (name == null) {
                return null;
            }
            try {
                impl = Class.forName(name).getMethod("getInstance").invoke(null);
            } catch (Throwable e) {
                PbLog.e("PbThirdSDKProxyFactory", "no implementation of " + type.getName() + ": " + e);
                return null;
            }
            cache.put(type, impl);
        }
        return type.isInstance(impl) ? type.cast(impl) : null;
    }
}
