package com.galrero.thirdsdkinterface;

public class PbQualerexManagerInterface {
}
