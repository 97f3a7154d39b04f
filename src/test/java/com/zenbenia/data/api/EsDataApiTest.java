/*
 * Each test registers itself on the default EventBus, records every EsDataEvent, starts the data
 * API, and saves last, bid and ask for the PUSHED contracts. tearDown logs out users 10002 to
 * 10004 and pushes back any depth or last price that moved. actions() and last() filter the
 * recorded events by class and action, order() builds a type '2' order for user 10004, and login()
 * logs that user in. The tests cover quotes and day bars, login refusal, fills with their money
 * and position effects, price warnings, option lookups, stop-loss orders, modify and cancel, and
 * the SMS check.
 */
package com.zenbenia.data.api;

import android.app.Application;

import com.zenbenia.data.api.event.EsDataEvent;
import com.zenbenia.data.api.event.HisQuoteEvent;
import com.zenbenia.data.api.event.MonitorEvent;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.MonitorOrder;
import com.zenbenia.data.common.bean.MonitorOrderInsert;
import com.zenbenia.data.common.bean.OptionContractPair;
import com.zenbenia.data.common.bean.OptionSeries;
import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.data.quote.bean.KLinePeriod;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.InsertOrder;
import com.zenbenia.data.trade.bean.MoneyData;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.data.trade.bean.TradeLogin;
import com.zenbenia.data.trade.bean.TradeLoginRsp;
import com.zenbenia.database.codetable.CodeTable;
import com.star.mobile.StarApiAndroid;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The data layer through EsDataApi, on the engine stand-in and its data file.
 */
@RunWith(RobolectricTestRunner.class)
public class EsDataApiTest {
    /**
     * Holds every event posted since setUp registered this test. A test clears it when it needs
     * only the events that follow, as the SMS test does before the second login.
     */
    private final List<EsDataEvent> events = new ArrayList<>();
    /** The contracts whose quotes these tests push, and their last, bid and ask before the test. */
    private static final String[] PUSHED = {"SHFE|F|CU|2501", "SHFE|F|CU|2502", "DCE|F|M|2505", "COMEX|F|GC|2502"};
    /**
     * One array per PUSHED entry, in the same order: last, bid, bid quantity, ask, ask quantity,
     * at indexes 0 to 4, which tearDown reads.
     */
    private final List<double[]> quotes = new ArrayList<>();

    @Subscribe
    public void onEvent(EsDataEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, EsDataApi.initDataAPI(app, "test"));
        assertEquals(0, EsDataApi.startUpDataAPI());
        // Idling the main looper delivers the start's posted events before any test checks them.
        ShadowLooper.idleMainLooper();
        for (String contractNo : PUSHED) {
            QuoteBetData bet = new QuoteBetData(EsDataApi.getQuoteContract(contractNo));
            quotes.add(new double[]{bet.getLastPrice(), bet.getBuyPrice(), bet.getBuyQty().doubleValue(),
                    bet.getSellPrice(), bet.getSellQty().doubleValue()});
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // the logins and quotes are shared by later tests: leave them as found, also when a test fails
        for (String userNo : new String[]{"10002", "10003", "10004"}) {
            EsDataApi.tradeLogout("ZB01", "ZB", userNo);
        }
        for (int i = 0; i < PUSHED.length; i++) {
            double[] q = quotes.get(i);
            QuoteBetData bet = new QuoteBetData(EsDataApi.getQuoteContract(PUSHED[i]));
            // Depth is pushed back only if bid or ask moved, using the saved quantities. The last
            // price is pushed back only if it differs.
            if (bet.getBuyPrice() != q[1] || bet.getSellPrice() != q[3]) {
                StarApiAndroid.S_PushDepth(PUSHED[i], q[1], (long) q[2], q[3], (long) q[4]);
            }
            if (bet.getLastPrice() != q[0]) {
                StarApiAndroid.S_PushTick(PUSHED[i], 20241226093000000L, q[0], 1);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the actions in posting order, duplicates kept.
     */
    private List<Integer> actions(Class<?> type) {
        List<Integer> list = new ArrayList<>();
        for (EsDataEvent e : events) {
            if (type.isInstance(e)) {
                list.add(e.getAction());
            }
        }
        return list;
    }

    /**
     * Later matches overwrite earlier ones, so the newest matching event's data is returned, or
     * null if none matched. The cast throws if that data has another type.
     */
    private <T> T last(Class<?> type, int action, Class<T> data) {
        T found = null;
        for (EsDataEvent e : events) {
            if (type.isInstance(e) && e.getAction() == action) {
                found = data.cast(e.getData());
            }
        }
        return found;
    }

    private static InsertOrder order(String contractNo, char direct, String price, long qty) {
        InsertOrder o = new InsertOrder();
        o.setCompanyNo("ZB");
        o.setUserNo("10004");
        o.setAddressNo("ZB01");
        o.setContractNo(contractNo);
        o.setDirect(direct);
        o.setOrderType('2');
        o.setOrderPrice(price);
        o.setOrderQty(BigInteger.valueOf(qty));
        return o;
    }

    /**
     * Takes the first stop-loss order attached to parentNo; with none, get(0) throws.
     */
    private static OrderData stop(String parentNo) {
        return EsDataApi.getStopLossOrderByOrder("ZB", "10004", "ZB01", parentNo).get(0);
    }

    private void login(String password) {
        TradeLogin login = new TradeLogin();
        login.setCompanyNo("ZB");
        login.setUserNo("10004");
        login.setAddrTypeNo("ZB01");
        assertEquals(0, EsDataApi.tradeLogin(login, password));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startPostsTheEventsTheStartWaitsFor_andQuotesComeFromTheDataFile() {
        assertTrue(actions(QuoteEvent.class).containsAll(java.util.Arrays.asList(1, 33, 34)));
        assertTrue(actions(HisQuoteEvent.class).containsAll(java.util.Arrays.asList(1, 65, 66)));

        Contract cu = EsDataApi.getContract("SHFE|F|CU|2501");
        assertEquals("沪铜2501", cu.getContractName());
        assertEquals("SHFE|F|CU|2501", EsDataApi.getRealContract("SHFE|Z|CU|MAIN").getContractNo());
        QuoteBetData bet = new QuoteBetData(cu);
        assertEquals(73800, bet.getPreSettlePrice(), 0);
        // Formatting the bid plus 10 gives "73880", so the data file's bid for this contract is
        // 73870.
        assertEquals("73880", EsDataApi.formatPrice(cu.getCommodity(), bet.getBuyPrice() + 10));

        // a pushed trade moves the snapshot and reaches the subscriber as QuoteEvent 32
        assertEquals(2, EsDataApi.subQuote("SHFE|F|CU|2501"));
        BigInteger volume = bet.getTotalQty();
        StarApiAndroid.S_PushTick("SHFE|F|CU|2501", 20241226093000000L, 73910, 7);
        ShadowLooper.idleMainLooper();
        assertTrue(actions(QuoteEvent.class).contains(32));
        bet = new QuoteBetData(cu);
        assertEquals(73910, bet.getLastPrice(), 0);
        // The total quantity grows by exactly the tick's 7 lots.
        assertEquals(volume.add(BigInteger.valueOf(7)), bet.getTotalQty());

        // day bars of the file plus today's, newest last
        List<HisQuoteData> days = EsDataApi.getKLineData(cu, new KLinePeriod('D', 1), 0, 3);
        // A request for 3 one-day bars returns 3, the newest last, dated 20241226, with a close
        // equal to the 73910 tick just pushed.
        assertEquals(3, days.size());
        assertEquals(20241226L, days.get(days.size() - 1).getTradeDate());
        assertEquals(73910, days.get(days.size() - 1).getClosePrice(), 0);
    }

    @Test
    public void loginWithWrongPasswordIsRefused() {
        login("000000");
        TradeLoginRsp rsp = last(TradeEvent.class, 97, TradeLoginRsp.class);
        assertNotEquals(0, rsp.getErrorCode());
        // A refused login leaves no money data for the user.
        assertTrue(EsDataApi.getMoneyData("ZB", "10004", "ZB01").isEmpty());
    }

    @Test
    public void orderFillsAtTheQuote_andPositionAndMoneyFollow() {
        login("555555");
        assertEquals(0, last(TradeEvent.class, 97, TradeLoginRsp.class).getErrorCode());
        assertTrue(actions(TradeEvent.class).contains(82));
        Contract m = EsDataApi.getContract("DCE|F|M|2505");
        // The depth is pushed before ordering, so the ask of 2772 is the price the order meets.
        StarApiAndroid.S_PushDepth("DCE|F|M|2505", 2771, 50, 2772, 40);
        MoneyData before = EsDataApi.getMoneyData("ZB", "10004", "ZB01").get(0);

        // a buy limit above the ask fills at the ask; the order's events carry the request id it was sent under
        int reqId = EsDataApi.openTradeOrder(order("DCE|F|M|2505", 'B', "2775", 3));
        ShadowLooper.idleMainLooper();
        OrderData filled = last(TradeEvent.class, 99, OrderData.class);
        assertEquals(reqId, filled.getOrderReqId());
        assertEquals('6', filled.getOrderState());
        assertEquals(2772, filled.getMatchPrice(), 0);
        PositionData position = EsDataApi.getContractPositionData("ZB", "10004", "ZB01", m, 'B', '\0');
        assertEquals(BigInteger.valueOf(3), position.getPositionQty());

        // the last price rises 10: float profit 10 x 3 lots x 10; fee 1.5 a lot
        StarApiAndroid.S_PushTick("DCE|F|M|2505", 20241226093000000L, 2782, 1);
        MoneyData after = EsDataApi.getMoneyData("ZB", "10004", "ZB01").get(0);
        double fee = after.getDataEx()[11].getValue() - before.getDataEx()[11].getValue();
        // Three lots at 1.5 each give the 4.5 difference in slot 11.
        assertEquals(4.5, fee, 1e-9);
        position = EsDataApi.getContractPositionData("ZB", "10004", "ZB01", m, 'B', '\0');
        // (2782 − 2772) × 3 × 10 = 300.
        assertEquals((2782 - 2772) * 3 * 10, position.getFloatProfit(), 1e-6);
        double floatChange = after.getDataEx()[22].getValue() - before.getDataEx()[22].getValue();
        // Slot 33 moves by the slot 22 change less the fee, and slot 34 equals slot 33 minus slot
        // 27.
        assertEquals(floatChange - fee, after.getDataEx()[33].getValue() - before.getDataEx()[33].getValue(), 1e-6);
        assertEquals(after.getDataEx()[33].getValue() - after.getDataEx()[27].getValue(),
                after.getDataEx()[34].getValue(), 1e-6);

        // closing more than is held is refused
        InsertOrder close = order("DCE|F|M|2505", 'S', "2770", 99);
        // 99 lots against the 3 held ends in state 'F'.
        EsDataApi.coverTradeOrder(close, false);
        ShadowLooper.idleMainLooper();
        assertEquals('F', last(TradeEvent.class, 99, OrderData.class).getOrderState());
    }

    @Test
    public void priceWarningTriggersOnTheQuote() {
        EsDataApi.priceLogin();
        ShadowLooper.idleMainLooper();
        // The first call starts the login. After idling, a second call returns 1.
        assertEquals(1, EsDataApi.priceLogin());
        MonitorOrderInsert warning = new MonitorOrderInsert();
        warning.setContractNo("CFFEX|F|IF|2501");
        // Limit 4000.0: a tick at 3999.8 must not post action 129, while 4000.2 must post it with
        // reason "1" and value "4000.2".
        warning.setPriceMax1(4000.0);
        double lastPrice = new QuoteBetData(EsDataApi.getQuoteContract("CFFEX|F|IF|2501")).getLastPrice();
        List<MonitorOrder> before = EsDataApi.getMonitorOrderData();
        assertEquals(0, EsDataApi.insertMonitorOrder(warning));
        try {
            StarApiAndroid.S_PushTick("CFFEX|F|IF|2501", 20241226094000000L, 3999.8, 2);
            ShadowLooper.idleMainLooper();
            assertTrue(!actions(MonitorEvent.class).contains(129));

            StarApiAndroid.S_PushTick("CFFEX|F|IF|2501", 20241226094100000L, 4000.2, 2);
            ShadowLooper.idleMainLooper();
            MonitorOrder reached = last(MonitorEvent.class, 129, MonitorOrder.class);
            assertEquals("CFFEX|F|IF|2501", reached.getContractNo());
            assertEquals("1", reached.getData()[0].getReason());
            assertEquals("4000.2", reached.getData()[0].getValue());
        } finally {
            // the quote and the warnings are shared by later tests: leave them as found
            StarApiAndroid.S_PushTick("CFFEX|F|IF|2501", 20241226094100000L, lastPrice, 2);
            // Only warnings missing from the earlier list are deleted; this relies on MonitorOrder
            // equality.
            for (MonitorOrder m : EsDataApi.getMonitorOrderData()) {
                if (!before.contains(m)) {
                    EsDataApi.deleteMonitorOrder(m.getOrderNo());
                }
            }
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void codeTableIsCopiedToTheDatabase_andOptionsAreReadFromIt() {
        // commodities (4) and contracts (8, 16, 64) are current after the start
        assertEquals(4 | 8 | 16 | 64, CodeTable.getInstance().getUpdateCode());
        Commodity option = EsDataApi.getOptionCommodityByCommodityNo("SHFE|O|CU");
        List<OptionSeries> series = EsDataApi.getOptionSeriesOfCommodity(option);
        // The copper options have one series, on the 2502 future, with two strike pairs.
        assertEquals(1, series.size());
        assertEquals("SHFE|F|CU|2502", series.get(0).getTargetContract().getContractNo());
        assertEquals(20250124L, series.get(0).getExpiryDate());
        List<OptionContractPair> pairs = EsDataApi.getOptionContractPair(series.get(0));
        assertEquals(2, pairs.size());
        assertEquals("72000", pairs.get(0).getStrikePrice());
        assertEquals("SHFE|O|CU|2502P74000", pairs.get(1).getContract2().getContractNo());
    }

    @Test
    public void stopLossWaitsForItsOrder_isSuspendable_andClosesThePosition() {
        login("555555");
        Contract gc = EsDataApi.getContract("COMEX|F|GC|2502");
        // The open buy at 2641.0 is below the 2641.5 ask, so it rests, and its stop waits in state
        // 'N'.
        StarApiAndroid.S_PushDepth("COMEX|F|GC|2502", 2641.3, 10, 2641.5, 10);
        InsertOrder open = order("COMEX|F|GC|2502", 'B', "2641.0", 1);
        InsertOrder loss = order("COMEX|F|GC|2502", 'S', "0", 1);
        loss.setOrderType('1');
        loss.setOffset('C');
        loss.setStrategyType('O');
        loss.setStopPriceType('P');
        loss.setStopPrice(2630.0);
        assertEquals(0, EsDataApi.openWithStopLossOrder(open, loss, null, null));
        ShadowLooper.idleMainLooper();
        String openNo = last(TradeEvent.class, 99, OrderData.class).getOrderNo();
        assertEquals('N', stop(openNo).getOrderState());

        // the open order fills when the ask comes down to it; the stop starts watching
        StarApiAndroid.S_PushDepth("COMEX|F|GC|2502", 2640.8, 10, 2641.0, 10);
        assertEquals('3', stop(openNo).getOrderState());
        EsDataApi.suspendTradeOrder(stop(openNo));
        // 2629.9 is below the 2630.0 stop, but the suspended stop stays 'D' and does not fire.
        StarApiAndroid.S_PushTick("COMEX|F|GC|2502", 20241226100000000L, 2629.9, 1);
        assertEquals('D', stop(openNo).getOrderState());

        // On resume the price is already past the stop, so it fires: state 'H', event 115, and no
        // long position left.
        EsDataApi.resumeTradeOrder(stop(openNo));
        ShadowLooper.idleMainLooper();
        assertEquals('H', stop(openNo).getOrderState());
        assertEquals('H', last(TradeEvent.class, 115, OrderData.class).getOrderState());
        assertEquals(null, EsDataApi.getContractPositionData("ZB", "10004", "ZB01", gc, 'B', '\0'));
    }

    @Test
    public void aRestingOrderIsModifiedAndCancelled_andItsMarginFreed() {
        login("555555");
        StarApiAndroid.S_PushDepth("SHFE|F|CU|2502", 73960, 5, 73970, 5);
        double available = EsDataApi.getMoneyData("ZB", "10004", "ZB01").get(0).getDataEx()[34].getValue();
        // A buy at 73500 is below the 73970 ask, so it rests in state '4'.
        EsDataApi.openTradeOrder(order("SHFE|F|CU|2502", 'B', "73500", 1));
        ShadowLooper.idleMainLooper();
        OrderData resting = last(TradeEvent.class, 99, OrderData.class);
        assertEquals('4', resting.getOrderState());
        MoneyData money = EsDataApi.getMoneyData("ZB", "10004", "ZB01").get(0);
        // One lot holds 73500 × 5 × 0.1 = 36750 of slot 34.
        assertEquals(73500 * 5 * 0.1, available - money.getDataEx()[34].getValue(), 1e-6);

        // After the change to 73600 and 2 lots, the order query shows quantity 2. Cancelling gives
        // state '9' and slot 34 back at its first value.
        assertEquals(0, EsDataApi.modifyTradeOrder(resting, 73600, BigInteger.valueOf(2)));
        assertEquals(BigInteger.valueOf(2), EsDataApi.getOrderData("ZB", "10004", "ZB01", '\0', '\0',
                resting.getOrderNo(), 1, true).get(0).getOrderQty());
        assertEquals(0, EsDataApi.deleteTradeOrder(resting));
        ShadowLooper.idleMainLooper();
        assertEquals('9', last(TradeEvent.class, 99, OrderData.class).getOrderState());
        assertEquals(available, EsDataApi.getMoneyData("ZB", "10004", "ZB01").get(0).getDataEx()[34].getValue(), 1e-6);
    }

    @Test
    public void smsAndBillAccountsLogInOnlyAfterTheCheck() {
        TradeLogin login = new TradeLogin();
        login.setCompanyNo("ZB");
        login.setUserNo("10002");
        login.setAddrTypeNo("ZB01");
        EsDataApi.tradeLogin(login, "333333");
        ShadowLooper.idleMainLooper();
        // User 10002 is refused with code 10003 and has no money data until the SMS check passes.
        assertEquals(10003, last(TradeEvent.class, 97, TradeLoginRsp.class).getErrorCode());
        assertTrue(EsDataApi.getMoneyData("ZB", "10002", "ZB01").isEmpty());
        EsDataApi.qrySMSAuthCode("ZB", "10002", "ZB01", 'M', "");
        String code = StarApiAndroid.S_LastSmsCode("ZB", "10002");
        // A code with "9" appended is wrong and returns −1. The real code returns 0 and completes
        // the login: one money entry and event 82.
        assertEquals(-1, EsDataApi.SMSAuthCode("ZB", "10002", "ZB01", code + "9", 'M'));
        assertEquals(0, EsDataApi.SMSAuthCode("ZB", "10002", "ZB01", code, 'M'));
        assertEquals(1, EsDataApi.getMoneyData("ZB", "10002", "ZB01").size());
        ShadowLooper.idleMainLooper();
        assertTrue(actions(TradeEvent.class).contains(82));

        login.setUserNo("10003");
        // Events are cleared so the checks see only user 10003's login, which posts 117 and not
        // 82.
        events.clear();
        EsDataApi.tradeLogin(login, "444444");
        ShadowLooper.idleMainLooper();
        assertTrue(actions(TradeEvent.class).contains(117));
        assertTrue(!actions(TradeEvent.class).contains(82));
    }
}
