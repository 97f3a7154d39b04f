package com.galrero.uimanager.data;

import com.galrero.hqunit.data.PbDealRecord;

/**
 * A row of the ticks list: time, price, volume, and the price change against the previous tick
 * (1 up, -1 down, 0 same) for its colour.
 */
public class PbCJListData {
    public int time;
    public int price;
    public double volume;
    public int direction;
    public int inoutflag;

    public PbCJListData() {
    }

    public PbCJListData(PbDealRecord deal, int previousPrice) {
        time = deal.time;
        price = deal.now;
        volume = deal.volume;
        inoutflag = deal.inoutflag;
        direction = Integer.compare(deal.now, previousPrice);
    }
}
