package com.zenbenia.ui.quote;

import android.view.View;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.Plate;
import com.zenbenia.plate.PlateDataManager;
import com.zenbenia.ui.BasePresenter;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.EsBadgeDataManger;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.data.quote.EsQuoteListData;
import com.zenbenia.ui.data.setting.EsMessageData;
import com.zenbenia.ui.util.EsQuoteUtil;
import com.zenbenia.ui.util.EsSPHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter of the quote list: the contracts of the current plate (EsQuoteListData), their quote
 * subscriptions by visible window, favorites, and the jumps to the K-line and the drawers.
 */
public class QuotePresenterImpl extends BasePresenter<QuoteView> {

    public QuotePresenterImpl(QuoteView view) {
        attactView(view);
    }

    private ArrayList<Contract> getContracts() {
        return EsQuoteListData.getInstance().getAllContract();
    }

    public void initView() {
        EsQuoteListData.getInstance().registerEvent();
        // Until a plate is chosen in the plate drawer, the first plate that holds contracts is shown.
        if (EsQuoteListData.getInstance().getCurrentPlate() == null) {
            for (Plate plate : PlateDataManager.getInstance().getPlates()) {
                if (!EsDataApi.getContractOfPlate(plate).isEmpty()) {
                    EsQuoteListData.getInstance().setPlate(plate);
                    break;
                }
            }
        }
        updateQuoteList();
    }

    /**
     * Hands the plate's contracts and commodity names to the view, asks to buy the plate's exchange when
     * its first contract has no permission, and resubscribes the visible rows.
     */
    public void updateQuoteList() {
        if (mView == null) {
            return;
        }
        Plate plate = EsQuoteListData.getInstance().getCurrentPlate();
        mView.updateToolbarTitle(plate == null ? "" : plate.getPlateName());
        ArrayList<Contract> contracts = getContracts();
        mView.configQuoteRecyclerView(contracts);

        List<String> commodityNames = new ArrayList<>(EsQuoteListData.getInstance().getCommodityIndexMap().keySet());
        mView.configCommodityChooseRecyclerView(commodityNames);

        if (!contracts.isEmpty() && contracts.get(0) != null && !EsDataApi.hasContractPermission(contracts.get(0))) {
            mView.noticeChargeExchange();
        }
        mView.scrollToUpdateListUI();
    }

    public void updateQuoteItem(String contractNo) {
        if (mView == null || contractNo == null) {
            return;
        }
        int position = EsQuoteUtil.getPosition(contractNo, getContracts());
        if (position >= 0) {
            mView.refreshQuoteItemUI(position);
        }
    }

    public void subscribeQuoteInList(int first, int last) {
        EsQuoteUtil.subShowContract(first, last, getContracts());
    }

    public void subscribeSingleShowingQuote(int position) {
        EsQuoteUtil.subShowContract(position, position, getContracts());
    }

    public void unSubscribeSingleShowingQuote(int position) {
        EsQuoteUtil.unSubShowContract(position, position, getContracts());
    }

    public int getIndexOfSwitchCommodity(String commodityName) {
        return EsQuoteListData.getInstance().getCommodityIndex(commodityName);
    }

    public String getContractNoByIndex(int position) {
        ArrayList<Contract> contracts = getContracts();
        if (position < 0 || position >= contracts.size() || contracts.get(position) == null) {
            return "";
        }
        return contracts.get(position).getContractNo();
    }

    public void jumpToKLine(int position) {
        EsUIApi.startEsKLineActivity(0, position, 0);
    }

    /**
     * Adds the row's contract to the favorites, or removes it when it is one already.
     */
    public void addFavorite(int position) {
        ArrayList<Contract> contracts = getContracts();
        if (position < 0 || position >= contracts.size()) {
            return;
        }
        Contract contract = contracts.get(position);
        if (contract == null) {
            return;
        }
        if (EsFavoriteListData.getInstance().isFavoriteContract(contract)) {
            EsFavoriteListData.getInstance().removeFavoriteContract(contract);
        } else {
            EsFavoriteListData.getInstance().addFavoriteContract(contract);
        }
        if (mView != null) {
            mView.refreshQuoteItemUI(position);
        }
    }

    public void openLeftDrawer() {
        EventBus.getDefault().post(new EsEventMessage.Builder(1).setSender(0).buildEvent());
    }

    public void openRightDrawer() {
        EventBus.getDefault().post(new EsEventMessage.Builder(2).setSender(0).buildEvent());
    }

    /**
     * The message badge shows while there are unread messages, no network, an old version or a right-menu
     * notice; the strategy count shows only with network.
     */
    public void updateBadgeViewUI() {
        if (mView == null) {
            return;
        }
        android.content.Context context = mView.getFragmentContext();
        int count = EsMessageData.getInstance().getUnReadMessageCount(context);
        int messageBadgeVisible;
        if (count <= 0 && EsSPHelper.getIsConnectNet(context) && !EsSPHelper.getIsVersionLower(context)
                && !EsBadgeDataManger.getInstance().isRightShow()) {
            messageBadgeVisible = View.GONE;
        } else {
            messageBadgeVisible = View.VISIBLE;
        }
        int strategyNum = EsSPHelper.getIsConnectNet(context) ? 0 : View.GONE;
        mView.updateBadgeViewUI(messageBadgeVisible, strategyNum);
    }
}
