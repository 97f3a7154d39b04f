/*
 * Stand-in for the trade and price-monitor side of the native engine behind
 * com.star.mobile.StarApiAndroid (the futures companies' trade servers included): trade login
 * against the accounts of star_engine.txt (which are sent their messages), orders kept and filled
 * at the quote (an option's exercise or abandon queued for the exchange's day end), positions and
 * money computed from the fills, cancel/modify/suspend/resume,
 * stop-loss and conditional orders and price warnings that trigger on the ticks StarEngine takes
 * in. Every change posts the TradeEvent or MonitorEvent its subscribers wait for.
 */
package com.star.mobile;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbenia.data.api.DataApi;
import com.zenbenia.data.api.event.MonitorEvent;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.MessageData;
import com.zenbenia.data.common.bean.MonitorOrder;
import com.zenbenia.data.common.bean.MonitorOrderInsert;
import com.zenbenia.data.common.bean.MonitorOrderNotify;
import com.zenbenia.data.common.bean.MonitorStateData;
import com.zenbenia.data.trade.bean.BillData;
import com.zenbenia.data.trade.bean.MatchData;
import com.zenbenia.data.trade.bean.MoneyData;
import com.zenbenia.data.trade.bean.MoneyField;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.data.trade.bean.TradeLoginRsp;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StarTrade {

    /** A logged-in account and its trade data. */
    static final class Account {
        final StarEngine.Rec rec;
        final String companyNo, userNo, addrTypeNo;
        final List<OrderData> orders = new ArrayList<>();
        final List<MatchData> matches = new ArrayList<>();
        final Map<String, PositionData> positions = new LinkedHashMap<>();
        double closeProfit, fee;

        Account(StarEngine.Rec rec) {
            this.rec = rec;
            companyNo = rec.get("company");
            userNo = rec.get("user");
            addrTypeNo = rec.get("addrType");
        }

        TradeEvent event(int action, Object data) {
            return (TradeEvent) new TradeEvent(action, copy(data)).setAccount(companyNo, userNo, addrTypeNo);
        }
    }

    /** The books of every account that has logged in; they outlive a logout, as on a server. */
    static final Map<String, Account> books = new LinkedHashMap<>();
    static final java.util.Set<String> logins = new java.util.LinkedHashSet<>();
    /** Accounts whose password was right and that still owe the SMS check. */
    static final java.util.Set<String> smsPending = new java.util.HashSet<>();
    static final java.util.Set<String> billConfirmed = new java.util.HashSet<>();
    static final List<MonitorOrder> monitors = new ArrayList<>();
    /** The highest (long stop) or lowest (short stop) price seen since a trailing or break-even stop began. */
    static final Map<String, Double> trailMarks = new LinkedHashMap<>();
    private static int orderSeq;
    private static int matchSeq;

    private StarTrade() {
    }

    /** A copy of an order, fill or position, as the engine hands out its own structs. */
    @SuppressWarnings("unchecked")
    static <T> T copy(T data) {
        if (!(data instanceof OrderData || data instanceof PositionData || data instanceof MatchData)) {
            return data;
        }
        try {
            T out = (T) data.getClass().newInstance();
            for (java.lang.reflect.Field f : data.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                f.set(out, f.get(data));
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String key(String companyNo, String userNo, String addrTypeNo) {
        return companyNo + "/" + userNo;
    }

    /** The account, when it is logged in. */
    static Account account(String companyNo, String userNo, String addrTypeNo) {
        String key = key(companyNo, userNo, addrTypeNo);
        return logins.contains(key) ? books.get(key) : null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- login ----

    /**
     * Answers with TradeEvent 1 (connected), 97 (TradeLoginRsp; error 0 on success) and, when
     * logged in, 82 (trade data ready). Returns 0 once the request is sent, -1 for an unknown
     * address.
     */
    static int login(String companyNo, String userNo, String addrTypeNo, String password) {
        StarEngine.load();
        synchronized (StarTrade.class) {
            return loginLoaded(companyNo, userNo, addrTypeNo, password);
        }
    }

    private static int loginLoaded(String companyNo, String userNo, String addrTypeNo, String password) {
        StarEngine.Rec found = null;
        boolean knownAddress = false;
        for (StarEngine.Rec r : StarEngine.accounts) {
            if (r.get("company").equals(companyNo)) {
                knownAddress = true;
                if (r.get("user").equals(userNo)) {
                    found = r;
                }
            }
        }
        if (!knownAddress) {
            StarEngine.post(new TradeEvent(3).setAccount(companyNo, userNo, addrTypeNo));
            return -1;
        }
        StarEngine.post(new TradeEvent(1).setAccount(companyNo, userNo, addrTypeNo));
        TradeLoginRsp rsp = new TradeLoginRsp();
        rsp.setCompanyNo(companyNo);
        rsp.setUserNo(userNo);
        rsp.setAddrTypeNo(addrTypeNo);
        if (found == null) {
            rsp.setErrorCode(10001);
            rsp.setErrorText("user not found");
        } else if (!found.get("password").equals(password)) {
            rsp.setErrorCode(10002);
            rsp.setErrorText("wrong password");
        } else if (found.get("sms") != null) {
            // the password is right; the login completes once the SMS code is checked
            smsPending.add(key(companyNo, userNo, addrTypeNo));
            rsp.setErrorCode(10003);
            rsp.setErrorText("SMS check needed");
        }
        StarEngine.post(new TradeEvent(97, rsp).setAccount(companyNo, userNo, addrTypeNo)
                .setSrvError(rsp.getErrorCode(), rsp.getErrorText()));
        if (rsp.getErrorCode() == 0) {
            loggedIn(found, companyNo, userNo, addrTypeNo);
        }
        return 0;
    }

    /**
     * Opens the account's books and sends its messages (TradeEvent 104); a settlement bill not yet
     * confirmed comes as TradeEvent 117 (the trade data is ready (82) once it is confirmed), else
     * the trade data is ready at once.
     */
    private static void loggedIn(StarEngine.Rec rec, String companyNo, String userNo, String addrTypeNo) {
        String key = key(companyNo, userNo, addrTypeNo);
        if (!books.containsKey(key)) {
            books.put(key, new Account(rec));
        }
        logins.add(key);
        List<MessageData> messages = new ArrayList<>();
        for (StarEngine.Rec r : StarEngine.messages) {
            if (r.get("company").equals(companyNo) && r.get("user").equals(userNo)) {
                MessageData message = new MessageData();
                message.setMsgId(r.l("id"));
                message.setTitle(r.get("title"));
                message.setContent(r.get("text"));
                messages.add(message);
            }
        }
        if (!messages.isEmpty()) {
            StarEngine.post(new TradeEvent(104, messages.toArray(new MessageData[0]))
                    .setAccount(companyNo, userNo, addrTypeNo));
        }
        if (rec.get("bill") != null && !billConfirmed.contains(key)) {
            BillData bill = new BillData();
            bill.setCompanyNo(companyNo);
            bill.setUserNo(userNo);
            bill.setAddressNo(addrTypeNo);
            bill.setBillDate(String.valueOf(StarEngine.tradeDate));
            bill.setContent(rec.get("bill"));
            StarEngine.post(new TradeEvent(117, bill).setAccount(companyNo, userNo, addrTypeNo));
        } else {
            StarEngine.post(new TradeEvent(82).setAccount(companyNo, userNo, addrTypeNo));
        }
    }

    /** After a right SMS code the waiting login completes, as a login without the check does. */
    static synchronized boolean smsPassed(String companyNo, String userNo, String addrTypeNo) {
        resets.replace(key(companyNo, userNo, addrTypeNo), true);
        if (!smsPending.remove(key(companyNo, userNo, addrTypeNo))) {
            return false;
        }
        for (StarEngine.Rec r : StarEngine.accounts) {
            if (r.get("company").equals(companyNo) && r.get("user").equals(userNo)) {
                loggedIn(r, companyNo, userNo, addrTypeNo);
            }
        }
        return true;
    }

    static synchronized int confirmBill(String companyNo, String userNo, String addrTypeNo) {
        if (account(companyNo, userNo, addrTypeNo) == null) {
            return -1;
        }
        billConfirmed.add(key(companyNo, userNo, addrTypeNo));
        StarEngine.post(new TradeEvent(82).setAccount(companyNo, userNo, addrTypeNo));
        return 0;
    }

    static synchronized int logout(String companyNo, String userNo, String addrTypeNo) {
        if (!logins.remove(key(companyNo, userNo, addrTypeNo))) {
            return -1;
        }
        StarEngine.post(new TradeEvent(2).setAccount(companyNo, userNo, addrTypeNo));
        return 0;
    }

    static synchronized int changePassword(String companyNo, String userNo, String addrTypeNo, String newPassword) {
        Account a = account(companyNo, userNo, addrTypeNo);
        if (a == null) {
            return reset(companyNo, userNo, addrTypeNo, newPassword);
        }
        a.rec.put("password", newPassword);
        StarEngine.post(a.event(103, null));
        // the server ends the account's session (TradeEvent 4), so that it logs in again with the new password
        StarEngine.post(a.event(4, null));
        return 0;
    }

    /** Accounts allowed a password reset (TradeEvent 87, 10065); true once their SMS code was checked. */
    static final Map<String, Boolean> resets = new LinkedHashMap<>();

    /**
     * May an account reset its password (TradeEvent 87)? 10065 for one with a phone on file, where
     * the SMS code goes; 10067, refused, for one without.
     */
    static synchronized int resetPermission(String companyNo, String userNo, String addrTypeNo) {
        if (StarApiAndroid.S_GetAccountField(companyNo, userNo, "sms").isEmpty()) {
            return 10067;
        }
        resets.put(key(companyNo, userNo, addrTypeNo), false);
        return 10065;
    }

    /** The new password of an account allowed a reset whose SMS code was checked: TradeEvent 103. */
    private static int reset(String companyNo, String userNo, String addrTypeNo, String newPassword) {
        if (!resets.remove(key(companyNo, userNo, addrTypeNo), true)) {
            return -1;
        }
        for (StarEngine.Rec r : StarEngine.accounts) {
            if (r.get("company").equals(companyNo) && r.get("user").equals(userNo)) {
                r.put("password", newPassword);
            }
        }
        StarEngine.post(new TradeEvent(103).setAccount(companyNo, userNo, addrTypeNo));
        return 0;
    }

    // ---- orders ----

    static boolean isStrategy(OrderData o) {
        return o.getStrategyType() != '\0' && o.getStrategyType() != 'N';
    }

    /** An option's exercise ('5') or abandon ('6'), sent as a buy: it takes the long and waits queued for the exchange's day end. */
    static boolean isExercise(OrderData o) {
        return o.getOrderType() == '5' || o.getOrderType() == '6';
    }

    /** Whether the order takes lots of a position: a close, or an exercise or abandon. */
    static boolean covers(OrderData o) {
        return o.getOffset() == 'C' || o.getOffset() == 'T' || isExercise(o);
    }

    /** The side of the position that a covering order takes: the other side for a close, its own for an exercise. */
    static char coveredSide(OrderData o) {
        return isExercise(o) ? o.getDirect() : opposite(o.getDirect());
    }

    static boolean foreign(String contractNo) {
        Contract c = new Contract();
        c.setContractNo(contractNo);
        return c.isForeignContract();
    }

    static StarEngine.Rec commodityRec(String contractNo) {
        SContract c = StarEngine.contract(contractNo);
        return c == null ? null : StarEngine.commodityRecs.get(c.getCommodity().getCommodityNo());
    }

    static double multiple(String contractNo) {
        SContract c = StarEngine.contract(contractNo);
        return c == null || c.getCommodity() == null ? 1 : c.getCommodity().getPriceMultiple();
    }

    /**
     * Takes an order: a plain order is checked against the account's money and positions and
     * then filled at the quote or queued (a FOK '1' or FAK '2' order that does not fill is
     * cancelled instead); a stop or conditional order waits for its trigger, and a stop order with
     * a parent waits ('N') until the parent has filled. Answers the order's request id (the
     * TradeEvents about it carry it), or -1 when the account is not logged in.
     */
    static synchronized int insert(OrderData o) {
        Account a = account(o.getCompanyNo(), o.getUserNo(), o.getAddressNo());
        if (a == null) {
            return -1;
        }
        SContract contract = StarEngine.contract(o.getContractNo());
        o.setOrderNo(o.getCompanyNo() + String.format(Locale.US, "%06d", ++orderSeq));
        o.setOrderReqId(orderSeq);
        o.setInsertDateTime(now());
        o.setUpdateDateTime(o.getInsertDateTime());
        if (contract == null) {
            reject(a, o, 60001, "contract not found");
            return (int) o.getOrderReqId();
        }
        o.setContractNo(contract.getContractNo());
        a.orders.add(o);
        if (isStrategy(o)) {
            char type = o.getStrategyType();
            if (o.getTriggerCondition() == '\0' && type != 'C' && type != 'D' && type != 'E') {
                // a stop order's side of its price, as triggered reads it: a sell's take-profit above, its other stops below
                o.setTriggerCondition((o.getDirect() == 'S') == (type == 'S' || type == 'P') ? '>' : '<');
            }
            boolean waitsParent = o.getParentNo() != null && !o.getParentNo().isEmpty()
                    && !isFilled(find(a, o.getParentNo()));
            o.setOrderState(waitsParent ? 'N' : '3');
            StarEngine.post(a.event(115, o));
            checkTriggers(contract.getContractNo());
            return (int) o.getOrderReqId();
        }
        String error = check(a, o);
        if (error != null) {
            reject(a, o, 60002, error);
            return (int) o.getOrderReqId();
        }
        o.setOrderState('4');
        StarEngine.post(a.event(99, o));
        match(a, o, false);
        if (o.getOrderState() == '4' && (o.getValidType() == '1' || o.getValidType() == '2')) {
            o.setOrderState('9');
            StarEngine.post(a.event(99, o));
        }
        postCovered(a, o);
        postMoney(a);
        return (int) o.getOrderReqId();
    }

    private static void reject(Account a, OrderData o, int code, String text) {
        o.setOrderState('F');
        o.setErrorCode(code);
        o.setErrorText(text);
        if (!a.orders.contains(o)) {
            a.orders.add(o);
        }
        StarEngine.post(a.event(99, o).setSrvError(code, text));
    }

    static boolean isFilled(OrderData o) {
        return o != null && o.getOrderState() == '6';
    }

    static OrderData find(Account a, String orderNo) {
        for (OrderData o : a.orders) {
            if (o.getOrderNo() != null && o.getOrderNo().equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    /** Opening needs the margin in the available money; closing needs the position. */
    private static String check(Account a, OrderData o) {
        if (o.getOrderQty() == null || o.getOrderQty().signum() <= 0) {
            return "quantity must be above zero";
        }
        if (covers(o)) {
            PositionData p = a.positions.get(posKey(o.getContractNo(), coveredSide(o), o.getHedge()));
            BigInteger can = p == null ? BigInteger.ZERO : p.getPositionQty().subtract(pendingClose(a, p));
            return can.compareTo(o.getOrderQty()) < 0 ? "not enough position to close" : null;
        }
        double price = o.getOrderType() == '1' ? marketPrice(o) : o.getOrderPrice();
        double margin = margin(o.getContractNo(), price, o.getOrderQty().longValue());
        return margin > available(a) + 1e-6 ? "not enough money" : null;
    }

    static char opposite(char direct) {
        return direct == 'B' ? 'S' : 'B';
    }

    static String posKey(String contractNo, char direct, char hedge) {
        return contractNo + "/" + direct + "/" + (hedge == '\0' ? 'T' : hedge);
    }

    static double margin(String contractNo, double price, long qty) {
        StarEngine.Rec r = commodityRec(contractNo);
        return Math.abs(price) * qty * multiple(contractNo) * (r == null ? 0 : r.d("margin"));
    }

    private static double marketPrice(OrderData o) {
        SQuoteSnapShot s = StarEngine.snapshot(o.getContractNo());
        if (s == null) {
            return 0;
        }
        double p = o.getDirect() == 'B' ? s.getSellPrice() : s.getBuyPrice();
        return p != 0 ? p : s.getLastPrice();
    }

    /**
     * Fills a working order when the quote allows: a market order at once at the opposite
     * quote; a buy limit at the ask when the ask is at or under it, or else, once it rests in the
     * book, at the last trade when that is; a sell limit the other way round. An order coming in
     * meets only the quote, as on an exchange's book.
     */
    private static void match(Account a, OrderData o, boolean resting) {
        if ((o.getOrderState() != '4' && o.getOrderState() != '5') || isExercise(o)) {
            return;
        }
        SQuoteSnapShot s = StarEngine.snapshot(o.getContractNo());
        if (s == null) {
            return;
        }
        double price;
        boolean buy = o.getDirect() == 'B';
        if (o.getOrderType() == '1') {
            price = marketPrice(o);
        } else {
            double quote = buy ? s.getSellPrice() : s.getBuyPrice();
            double limit = o.getOrderPrice();
            if (quote != 0 && (buy ? quote <= limit : quote >= limit)) {
                price = quote;
            } else if (resting && s.getLastPrice() != 0 && (buy ? s.getLastPrice() <= limit : s.getLastPrice() >= limit)) {
                price = s.getLastPrice();
            } else {
                return;
            }
        }
        if (price == 0) {
            return;
        }
        fill(a, o, price, o.getOrderQty().subtract(o.getMatchQty()));
    }

    private static void fill(Account a, OrderData o, double price, BigInteger qty) {
        // a foreign exchange keeps one position a contract: an order there takes the lots held the other way first
        PositionData held = a.positions.get(posKey(o.getContractNo(), opposite(o.getDirect()), o.getHedge()));
        boolean nets = o.getOffset() == 'O' && held != null && held.getPositionQty().signum() > 0 && foreign(o.getContractNo());
        if (nets && held.getPositionQty().compareTo(qty) < 0) {
            BigInteger rest = qty.subtract(held.getPositionQty());
            fill(a, o, price, held.getPositionQty());
            fill(a, o, price, rest);
            return;
        }
        long q = qty.longValue();
        double mult = multiple(o.getContractNo());
        StarEngine.Rec r = commodityRec(o.getContractNo());
        double fee = (r == null ? 0 : r.d("fee")) * q;
        a.fee += fee;
        MatchData m = new MatchData();
        m.setCompanyNo(a.companyNo);
        m.setUserNo(a.userNo);
        m.setAddressNo(a.addrTypeNo);
        // the count is kept in the app's data: it goes on rising when the engine starts again, as a counter's does
        SharedPreferences kept = DataApi.getInstance().getContext().getSharedPreferences("StarTrade", Context.MODE_PRIVATE);
        matchSeq = Math.max(matchSeq, kept.getInt("matchSeq", 0)) + 1;
        kept.edit().putInt("matchSeq", matchSeq).apply();
        m.setMatchNo("M" + String.format(Locale.US, "%06d", matchSeq));
        m.setOrderNo(o.getOrderNo());
        m.setContractNo(o.getContractNo());
        m.setDirect(o.getDirect());
        m.setOffset(o.getOffset());
        m.setHedge(o.getHedge());
        m.setMatchPrice(price);
        m.setMatchQty(qty);
        m.setMatchDateTime(now());
        m.setMatchFee(fee);
        m.setMatchWay(o.getOrderWay());
        a.matches.add(m);

        BigInteger matched = o.getMatchQty().add(qty);
        o.setMatchPrice((o.getMatchPrice() * o.getMatchQty().doubleValue() + price * q) / matched.doubleValue());
        o.setMatchQty(matched);
        o.setOrderState(matched.compareTo(o.getOrderQty()) >= 0 ? '6' : '5');
        o.setUpdateDateTime(m.getMatchDateTime());

        PositionData p;
        if (o.getOffset() == 'C' || o.getOffset() == 'T' || nets) {
            p = a.positions.get(posKey(o.getContractNo(), opposite(o.getDirect()), o.getHedge()));
            double sign = p.getDirect() == 'B' ? 1 : -1;
            a.closeProfit += (price - p.getPositionPrice()) * q * mult * sign;
            p.setPositionQty(p.getPositionQty().subtract(qty));
            if (p.getPrePositionQty().compareTo(p.getPositionQty()) > 0) {
                p.setPrePositionQty(p.getPositionQty());
            }
        } else {
            String k = posKey(o.getContractNo(), o.getDirect(), o.getHedge());
            p = a.positions.get(k);
            if (p == null) {
                p = new PositionData();
                p.setCompanyNo(a.companyNo);
                p.setUserNo(a.userNo);
                p.setAddressNo(a.addrTypeNo);
                p.setPositionNo(k);
                p.setContractNo(o.getContractNo());
                p.setDirect(o.getDirect());
                p.setHedge(o.getHedge() == '\0' ? 'T' : o.getHedge());
                a.positions.put(k, p);
            }
            BigInteger total = p.getPositionQty().add(qty);
            p.setPositionPrice((p.getPositionPrice() * p.getPositionQty().doubleValue() + price * q) / total.doubleValue());
            p.setPositionQty(total);
        }
        valuePosition(a, p);
        StarEngine.post(a.event(99, o));
        StarEngine.post(a.event(100, m));
        StarEngine.post(a.event(101, p));
        if (o.getOrderState() == '6') {
            // stop orders that waited for this order start watching
            for (OrderData child : a.orders) {
                if (o.getOrderNo().equals(child.getParentNo()) && child.getOrderState() == 'N') {
                    child.setOrderState('3');
                    StarEngine.post(a.event(115, child));
                }
            }
        }
    }

    static BigInteger pendingClose(Account a, PositionData p) {
        BigInteger sum = BigInteger.ZERO;
        for (OrderData o : a.orders) {
            if ((o.getOrderState() == '4' || o.getOrderState() == '5') && !isStrategy(o)
                    && covers(o) && o.getContractNo().equals(p.getContractNo()) && coveredSide(o) == p.getDirect()) {
                sum = sum.add(o.getOrderQty().subtract(o.getMatchQty()));
            }
        }
        return sum;
    }

    /** Float profit, margin and closable quantity of a position at the last price. */
    static void valuePosition(Account a, PositionData p) {
        SQuoteSnapShot s = StarEngine.snapshot(p.getContractNo());
        double last = s == null || s.getLastPrice() == 0 ? p.getPositionPrice() : s.getLastPrice();
        double diff = p.getDirect() == 'B' ? last - p.getPositionPrice() : p.getPositionPrice() - last;
        long qty = p.getPositionQty().longValue();
        double profit = diff * qty * multiple(p.getContractNo());
        p.setFloatProfit(profit);
        p.setFloatProfitTBT(profit);
        p.setProfitCalcPrice(last);
        p.setDepositCalcPrice(last);
        p.setDeposit(margin(p.getContractNo(), last, qty));
        BigInteger frozen = pendingClose(a, p);
        p.setFrozenQty(frozen);
        p.setCanCoverQty(p.getPositionQty().subtract(frozen));
    }

    static double floatProfit(Account a) {
        double sum = 0;
        for (PositionData p : a.positions.values()) {
            valuePosition(a, p);
            sum += p.getFloatProfit();
        }
        return sum;
    }

    static double usedMargin(Account a) {
        double sum = 0;
        for (PositionData p : a.positions.values()) {
            sum += p.getDeposit();
        }
        return sum;
    }

    static double frozenMargin(Account a) {
        double sum = 0;
        for (OrderData o : a.orders) {
            if ((o.getOrderState() == '4' || o.getOrderState() == '5') && !isStrategy(o) && o.getOffset() == 'O' && !isExercise(o)) {
                sum += margin(o.getContractNo(), o.getOrderPrice(), o.getOrderQty().subtract(o.getMatchQty()).longValue());
            }
        }
        return sum;
    }

    static double equity(Account a) {
        return a.rec.d("balance") + a.closeProfit + floatProfit(a) - a.fee;
    }

    static double available(Account a) {
        return equity(a) - usedMargin(a) - frozenMargin(a);
    }

    /** The account's money in the slots the screens read (see EsTradeMoneyDetailActivity). */
    static MoneyData money(Account a) {
        double pre = a.rec.d("balance");
        double flt = floatProfit(a);
        double equity = equity(a);
        double margin = usedMargin(a);
        double available = available(a);
        MoneyField[] f = new MoneyField[128];
        double[][] slots = {
                {2, pre}, {6, 0}, {7, 0}, {8, 0}, {10, frozenMargin(a)}, {11, a.fee},
                {17, a.closeProfit}, {18, a.closeProfit}, {20, 0}, {22, flt}, {24, flt}, {25, 0},
                {27, margin}, {28, margin}, {33, equity}, {34, available}, {35, Math.max(0, available)},
                {51, equity == 0 ? 0 : margin / equity}, {53, a.closeProfit + flt - a.fee},
                {54, pre == 0 ? 0 : (a.closeProfit + flt - a.fee) / pre}};
        for (double[] slot : slots) {
            MoneyField field = new MoneyField();
            field.setIndex((int) slot[0]);
            field.setValue(slot[1]);
            f[(int) slot[0]] = field;
        }
        MoneyData m = new MoneyData();
        m.setCompanyNo(a.companyNo);
        m.setUserNo(a.userNo);
        m.setAddressNo(a.addrTypeNo);
        m.setCurrencyGroupNo(a.rec.get("currency"));
        m.setCurrencyNo(a.rec.get("currency"));
        m.setExchangeRate(1);
        m.setDataEx(f);
        return m;
    }

    /** A close or exercise queued, cancelled or changed moves its position's closable lots: the position goes out, as after a fill. */
    static void postCovered(Account a, OrderData o) {
        PositionData p = a.positions.get(posKey(o.getContractNo(), coveredSide(o), o.getHedge()));
        if (p != null && !isStrategy(o) && covers(o)) {
            valuePosition(a, p);
            StarEngine.post(a.event(101, p));
        }
    }

    static void postMoney(Account a) {
        StarEngine.post(a.event(102, money(a)));
    }

    static synchronized int cancel(String companyNo, String userNo, String addrTypeNo, String orderNo) {
        Account a = account(companyNo, userNo, addrTypeNo);
        OrderData o = a == null ? null : find(a, orderNo);
        if (o == null) {
            return -1;
        }
        char state = o.getOrderState();
        if (state == '4' || state == '3' || state == 'N' || state == 'D') {
            o.setOrderState('9');
        } else if (state == '5') {
            o.setOrderState('B');
        } else {
            return -2;
        }
        o.setUpdateDateTime(now());
        StarEngine.post(a.event(isStrategy(o) ? 115 : 99, o));
        postCovered(a, o);
        postMoney(a);
        return 0;
    }

    static synchronized int modify(String companyNo, String userNo, String addrTypeNo, String orderNo, double price, BigInteger qty) {
        Account a = account(companyNo, userNo, addrTypeNo);
        OrderData o = a == null ? null : find(a, orderNo);
        if (o == null || (o.getOrderState() != '4' && o.getOrderState() != '5')) {
            return -1;
        }
        o.setOrderPrice(price);
        o.setOrderQty(o.getMatchQty().add(qty));
        o.setUpdateDateTime(now());
        StarEngine.post(a.event(99, o));
        match(a, o, false);
        postCovered(a, o);
        postMoney(a);
        return 0;
    }

    /** Suspends ('D') a waiting stop or conditional order, or resumes it ('3'). */
    static synchronized int suspend(String companyNo, String userNo, String addrTypeNo, String orderNo, boolean suspend) {
        Account a = account(companyNo, userNo, addrTypeNo);
        OrderData o = a == null ? null : find(a, orderNo);
        if (o == null || !isStrategy(o) || o.getOrderState() != (suspend ? '3' : 'D')) {
            return -1;
        }
        o.setOrderState(suspend ? 'D' : '3');
        o.setUpdateDateTime(now());
        StarEngine.post(a.event(115, o));
        if (!suspend) {
            checkTriggers(o.getContractNo());
        }
        return 0;
    }

    // ---- ticks: fills, triggers, warnings ----

    /** After a quote change: queued orders fill, positions are revalued, stops and conditions trigger, warnings fire. */
    static synchronized void onQuote(String contractNo) {
        for (Account a : new ArrayList<>(books.values())) {
            boolean changed = false;
            for (OrderData o : new ArrayList<>(a.orders)) {
                if (o.getContractNo().equals(contractNo) && !isStrategy(o)
                        && (o.getOrderState() == '4' || o.getOrderState() == '5')) {
                    match(a, o, true);
                    changed = true;
                }
            }
            for (PositionData p : a.positions.values()) {
                if (p.getContractNo().equals(contractNo)) {
                    valuePosition(a, p);
                    StarEngine.post(a.event(101, p));
                    changed = true;
                }
            }
            if (changed) {
                postMoney(a);
            }
        }
        checkTriggers(contractNo);
        checkMonitors(contractNo);
    }

    static void checkTriggers(String contractNo) {
        SQuoteSnapShot s = StarEngine.snapshot(contractNo);
        if (s == null || s.getLastPrice() == 0) {
            return;
        }
        double last = s.getLastPrice();
        for (Account a : new ArrayList<>(books.values())) {
            for (OrderData o : new ArrayList<>(a.orders)) {
                if (!isStrategy(o) || o.getOrderState() != '3' || !o.getContractNo().equals(contractNo)) {
                    continue;
                }
                if (triggered(a, o, s, last)) {
                    o.setOrderState('H');
                    o.setUpdateDateTime(now());
                    StarEngine.post(a.event(115, o));
                    OrderData child = new OrderData();
                    child.setCompanyNo(o.getCompanyNo());
                    child.setUserNo(o.getUserNo());
                    child.setAddressNo(o.getAddressNo());
                    child.setContractNo(o.getContractNo());
                    child.setDirect(o.getDirect());
                    child.setOffset(o.getOffset());
                    child.setHedge(o.getHedge());
                    child.setOrderType(o.getOrderType() == '\0' || o.getOrderPriceType() == 'm' ? '1' : o.getOrderType());
                    child.setOrderPrice(o.getOrderPrice() != 0 ? o.getOrderPrice() : priceOfType(o, s, last));
                    child.setOrderQty(o.getOrderQty());
                    child.setValidType(o.getValidType());
                    child.setParentNo(o.getOrderNo());
                    insert(child);
                }
            }
        }
    }

    /**
     * The price of a triggered order that left it to its price type: the other side's quote for
     * the counter price ('M'), its own side's for the queue price ('Q'), else the last; moved by
     * its over-price toward a fill.
     */
    static double priceOfType(OrderData o, SQuoteSnapShot s, double last) {
        boolean buy = o.getDirect() == 'B';
        double p = o.getOrderPriceType() == 'M' ? (buy ? s.getSellPrice() : s.getBuyPrice())
                : o.getOrderPriceType() == 'Q' ? (buy ? s.getBuyPrice() : s.getSellPrice()) : 0;
        return (p != 0 ? p : last) + (buy ? 1 : -1) * o.getOrderPriceOver();
    }

    /**
     * Conditional orders ('C', 'D', 'E') compare the trigger price ('>' or 'g' at or above, '<'
     * or 'l' at or below) with the last price, the bid ('B') or the ask ('A'). Stop orders close
     * a position: a sell stop-loss triggers at or below its price, a sell take-profit ('S', 'P')
     * at or above, a trailing stop ('D' price type) when the price has come back its distance
     * from the best price seen, and a break-even ('B') when the price, once the best price seen
     * has reached its stop price, comes back to the position's open price; buy stops mirror them.
     */
    static boolean triggered(Account a, OrderData o, SQuoteSnapShot s, double last) {
        char type = o.getStrategyType();
        if (type == 'C' || type == 'D' || type == 'E') {
            double price = o.getTriggerMode() == 'B' ? s.getBuyPrice()
                    : o.getTriggerMode() == 'A' ? s.getSellPrice() : last;
            char cond = o.getTriggerCondition();
            if (cond == '<' || cond == 'l') {
                return price <= o.getTriggerPrice();
            }
            return price >= o.getTriggerPrice();
        }
        boolean sell = o.getDirect() == 'S';
        if (o.getStopPriceType() == 'D' || type == 'B') {
            Double mark = trailMarks.get(o.getOrderNo());
            mark = mark == null ? last : sell ? Math.max(mark, last) : Math.min(mark, last);
            trailMarks.put(o.getOrderNo(), mark);
            if (type == 'B') {
                PositionData p = a.positions.get(posKey(o.getContractNo(), opposite(o.getDirect()), o.getHedge()));
                return p != null && (sell ? mark >= o.getStopPrice() && last <= p.getPositionPrice()
                        : mark <= o.getStopPrice() && last >= p.getPositionPrice());
            }
            return sell ? last <= mark - o.getStopPrice() : last >= mark + o.getStopPrice();
        }
        boolean profit = type == 'S' || type == 'P';
        if (profit) {
            return sell ? last >= o.getStopPrice() : last <= o.getStopPrice();
        }
        return sell ? last <= o.getStopPrice() : last >= o.getStopPrice();
    }

    // ---- price warnings ----

    /** Takes a price warning; the server's acknowledgement is MonitorEvent 130. */
    static synchronized MonitorOrder insertMonitor(MonitorOrderInsert insert) {
        MonitorOrder m = new MonitorOrder();
        m.setContractNo(insert.getContractNo());
        m.setPriceMax1(insert.getPriceMax1());
        m.setPriceMin1(insert.getPriceMin1());
        m.setGrowthWidthMax(insert.getGrowthWidthMax());
        m.setGrowthWidthMin(insert.getGrowthWidthMin());
        m.setOrderNo("W" + String.format(Locale.US, "%06d", ++orderSeq));
        m.setInsertDateTime(now());
        m.setUpdateDateTime(m.getInsertDateTime());
        m.setOrderState('3');
        monitors.add(m);
        MonitorOrderNotify notify = new MonitorOrderNotify();
        notify.setOrderNo(m.getOrderNo());
        notify.setContractNo(m.getContractNo());
        notify.setOrderState(m.getOrderState());
        StarEngine.post(new MonitorEvent(130, notify).setContractNo(m.getContractNo()));
        checkMonitors(insert.getContractNo());
        return m;
    }

    /**
     * A warning fires once, at the first quote that reaches one of its limits: the last price at
     * or above priceMax1 (reason "1") or at or below priceMin1 ("2"), the change on the previous
     * settlement at or above growthWidthMax percent ("3") or at or below growthWidthMin ("4").
     * It is posted as MonitorEvent 129 with the reasons and values joined by '|'.
     */
    static void checkMonitors(String contractNo) {
        SQuoteSnapShot s = StarEngine.snapshot(contractNo);
        if (s == null || s.getLastPrice() == 0) {
            return;
        }
        double last = s.getLastPrice();
        double growth = s.getPreSettlePrice() == 0 ? 0 : (last - s.getPreSettlePrice()) * 100 / s.getPreSettlePrice();
        for (MonitorOrder m : new ArrayList<>(monitors)) {
            if (m.getOrderState() != '3' || !m.getContractNo().equals(contractNo)) {
                continue;
            }
            List<String> reasons = new ArrayList<>();
            List<String> values = new ArrayList<>();
            if (m.getPriceMax1() != MonitorOrderInsert.UNSET && last >= m.getPriceMax1()) {
                reasons.add("1");
                values.add(String.valueOf(last));
            }
            if (m.getPriceMin1() != MonitorOrderInsert.UNSET && last <= m.getPriceMin1()) {
                reasons.add("2");
                values.add(String.valueOf(last));
            }
            if (m.getGrowthWidthMax() != MonitorOrderInsert.UNSET && growth >= m.getGrowthWidthMax()) {
                reasons.add("3");
                values.add(String.format(Locale.US, "%.2f", growth));
            }
            if (m.getGrowthWidthMin() != MonitorOrderInsert.UNSET && growth <= m.getGrowthWidthMin()) {
                reasons.add("4");
                values.add(String.format(Locale.US, "%.2f", growth));
            }
            if (reasons.isEmpty()) {
                continue;
            }
            MonitorStateData state = new MonitorStateData();
            state.setReason(join(reasons));
            state.setValue(join(values));
            m.setData(new MonitorStateData[]{state});
            m.setOrderState('H');
            m.setUpdateDateTime(now());
            StarEngine.post(new MonitorEvent(129, m).setContractNo(contractNo));
        }
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(p);
        }
        return sb.toString();
    }
}
