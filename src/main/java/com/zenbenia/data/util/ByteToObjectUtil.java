package com.zenbenia.data.util;

import com.zenbenia.data.quote.bean.HisDetailData;
import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.data.quote.bean.HisQuoteTimeBucket;

import java.math.BigInteger;

/**
 * Turns the engine's history records into beans. Layouts (little-endian):
 * bar (80 bytes): stamp long, trade date long, open, high, low, close, settle doubles, volume,
 * total qty, position longs; time bucket (13): begin int, end int, trade state byte, count int;
 * tick (33): stamp long, price double, qty long, position long, direction byte.
 * A record shorter than its layout gives null.
 */
public class ByteToObjectUtil {
    public static final int HIS_QUOTE_LEN = 80;
    public static final int TIME_BUCKET_LEN = 13;
    public static final int DETAIL_LEN = 33;

    public static HisQuoteData getHisQuoteData(byte[] data, int len) {
        if (data == null || len < HIS_QUOTE_LEN) {
            return null;
        }
        ParseUtil p = ParseUtil.wrap(data);
        HisQuoteData bar = new HisQuoteData();
        bar.setDateTimeStamp(BigInteger.valueOf(p.getLong()));
        bar.setTradeDate(p.getLong());
        bar.setOpenPrice(p.getDouble());
        bar.setHighPrice(p.getDouble());
        bar.setLowPrice(p.getDouble());
        bar.setClosePrice(p.getDouble());
        bar.setSettlePrice(p.getDouble());
        bar.setVolume(BigInteger.valueOf(p.getLong()));
        bar.setTotalQty(BigInteger.valueOf(p.getLong()));
        bar.setPosition(BigInteger.valueOf(p.getLong()));
        bar.setValidity(true);
        return bar;
    }

    public static HisQuoteTimeBucket getHisQuoteTimeBucket(byte[] data, int len) {
        if (data == null || len < TIME_BUCKET_LEN) {
            return null;
        }
        ParseUtil p = ParseUtil.wrap(data);
        HisQuoteTimeBucket bucket = new HisQuoteTimeBucket();
        bucket.setBeginTime(p.getInt());
        bucket.setEndTime(p.getInt());
        bucket.setTradeState(p.getChar());
        bucket.setCalCount((short) p.getInt());
        return bucket;
    }

    public static HisDetailData getHisDetailData(byte[] data, int len) {
        if (data == null || len < DETAIL_LEN) {
            return null;
        }
        ParseUtil p = ParseUtil.wrap(data);
        HisDetailData tick = new HisDetailData();
        tick.setDateTimeStamp(String.valueOf(p.getLong()));
        tick.setPrice(p.getDouble());
        tick.setQty(BigInteger.valueOf(p.getLong()));
        tick.setPosition(BigInteger.valueOf(p.getLong()));
        tick.setDirect(p.getChar());
        return tick;
    }
}
