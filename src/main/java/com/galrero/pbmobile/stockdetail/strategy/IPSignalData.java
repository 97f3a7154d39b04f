package com.galrero.pbmobile.stockdetail.strategy;

public interface IPSignalData {
}
