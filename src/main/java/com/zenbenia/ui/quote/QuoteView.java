/*
 * Declares what the quote presenter asks of its screen: filling the quote list and the commodity
 * bar, refreshing one row, the title and the badges, and the prompt to charge for an exchange.
 */
package com.zenbenia.ui.quote;

import android.content.Context;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.BaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * The quote list screen as its presenter drives it.
 */
public interface QuoteView extends BaseView {

    void refreshQuoteItemUI(int position);

    /**
     * The presenter passes a View visibility constant for the message badge first, then the
     * strategy count, which is 0 with network and View.GONE without it.
     */
    void updateBadgeViewUI(int porCount, int msgUnreadCount);

    void updateToolbarTitle(String name);

    void configQuoteRecyclerView(ArrayList<Contract> contractArrayList);

    void noticeChargeExchange();

    void configCommodityChooseRecyclerView(List<String> commodityNameList);

    Context getFragmentContext();

    void scrollToUpdateListUI();
}
