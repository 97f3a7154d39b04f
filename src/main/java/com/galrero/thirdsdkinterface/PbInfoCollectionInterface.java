package com.galrero.thirdsdkinterface;

public class PbInfoCollectionInterface {
}
