/*
 * Describes one time bucket of history quotes: begin and end times as longs, a trade state char
 * and a short count. The setters store values as given, with no check that the begin time comes
 * before the end time.
 */
package com.zenbenia.data.quote.bean;

public class HisQuoteTimeBucket {
    private long beginTime;
    private long endTime;
    private char tradeState;
    private short calCount;

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public char getTradeState() {
        return tradeState;
    }

    public void setTradeState(char tradeState) {
        this.tradeState = tradeState;
    }

    public short getCalCount() {
        return calCount;
    }

    public void setCalCount(short calCount) {
        this.calCount = calCount;
    }
}
