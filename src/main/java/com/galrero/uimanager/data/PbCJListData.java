package com.galrero.uimanager.data;

import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbStockRecord;

/**
 * A row of the ticks list: time, price (with its contract's price rate and decimals), volume, and the
 * price change against the previous tick (1 up, -1 down, 0 same) for its colour.
 */
public class PbCJListData {
    public int time;
    public int price;
    public double volume;
    public int direction;
    public int inoutflag;
    public int priceRate;
    public short priceDecimal;

    public PbCJListData() {
    }

    public PbCJListData(PbDealRecord deal, int previousPrice, PbStockRecord record) {
        time = deal.time;
        price = deal.now;
        volume = deal.volume;
        inoutflag = deal.inoutflag;
        direction = Integer.compare(deal.now, previousPrice);
        priceRate = record.PriceRate;
        priceDecimal = record.PriceDecimal;
    }
}
