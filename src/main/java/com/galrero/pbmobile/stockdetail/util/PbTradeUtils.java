package com.galrero.pbmobile.stockdetail.util;

public class PbTradeUtils {
}
