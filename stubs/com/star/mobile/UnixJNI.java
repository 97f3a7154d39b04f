/*
 * Stand-in for the native engine's JNI class com.star.mobile.UnixJNI: history bars, ticks,
 * trading-time buckets and the whole code table, packed as fixed-size little-endian records
 * (the layouts of com.zenbenia.data.util.ByteToObjectUtil and of the TCommodity/TContract code
 * infos), from the data StarEngine holds.
 */
package com.star.mobile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import static com.zenbenia.data.util.ObjectToByteUtil.charToByte;
import static com.zenbenia.data.util.ObjectToByteUtil.stringToByte;

public class UnixJNI {

    private static SByteObject pack(int num, int len, ByteBuffer buffer) {
        SByteObject object = new SByteObject();
        object.setNum(num);
        object.setLen(len);
        object.setData(buffer.array());
        return object;
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Bars of a contract, newest first: 'T' ticks (33-byte records), 'M' minutes and 'D' days
     * and longer (80-byte records), skipping the offset newest and giving at most count.
     */
    public static SByteObject S_GetHisQuote(String contractNo, char type, short slice, int offset, int count) {
        List<StarEngine.Bar> bars = StarEngine.bars(contractNo, type, slice);
        List<StarEngine.Bar> picked = new ArrayList<>();
        for (int i = bars.size() - 1 - offset; i >= 0 && picked.size() < count; i--) {
            picked.add(bars.get(i));
        }
        if (type == 'T') {
            ByteBuffer b = buffer(33 * picked.size());
            StarEngine.Bar prev = null;
            for (int i = picked.size() - 1; i >= 0; i--) {
                StarEngine.Bar t = picked.get(i);
                b.position(33 * i);
                b.putLong(t.stamp).putDouble(t.close).putLong(t.volume).putLong(t.position);
                b.put((byte) (prev == null || t.close >= prev.close ? 'B' : 'S'));
                prev = t;
            }
            return pack(picked.size(), 33, b);
        }
        ByteBuffer b = buffer(80 * picked.size());
        for (StarEngine.Bar bar : picked) {
            b.putLong(bar.stamp).putLong(bar.tradeDate).putDouble(bar.open).putDouble(bar.high)
                    .putDouble(bar.low).putDouble(bar.close).putDouble(bar.settle)
                    .putLong(bar.volume).putLong(bar.totalQty).putLong(bar.position);
        }
        return pack(picked.size(), 80, b);
    }

    /** One bucket a trading minute: its begin and end as HHmmssSSS, state '3', count 1. */
    public static SByteObject S_GetCalTimeBucketData(String commodityNo, long tradeDate, int flag) {
        List<int[]> minutes = new ArrayList<>();
        for (int[] s : StarEngine.sessions(commodityNo)) {
            int end = s[1] > s[0] ? s[1] : s[1] + 1440;
            for (int m = s[0]; m < end; m++) {
                minutes.add(new int[]{m, m + 1, '3', 1});
            }
        }
        return buckets(minutes);
    }

    public static int S_GetCalTimeBucketCount(String commodityNo, long tradeDate) {
        return S_GetCalTimeBucketData(commodityNo, tradeDate, 0).getNum();
    }

    /**
     * The bounds of the trading sessions: a bucket at each session's begin (state '3') and end ('4' a
     * break, '5' the close), counting the trading minutes before it, its slot on the minute chart.
     */
    public static SByteObject S_GetBaseTimeBucketData(String commodityNo, long tradeDate, int flag) {
        List<int[]> sessions = StarEngine.sessions(commodityNo);
        List<int[]> bounds = new ArrayList<>();
        int slot = 0;
        for (int i = 0; i < sessions.size(); i++) {
            int[] s = sessions.get(i);
            boolean last = i + 1 == sessions.size();
            bounds.add(new int[]{s[0], s[1], '3', slot});
            slot += (s[1] - s[0] + 1440) % 1440;
            bounds.add(new int[]{s[1], last ? s[1] : sessions.get(i + 1)[0], last ? '5' : '4', slot});
        }
        return buckets(bounds);
    }

    /** Buckets {begin, end (minutes of the day), state, count} as records of begin and end (HHmmssSSS), state and count. */
    private static SByteObject buckets(List<int[]> spans) {
        ByteBuffer b = buffer(13 * spans.size());
        for (int[] s : spans) {
            b.putInt((int) StarEngine.minuteStamp(s[0])).putInt((int) StarEngine.minuteStamp(s[1]))
                    .put((byte) s[2]).putInt(s[3]);
        }
        return pack(spans.size(), 13, b);
    }

    /** Every commodity as a 384-byte TCommodity record. */
    public static SByteObject S_GetAllQCommodityData() {
        StarEngine.load();
        ByteBuffer b = buffer(384 * StarEngine.commodities.size());
        for (SCommodity c : StarEngine.commodities.values()) {
            StarEngine.Rec r = StarEngine.commodityRecs.get(c.getCommodityNo());
            String target = c.getTargetCommodity1() == null ? "" : c.getTargetCommodity1().getCommodityNo();
            String type = c.getCommodityNo().split("\\|")[1];
            b.put(stringToByte(c.getCommodityNo(), 21)).put(stringToByte(c.getExchange().getExchangeNo(), 11))
                    .put(stringToByte(c.getCurrency().getCurrencyNo(), 11)).put(stringToByte(c.getCommodityName(), 51))
                    .putDouble(c.getPriceTick() * c.getPriceMultiple())
                    .put(charToByte(type)).put(charToByte("")).put(charToByte("")).put(charToByte(String.valueOf(c.getCoverMode())))
                    .putDouble(c.getPriceTick()).putShort((short) c.getPriceDeno()).putFloat(c.getPriceMultiple())
                    .putDouble(0).put(stringToByte("", 51)).put(stringToByte("", 51))
                    .put(stringToByte(c.getCurrency().getCurrencyNo(), 11))
                    .putInt(c.getMaxSingleOrderQty().intValue()).putInt(c.getMaxPositionQty().intValue())
                    .put(stringToByte(target, 21)).put(stringToByte("", 21)).put(stringToByte("", 21)).put(stringToByte("", 21))
                    .put(charToByte("")).put(charToByte("")).put(charToByte(""))
                    .putDouble(r.d("margin")).putDouble(r.d("fee")).putDouble(0).putDouble(0)
                    .putInt(0).putInt(0).putInt(0).putInt(0);
        }
        return pack(StarEngine.commodities.size(), 384, b);
    }

    /** Every contract as a 174-byte TContract record: number, code, name, expiry (of options). */
    public static SByteObject S_GetAllQContractData() {
        StarEngine.load();
        ByteBuffer b = buffer(174 * StarEngine.contracts.size());
        for (SContract c : StarEngine.contracts.values()) {
            String no = c.getContractNo();
            String expiry = "";
            for (SOptionSeries s : StarEngine.series.values()) {
                if (no.startsWith(s.getSeriesNo()) && !no.equals(s.getSeriesNo())) {
                    expiry = String.valueOf(s.getExpiryDate());
                }
            }
            b.put(stringToByte(no, 21)).put(stringToByte(StarEngine.contractCode(no), 51))
                    .put(stringToByte(StarEngine.contractName(no), 51)).put(stringToByte(expiry, 51));
        }
        return pack(StarEngine.contracts.size(), 174, b);
    }

    public static boolean S_IsQuoteLogin() {
        return StarEngine.quoteLogin;
    }

    public static int S_UnsubAllHisQuote() {
        StarEngine.hisSubs.clear();
        return 0;
    }
}
