package com.zenbenia.ui.util;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.MoneyData;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.ui.common.bean.EsOpenCount;
import com.zenbenia.ui.data.setting.EsLoginAccountData;

import java.util.List;

/**
 * Trade arithmetic: the price an order gets from a price type, the float profit of a position and the lots
 * the available money can open.
 */
public final class EsCalculateUtil {

    /** dataEx slot of the available money in a MoneyData. */
    private static final int MONEY_AVAILABLE = 34;

    private EsCalculateUtil() {
    }

    /**
     * The order price of a price type: 2 last price, 3 queue price (buy at the bid, sell at the ask),
     * 4 counter price (buy at the ask, sell at the bid), 5 market (the limit price of the side), 6 one of
     * 2-4 (exceedPriceId) moved commodityPoint ticks towards the other side. Empty when the quote has no
     * such price.
     */
    public static String getPriceBySpecialId(int specialId, int exceedPriceId, QuoteBetData data,
                                             long commodityPoint, boolean isBuy) {
        if (data == null) {
            return "";
        }
        double price;
        switch (specialId) {
            case 2:
            case 3:
            case 4:
                price = basePrice(specialId, data, isBuy);
                break;
            case 5:
                price = isBuy ? data.getLimitUpPrice() : data.getLimitDownPrice();
                break;
            case 6:
                price = basePrice(exceedPriceId, data, isBuy);
                if (price == 0) {
                    return "";
                }
                double tick = data.getTickPrice();
                price = isBuy ? price + tick * commodityPoint : price - tick * commodityPoint;
                break;
            default:
                return "";
        }
        if (price == 0) {
            return "";
        }
        return String.valueOf(price);
    }

    private static double basePrice(int id, QuoteBetData data, boolean isBuy) {
        switch (id) {
            case 3:
                return isBuy ? data.getBuyPrice() : data.getSellPrice();
            case 4:
                return isBuy ? data.getSellPrice() : data.getBuyPrice();
            default:
                return data.getLastPrice();
        }
    }

    /**
     * The price a position's profit is valued at: the last price while the contract has a quote, else the
     * calculation price the server sent.
     */
    private static double calculatePrice(PositionData position, Contract contract) {
        if (contract != null) {
            QuoteBetData data = new QuoteBetData(contract);
            if (data.isValid() && data.getLastPrice() != 0) {
                return data.getLastPrice();
            }
        }
        return position.getProfitCalcPrice();
    }

    public static String getCalculateString(PositionData position, Contract contract) {
        return String.valueOf(calculatePrice(position, contract));
    }

    /**
     * Float profit of a position trade by trade: (valuation price - open price) x lots x contract size,
     * turned round for a short position.
     */
    public static double calculateFloatTB(PositionData position, EsLoginAccountData.LoginAccount account) {
        if (position == null) {
            return 0;
        }
        Contract contract = EsDataApi.getQuoteContract(position.getContractNo());
        if (contract == null) {
            contract = EsDataApi.getTradeContract(position.getContractNo());
        }
        if (contract == null || contract.getCommodity() == null) {
            return position.getFloatProfit();
        }
        double diff = calculatePrice(position, contract) - position.getPositionPrice();
        if (position.getDirect() == 'S') {
            diff = position.getPositionPrice() - calculatePrice(position, contract);
        }
        return diff * position.getPositionQty().doubleValue() * contract.getCommodity().getTradeDot();
    }

    /**
     * Lots the current account's available money opens at the given buy and sell prices (for a market order,
     * type '1', at the quote's ask and bid, where it fills), each lot binding the engine's margin of one lot at
     * that price; nothing without an account, a contract or a price.
     */
    public static EsOpenCount getOpenQty(Contract contract, double buyPrice, double sellPrice, char hedge,
                                         char orderType) {
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (contract == null || account == null) {
            return new EsOpenCount(0, 0);
        }
        double available = 0;
        List<MoneyData> moneyData = EsDataApi.getMoneyData(account.getCompanyNo(), account.getUserNo(),
                account.getAddrTypeNo());
        if (moneyData != null) {
            for (MoneyData money : moneyData) {
                if (money != null && money.getDataEx() != null && money.getDataEx().length > MONEY_AVAILABLE
                        && money.getDataEx()[MONEY_AVAILABLE] != null) {
                    available = money.getDataEx()[MONEY_AVAILABLE].getValue();
                    break;
                }
            }
        }
        if (orderType == '1') {
            QuoteBetData data = new QuoteBetData(contract);
            buyPrice = basePrice(4, data, true);
            sellPrice = basePrice(4, data, false);
        }
        return new EsOpenCount(lots(available, contract, buyPrice), lots(available, contract, sellPrice));
    }

    private static long lots(double available, Contract contract, double price) {
        double deposit = EsDataApi.getMargin(contract.getContractNo(), price);
        if (available <= 0 || deposit <= 0) {
            return 0;
        }
        return (long) Math.floor(available / deposit);
    }
}
