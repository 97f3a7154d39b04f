package com.galrero.thirdsdkproxy;

public class PbThirdSDKProxyFactory {
    private static PbThirdSDKProxyFactory instance;

    public static synchronized PbThirdSDKProxyFactory getInstance() {
        if (instance == null) {
            instance = new PbThirdSDKProxyFactory();
        }
        return instance;
    }
}
