/*
 * Declares, without code, the three roles that split the trade tab. View holds redraw callbacks,
 * Presenter holds the user's actions and the queries the screen makes, and Mode holds the data
 * requests. Mode's six refresh calls each take the same company, user and address numbers, which
 * match the three account fields that TradeInstance keeps.
 */
package com.zenbenia.ui.trade;

import android.content.Context;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.ui.BaseView;
import com.zenbenia.ui.common.bean.EsOpenCount;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.quote.SortType;

import java.util.List;

/**
 * The trade tab's parts: the view (EsTradeFragment), the presenter (TradePresenter) and the model
 * (TradeModel) that fetches the account's trade data and announces it as EsEventMessage 39-46.
 */
public interface TradeCombination {

    /**
     * Redraw and notice callbacks for the screen, on top of BaseView; a few of these methods
     * instead return what the user set up in the view.
     */
    interface View extends BaseView {
        void refreshTitle(int numberOfAccounts, String loginCompany, String loginAccount, boolean isOnline);

        void getInvalidContractNotice();

        void updateToolbarIcon(boolean needStrategyBadge, boolean needMessageBadge);

        void updateMoneyInfoBar();

        void setDataOnViewInPanel();

        void updateContractInContractEdit(String contractShowName, String specialPrice, boolean isNeedAddOne);

        void updateDefaultLotsUI(long lots);

        void contractNotSupportMarketPriceNotice();

        void updatePositionList();

        void updatePositionFloat(int index);

        void updateTabListViewUI();

        void logoutRefreshMoneyInfo();

        /**
         * Direction and hedge are single char codes, the same kind TradeInstance keeps in mDirect
         * and mHedge; the open price is a double and the quantity a long.
         */
        void openPositionStopLossPanelActivity(String contractNo, char direcetion, char hedgeFlag, double openPrice, long positionQty);

        /**
         * The option count arrives as text, while the hedge count is an int.
         */
        void dealExerciseOrWaiverOnView(PositionData data, String optionCount, int hedgeCount, boolean IsCancelAutoExercise, boolean autoHedge, boolean isVirtual);

        void updateParOrderList();

        void updateOrderList();

        void updateMatchList();

        /**
         * These three let the presenter read from the view the special-price choice and the ids of
         * the special and exceed prices.
         */
        boolean isSpecialPriceSetInContractEditSets();

        int getSpecialPriceId();

        int getExceedPriceId();

        void setThreeKeyViewPriceOnRefreshQuote();

        void updateThreeKeyViewTitle();

        void updateBadgeView(int messageBadgeCount, int strategyBadgeCount);

        void updateCoveredViewUI();

        void tradeLockPosition();

    }

    /**
     * User actions and queries of the trade board; prices from the keyboard arrive as strings,
     * while quantities for exercise, waiver and hedging are ints.
     */
    interface Presenter {
        void addContractNoToTradeData(String contractNo);

        void addFavoriteContract(Contract contract, boolean isSelectBtn);

        void addTradeBoardContractToFavorite();

        void buy(String price);

        void cancelAllOrder();

        void cancelOrder(OrderData orderData);

        void changeAccount(int which);

        /**
         * Both the quantity and the price arrive as text.
         */
        void changeOrder(OrderData orderData, String qty, String price);

        void cover(String price);

        void coverAllPosition();

        void coverLong(String price);

        void coverShort(String price);

        void dealSwitchFragment();

        void exercise(PositionData data, int qty, boolean isHedging);

        /**
         * Takes the same data as exercise, but with the count still as text, the form that
         * dealExerciseOrWaiverOnView also uses.
         */
        void exerciseOrWaiver(PositionData data, String optionCount);

        int getDefaultIndexOfCurrentAccount();

        List<Contract> getFavoriteContractList();

        List<String> getFavoriteContractNameList();

        List<String> getFavoriteContractNoList();

        EsLoginAccountData.LoginAccount getLoginAccount();

        int getPositionOfContractInFavorite();

        List<String> getSelectUserDialogList();

        double getTradeBoardDataLastPrice();

        void initAccountInfo();

        void jumpToSearchActivity();

        void logout();

        void notifyStatusChanged();

        void queryLockQty();

        void reverse(PositionData data);

        void selfHedging(PositionData data, char Direct, int qty);

        void sell(String price);

        void setBoardDataOrdinaryPrice(String price);

        void setBoardDataValidType(char type);

        void setContractDataToTrade();

        void setContractFromParOrderAdapter(boolean isBaseContract, OrderData orderData);

        /**
         * Direction and hedge are char codes and the quantity is a long, matching the setters of
         * TradeInstance.
         */
        void setContractToTradeData(boolean isBaseContract, String contractNo, char direct, char hedge, long qty);

        void setFavoriteContractToTradeData(Contract contract);

        void setTabSelectedIndex(int index);

        void setTradeBoardAddOne(boolean isAddOne);

        void sortOrderListOrderByName(SortType type);

        void sortParorderListOrderByName(SortType type);

        void sortPositionListOrderByDirect();

        void sortPositionListOrderByName();

        void stopTrade(PositionData data, String openPrice);

        void subQuote();

        void toStopLossOpen(String contractNo);

        void unsubQuote();

        void updateAccountTitle();

        void updateBadgeViewUI();

        void updateInitUI();

        void updateMatchInOrder();

        void updateMoneyInfoBarUI();

        /**
         * The only update method here that returns something, an EsOpenCount.
         */
        EsOpenCount updateOpenLots();

        void updateOrderInOrder();

        void updateParorderInOrder();

        void updatePositionInOrder();

        void updateQtyFromKeyBoard(String qty);

        void updateTabListView();

        /**
         * Takes the extra price as a double, like TradeInstance's mExtraPrice.
         */
        void updateThreeKeyPrice(double extraPrice);

        void waiver(PositionData data, int qty, boolean isSpmarked);

    }

    /**
     * Data requests; each refresh returns void and needs the company, user and address numbers
     * together.
     */
    interface Mode {
        void refreshTradeFund(String companyNo, String userNo, String addrNo);


        void refreshTradeLock(String companyNo, String userNo, String addrNo);


        void refreshPositionData(String companyNo, String userNo, String addrNo);


        void refreshParorderData(String companyNo, String userNo, String addrNo);


        void refreshDelegateorderData(String companyNo, String userNo, String addrNo);


        void refreshMatchorderData(String companyNo, String userNo, String addrNo);


        /**
         * Keyed by commodity number rather than contract number, the same key TradeInstance files
         * F10 content under.
         */
        void queryF10ByCommodity(Context context, String commodityNo);


        /**
         * The one Mode call that returns data directly, with the same signature as the Presenter's
         * getFavoriteContractList.
         */
        List<Contract> getFavoriteContractList();

    }
}
