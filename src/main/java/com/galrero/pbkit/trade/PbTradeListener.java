package com.galrero.pbkit.trade;

public class PbTradeListener {
}
