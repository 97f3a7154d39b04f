package com.zenbenia.ui.data.quote;

import com.zenbenia.ui.common.bean.EsOpConOperate;
import com.zenbenia.ui.common.bean.EsOpProfitLoassData;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The strategy's profit and loss at expiry (multiple 5): limited both ways for a spread, without
 * limit on the side where the calls sold outnumber the calls bought.
 */
public class EsOpTacticDataTest {

    @Test
    public void profitLossOfASpreadAndAShortStraddle() {
        EsOpProfitLoassData spread = EsOpTacticData.computeProfitLoss(Arrays.asList(
                new EsOpConOperate(3, 72000, "C72000", 2150),
                new EsOpConOperate(4, 74000, "C74000", 930)), 5, "unlimited");
        assertEquals("3900", spread.getMaxProfit());
        assertEquals("6100", spread.getMaxLoss());
        assertEquals(Arrays.asList("73220"), spread.getBalancesPrices());

        EsOpProfitLoassData straddle = EsOpTacticData.computeProfitLoss(Arrays.asList(
                new EsOpConOperate(4, 74000, "C74000", 930),
                new EsOpConOperate(6, 74000, "P74000", 1010)), 5, "unlimited");
        assertEquals("9700", straddle.getMaxProfit());
        assertEquals("unlimited", straddle.getMaxLoss());
        assertEquals(Arrays.asList("72060", "75940"), straddle.getBalancesPrices());
    }
}
