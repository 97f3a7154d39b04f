package com.galrero.thirdsdkinterface;

public class PbTXOcrManagerInterface {
}
