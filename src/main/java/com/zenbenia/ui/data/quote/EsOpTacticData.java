package com.zenbenia.ui.data.quote;

import android.content.Context;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.OptionContractPair;
import com.zenbenia.data.common.bean.OptionSeries;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.bean.EsOpConOperate;
import com.zenbenia.ui.common.bean.EsOpProfitLoassData;
import com.zenbenia.ui.common.bean.EsOpTactic;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The option strategies (策略) and the one being ordered: its series, its legs (strike, contract,
 * premium) and their profit and loss at expiry. A change of the legs' prices recomputes the profit
 * and loss and posts EsEventMessage(3, 28); a change of the series' pairs reposts the legs as
 * EsEventMessage(3, 55).
 */
public class EsOpTacticData {

    private static EsOpTacticData instance;

    private final Context mContext;
    /** Listed in id order, so a position in the strategy dialog is the strategy's id. */
    private final List<EsOpTactic> mOpTactics = new ArrayList<>();
    private EsOpTactic mOpTactic;
    private OptionSeries mOpSeries;
    private final List<EsOpConOperate> mOpConOperates = new ArrayList<>();
    private EsOpProfitLoassData mOpProfitLossData = new EsOpProfitLoassData();

    public static synchronized EsOpTacticData getInstance(Context context) {
        if (instance == null) {
            instance = new EsOpTacticData(context.getApplicationContext());
        }
        return instance;
    }

    private EsOpTacticData(Context context) {
        mContext = context;
        String[] names = context.getResources().getStringArray(R.array.es_option_tactic_names);
        String[] guides = context.getResources().getStringArray(R.array.es_option_tactic_introductions);
        int[][] operates = {
                {3},        // 0 买入看涨
                {5},        // 1 买入看跌
                {3, 4},     // 2 牛市看涨价差: buy the lower strike call, sell the higher
                {4, 3},     // 3 熊市看涨价差
                {4},        // 4 卖出看涨
                {6},        // 5 卖出看跌
                {5, 6},     // 6 牛市看跌价差: buy the lower strike put, sell the higher
                {6, 5},     // 7 熊市看跌价差
                {3, 5},     // 8 买入跨式 (one strike)
                {5, 3},     // 9 买入宽跨式 (put below, call above)
                {4, 6},     // 10 卖出跨式 (one strike)
                {6, 4}};    // 11 卖出宽跨式
        for (int i = 0; i < operates.length; i++) {
            mOpTactics.add(new EsOpTactic(i, names[i], R.drawable.es_option_tactic_icon,
                    R.drawable.es_option_tactic_icon_night, guides[i], operates[i]));
        }
        mOpTactic = mOpTactics.get(0);
    }

    public List<EsOpTactic> getOpTactics() {
        return mOpTactics;
    }

    public EsOpTactic getOpTactic() {
        return mOpTactic;
    }

    /** Chooses the strategy at that position and builds its legs on the current series. */
    public void setOpTactic(int position) {
        if (position < 0 || position >= mOpTactics.size()) {
            return;
        }
        mOpTactic = mOpTactics.get(position);
        initOpConOperates();
        updateDataInfo();
    }

    /** Chooses the strategy and the series it is ordered on (the option page's current series). */
    public void initOpTacticSeries(int position, OptionSeries series) {
        if (position >= 0 && position < mOpTactics.size()) {
            mOpTactic = mOpTactics.get(position);
        }
        mOpSeries = series;
        initOpConOperates();
    }

    public void setOpSeries(OptionSeries series) {
        mOpSeries = series;
        initOpConOperates();
        updateDataInfo();
    }

    public List<EsOpConOperate> getOpConOperates() {
        return mOpConOperates;
    }

    public EsOpProfitLoassData getOpProfitLossData() {
        return mOpProfitLossData;
    }

    /** A leg moved to another strike: its contract and premium follow. */
    public void changeStrikePrice(int index, String contractNo, String strikePrice) {
        if (index < 0 || index >= mOpConOperates.size()) {
            return;
        }
        EsOpConOperate operate = mOpConOperates.get(index);
        operate.setStrikePrice(Double.parseDouble(strikePrice));
        operate.setContractNo(contractNo);
        operate.setMoney(getPremium(EsDataApi.getContract(contractNo)));
        EsDataApi.subQuote(contractNo);
        updateDataInfo();
    }

    /** Recomputes the expiry profit and loss from the legs' premiums and posts (3, 28). */
    public void updateDataInfo() {
        float multiple = 1;
        if (mOpSeries != null && mOpSeries.getCommodity() != null
                && mOpSeries.getCommodity().getPriceMultiple() > 0) {
            multiple = mOpSeries.getCommodity().getPriceMultiple();
        }
        mOpProfitLossData = computeProfitLoss(mOpConOperates, multiple,
                mContext.getString(R.string.es_option_tactic_unlimited));
        EventBus.getDefault().post(new EsEventMessage(3, 28));
    }

    public void registerListener() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unRegisterListener() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** A new price of a leg's contract changes its premium and so the profit and loss. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent event) {
        if (event.getAction() != 32 || event.getContractNo() == null) {
            return;
        }
        boolean changed = false;
        for (EsOpConOperate operate : mOpConOperates) {
            if (event.getContractNo().equals(operate.getContractNo())) {
                operate.setMoney(getPremium(EsDataApi.getContract(operate.getContractNo())));
                changed = true;
            }
        }
        if (changed) {
            updateDataInfo();
        }
    }

    /** The option page's data were reloaded (3, 53): the legs are built again and reposted as (3, 55). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EsEventMessage message) {
        if (message.getSender() == 3 && message.getAction() == 53) {
            initOpConOperates();
            EventBus.getDefault().post(new EsEventMessage(3, 55));
            updateDataInfo();
        }
    }

    /**
     * Builds the legs of the strategy on the series' pairs, sorted by strike: one-strike
     * strategies take the strike nearest the target's price, two-strike ones that strike and the
     * next one above it (or the one below and it, at the top of the list).
     */
    private void initOpConOperates() {
        mOpConOperates.clear();
        if (mOpTactic == null || mOpSeries == null) {
            return;
        }
        List<OptionContractPair> pairs = new ArrayList<>(EsDataApi.getOptionContractPair(mOpSeries));
        if (pairs.isEmpty()) {
            return;
        }
        Collections.sort(pairs, new Comparator<OptionContractPair>() {
            @Override
            public int compare(OptionContractPair one, OptionContractPair other) {
                return Double.compare(Double.parseDouble(one.getStrikePrice()),
                        Double.parseDouble(other.getStrikePrice()));
            }
        });
        double targetPrice = getPremium(mOpSeries.getTargetContract());
        int atm = 0;
        for (int i = 1; i < pairs.size(); i++) {
            if (Math.abs(Double.parseDouble(pairs.get(i).getStrikePrice()) - targetPrice)
                    < Math.abs(Double.parseDouble(pairs.get(atm).getStrikePrice()) - targetPrice)) {
                atm = i;
            }
        }
        int[] operates = mOpTactic.getOperates();
        int tacticId = mOpTactic.getTacticID();
        boolean twoStrikes = operates.length == 2 && tacticId != 8 && tacticId != 10;
        int low = atm;
        int high = atm;
        if (twoStrikes && pairs.size() > 1) {
            if (atm + 1 < pairs.size()) {
                high = atm + 1;
            } else {
                low = atm - 1;
            }
        }
        for (int i = 0; i < operates.length; i++) {
            OptionContractPair pair = pairs.get(i == 0 ? low : high);
            int operate = operates[i];
            Contract contract = (operate == 3 || operate == 4) ? pair.getContract1() : pair.getContract2();
            String contractNo = contract == null ? "" : contract.getContractNo();
            mOpConOperates.add(new EsOpConOperate(operate, Double.parseDouble(pair.getStrikePrice()),
                    contractNo, getPremium(contract)));
        }
    }

    /** A contract's price for its premium: the last price, or the pre-settlement before any trade. */
    private static double getPremium(Contract contract) {
        if (contract == null) {
            return 0;
        }
        QuoteBetData data = new QuoteBetData(contract);
        double last = data.getLastPrice();
        return last > 0 ? last : data.getPreSettlePrice();
    }

    /**
     * Profit and loss at expiry of legs of one lot each, in money (price times multiple). The
     * payoff is linear between strikes, so its extremes lie at a price of 0 or at a strike, or run
     * without limit above the highest strike when the calls bought and sold don't balance.
     */
    static EsOpProfitLoassData computeProfitLoss(List<EsOpConOperate> operates, double multiple,
                                                 String unlimited) {
        EsOpProfitLoassData data = new EsOpProfitLoassData();
        if (operates.isEmpty()) {
            return data;
        }
        TreeSet<Double> points = new TreeSet<>();
        points.add(0.0);
        int slope = 0;
        for (EsOpConOperate operate : operates) {
            points.add(operate.getStrikePrice());
            if (operate.isCall()) {
                slope += operate.isBuy() ? 1 : -1;
            }
        }
        List<Double> prices = new ArrayList<>(points);
        double[] values = new double[prices.size()];
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (int i = 0; i < prices.size(); i++) {
            values[i] = payoff(operates, prices.get(i));
            max = Math.max(max, values[i]);
            min = Math.min(min, values[i]);
        }
        data.setMaxProfit(slope > 0 ? unlimited : format(max * multiple));
        data.setMaxLoss(slope < 0 ? unlimited : format(-min * multiple));

        List<String> balances = new ArrayList<>();
        for (int i = 0; i < prices.size(); i++) {
            double price = prices.get(i);
            double value = values[i];
            if (value == 0 && price > 0) {
                balances.add(format(price));
            }
            if (i + 1 < prices.size()) {
                double next = values[i + 1];
                if (value * next < 0) {
                    balances.add(format(price + (prices.get(i + 1) - price) * value / (value - next)));
                }
            } else if (value * slope < 0) {
                balances.add(format(price - value / slope));
            }
        }
        data.setBalancesPrices(balances);
        return data;
    }

    /** The strategy's profit per unit when the target settles at that price. */
    private static double payoff(List<EsOpConOperate> operates, double price) {
        double sum = 0;
        for (EsOpConOperate operate : operates) {
            double intrinsic = operate.isCall() ? Math.max(price - operate.getStrikePrice(), 0)
                    : Math.max(operate.getStrikePrice() - price, 0);
            double value = intrinsic - operate.getMoney();
            sum += operate.isBuy() ? value : -value;
        }
        return sum;
    }

    private static String format(double value) {
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }
}
