package com.galrero.uimanager.data.cloudtrade;

public class PbSimpleTempInfo {
}
