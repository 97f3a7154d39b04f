package com.zenbenia.ui.quote.favorite.favoritequote;

import com.zenbenia.data.common.bean.Contract;

import java.util.List;

public interface EsFavoriteQuotePresenter {

    /**
     * Subscribe quote data in the interval between the first item and the lastItem
     * @param firstItem The first item in the list
     * @param lastItem The last item in the list
     */
    void subscribeQuoteInList(int firstItem, int lastItem);

    /**
     * Fills the list that getContractData returns. The activity always calls it first.
     */
    void initContratData();

    void subscribeSingleShowingQuote(int position);

    void unSubscribeSingleShowingQuote(int position);

    List<Contract> getContractData();
}
