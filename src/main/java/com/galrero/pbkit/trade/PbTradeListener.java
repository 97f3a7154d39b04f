package com.galrero.pbkit.trade;

/**
 * Receiver of trade module events registered with PbTradeController.
 */
public interface PbTradeListener {
}
