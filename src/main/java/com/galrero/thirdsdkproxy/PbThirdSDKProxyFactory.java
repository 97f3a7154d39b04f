/*
 * Resolves an optional SDK module for each interface and caches it per interface in a process-wide
 * singleton. The static table maps each interface to an implementation class name. The first
 * request loads that class by reflection and caches the outcome, null included, so a module that
 * is missing from the build is probed only once.
 */
package com.galrero.thirdsdkproxy;

import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.thirdsdkinterface.PbQualerexManagerInterface;
import com.galrero.thirdsdkinterface.PbTXOcrManagerInterface;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Third-party SDK modules by interface: the implementation class named for the interface is
 * loaded when it is part of the build (its getInstance() or its no-argument constructor), else
 * null comes back and the caller goes without the module.
 */
public class PbThirdSDKProxyFactory {
    private static PbThirdSDKProxyFactory instance;

    /**
     * An interface with no entry here always resolves to null.
     */
    private static final HashMap<Class<?>, String> IMPLEMENTATIONS = new HashMap<>();

    static {
        IMPLEMENTATIONS.put(PbQualerexManagerInterface.class, "com.galrero.qualerex.data.PbQualerexManager");
        IMPLEMENTATIONS.put(PbInfoCollectionInterface.class, "com.galrero.infocollect.PbDeviceMonitor");
        IMPLEMENTATIONS.put(PbTXOcrManagerInterface.class, "com.webank.ocr.PbTXOcrManager");
    }

    private final HashMap<Class<?>, Object> proxies = new HashMap<>();

    public static synchronized PbThirdSDKProxyFactory getInstance() {
        if (instance == null) {
            instance = new PbThirdSDKProxyFactory();
        }
        return instance;
    }

    /**
     * Synchronized, so two concurrent first requests cannot both load the class. containsKey is
     * used rather than get because a cached null means the lookup already failed and must not be
     * retried.
     */
    public synchronized <T> T getProxyInstance(Class<T> cls) {
        if (proxies.containsKey(cls)) {
            return cls.cast(proxies.get(cls));
        }
        Object impl = null;
        String name = IMPLEMENTATIONS.get(cls);
        if (name != null) {
            try {
                Class<?> implClass = Class.forName(name);
                try {
                    Method getInstance = implClass.getMethod("getInstance");
                    impl = getInstance.invoke(null);
                } catch (NoSuchMethodException e) {
                    // Reached only when the class has no public no-argument getInstance. A private
                    // or absent no-argument constructor throws here and ends in the catch below.
                    impl = implClass.getDeclaredConstructor().newInstance();
                }
            } catch (Exception | LinkageError e) {
                impl = null;
            }
        }
        proxies.put(cls, impl);
        return cls.cast(impl);
    }
}
