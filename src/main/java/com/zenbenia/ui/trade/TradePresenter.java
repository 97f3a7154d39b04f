/*
 * Runs the trade board by keeping the shared TradeInstance singleton in step with the chosen
 * contract and the logged-in account. It turns user actions into model queries, order-helper calls
 * and view redraws, and turns EventBus events into updates of the same state. A contract choice
 * goes through setContractToTradeData into setContractDataToInstance. That method subscribes the
 * contract's quote, stores direct, hedge and qty, and then refreshes the edit line, three-key
 * prices, lock quantity, F10 data and fee parameters in a fixed order. Data comes back through
 * onEvent, which sorts position, order and match lists into TradeInstance and posts redraws to a
 * main-thread handler, throttled to one per DELAY while ButtonUtils reports fast refreshing.
 * Events arrive only after register has subscribed this presenter, and detachView drops queued
 * redraws and unregisters the model.
 */
package com.zenbenia.ui.trade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.F10Content;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.AvailableQty;
import com.zenbenia.data.trade.bean.InsertOrder;
import com.zenbenia.data.trade.bean.MatchData;
import com.zenbenia.data.trade.bean.MoneyData;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.data.util.simplethread.SimpleRunnable;
import com.zenbenia.data.util.simplethread.TaskManager;
import com.zenbenia.ui.BasePresenter;
import com.zenbenia.ui.R;
import com.zenbenia.ui.TradeModel;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.bean.EsOpenCount;
import com.zenbenia.ui.data.EsBadgeDataManger;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.data.setting.EsMessageData;
import com.zenbenia.ui.data.setting.EsNetStateNotification;
import com.zenbenia.ui.quote.SortType;
import com.zenbenia.ui.util.ButtonUtils;
import com.zenbenia.ui.util.EsCalculateUtil;
import com.zenbenia.ui.util.EsInsertOrderHelper;
import com.zenbenia.ui.util.EsQuoteUtil;
import com.zenbenia.ui.util.EsReservePosOrder;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.EstarFieldTransformation;

import java.math.BigInteger;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mView comes from BasePresenter. Handlers that run on an event thread post their redraws through
 * mViewHandler so the view is touched on the main looper.
 */
public class TradePresenter extends BasePresenter<TradeCombination.View>
        implements TradeCombination.Presenter {

    /**
     * Source tag that jumpToSearchActivity hands to EsUIApi.startSearchActivity.
     */
    private static final String KEY_SEARCH_SOURCE = "EsTradeFragment";
    /**
     * Milliseconds a throttled list redraw waits. While one is pending, later list events only
     * replace the data in TradeInstance, and the delayed redraw then shows the newest list.
     */
    private static final long DELAY = 1000;
    private final Context mContext;
    /**
     * Built and registered in the constructor and unregistered in detachView, so its lifetime
     * follows construction and view detachment rather than register/unRegister.
     */
    private final TradeCombination.Mode mModel;
    /**
     * Bound to the main looper, so runnables posted from event callbacks reach the view on the UI
     * thread whatever thread constructed the presenter.
     */
    private final Handler mViewHandler;

    /**
     * The last contract this presenter put on the board. The private setContractToTradeData
     * compares a new choice against it to decide whether the board qty is kept or reset to the
     * default.
     */
    private Contract mCurrentContract;
    /**
     * Each of these four flags is true when no delayed redraw of its list is pending. The
     * throttled path clears it before postDelayed, and the posted runnable sets it back after
     * redrawing, so at most one delayed redraw per list is queued at a time.
     */
    private volatile boolean isUpdatePosition = true;
    private volatile boolean isUpdatePar = true;
    private volatile boolean isUpdateDelegate = true;
    private volatile boolean isUpdateMatch = true;
    /**
     * Parses insert and match times for the newest-first sorts. A string that doesn't fit this
     * pattern makes parse throw, and that pair then compares as equal.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Becomes true once the user sorts positions by name. changeAccount then keeps sorting on for
     * the new account's positions, and updateAccountTitle clears it when no account is logged in.
     */
    private boolean mIsSortPositionList = false;
    /**
     * Set by addContractNoToTradeData. The next private setContractToTradeData call loads the
     * default qty even when the contract is unchanged, then clears the flag.
     */
    private boolean mJumpToTrade = false;

    /**
     * The model is registered here at construction, while EventBus registration waits for
     * register. The handler always targets the main looper.
     */
    TradePresenter(Context context) {
        mContext = context;
        mModel = new TradeModel();
        ((TradeModel)mModel).register();
        mViewHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void register() {
        super.register();
        // Guarded because EventBus rejects registering the same subscriber twice, so repeated
        // register calls are harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void unRegister() {
        super.unRegister();
        // Guarded so unRegister without an earlier register, or called twice, does nothing here.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** The redraws still queued for the view are dropped with it, and its model leaves the engine's events. */
    @Override
    public void detachView() {
        super.detachView();
        ((TradeModel) mModel).unRegister();
        mViewHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Favourites go through the private overload, which keeps the board qty when the same contract
     * is picked again.
     */
    @Override
    public void setFavoriteContractToTradeData(Contract contract) {
        setContractToTradeData(contract);
    }

    /**
     * Puts an order's contract on the board. The public overload divides stock quantities by 100
     * when isBaseContract is false, so the default is multiplied by 100 here first. For example, a
     * default of 2 becomes 200 and returns to 2. With isBaseContract true the overload computes
     * its own qty, so defaultNum is ignored.
     */
    @Override
    public void setContractFromParOrderAdapter(boolean isBaseContract, OrderData orderData) {
        if (null == orderData) {
            return;
        }

        // Only quote data is consulted here. An order whose contract it doesn't know is dropped
        // without any notice to the user.
        Contract baseContract = EsDataApi.getQuoteContract(orderData.getContractNo());
        if (baseContract == null) {
            return;
        }

        long defaultNum = getDefaultQty(mContext, baseContract, -1);
        if (!isBaseContract && baseContract.isStock()) {
            defaultNum = defaultNum * 100;
        }
        setContractToTradeData(isBaseContract, baseContract.getContractNo(), orderData.getDirect(),
                orderData.getHedge(), defaultNum);
    }

    /**
     * Resets the order type to 0, which makes initOrder leave the helper's default order type in
     * place, and stores isBaseContract as the recover flag before the contract is looked up.
     */
    @Override
    public void setContractToTradeData(boolean isBaseContract, String contractNo, char direct, char hedge, long qty) {
        TradeInstance.getInstance().setOrderType((char)0);
        TradeInstance.getInstance().setIsRecover(isBaseContract);
        // For an isLMEMonth number, the last '|' segment is replaced by "3M" so the board shows
        // that contract. String.replace changes every occurrence of that segment text, not only
        // the trailing one.
        if (EsDataApi.isLMEMonth(contractNo)) {
            String condition[] = contractNo.split("\\|");
            if (condition.length > 0) {
                String oldCommodityNo = condition[condition.length - 1];
                contractNo = contractNo.replace(oldCommodityNo, "3M");
            }
        }
        // Quote data is tried first and trade data second. When neither knows the number, the view
        // shows its invalid-contract notice and the board keeps its previous contract.
        Contract contract = EsDataApi.getQuoteContract(contractNo);
        if (contract == null) {
            contract = EsDataApi.getTradeContract(contractNo);
        }

        if (contract == null) {
            mView.getInvalidContractNotice();
            return;
        }

        // A base-contract request ignores the caller's direct, hedge and qty. Direct becomes N,
        // hedge becomes 0 for foreign contracts or B/T from the hedge preference, and qty becomes
        // the default. Otherwise a stock qty is divided by 100 with integer division, so 150
        // becomes 1.
        if (isBaseContract) {
            direct = 'N';
            hedge = (contract.isForeignContract())
                    ? (char) 0 : EsSPHelperProxy.getIsHedge(mContext) ? 'B' : 'T';
            qty = getDefaultQty(mContext, contract, -1);
        } else if (contract.isStock()) {
            qty = qty / 100;
        }

        setContractDataToInstance(direct, hedge, qty, contract);
        // Set after the instance is filled, so the next favourite choice compares against this
        // contract.
        mCurrentContract = contract;
    }

    /*
     * Load the saved trade contract number onto the trade board.
     */
    @Override
    public void setContractDataToTrade() {
        // The number was saved earlier, for example by addContractNoToTradeData. Null or empty
        // means there is nothing to load.
        String contractNo = TradeInstance.getInstance().getTradeContractNo();
        if (contractNo == null || contractNo.equals("")) {
            return;
        }

        Contract contract;
        // Numbers starting with SPD are looked up only in quote data. Other numbers prefer trade
        // data and fall back to quote data. A null result makes setContractToTradeData return
        // without changing the board.
        if (contractNo.startsWith("SPD")) {
            contract = EsDataApi.getQuoteContract(contractNo);
        } else {
            contract = EsDataApi.getTradeContract(contractNo);
            if (contract == null) {
                contract = EsDataApi.getQuoteContract(contractNo);
            }
        }
        setContractToTradeData(contract);
    }

    /**
     * With no account, the money fields are blanked first so the bar shows empty values.
     * updateAccountTitle runs before updateMoneyInfoBarUI because the fund query reads the account
     * numbers that the title step syncs into TradeInstance.
     */
    @Override
    public void updateInitUI() {
        if (EsLoginAccountData.getInstance().getCurrentAccount() == null) {
            TradeInstance.getInstance().setFloatProfit("");
            TradeInstance.getInstance().setUsagRate("0.00%");
            TradeInstance.getInstance().setAvailable("");
            TradeInstance.getInstance().setEquality("");
        }
        updateBadgeViewUI();
        updateToolbarIcon();
        updateAccountTitle();
        updateMoneyInfoBarUI();
        updateTradeInfo();
        queryLockQty();
    }

    @Override
    public void updateBadgeViewUI() {
        // 0 equals View.VISIBLE, so both badges show unless a condition below hides them. The info
        // badge hides only when there are no unread messages, the network is up, the version is
        // not lower and the right badge is not shown.
        int infoVisibility = 0;
        int connectVisibility = 0;
        int mes = EsMessageData.getInstance().getUnReadMessageCount(mContext);
        if (mes <= 0 && EsSPHelper.getIsConnectNet(mContext)
                && !EsSPHelper.getIsVersionLower(mContext)
                && !EsBadgeDataManger.getInstance().isRightShow()) {
            infoVisibility = View.GONE;
        }
        // The connect badge hides whenever the network is reported down, whatever the info badge
        // does.
        if (!EsSPHelper.getIsConnectNet(mContext)) {
            connectVisibility = View.GONE;
        }
        mView.updateBadgeView(infoVisibility, connectVisibility);
    }

    /*
     * Update the buy price and sell price.
     */
    @Override
    public void updateThreeKeyPrice(double extraPrice) {
        // Uses the contract already in TradeInstance. extraPrice is stored and then applied in
        // calculateThreeKeyPrice, but only when a special price is set in the edit view.
        calculateThreeKeyPrice(extraPrice, TradeInstance.getInstance().getCurrentContract());
    }

    /**
     * Long.parseLong throws NumberFormatException on empty or non-numeric text, so the keyboard
     * must pass plain digits.
     */
    @Override
    public void updateQtyFromKeyBoard(String qty) {
        TradeInstance.getInstance().setQty(Long.parseLong(qty));
    }

    /*
     * Get the product position in the collection
     */
    @Override
    public int getPositionOfContractInFavorite() {
        // Falls back to 0 when no contract is on the board.
        Contract contract = TradeInstance.getInstance().getCurrentContract();
        if (contract != null) {
            EsFavoriteListData data = EsFavoriteListData.getInstance();
            String contractNo = contract.getContractNo();
            return data.getFavoriteIndex(contractNo);
        }

        return 0;
    }

    /**
     * Same refresh as updateTradeInfo: it requeries only the tab currently selected.
     */
    @Override
    public void updateTabListView() {
        updateTradeInfo();
    }

    /*
     * Update current fragment.
     */
    private void updateTradeInfo() {

        // Tab indexes 0 to 3 select positions, par orders, delegate orders and matches, and any
        // other index refreshes nothing. Each branch only asks the model to requery. The list
        // itself is handled later, when onEvent receives the matching action.
        int currentIndex = TradeInstance.getInstance().getCurrentTabIndex();

        if (currentIndex == 0) {
            updatePositionInOrder();
        } else if (currentIndex == 1) {
            updateParorderInOrder();
        } else if (currentIndex == 2) {
            updateOrderInOrder();
        } else if (currentIndex == 3) {
            updateMatchInOrder();
        }
    }

    /**
     * Asks the view to redraw its tab list as a whole, without requerying data.
     */
    private void updateTradeListViewUI() {
        mView.updateTabListViewUI();
    }

    /*
     * Update the user login information.
     */
    @Override
    public void updateAccountTitle() {

        // Besides drawing the title, this keeps the account numbers in TradeInstance in step with
        // the login data. initOrder and updateMoneyInfoBarUI read them from there.
        EsLoginAccountData data = EsLoginAccountData.getInstance();
        EsLoginAccountData.LoginAccount current = data.getCurrentAccount();
        // With no account, the first-refresh flags are set so the next lists are saved unsorted,
        // the account numbers are blanked and the title shows a count of zero.
        if (current == null) {
            TradeInstance.getInstance().setIsFirstRefreshPositionList(true);
            TradeInstance.getInstance().setIsFirstRefresthOrderList(true);
            TradeInstance.getInstance().setCompanyNo("");
            TradeInstance.getInstance().setUserNo("");
            TradeInstance.getInstance().setAddrNo("");
            mView.refreshTitle(0, "", "", true);
            mIsSortPositionList = false;
        } else {
            String companyNo = current.getCompanyNo();
            String userNo = current.getUserNo();
            String addrTypeNo = current.getAddrTypeNo();

            // Only a change of company, user or address resets the first-refresh flags. Repeated
            // title refreshes for the same account therefore keep the user's position sort.
            if (!TradeInstance.getInstance().getCompanyNo().equals(companyNo)
                    || !TradeInstance.getInstance().getUserNo().equals(userNo)
                    || !TradeInstance.getInstance().getAddrNo().equals(addrTypeNo)) {
                TradeInstance.getInstance().setIsFirstRefreshPositionList(true);
                TradeInstance.getInstance().setIsFirstRefresthOrderList(true);
                TradeInstance.getInstance().setCompanyNo(companyNo);
                TradeInstance.getInstance().setUserNo(userNo);
                TradeInstance.getInstance().setAddrNo(addrTypeNo);
            }

            // The title shows the user number, the number of logged-in accounts, company plus
            // address names, and whether the account can trade.
            String accountName = current.getUserNo();
            mView.refreshTitle(data.getmListLoginData().size(), accountName,
                    current.getCompanyName() + " " + current.getAddrTypeName(),
                    EsNetStateNotification.getInstance().isAccountCanTrade(current));
        }
    }

    /*
     * Get the fund data of the current account.
     */
    @Override
    public void updateMoneyInfoBarUI() {
        // Reads the account numbers from TradeInstance, not the login data, so updateAccountTitle
        // or changeAccount must have synced them first. The returned fund list is handled by
        // updateMoneyInfo through onEvent.
        mModel.refreshTradeFund(TradeInstance.getInstance().getCompanyNo(),
                TradeInstance.getInstance().getUserNo(), TradeInstance.getInstance().getAddrNo());
    }

    /**
     * Only empties the bookkeeping list and sends no unSubQuote. The next subQuote therefore
     * treats every contract as new and subscribes it again.
     */
    @Override
    public void unsubQuote() {
        TradeInstance.getInstance().clearSubQuoteContractsNo();
    }

    /**
     * Matches quote subscriptions to the current positions. Contracts already in the subscribed
     * list are kept, new ones are subscribed, and whatever remains of the old list is
     * unsubscribed. The list then holds exactly the numbers collected in this pass.
     */
    @Override
    public void subQuote() {
        List<PositionData> positions = TradeInstance.getInstance().getPositionData();
        // With no positions, existing subscriptions stay as they are, including those of positions
        // that have since closed.
        if (positions == null || positions.isEmpty()) {
            return;
        }

        List<String> list = new ArrayList<>();
        List<String> subQuoteContracts = TradeInstance.getInstance().getSubQuoteContractsNo();
        for (PositionData pos : positions) {
            if (null == pos) {
                continue;
            }

            String contractNo = pos.getContractNo();
            Contract contract = EsDataApi.getQuoteContract(contractNo);
            if (null == contract) {
                continue;
            }

            // An option is followed through its underlying via optionToTarget, and its own number
            // is added as well. Both forms then go through the same isLMEMonth rewrite.
            if (contract.isOptionContract()) {
                contractNo = EsDataApi.optionToTarget(contractNo);
            }
            if (EsDataApi.isLMEMonth(contractNo)) {
                String condition[] = contractNo.split("\\|");
                if (condition.length > 0) {
                    String oldCommodityNo = condition[condition.length - 1];
                    contractNo = contractNo.replace(oldCommodityNo, "3M");
                }
            }
            list.add(contractNo);
            // The option itself is subscribed on every pass and taken out of the old list, so the
            // final loop never unsubscribes it.
            if (contract.isOptionContract()) {
                list.add(contract.getContractNo());
                EsDataApi.subQuote(contract.getContractNo());
                subQuoteContracts.remove(contract.getContractNo());
            }

            // The mapped number is checked first, then the raw one. A match is removed from the
            // old list so it survives the unsubscribe loop. With no match, the mapped number is
            // subscribed.
            if (subQuoteContracts.contains(contractNo)) {
                subQuoteContracts.remove(contractNo);
            } else if (subQuoteContracts.contains(contract.getContractNo())) {
                subQuoteContracts.remove(contract.getContractNo());
            } else {
                EsDataApi.subQuote(contractNo);
            }
        }

        // Whatever is left belonged to no current position.
        for (String no : subQuoteContracts) {
            EsDataApi.unSubQuote(no);
        }

        // Cleared and refilled in place, so other holders of this list see the new contents.
        subQuoteContracts.clear();
        subQuoteContracts.addAll(list);
    }

    @Override
    public void setTradeBoardAddOne(boolean isAddOne) {
        TradeInstance.getInstance().setIsPlusOne(isAddOne);
    }

    @Override
    public EsLoginAccountData.LoginAccount getLoginAccount() {
        return EsLoginAccountData.getInstance().getCurrentAccount();
    }

    /*
     * Get the last price of the current contract.
     */
    @Override
    public double getTradeBoardDataLastPrice() {
        return TradeInstance.getInstance().getLastPrice();
    }

    @Override
    public void jumpToSearchActivity() {
        EsUIApi.startSearchActivity(KEY_SEARCH_SOURCE);
    }

    @Override
    public List<String> getFavoriteContractNameList() {
        EsFavoriteListData data = EsFavoriteListData.getInstance();
        return data.getFavoriteContractNameList();
    }

    @Override
    public List<Contract> getFavoriteContractList() {
        return mModel.getFavoriteContractList();
    }

    /**
     * hedgeFlag holds a char in an int: 0 for foreign contracts, otherwise 'B' or 'T' from the
     * preference. The board qty is kept when Contract.equals says the contract is unchanged. A new
     * contract, or a pending jump to trade, loads the default instead. For example, qty 5 on
     * contract A stays 5 when A is picked again, and picking B loads B's default.
     */
    private void setContractToTradeData(Contract contract) {
        if (contract == null) {
            return;
        }

        int hedgeFlag = 0;
        if (!contract.isForeignContract()) {
            hedgeFlag = EsSPHelperProxy.getIsHedge(mContext) ? 'B' : 'T';
        }

        long qty = TradeInstance.getInstance().getQty();

        if (!contract.equals(mCurrentContract) || mJumpToTrade) {
            qty = getDefaultQty(mContext, contract, -1);
            mJumpToTrade = false;
        }

        setContractDataToInstance('N', (char) hedgeFlag, qty, contract);
        mCurrentContract = contract;
    }

    /**
     * A non-negative qty is returned unchanged, and callers in this presenter pass -1 to ask for
     * the default. A missing contract or trade contract gives 1, and stocks give 1. Other
     * contracts read a saved per-commodity count. Their commodity number has |Z| or |O| rewritten
     * to |F|, so those commodities share the |F| commodity's saved count.
     */
    private long getDefaultQty(Context context, Contract contract, long qty) {
        if (qty < 0) {
            if (contract == null) {
                return 1;
            }
            Contract tradeContract = EsDataApi.getTradeContract(contract.getContractNo());
            if (tradeContract == null) {
                return 1;
            }
            if (!tradeContract.isStock()) {

                String futureNo = tradeContract.getCommodity().getCommodityNo();
                if (futureNo.contains("|Z|")) {
                    futureNo = futureNo.replace("|Z|", "|F|");
                }else if(futureNo.contains("|O|")){
                    futureNo = futureNo.replace("|O|", "|F|");
                }
                qty = EsSPHelper.getCommodityNumByNo(context, futureNo);

            } else {
                qty = 1;
            }
        }
        return qty;
    }

    /**
     * Order matters here. TradeInstance is filled and refreshQuoteData runs before the view
     * updates, so updateThreeKeyTitleData and calculateThreeKeyPrice read the new contract's data.
     * updateThreeKeyTitleData may then overwrite the direct just stored, based on the open order
     * counts.
     */
    private void setContractDataToInstance(char direct, char hedge, long qty, Contract contract) {
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (!TradeInstance.getInstance().getSubQuoteContractsNo().contains(contract.getContractNo())) {
            // Subscribe the quote if it is not subscribed yet.
            EsDataApi.subQuote(contract.getContractNo());
        }

        // Any order type left from a special price or a typed price is cleared for the new
        // contract. calculateThreeKeyPrice below may set it again.
        TradeInstance.getInstance().setOrderType((char) 0);
        TradeInstance.getInstance().setCurrentContract(contract);
        TradeInstance.getInstance().setTradeContractNo(contract.getContractNo());
        TradeInstance.getInstance().setDirect(direct);
        TradeInstance.getInstance().setHedge(hedge);
        TradeInstance.getInstance().setQty(qty);
        TradeInstance.getInstance().refreshQuoteData();
        updateToolbarIcon();
        updateContractEditUI(contract);
        refreshSimplePanel();
        updateThreeKeyTitleData();
        calculateThreeKeyPrice(0.0, contract);
        updateLotsUI(qty);
        refreshCoveredViewUI();
        refreshTradeLockQty(account);
        // If the F10 result arrives as action 46, dealQueryF10ByCommodity stores it in
        // TradeInstance.
        queryF10ByCommodity(contract.getCommodity().getCommodityNo());
        // Passes the hedge as given, including 0 for a foreign contract, unlike updateOpenLots,
        // which replaces 0 with the preference.
        queryFeeAndDepositParams(contract, hedge);

    }

    /**
     * Calls getOpenQty with zero prices and order type '0' and drops the returned count, so only
     * the call's effects inside EsCalculateUtil remain.
     */
    private void queryFeeAndDepositParams(Contract contract, char hedge) {
        EsCalculateUtil.getOpenQty(contract, 0.0,
                0.0, hedge, '0');
    }

    /**
     * Toolbar icons reflect whether a contract and an account are present.
     */
    private void updateToolbarIcon() {
        boolean isHaveContract = TradeInstance.getInstance().getCurrentContract() != null;
        boolean isHaveAccount = EsLoginAccountData.getInstance().getCurrentAccount() != null;
        mView.updateToolbarIcon(isHaveContract, isHaveAccount);
    }

    private void updateLotsUI(long qty) {
        mView.updateDefaultLotsUI(qty);
    }

    private void refreshCoveredViewUI() {
        mView.updateCoveredViewUI();
    }

    /**
     * With no account nothing is requested, so lock quantities keep their old values unless
     * logoutRefreshConverView zeroes them.
     */
    private void refreshTradeLockQty(EsLoginAccountData.LoginAccount account) {
        if (account != null) {
            mModel.refreshTradeLock(account.getCompanyNo(),
                    account.getUserNo(), account.getAddrTypeNo());
        }
    }

    private void queryF10ByCommodity(String commodityNo) {
        mModel.queryF10ByCommodity(mContext, commodityNo);
    }

    private void refreshSimplePanel() {
        mView.setDataOnViewInPanel();
    }

    /**
     * The name comes from the trade contract when one exists, otherwise from the given contract.
     * For a non-arbitrage contract a null name falls back to the raw contract number.
     */
    private void updateContractEditUI(Contract contract) {

        if (contract == null) {
            return;
        }

        String contractName = "";
        if (!contract.isArbitrageContract()) {
            Contract tradeContract = EsDataApi.getTradeContract(contract.getContractNo());
            if (tradeContract == null) {
                contractName = EsDataApi.getContractName(contract.getContractNo());
            } else {
                contractName = EsDataApi.getContractName(tradeContract.getContractNo());
            }
            if (contractName == null) {
                contractName = contract.getContractNo();
            }
        } else {
            Contract tradeContract = EsDataApi.getTradeContract(contract.getContractNo());
            if (tradeContract != null) {
                contractName = EsDataApi.getContractName(tradeContract.getContractNo());
            } else {
                contractName = EsDataApi.getContractName(contract.getContractNo());
            }
        }

        // The label starts from the saved default price type. When that type is 5 and market price
        // is unavailable for the contract, the view warns and the label shows type 4 instead.
        String priceTypeStr = EstarFieldTransformation.priceTypeToStr(
                mContext, EsSPHelperProxy.getDefaultPriceType(mContext));
        boolean isForeign = EsDataApi.isForeignContract(contract.getCommodity());
        boolean isSupportMarket = EsDataApi.isMarketPriceAvailable(contract);
        boolean isOPenMarketPriceSet = EsSPHelperProxy.getDefaultPriceType(mContext)
                == 5;

        // A domestic contract also needs its per-contract market-price setting on before the
        // warning, while a foreign one warns whenever market price is unavailable. For example,
        // domestic, type 5, unsupported and setting off gives no warning, and the label stays type
        // 5.
        if ((!isForeign && isOPenMarketPriceSet && !isSupportMarket
                && EsSPHelper.getMarketPriceSetting(mContext, contract.getContractNo()))
                || (isForeign && !isSupportMarket && isOPenMarketPriceSet)) {
            mView.contractNotSupportMarketPriceNotice();
            priceTypeStr = EstarFieldTransformation.priceTypeToStr(
                    mContext, 4);
        }

        // The plus-one option is shown according to the contract's exchange number.
        boolean showAddOne = EsDataApi.isPlusOneExchange(
                contract.getCommodity().getExchange().getExchangeNo());

        mView.updateContractInContractEdit(contractName, priceTypeStr, showAddOne);
    }

    public void saveIsCovered(boolean isCovered) {
        TradeInstance.getInstance().setIsCovered(isCovered);
    }

    @Override
    public void notifyStatusChanged() {
        int status = EsNetStateNotification.getInstance().getTradeQuoteState();
        boolean isAccountCanTrade = EsNetStateNotification.getInstance().isAccountCanTrade(
                EsLoginAccountData.getInstance().getCurrentAccount());

        status = isAccountCanTrade ? (status | 0x4) : status;

        switch (status) {

            case 0:
            case 1:
            case 2:
            case 3:
                serverDisconnect();
                break;

            case 4:
            case 5:
            case 6:
                break;

            default:
                serverConnect();
                break;

        }
    }

    /**
     * Redraws the title for the current account and requeries the visible tab.
     */
    private void serverConnect() {
        updateAccountTitle();
        updateTabListView();
    }

    /**
     * Shows one account with blank names that cannot trade, requeries the visible tab, then writes
     * zero placeholders into the money fields before the bar redraw.
     */
    private void serverDisconnect() {

        mView.refreshTitle(1, "",
                "", false);
        updateTabListView();

        TradeInstance.getInstance().setFloatProfit("0.00%");
        TradeInstance.getInstance().setUsagRate("0.00%");
        TradeInstance.getInstance().setAvailable("0.0");
        TradeInstance.getInstance().setEquality("0.0");
        mView.updateMoneyInfoBar();  // 刷新 资金信息栏的UI
    }

    /**
     * Only stores the index. updateTradeInfo and the list event handlers read it to decide what to
     * refresh.
     */
    @Override
    public void setTabSelectedIndex(int index) {
        TradeInstance.getInstance().setCurrentTabIndex(index);
    }

    /*
     * Setting price in three key view
     */
    @Override
    public void setBoardDataOrdinaryPrice(String price) {
        // Marks a plain typed price: special off, special id 1 and order type '2'. The same value
        // goes to both three-key sides.
        TradeInstance.getInstance().setSpecial(false);
        TradeInstance.getInstance().setSpecialId(1);
        TradeInstance.getInstance().setOrderType('2');
        Contract contract = TradeInstance.getInstance().getCurrentContract();
        if (contract != null) {
            // Fraction text is converted with the commodity's price denominator first. Without a
            // contract, the text is parsed as it is.
            price = EsDataApi.getDoubleStrFromFractionStr(
                    price, contract.getCommodity().getPriceDeno());
        }
        double priceDouble = 0;
        // A null or unparsable price stores 0 on both sides, because the finally block writes
        // priceDouble whether or not parsing failed.
        try {
            if (price != null) {
                priceDouble = Double.parseDouble(price);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            TradeInstance.getInstance().setThreeKeyBuyPrice(priceDouble);
            TradeInstance.getInstance().setThreeKeySellPrice(priceDouble);
        }
    }

    /**
     * Stored for initOrder, which copies it into every order it builds.
     */
    @Override
    public void setBoardDataValidType(char type) {
        TradeInstance.getInstance().setValidType(type);
    }

    /**
     * Without a login, the account strings stay empty but are still passed to the lookups.
     * Direction is recomputed before available quantities, and then the title redraw is posted to
     * the main thread.
     */
    private void updateThreeKeyTitleData() {
        Contract currentContract = TradeInstance.getInstance().getCurrentContract();

        if (currentContract == null) {
            return;
        }

        String userNo = "";
        String companyNo = "";
        String addrNo = "";
        EsLoginAccountData.LoginAccount loginAccount
                = EsLoginAccountData.getInstance().getCurrentAccount();
        if (loginAccount != null) {
            userNo = loginAccount.getUserNo();
            companyNo = loginAccount.getCompanyNo();
            addrNo = loginAccount.getAddrTypeNo();
        }

        char hedge = TradeInstance.getInstance().getHedge();
        dealTradeDataDirect(currentContract, userNo, companyNo, addrNo, hedge);
        dealTradeDataAvailableQty(currentContract, userNo, companyNo, addrNo, hedge);

        mViewHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.updateThreeKeyViewTitle();
            }
        });
    }

    /**
     * A missing AvailableQty counts as 0. intValue keeps only the low 32 bits of the BigInteger,
     * so a count outside the int range would wrap around.
     */
    private void dealTradeDataAvailableQty(Contract currentContract, String userNo,
                                           String companyNo, String addrNo, char hedge) {
        AvailableQty availableQtyB = EsDataApi.getAvailableQty(
                currentContract, 'B', hedge, companyNo, userNo, addrNo);
        AvailableQty availableQtyS = EsDataApi.getAvailableQty(
                currentContract, 'S', hedge, companyNo, userNo, addrNo);

        int availableQtyBInt = availableQtyB != null ? availableQtyB.getAvailable().intValue() : 0;
        int availableQtySInt = availableQtyS != null ? availableQtyS.getAvailable().intValue() : 0;

        TradeInstance.getInstance().setBuyAvailableQty(availableQtyBInt);
        TradeInstance.getInstance().setSellAvailableQty(availableQtySInt);
    }

    /**
     * Chooses the board direction from the per-side order counts. A current B or S is kept while
     * that side has orders, becomes A when both sides have orders and the selected-position value
     * is -100, and otherwise moves to the other side or N. From any other value: A when both sides
     * have orders, else the side that has them, else N. For example, old S with sell 0 and buy 2
     * gives B.
     */
    private void dealTradeDataDirect(Contract currentContract, String userNo,
                                     String companyNo, String addrNo, char hedge) {
        int buyCount = EsDataApi.getOrderNum(companyNo, userNo, addrNo, currentContract, 'B', hedge);
        int sellCount = EsDataApi.getOrderNum(companyNo, userNo, addrNo, currentContract, 'S', hedge);
        char oldDirect = TradeInstance.getInstance().getDirect();
        char newDirect;

        switch (oldDirect) {

            case 'B':
                if (buyCount <= 0) {
                    newDirect = sellCount > 0 ? 'S' : 'N';
                } else {

                    // Selected position does not need to automatically change from Buy to Sell
                    if (TradeInstance.getInstance().getSelectedInPosition() == -100 && sellCount > 0) {
                        newDirect = 'A';
                    } else {
                        newDirect = oldDirect;
                    }
                }

                break;

            case 'S':
                if (sellCount > 0) {

                    // Selected position does not need to automatically change from Sell to Buy
                    if (TradeInstance.getInstance().getSelectedInPosition() == -100 && buyCount > 0) {
                        newDirect = 'A';
                    } else {
                        newDirect = oldDirect;
                    }
                } else {
                    newDirect = buyCount > 0 ? 'B' : 'N';
                }

                break;

            default:
                if (buyCount > 0 && sellCount > 0) {
                    newDirect = 'A';
                } else {
                    newDirect = buyCount > 0 ? 'B' : sellCount > 0 ? 'S' : 'N';
                }

        }

        // The counts are stored alongside the direction so the three-key title can show them.
        TradeInstance.getInstance().setBuyCount(buyCount);
        TradeInstance.getInstance().setSellCount(sellCount);
        TradeInstance.getInstance().setDirect(newDirect);
    }

    /**
     * Without an account the model is still queried, with three empty strings, rather than
     * skipped. The par-order, delegate-order and match refreshes below follow the same pattern.
     */
    @Override
    public void updatePositionInOrder() {
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account != null) {
            mModel.refreshPositionData(account.getCompanyNo(), account.getUserNo(), account.getAddrTypeNo());
        } else {
            mModel.refreshPositionData("", "",
                    "");
        }
    }

    @Override
    public void updateParorderInOrder() {
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account != null) {
            mModel.refreshParorderData(account.getCompanyNo(), account.getUserNo(), account.getAddrTypeNo());
        } else {
            mModel.refreshParorderData("", "",
                    "");
        }
    }

    @Override
    public void updateOrderInOrder() {
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account != null) {
            mModel.refreshDelegateorderData(account.getCompanyNo(), account.getUserNo(), account.getAddrTypeNo());
        } else {
            mModel.refreshDelegateorderData("", "",
                    "");
        }
    }

    @Override
    public void updateMatchInOrder() {
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account != null) {
            mModel.refreshMatchorderData(account.getCompanyNo(), account.getUserNo(), account.getAddrTypeNo());
        } else {
            mModel.refreshMatchorderData("", "",
                    "");
        }
    }

    /**
     * Called after an account leaves. The title step comes first because it blanks TradeInstance's
     * account numbers when none remain, and the money and lock refreshes that follow depend on
     * that state.
     */
    @Override
    public void logout() {
        updateBadgeViewUI();
        updateToolbarIcon();
        updateAccountTitle();
        logoutRefreshMoneyInfo();
        updateTradeInfo();
        initAccountInfo();
        updateTradeListViewUI();
        updateThreeKeyTitleData();
        logoutRefreshConverView();
    }

    /**
     * With no account, the money fields are blanked and the view's logout redraw runs. Otherwise
     * funds are fetched again for the account that TradeInstance now names.
     */
    private void logoutRefreshMoneyInfo() {
        if (EsLoginAccountData.getInstance().getCurrentAccount() == null) {
            TradeInstance.getInstance().setFloatProfit("");
            TradeInstance.getInstance().setUsagRate("0.00%");
            TradeInstance.getInstance().setAvailable("");
            TradeInstance.getInstance().setEquality("");
            mView.logoutRefreshMoneyInfo();
        } else {
            updateMoneyInfoBarUI();
        }
    }

    /**
     * With no account, three zero lock quantities are stored and shown at once. Otherwise a lock
     * query is sent and its result arrives later through action 45.
     */
    private void logoutRefreshConverView() {
        EsLoginAccountData.LoginAccount account
                = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account == null) {
            BigInteger[] lockQty = {BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO};
            TradeInstance.getInstance().setLockQty(lockQty);
            mView.tradeLockPosition();
        } else {
            refreshTradeLockQty(account);
        }
    }

    /*
     * Get a list of user login
     */
    @Override
    public List<String> getSelectUserDialogList() {

        // Each entry is the user number, then company and address in full-width parentheses, then
        // a cannot-trade tip when the account can't trade. The order follows the login list, so a
        // dialog index can be passed straight to changeAccount.
        List<String> userNos = new ArrayList<>();
        List<EsLoginAccountData.LoginAccount> list = EsLoginAccountData.getInstance().getmListLoginData();
        int listSize = list.size();

        for (int i = 0; i < listSize; i++) {
            EsLoginAccountData.LoginAccount mCurLoginInfo = list.get(i);
            String userNo = mCurLoginInfo.getUserNo();

            boolean canTrade = EsNetStateNotification.getInstance().isAccountCanTrade(mCurLoginInfo);
            String tip = !canTrade ? mContext.getString(R.string.es_trade_user_change_cannot_trade) : "";
            String content = mCurLoginInfo.getCompanyName() + " " + mCurLoginInfo.getAddrTypeName();

            userNos.add(userNo + "（" + content + "）" + tip);
        }

        return userNos;
    }

    /**
     * Returns the first index whose account isCurrentAccount, or 0 when none matches or the list
     * is empty.
     */
    @Override
    public int getDefaultIndexOfCurrentAccount() {

        List<EsLoginAccountData.LoginAccount> list = EsLoginAccountData.getInstance().getmListLoginData();
        int listSize = list.size();
        int defaultIndex = 0;

        for (int i = 0; i < listSize; i++) {
            if (EsLoginAccountData.getInstance().isCurrentAccount(list.get(i))) {
                defaultIndex = i;
                break;
            }
        }

        return defaultIndex;
    }

    /**
     * An index outside the login list is ignored. The steps are: sync the account numbers and the
     * current account, empty the cached lists and redraw the visible one, requery the visible tab
     * and funds, recompute direction and three-key prices, redraw the title, query locks, and post
     * the trade-status event.
     */
    @Override
    public void changeAccount(int which) {

        List<EsLoginAccountData.LoginAccount> list = EsLoginAccountData.getInstance().getmListLoginData();
        int listSize = list.size();

        if (-1 < which && which < listSize) {

            EsLoginAccountData.LoginAccount selectedLoginInfo = list.get(which);

            // Once the user has sorted positions by name, the sort stays on for the new account.
            // Otherwise the new account's first position list is saved unsorted.
            if (mIsSortPositionList) {
                TradeInstance.getInstance().setIsFirstRefreshPositionList(false);
            } else {
                TradeInstance.getInstance().setIsFirstRefreshPositionList(true);
            }
            TradeInstance.getInstance().setCompanyNo(selectedLoginInfo.getCompanyNo());
            TradeInstance.getInstance().setUserNo(selectedLoginInfo.getUserNo());
            TradeInstance.getInstance().setAddrNo(selectedLoginInfo.getAddrTypeNo());

            EsLoginAccountData.getInstance().setCurrentAccount(selectedLoginInfo);
            setAccountStockInfo();

            updateTradeListViewUI();
            switchAccountClearTradeData();
            updateTradeInfo();
            mModel.refreshTradeFund(selectedLoginInfo.getCompanyNo(), selectedLoginInfo.getUserNo(),
                    selectedLoginInfo.getAddrTypeNo());

            updateThreeKeyTitleData();
            calculateThreeKeyPrice(0.0, TradeInstance.getInstance().getCurrentContract());
            mView.refreshTitle(listSize, selectedLoginInfo.getUserNo(),
                    selectedLoginInfo.getCompanyName() + " " + selectedLoginInfo.getAddrTypeName(),
                    EsNetStateNotification.getInstance().isAccountCanTrade(selectedLoginInfo));

            refreshTradeLockQty(selectedLoginInfo);
            sendTradeStatusChangedMessage();

            updateBadgeViewUI();
        }

    }

    /**
     * Posts action 8000 with sender 12. Because POSTING mode delivers synchronously, this
     * presenter's own onEvent also receives it, but its switch handles only 39 to 46 and 49, so it
     * does nothing here.
     */
    private void sendTradeStatusChangedMessage() {
        EsEventMessage esEventMessage = new EsEventMessage.Builder(8000)
                .setSender(12)
                .buildEvent();
        EventBus.getDefault().post(esEventMessage);
    }

    /*
     * Switch account, clearing data related to trading
     */
    private void switchAccountClearTradeData() {
        // Clears the four cached lists in place, so the getters must hand back mutable lists. Only
        // the visible tab is redrawn.
        TradeInstance.getInstance().getPositionData().clear();
        TradeInstance.getInstance().getParorderList().clear();
        TradeInstance.getInstance().getDelegateorderList().clear();
        TradeInstance.getInstance().getMatchOrderList().clear();

        int currentIndex = TradeInstance.getInstance().getCurrentTabIndex();

        if (currentIndex == 0) {
            mView.updatePositionList();
        } else if (currentIndex == 1) {
            mView.updateParOrderList();
        } else if (currentIndex == 2) {
            mView.updateOrderList();
        } else if (currentIndex == 3) {
            mView.updateMatchList();
        }
    }

    /**
     * isSelectBtn is passed through to EsFavoriteListData unchanged.
     */
    @Override
    public void addFavoriteContract(Contract contract, boolean isSelectBtn) {
        EsFavoriteListData data = EsFavoriteListData.getInstance();
        data.addFavoriteContract(contract, isSelectBtn);
    }

    @Override
    public void addTradeBoardContractToFavorite() {

        Contract currentContract = TradeInstance.getInstance().getCurrentContract();
        if (currentContract != null) {
            EsFavoriteListData data = EsFavoriteListData.getInstance();
            data.addFavoriteContract(currentContract, false);
        }
    }

    /*
     * Sort the position list by Name
     */
    @Override
    public void sortPositionListOrderByName() {
        // Each tap flips the name order and records name as the last sort. Clearing first-refresh
        // makes sortPositionList actually sort, and the cached list is then reordered off the main
        // thread.
        mIsSortPositionList = true;
        TradeInstance.getInstance().setIsLastClickPositionNameSort(true);
        TradeInstance.getInstance().setIsPositionSortByName(
                !TradeInstance.getInstance().isPositionSortByName());
        TradeInstance.getInstance().setIsFirstRefreshPositionList(false);

        updadePositionList();
    }

    /*
     * Sorting by BUY/SELL direction
     */
    @Override
    public void sortPositionListOrderByDirect() {
        // Flips which side is moved to the end and makes direction the active sort. The list is
        // reordered off the main thread.
        TradeInstance.getInstance().setIsFirstRefreshPositionList(false);
        TradeInstance.getInstance().setIsPositionSortByDirect(
                 !TradeInstance.getInstance().isPositionSortByDirect());
        TradeInstance.getInstance().setIsLastClickPositionNameSort(false);

        updadePositionList();
    }

    /**
     * Stores the sort type, which the background pass reads back. The delegate-order variant below
     * works the same way.
     */
    @Override
    public void sortParorderListOrderByName(SortType type) {
        TradeInstance.getInstance().setParorderType(type);
        updataParorderList();
    }

    @Override
    public void sortOrderListOrderByName(SortType type) {
        TradeInstance.getInstance().setDelegateorderType(type);
        updataDelegateOrderList();
    }

    @Override
    public void initAccountInfo() {
        setAccountStockInfo();
    }

    /*
     * Save the user type to singleton
     */
    private void setAccountStockInfo() {
        EsLoginAccountData data = EsLoginAccountData.getInstance();
        TradeInstance.getInstance().setIsStock(data.isStockAccount());
    }

    /*
     * Wrap column sort operation
     */
    private void updadePositionList() {
        // Sorts TradeInstance's own position list in place on a TaskManager thread, then asks the
        // view to redraw in onFinished.
        TaskManager.getInstance().execute(new SimpleRunnable() {
            @Override
            public void run() {
                sortPositionList(TradeInstance.getInstance().getPositionData());
            }
        }, new TaskManager.TaskAsyncHandler() {
            @Override
            public void onFinished() {
                mView.updatePositionList();
            }
        });
    }

    /**
     * DEFAULT restores the unsorted list saved by updateParorderDataInfo. Any other type sorts a
     * copy of the current list and stores it.
     */
    private void updataParorderList() {
        TaskManager.getInstance().execute(new SimpleRunnable() {
            @Override
            public void run() {
                List<OrderData> list;

                SortType type = TradeInstance.getInstance().getParorderType();
                if (type == SortType.DEFAULT) {
                    list = TradeInstance.getInstance().getDefaultParorderList();
                    TradeInstance.getInstance().setParorderList(list);
                } else {
                    list = TradeInstance.getInstance().getParorderList();
                    List<OrderData> orderDataList = sortOrderList(list, type);
                    TradeInstance.getInstance().setParorderList(orderDataList);
                }
            }
        }, new TaskManager.TaskAsyncHandler() {
            @Override
            public void onFinished() {
                mView.updateParOrderList();
            }
        });
    }

    /**
     * DEFAULT restores the time-sorted list saved by updateDelegateOrderDataInfo. Any other type
     * sorts a copy of the current list by contract.
     */
    private void updataDelegateOrderList() {
        TaskManager.getInstance().execute(new SimpleRunnable() {
            @Override
            public void run() {
                List<OrderData> list;

                SortType type = TradeInstance.getInstance().getDelegateorderType();
                if (type == SortType.DEFAULT) {
                    list = TradeInstance.getInstance().getDefaultDelegateorderList();
                    TradeInstance.getInstance().setDelegateorderList(list);
                } else {
                    list = TradeInstance.getInstance().getDelegateorderList();
                    List<OrderData> orderDataList = sortOrderList(list, type);
                    TradeInstance.getInstance().setDelegateorderList(orderDataList);
                }
            }
        }, new TaskManager.TaskAsyncHandler() {
            @Override
            public void onFinished() {
                mView.updateOrderList();
            }
        });
    }

    /*
     * Calculate the open lots
     */
    @Override
    public EsOpenCount updateOpenLots() {
        Contract currentContract = TradeInstance.getInstance().getCurrentContract();
        char hedge = TradeInstance.getInstance().getHedge();
        // A hedge of 0, which foreign contracts get, is replaced by the preference's B or T for
        // this calculation only. TradeInstance keeps 0.
        if (hedge == 0) {
            hedge = EsSPHelperProxy.getIsHedge(mContext) ? 'B' : 'T';
        }
        return EsCalculateUtil.getOpenQty(currentContract,
                TradeInstance.getInstance().getThreeKeyBuyPrice(),
                TradeInstance.getInstance().getThreeKeySellPrice(),
                hedge, TradeInstance.getInstance().getOrderType());
    }

    @Override
    public void queryLockQty() {
        EsLoginAccountData.LoginAccount account
                = EsLoginAccountData.getInstance().getCurrentAccount();
        refreshTradeLockQty(account);
    }

    /*
     * Inventory operation - buy
     */
    @Override
    public void buy(String price) {
        // When covered mode is on, a buy goes through the cover path. A sell always goes through
        // the open path.
        InsertOrder buy = initOrder(price, 'B');
        if (buy == null) {
            return;
        }

        if (TradeInstance.getInstance().getIsCovered()) {
            EsInsertOrderHelper.insertOrderCover(mContext, buy);
        } else {
            EsInsertOrderHelper.insertOrderOpen(mContext, buy);
        }
    }

    /*
     *Settlement operation - selling/oversold operations
     */
    @Override
    public void sell(String price) {
        InsertOrder sell = initOrder(price, 'S');
        if (sell == null) {
            return;
        }
        EsInsertOrderHelper.insertOrderOpen(mContext, sell);
    }

    /*
     * Flat position operation
     */
    @Override
    public void cover(String price) {
        // Closes against the board direction: a board direction of B sends S, and any other
        // direction, including N or A, sends B.
        char direct = TradeInstance.getInstance().getDirect() == 'B' ? 'S' : 'B';
        InsertOrder cover = initOrder(price, direct);
        if (cover == null) {
            return;
        }
        EsInsertOrderHelper.insertOrderCover(mContext, cover);
    }

    /*
     * Cover more open position
     */
    @Override
    public void coverLong(String price) {
        // Sells against a long position through the cover path. coverShort below does the same
        // with a buy.
        InsertOrder coverLong = initOrder(price, 'S');
        if (coverLong == null) {
            return;
        }

        EsInsertOrderHelper.insertOrderCover(mContext, coverLong);
    }

    /*
     * Cover sell open position
     */
    @Override
    public void coverShort(String price) {
        InsertOrder coverShort = initOrder(price, 'B');
        if (coverShort == null) {
            return;
        }

        EsInsertOrderHelper.insertOrderCover(mContext, coverShort);
    }

    /*
     * Save the contract number to instance and mark the jump to trade
     */
    @Override
    public void addContractNoToTradeData(String contractNo) {
        // Only stores the number and the flag. setContractDataToTrade later loads the contract,
        // and the flag makes it load the default qty.
        mJumpToTrade = true;
        TradeInstance.getInstance().setTradeContractNo(contractNo);

    }

    /*
     * Open the stop loss open page.
     */
    @Override
    public void toStopLossOpen(String contractNo) {
        // The page is opened with the source tag parOrderAdapter and the given contract number.
        EsUIApi.startStopLossOPenActivity("parOrderAdapter", contractNo);
    }

    /*
     * There is no data in the collection to jump to the market interface
     */
    @Override
    public void dealSwitchFragment() {
        // Posts action 51 whose content is Favorite when any favourite exists, and Quote
        // otherwise.
        EsEventMessage.Builder builder =
                new EsEventMessage.Builder(51);
        if (EsFavoriteListData.getInstance().getFavoriteContractArrayList().size() > 0) {
            builder.setContent("Favorite");
        }else {
            builder.setContent("Quote");
        }

        EventBus.getDefault().post(builder.buildEvent());
    }

    @Override
    public List<String> getFavoriteContractNoList() {
        EsFavoriteListData data = EsFavoriteListData.getInstance();
        return data.getFavoriteContractNoList();
    }

    @Override
    public void cancelOrder(OrderData orderData) {

        // Both cancel paths stop here when checkCanTrade refuses.
        if (!EsInsertOrderHelper.checkCanTrade(mContext)) {
            return;
        }

        EsInsertOrderHelper.cancelOrder(mContext, orderData);
    }

    @Override
    public void cancelAllOrder() {

        if (!EsInsertOrderHelper.checkCanTrade(mContext)) {
            return;
        }

        // Cancels the orders in the current par-order list, which may be in sorted order but holds
        // the same orders as the default one.
        List<OrderData> orderList = TradeInstance.getInstance().getParorderList();
        EsInsertOrderHelper.cancelAllOrder(mContext, orderList);

    }

    @Override
    public void coverAllPosition() {

        List<PositionData> positionList = TradeInstance.getInstance().getPositionData();
        EsInsertOrderHelper.coverAllPosition(mContext, positionList);

    }

    @Override
    public void selfHedging(PositionData data, char Direct, int qty) {
        EsInsertOrderHelper.selfHedging(data, Direct, qty);
    }

    @Override
    public void reverse(PositionData data) {
        EsReservePosOrder manager = EsReservePosOrder.getInstance();
        manager.reversePosition(mContext, data);
    }

    @Override
    public void stopTrade(PositionData data, String openPrice) {

        // Nothing happens without a login. Available qty is looked up for the position's own
        // direction and hedge, and is 0 when unknown.
        Contract contract = EsDataApi.getQuoteContract(data.getContractNo());
        EsLoginAccountData.LoginAccount account
                = EsLoginAccountData.getInstance().getCurrentAccount();

        if (account == null) {
            return;
        }

        AvailableQty available = EsDataApi.getAvailableQty(contract,
                data.getDirect(), data.getHedge(), account.getCompanyNo(), account.getUserNo(),
                account.getAddrTypeNo());

        long availableQty = available != null ? available.getAvailable().longValue() : 0;
        // Locale.US makes the decimal mark a dot, so Double.valueOf parses the text in any device
        // locale. For example, 1234.567 becomes 1234.57. This rounded value is the open price only
        // when the quote contract is unknown.
        double positionPrice = Double.valueOf(
                String.format(Locale.US, "%.2f", data.getPositionPrice()));
        double openPriceDouble = positionPrice;
        if (contract != null) {
            // With a quote contract, the typed openPrice is converted from fraction text with the
            // price denominator and used instead of the position price.
            openPriceDouble = Double.valueOf(
                    EsDataApi.getDoubleStrFromFractionStr(
                            openPrice, contract.getCommodity().getPriceDeno()));
        }
        mView.openPositionStopLossPanelActivity(data.getContractNo(),
                data.getDirect(), data.getHedge(), openPriceDouble, availableQty);
    }

    @Override
    public void changeOrder(OrderData orderData, String qty, String price) {

        if (null == orderData) {
            return;
        }

        EsInsertOrderHelper.changeOrder(mContext, orderData, qty, price);
    }

    @Override
    public void exerciseOrWaiver(PositionData data, String optionCount) {

        // Nothing happens without a login. The dialog flags come from the contract number's
        // prefix: isShowSpmark for numbers starting with DCE, and isHedging for those or for SHFE
        // numbers containing CU.
        EsLoginAccountData.LoginAccount account
                = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account != null) {

            String contractNo = data.getContractNo();
            boolean isShowSpmark = contractNo.startsWith("DCE");
            boolean isHedging = (contractNo.startsWith("SHFE") && contractNo.contains("CU"))
                            || contractNo.startsWith("DCE");

            Contract contract = EsDataApi.getQuoteContract(data.getContractNo());
            // The self-hedging count is asked for the position's own direction and hedge under the
            // current account.
            int selfHedgingNum = EsDataApi.getCanSelfHedgingNum(contract,
                    data.getDirect(), data.getHedge(), account.getCompanyNo(), account.getUserNo(),
                    account.getAddrTypeNo());

            boolean isJudgeOption = isJudgeOption(data);
            mView.dealExerciseOrWaiverOnView(data, optionCount, selfHedgingNum,
                    isShowSpmark, isHedging, isJudgeOption);
        }
    }

    @Override
    public void waiver(PositionData data, int qty, boolean isSpmarked) {
        EsInsertOrderHelper.waiver(mContext, data, qty, isSpmarked);
    }

    @Override
    public void exercise(PositionData data, int qty, boolean isHedging) {
        EsInsertOrderHelper.exercise(mContext, data, qty, isHedging);
    }

    /**
     * Derives the underlying future from the option number. The strike is the text after the last
     * C for a call, or the last P otherwise, and that letter plus strike is removed while |O|
     * becomes |F|. For example, a last segment M1C300 gives strike 300 and a future ending M1.
     * Returns true only when judgeOption gives 0, and false when the future is unknown.
     */
    private boolean isJudgeOption(PositionData data) {
        Contract contract = EsDataApi.getQuoteContract(data.getContractNo());
        String condition[] = contract.getContractNo().split("\\|");
        // Call or put is decided from the last '|' segment alone, so a C elsewhere in the number
        // doesn't count.
        boolean isCall = condition[condition.length - 1].contains("C");
        boolean result = false;
        String priseStr;
        String futureNo;
        boolean isCallPut;
        if (isCall) {
            priseStr = contract.getContractNo().split("C")[contract.getContractNo().split("C").length - 1];
            futureNo = contract.getContractNo().replace("C" + priseStr, "").replace("|O|", "|F|");
            isCallPut = true;
        } else {
            priseStr = contract.getContractNo().split("P")[contract.getContractNo().split("P").length - 1];
            futureNo = contract.getContractNo().replace("P" + priseStr, "").replace("|O|", "|F|");
            isCallPut = false;
        }
        double strikePrise = Double.valueOf(priseStr);
        Contract mCurrentFutureContract = EsDataApi.getQuoteContract(futureNo);
        if (mCurrentFutureContract == null) {
            return false;
        }
        QuoteBetData quoteBetData = new QuoteBetData(mCurrentFutureContract);
        double lastPrise = quoteBetData.getLastPrice();
        // The price multiple is truncated to int before judgeOption uses it.
        int priceMultiple = (int) mCurrentFutureContract.getCommodity().getPriceMultiple();

        int optionRole = EsQuoteUtil.judgeOption(
                lastPrise, strikePrise, priceMultiple, isCallPut);

        result = optionRole == 0;

        return result;
    }

    /**
     * 初始化一个InsertOrder 用于下单
     * @param price 委托价
     * @param direct 买卖方向
     * @return 校验不通过时返回null
     */
    private InsertOrder initOrder(String price, char direct) {

        // Quantity is read from TradeInstance, not passed in. When inputCheck refuses the price,
        // qty, account, contract or special id, null is returned and the caller sends nothing.
        Contract contract = TradeInstance.getInstance().getCurrentContract();
        EsLoginAccountData.LoginAccount account
                = EsLoginAccountData.getInstance().getCurrentAccount();
        BigInteger qty = BigInteger.valueOf(TradeInstance.getInstance().getQty());
        if (!EsInsertOrderHelper.inputCheck(mContext, price, qty, account,
                contract, TradeInstance.getInstance().getSpecialId())) {

            return null;
        }

        // These numbers come from TradeInstance, which updateAccountTitle and changeAccount keep
        // aligned with the login data.
        String companyNo = TradeInstance.getInstance().getCompanyNo();
        String userNo = TradeInstance.getInstance().getUserNo();
        String addrNo = TradeInstance.getInstance().getAddrNo();
        InsertOrder insert = EsInsertOrderHelper.defaultOrder(mContext, companyNo, userNo, addrNo, contract.getContractNo());
        insert.setOrderPrice(price);
        insert.setOrderQty(qty);
        insert.setAddOne(TradeInstance.getInstance().isPlusOne());

        insert.setValidType(TradeInstance.getInstance().getValidType());

        // Hedge rule: stocks always use T, otherwise covered mode forces C, else the board hedge
        // is used.
        if (contract.isStock()) {
            insert.setHedge('T');
        } else if (TradeInstance.getInstance().getIsCovered()) {
            insert.setHedge('C');
        } else {
            insert.setHedge(TradeInstance.getInstance().getHedge());
        }

        // An order type of 0 means no override, so whatever defaultOrder set stays.
        char orderType = TradeInstance.getInstance().getOrderType();
        if (orderType != 0) {
            insert.setOrderType(orderType);
        }
        insert.setDirect(direct);
        return insert;
    }

    /**
     * POSTING mode runs this on the poster's thread. The handlers below write TradeInstance there
     * and post view redraws to the main looper. The actions are 39 funds, 40 a quote whose
     * contract number is in content, 41 positions, 42 par orders, 43 delegate orders, 44 matches,
     * 45 locks, 46 F10 and 49 one position's data.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(EsEventMessage event) {

        final int action = event.getAction();
        final Object mMsg = event.getData();
        String content = event.getContent();

        switch (action) {

            case 41:
                updatePositionDataInfo(mMsg);
                break;

            case 42:
                updateParorderDataInfo(mMsg);
                break;

            case 39:
                updateMoneyInfo(mMsg);
                break;

            case 40:
                updateTradeQuoteInfo(content);
                break;

            case 45:
                dealTradeLockPosition();
                break;

            case 43:
                updateDelegateOrderDataInfo(mMsg);
                break;

            case 44:
                updateMatchOrderDataInfo(mMsg);
                break;

            case 46:
                dealQueryF10ByCommodity(mMsg);
                break;

            case 49:
                refreshFloatAboutPosition(mMsg);
                break;
            default:
                break;
        }
    }

    /**
     * Acts only when the position's contract has no valid quote. In that case, the row with the
     * same contract number takes the message's profit and deposit calc prices, and its float is
     * recomputed.
     */
    private void refreshFloatAboutPosition(Object mMsg) {
        PositionData positionData = (PositionData) mMsg;
        Contract quoteDontract = EsDataApi.getQuoteContract(positionData.getContractNo());
        QuoteBetData quoteBetData = new QuoteBetData(quoteDontract);
        if (!quoteBetData.isValid()) {
            updateTradePositionProfit(quoteDontract.getContractNo(),
                    positionData.getProfitCalcPrice(), positionData.getDepositCalcPrice(),
                    false);
        }
    }

    /*
    * Contract matching list
    * */
    private synchronized void updateMatchOrderDataInfo(Object mMsg) {
        // synchronized, as the delegate-order twin below: a tap's list (main thread) and an event's list (the event
        // thread) are sorted with the one date format, which two threads can't share.
        int currentIndex = TradeInstance.getInstance().getCurrentTabIndex();

        // Acts only while the match tab, index 3, is showing. A time-sorted copy replaces the
        // cached list.
        if (currentIndex == 3 && mMsg instanceof List) {

            @SuppressWarnings("unchecked")
            List<MatchData> list = divideMatchOrderListByTime((List<MatchData>) mMsg);
            TradeInstance.getInstance().setMatchOrderList(list);

            // While fast refreshing, the first event schedules one redraw DELAY later, and further
            // events in that window only replace the list, which the redraw then shows. Otherwise
            // each event posts an immediate redraw. The other list handlers use the same scheme.
            if (ButtonUtils.isFastRefresh(currentIndex)) {
                if (isUpdateMatch) {
                    isUpdateMatch = false;
                    mViewHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mView.updateMatchList();
                            isUpdateMatch = true;
                        }
                    }, DELAY);
                }
            } else {
                mViewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.updateMatchList();
                    }
                });
            }
        }
    }

    /*
     * Entrusted order
     * */
    private synchronized void updateDelegateOrderDataInfo(Object mMsg) {
        // Acts only while the delegate tab, index 2, is showing. The time-sorted list is saved as
        // the DEFAULT order and, for any other sort type, also sorted by contract for display.
        int currentIndex = TradeInstance.getInstance().getCurrentTabIndex();

        if (currentIndex == 2 && mMsg instanceof List) {

            @SuppressWarnings("unchecked")
            List<OrderData> list = divideOrderListByTime((List<OrderData>) mMsg);
            SortType type = TradeInstance.getInstance().getDelegateorderType();

            TradeInstance.getInstance().setDefaultDelegateorderList(list);
            if (type == SortType.DEFAULT) {
                TradeInstance.getInstance().setDelegateorderList(list);
            } else {
                List<OrderData> orderDataList = sortOrderList(list, type);
                TradeInstance.getInstance().setDelegateorderList(orderDataList);
            }

            if (ButtonUtils.isFastRefresh(currentIndex)) {
                if (isUpdateDelegate) {
                    isUpdateDelegate = false;
                    mViewHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mView.updateOrderList();
                            isUpdateDelegate = true;
                        }
                    }, DELAY);
                }
            } else {
                mViewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.updateOrderList();
                    }
                });
            }
        }
    }

    /**
     * Sorts a copy with the newest insert time first. A pair where either time fails to parse
     * compares as equal, and Collections.sort is stable, so such rows keep their input order.
     */
    private List<OrderData> divideOrderListByTime(List<OrderData> list) {

        List<OrderData> sortedList = new ArrayList<>(list);
        Collections.sort(sortedList, new Comparator<OrderData>() {
            @Override
            public int compare(OrderData order1, OrderData order2) {

                Comparator<Object> compare = Collator.getInstance(java.util.Locale.CHINA);
                Date time1 = null;
                Date time2 = null;
                try {
                    time1 = df.parse(order1.getInsertDateTime());
                    time2 = df.parse(order2.getInsertDateTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (time1 != null && time2 != null) {
                    if (time1.before(time2)) {
                        return 1;
                    } else if (time1.after(time2)) {
                        return -1;
                    }
                }

                return 0;
            }
        });

        return sortedList;
    }

    /**
     * Sorts a copy with the newest match first, except that any night match (see isNightTime)
     * sorts after every daytime one. For example, matches at 10:00, 14:00 and 22:30 on one day
     * list as 14:00, 10:00, 22:30.
     */
    private List<MatchData> divideMatchOrderListByTime(List<MatchData> list) {
        List<MatchData> sortedList = new ArrayList<>(list);
        Collections.sort(sortedList, new Comparator<MatchData>() {
            @Override
            public int compare(MatchData data1, MatchData data2) {
                Comparator<Object> compare = Collator.getInstance(java.util.Locale.CHINA);
                Date time1 = null;
                Date time2 = null;
                try {
                    time1 = df.parse(data1.getMatchDateTime());
                    time2 = df.parse(data2.getMatchDateTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (time1 != null && time2 != null) {
                    if (!isNightTime(time1) && !isNightTime(time2)
                            || isNightTime(time1) && isNightTime(time2)) {
                        if (time1.before(time2)) {
                            return 1;
                        } else if (time1.after(time2)) {
                            return -1;
                        }
                    } else {
                        if (isNightTime(time1)) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                }
                return 0;
            }
        });
        return sortedList;
    }

    /**
     * getHours reads the hour in the default time zone. Hours 0 to 2 and 21 to 23 count as night.
     */
    private boolean isNightTime(Date time) {
        boolean result = false;
        int hour = time.getHours();
        result = hour < 3 || (hour >= 21 && hour < 24);
        return result;
    }

    /**
     * Unlike delegates and matches, par orders are stored whatever tab is showing and are not
     * time-sorted, so the incoming order itself is the DEFAULT order.
     */
    private void updateParorderDataInfo(Object mMsg) {
        int currentIndex = TradeInstance.getInstance().getCurrentTabIndex();

        if (mMsg instanceof List) {

            @SuppressWarnings("unchecked")
            List<OrderData> list = (List<OrderData>) mMsg;
            SortType type = TradeInstance.getInstance().getParorderType();

            TradeInstance.getInstance().setDefaultParorderList(list);
            if (type == SortType.DEFAULT) {
                TradeInstance.getInstance().setParorderList(list);
            } else {
                List<OrderData> orderDataList = sortOrderList(list, type);
                TradeInstance.getInstance().setParorderList(orderDataList);
            }

            if (ButtonUtils.isFastRefresh(currentIndex)) {
                if (isUpdatePar) {
                    isUpdatePar = false;
                    mViewHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mView.updateParOrderList();
                            isUpdatePar = true;
                        }
                    }, DELAY);
                }
            } else {
                mViewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.updateParOrderList();
                    }
                });
            }
        }
    }

    /**
     * Sorts a copy by the dealContractNo key in ascending String order. REVERSEDORDER reverses the
     * finished list, so rows with equal keys also come out reversed.
     */
    private List<OrderData> sortOrderList(List<OrderData> list, SortType type) {
        List<OrderData> sortedList = new ArrayList<>(list);
        Collections.sort(sortedList, new Comparator<OrderData>() {
            @Override
            public int compare(OrderData order1, OrderData order2) {

                String product = dealContractNo(order1.getContractNo());

                return product.compareTo(dealContractNo(order2.getContractNo()));
            }
        });

        if (type == SortType.REVERSEDORDER) {
            Collections.reverse(sortedList);
        }
        return sortedList;
    }

    /**
     * Positions are sorted and stored whatever tab is showing. Each redraw also reruns
     * updateThreeKeyTitleData, so the board's direction and available quantities are recomputed
     * together with the list.
     */
    private void updatePositionDataInfo(Object mMsg) {
        int currentIndex = TradeInstance.getInstance().getCurrentTabIndex();

        if (mMsg instanceof List) {

            @SuppressWarnings("unchecked")
            List<PositionData> list = (List<PositionData>) mMsg;
            sortPositionList(list);

            if (ButtonUtils.isFastRefresh(currentIndex)) {
                if (isUpdatePosition) {
                    isUpdatePosition = false;
                    mViewHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mView.updatePositionList();
                            updateThreeKeyTitleData();
                            isUpdatePosition = true;
                        }
                    }, DELAY);
                }
            } else {
                mViewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.updatePositionList();
                        updateThreeKeyTitleData();
                    }
                });
            }
        }
    }

    /**
     * Sorts the given list in place and then saves it, so the caller's list is reordered too.
     * While first-refresh is set, the list is saved as it arrived. Otherwise it is sorted by the
     * dealContractNo key and then adjusted by the last-clicked sort, by name or by direction.
     */
    private void sortPositionList(final List<PositionData> list) {
        if (!TradeInstance.getInstance().isFirstRefreshPositionList()) {
            Collections.sort(list, new Comparator<PositionData>() {
                @Override
                public int compare(PositionData p1, PositionData p2) {

                    String product = dealContractNo(p1.getContractNo());

                    return product.compareTo(dealContractNo(p2.getContractNo()));
                }
            });

            int direct;
            int listSize;
            if (TradeInstance.getInstance().isLastClickPositionNameSort()) {

                // A descending name sort is the ascending one reversed.
                if (!TradeInstance.getInstance().isPositionSortByName()) {
                    Collections.reverse(list);
                }

                listSize = list.size();
                // After the sort, one pass swaps an S row directly before a B row of the same
                // contract, so B comes first within each contract. For example, the rows A-S, A-B
                // become A-B, A-S.
                for (int i = 1; i < listSize; i++) {

                    String currentContractNo = list.get(i).getContractNo();
                    String lastContractNo = list.get(i - 1).getContractNo();
                    if (currentContractNo.equals(lastContractNo)) {
                        if (list.get(i).getDirect() == 'B' && list.get(i - 1).getDirect() == 'S') {
                            Collections.swap(list, i - 1, i);
                        }
                    }
                }
            } else {

                // The side to move: S when sort-by-direct is set, otherwise B. Those rows are
                // moved to the end and keep their relative order.
                direct = TradeInstance.getInstance().isPositionSortByDirect() ? 'S' : 'B';

                List<PositionData> sellList = new ArrayList<>();
                listSize = list.size();
                for (int i = 0; i < listSize; i++) {
                    if (list.get(i).getDirect() == direct) {
                        sellList.add(list.get(i));
                    }
                }

                // remove(Object) uses equals and removes the first match each time.
                for (int j = 0; j < sellList.size(); j++) {
                    list.remove(sellList.get(j));
                }

                list.addAll(sellList);
            }
        }

        TradeInstance.getInstance().savePositoinList(list);
    }

    /* Daily real-time quotation has two situation:
     * One is the daily trade contract quote, other is update the floating profit of positions.
     * */
    private void updateTradeQuoteInfo(String contractNo) {
        // content carries the quoted contract number. A match with the board contract refreshes
        // quote data and three-key prices, then posts a panel redraw.
        Contract contract = TradeInstance.getInstance().getCurrentContract();
        if (contract != null) {
            if (contractNo.equals(contract.getContractNo())) {

                dealInstantQuote();
                dealInstantQuoteInThreeKey(contract);

                mViewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshSimplePanel();
                    }
                });
            }
        }

        EsLoginAccountData.LoginAccount account
                = EsLoginAccountData.getInstance().getCurrentAccount();
        // Float profit rows update only while the position tab shows and the account's company,
        // user and address numbers are all non-empty.
        if (TradeInstance.getInstance().getCurrentTabIndex() == 0
                && account != null && !account.getCompanyNo().isEmpty()
                && !account.getUserNo().isEmpty() && !account.getAddrTypeNo().isEmpty()) {
            updateTradePositionProfit(contractNo, 0.0, 0.0, true);
        }
    }

    /**
     * Walks the cached positions and posts a row redraw where the recomputed float differs from
     * getFloatProfitTBT, or for an option whose underlying was quoted. isQteusUpdate true leaves
     * the calc prices alone, while false first copies the given ones into the row. Double.equals
     * compares exact values, so any change in the result triggers a redraw.
     */
    private void updateTradePositionProfit(String contractNo, double profitCalcPrice, double depositCalcPrice, boolean isQteusUpdate) {

        List<PositionData> positionList = TradeInstance.getInstance().getPositionData();
        int listSize = positionList.size();

        for (int i = 0; i < listSize; i++) {
            PositionData data = positionList.get(i);
            String currentContractNo = data.getContractNo();

            if (currentContractNo.equals(contractNo)) {
                if (!isQteusUpdate) {
                    data.setProfitCalcPrice(profitCalcPrice);
                    data.setDepositCalcPrice(depositCalcPrice);
                }
                Double result = EsCalculateUtil.calculateFloatTB(data,
                        EsLoginAccountData.getInstance().getCurrentAccount());

                if (!result.equals(data.getFloatProfitTBT())) {
                    updatePositionToUIThread(i);
                }
            } else if (contractNo.equals(EsDataApi.optionToTarget(currentContractNo))) {
                // the quote of an option's underlying redraws the option's row
                updatePositionToUIThread(i);
            }

            // An isLMEMonth row is also matched through its 3M form, since the quote arrives for
            // the 3M contract that subQuote subscribed in its place.
            if (EsDataApi.isLMEMonth(currentContractNo)) {
                String condition[] = currentContractNo.split("\\|");
                if (condition.length > 0) {
                    String oldCommodityNo = condition[condition.length - 1];
                    currentContractNo = currentContractNo.replace(oldCommodityNo, "3M");
                    if (currentContractNo.equals(contractNo)) {
                        if (!isQteusUpdate) {
                            data.setProfitCalcPrice(profitCalcPrice);
                            data.setDepositCalcPrice(depositCalcPrice);
                        }
                        Double result = EsCalculateUtil.calculateFloatTB(data,
                                EsLoginAccountData.getInstance().getCurrentAccount());
                        if (!result.equals(data.getFloatProfitTBT())) {
                            updatePositionToUIThread(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * index is the row's place in TradeInstance's position list when the scan ran.
     */
    private void updatePositionToUIThread(final int index) {
        mViewHandler.post(new Runnable() {
            @Override
            public void run() {

                mView.updatePositionFloat(index);
            }
        });
    }

    /**
     * Anything but a List is ignored. The money fields are set on the event thread and the bar
     * redraw is posted.
     */
    private void updateMoneyInfo(Object mMsg) {
        if (mMsg instanceof List) {

            @SuppressWarnings("unchecked")
            List<MoneyData> list = (List<MoneyData>) mMsg;

            getAccountMoneyData(list);

            mViewHandler.post(new Runnable() {
                @Override
                public void run() {

                    mView.updateMoneyInfoBar();  // 刷新 资金信息栏的UI
                }
            });

        }
    }

    /**
     * Chooses the entry matching the current account's currency and currency group, else the first
     * entry. An empty list or a null first entry leads to zero placeholders.
     */
    private void getAccountMoneyData(List<MoneyData> list) {
        MoneyData moneyData = null;
        EsLoginAccountData.LoginAccount current
                = EsLoginAccountData.getInstance().getCurrentAccount();
        Iterator<MoneyData> iterator = list.iterator();
        while (iterator.hasNext()) {
            MoneyData data = iterator.next();
            if (data != null && data.getCurrencyNo().equals(current.getCurrencyNo())
                    && data.getCurrencyGroupNo().equals(current.getCurrencyGroupNo())) {
                moneyData = data;
                break;
            }
        }

        boolean hitError = false;

        if (moneyData == null) {
            if (list.size() == 0 || list.get(0) == null) {
                hitError = true;
            } else {
                moneyData = list.get(0);
            }
        }

        // Values are formatted in the default locale, so the decimal mark follows the device
        // settings.
        String available, equality, floatProfit, usagRate;

        // dataEx indexes: 33 equity, 34 available, 53 float profit
        if (!hitError && moneyData.getDataEx()[33] != null
                && moneyData.getDataEx()[34] != null) {
            available = String.format(Locale.getDefault(), "%.2f",
                    moneyData.getDataEx()[34].getValue());
            equality = String.format(Locale.getDefault(), "%.2f",
                    moneyData.getDataEx()[33].getValue());
            floatProfit = String.format(Locale.getDefault(), "%.2f",
                    moneyData.getDataEx()[53].getValue());
            // Usage rate is (equity minus available) divided by equity, times 100. For example,
            // equity 200 and available 150 give 25.00%. An equity of 0 gives 0.00% so there is no
            // division by zero.
            if (moneyData.getDataEx()[33].getValue() == 0) {
                usagRate = "0.00%";
            } else {
                usagRate = String.format(Locale.getDefault(), "%.2f%%",
                        ((moneyData.getDataEx()[33].getValue()
                                - moneyData.getDataEx()[34].getValue())
                                / moneyData.getDataEx()[33].getValue()) * 100);
            }

        } else {
            available = "0.00";
            equality = "0.00";
            floatProfit = "0.00%";
            usagRate = "0.00%";
        }

        TradeInstance.getInstance().setAvailable(available);
        TradeInstance.getInstance().setEquality(equality);
        TradeInstance.getInstance().setFloatProfit(floatProfit);
        TradeInstance.getInstance().setUsagRate(usagRate);
    }

    private void dealInstantQuote() {
        TradeInstance.getInstance().refreshQuoteData();
    }

    /**
     * Without a board contract nothing changes. For the three contract-number prefixes below, the
     * lock query uses the mapped number instead of the option's.
     */
    private void dealTradeLockPosition() {
        EsLoginAccountData.LoginAccount account
                = EsLoginAccountData.getInstance().getCurrentAccount();
        Contract currentContract = TradeInstance.getInstance().getCurrentContract();
        if (currentContract == null) {
            return;
        }
        String contractNo = currentContract.getContractNo();

        // 510050 510300 159919 是沪深股票期权标的 特殊处理即可
        if (contractNo.startsWith("SSE|O|510050")) {
            contractNo = "SSE|T|FUNDS|510050";
        } else if (contractNo.startsWith("SSE|O|510300")) {
            contractNo = "SSE|T|FUNDS|510300";
        } else if (contractNo.startsWith("SZSE|O|159919")) {
            contractNo = "SZSE|T|FUNDS|159919";
        }

        BigInteger[] lockQty = EsDataApi.getLockQty(account.getCompanyNo(), account.getUserNo(),
                account.getAddrTypeNo(), contractNo);

        // A null result becomes four zero quantities before being stored and shown.
        if (lockQty == null) {
            lockQty = new BigInteger[]{BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO,
                    BigInteger.ZERO};
        }

        TradeInstance.getInstance().setLockQty(lockQty);

        mViewHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.tradeLockPosition();
            }
        });

    }

    /**
     * Anything but F10Content is ignored.
     */
    private void dealQueryF10ByCommodity(Object mMsg) {
        if (mMsg instanceof F10Content) {
            F10Content content = (F10Content) mMsg;
            TradeInstance.getInstance().setF10Content(content);
        }
    }

    /**
     * Reuses the stored extra price, so a new quote keeps the user's price adjustment.
     */
    private void dealInstantQuoteInThreeKey(Contract contract) {

        double extraPrice = TradeInstance.getInstance().getExtraPrice();
        calculateThreeKeyPrice(extraPrice, contract);
    }

    /*
     * Calculation plate
     */
    private void calculateThreeKeyPrice(double extraPrice, Contract contract) {
        // extraPrice is stored even when no special price is set. In that case nothing else
        // changes, and the three-key prices and order type stay as they were.
        TradeInstance.getInstance().setExtraPrice(extraPrice);
        double buyPrice = TradeInstance.getInstance().getBuyPrice();
        double sellPrice = TradeInstance.getInstance().getSellPrice();
        double lastPrice = TradeInstance.getInstance().getLastPrice();
        if (mView.isSpecialPriceSetInContractEditSets()) {
            TradeInstance.getInstance().setSpecial(true);
            TradeInstance.getInstance().setSpecialId(mView.getSpecialPriceId());
            // Special id 2 puts both sides at the last price, 3 keeps the quoted buy and sell
            // prices, and 4 swaps them. Each of these sets order type '2'.
            switch (mView.getSpecialPriceId()) {
                case 2:
                    TradeInstance.getInstance().setOrderType('2');
                    buyPrice = lastPrice;
                    sellPrice = buyPrice;
                    break;
                case 3:
                    TradeInstance.getInstance().setOrderType('2');
                    break;
                case 4: {
                    TradeInstance.getInstance().setOrderType('2');
                    // swap the buy price and the sell price
                    double tempPrice = buyPrice;
                    buyPrice = sellPrice;
                    sellPrice = tempPrice;
                    break;
                }
                case 5:
                    // Id 5 sets order type '1' with both prices 0 when there is no contract,
                    // market price is available or the per-contract setting is on. Otherwise it
                    // uses buy at limit-up and sell at limit-down with type '2'.
                    if (contract == null
                            || EsDataApi.isMarketPriceAvailable(contract)
                            || EsSPHelper.getMarketPriceSetting(mContext, contract.getContractNo())) {
                        TradeInstance.getInstance().setOrderType('1');
                        buyPrice = 0;
                        sellPrice = 0;
                        break;
                    }
                    buyPrice = TradeInstance.getInstance().getLimitUpPrice();
                    sellPrice = TradeInstance.getInstance().getLimitDownPrice();
                    TradeInstance.getInstance().setOrderType('2');
                    break;
                case 6:
                    double priceStep = 1;
                    double tickPrice =  1.0;
                    if (contract != null) {
                        priceStep = EsSPHelper.getCommodityPoint(mContext, contract);
                        tickPrice = contract.getCommodity().getTickPrice();
                    }
                    // The step is commodity points times tick size. For example 3 points at a 0.5
                    // tick gives a step of 1.5. A side whose base price the quote lacks stays 0.
                    priceStep *= tickPrice;
                    // Exceed id 2 offsets both sides from the last price, 3 moves the quoted buy
                    // up and sell down, and 4 moves sell up and buy down and then swaps them. For
                    // example, last price 100 with a step of 1.5 under id 2 gives buy 101.5 and
                    // sell 98.5. Other ids leave the prices and order type unchanged.
                    switch (mView.getExceedPriceId()) {
                        case 2:
                            buyPrice = lastPrice == 0 ? 0 : lastPrice + priceStep;
                            sellPrice = lastPrice == 0 ? 0 : lastPrice - priceStep;
                            // A negative price is raised to 0 unless the contract allows prices
                            // below zero.
                            if (contract != null && !contract.isPriceBelowZero()) {
                                if (sellPrice < 0) {
                                    sellPrice = 0;
                                }
                            }
                            TradeInstance.getInstance().setOrderType('2');
                            break;
                        case 3:
                            buyPrice += buyPrice == 0 ? 0 : priceStep;
                            sellPrice -= sellPrice == 0 ? 0 : priceStep;
                            if (contract != null && !contract.isPriceBelowZero()) {
                                if (sellPrice < 0) {
                                    sellPrice = 0;
                                }
                            }
                            TradeInstance.getInstance().setOrderType('2');
                            break;
                        case 4: {
                            sellPrice += sellPrice == 0 ? 0 : priceStep;
                            buyPrice -= buyPrice == 0 ? 0 : priceStep;
                            if (contract != null && !contract.isPriceBelowZero()) {
                                if (buyPrice < 0) {
                                    buyPrice = 0;
                                }
                            }
                            TradeInstance.getInstance().setOrderType('2');
                            // swap the buy price and the sell price
                            double tempPrice = buyPrice;
                            buyPrice = sellPrice;
                            sellPrice = tempPrice;
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }

            // For id 6 the extra price widens the gap, buy up and sell down. For other ids it
            // moves both sides up. For example, extra 0.5 on buy 101.5 and sell 98.5 gives 102 and
            // 98.
            if (mView.getSpecialPriceId() == 6) {
                buyPrice = buyPrice + extraPrice;
                sellPrice = sellPrice - extraPrice;
            } else {
                buyPrice = buyPrice + extraPrice;
                sellPrice = sellPrice + extraPrice;
            }
            TradeInstance.getInstance().setThreeKeyBuyPrice(buyPrice);
            TradeInstance.getInstance().setThreeKeySellPrice(sellPrice);

            mViewHandler.post(new Runnable() {
                @Override
                public void run() {
                    mView.setThreeKeyViewPriceOnRefreshQuote();
                }
            });
        }
    }

    /**
     * Builds a sort key from the '|' parts after the first two. Five parts join part 2 and part 3
     * and add |part 4, four parts join parts 2 and 3 with a space, and three parts give part 2.
     * Any other count, or a null or empty number, gives an empty key, which sorts first. For
     * example, X|F|AB|12 gives "AB 12".
     */
    private String dealContractNo(String contractNo) {
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(contractNo)) {

            String condition[] = contractNo.split("\\|");
            if (condition.length == 5) {
                builder.append(condition[2]);
                builder.append(condition[3]);
                builder.append("|");
                builder.append(condition[4]);
            } else if(condition.length == 4){
                builder.append(condition[2]);
                builder.append(" ");
                builder.append(condition[3]);
            } else if (condition.length == 3) {
                builder.append(condition[2]);
            }
        }
        return builder.toString();
    }

}
