/*
 * Holds the time-zone setup for one quote market: its zone, an alternative zone and a
 * daylight-saving bias read from the global daylight ini file, all filled once by the constructor.
 */
package com.galrero.uimanager.data.tools;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.hqunit.data.PbMarketInfoRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbGlobalData;

public class PbTimeAdjust {
    int market = 0;
    PbMarketInfoRecord marketInfo = null;
    // 使用哪个的时区为准，默认为行情
    int timeZone;
    int altTimeZone;
    // 夏令时
    int dstBias = 0;

    /**
     * When no market info exists, all three stay 0. bAlt swaps the zones, so a market with zone -5
     * ends with timeZone 8 and altTimeZone -5.
     */
    public PbTimeAdjust(int nMarket, boolean bAlt) {
        market = nMarket;
        PbIniFile timeFile = PbGlobalData.getInstance().getm_fileDayLightIni();
        marketInfo = PbHQDataManager.getInstance().getMarketInfoByMarket(market);
        if (marketInfo != null) {
            String market = marketInfo.Code;
            dstBias = PbTimeZone.getDstOffset(market, timeFile);
            timeZone = marketInfo.TimeZone;
            altTimeZone = 8;
            if (bAlt) {
                int tmp = altTimeZone;
                altTimeZone = timeZone;
                timeZone = tmp;
            }
        }
    }
}
