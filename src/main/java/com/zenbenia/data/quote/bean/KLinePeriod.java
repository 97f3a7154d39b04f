package com.zenbenia.data.quote.bean;

/**
 * A chart period as the user picks it (show type and slice, e.g. 'H' 1 for one hour) and as the
 * engine keeps history (K-line type 'T' tick, 'M' minutes, 'D' days; an hour is 60 minutes).
 * Week 'W', month 'O', quarter 'Q', half year 'y' and year 'Y' are day lines grouped by the engine.
 */
public class KLinePeriod {
    private final char kLineShowType;
    private final int kLineShowSlice;

    public KLinePeriod(char kLineShowType, int kLineShowSlice) {
        this.kLineShowType = kLineShowType;
        this.kLineShowSlice = kLineShowSlice;
    }

    public char getKLineShowType() {
        return kLineShowType;
    }

    public int getKLineShowSlice() {
        return kLineShowSlice;
    }

    public char getKLineType() {
        return kLineShowType == 'H' ? 'M' : kLineShowType;
    }

    public int getKLineSlice() {
        return kLineShowType == 'H' ? kLineShowSlice * 60 : kLineShowSlice;
    }

    /**
     * 0 the minute chart, 1 the day line, 2 minute and hour lines (slice and type), 3 the others.
     */
    public int getPeriodName() {
        if (kLineShowType == '\u0001' || kLineShowType == 'T') {
            return 0;
        }
        if (kLineShowType == 'D' && kLineShowSlice == 1) {
            return 1;
        }
        if (kLineShowType == 'M' || kLineShowType == 'H') {
            return 2;
        }
        return 3;
    }

    /**
     * The period as saved, e.g. "M15"; read back by getPeriodObject.
     */
    public String getPeriodString() {
        return kLineShowType + String.valueOf(kLineShowSlice);
    }

    public static KLinePeriod getPeriodObject(String periodString) {
        if (periodString == null || periodString.isEmpty()) {
            return new KLinePeriod('D', 1);
        }
        int slice;
        try {
            slice = Integer.parseInt(periodString.substring(1));
        } catch (NumberFormatException e) {
            slice = 1;
        }
        return new KLinePeriod(periodString.charAt(0), slice);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KLinePeriod)) {
            return false;
        }
        KLinePeriod other = (KLinePeriod) o;
        return kLineShowType == other.kLineShowType && kLineShowSlice == other.kLineShowSlice;
    }

    @Override
    public int hashCode() {
        return kLineShowType * 31 + kLineShowSlice;
    }
}
