package com.galrero.thirdsdkinterface;

public class PbInfoCollectCallback {
}
