package com.zenbenia.ui.quote.favorite;

import com.zenbenia.data.common.bean.Contract;

import java.util.List;

/**
 * The favorite contracts as the edit presenter changes them.
 */
public interface EsFavoriteEditModel {

    List<Contract> getFavoriteContractData();

    void removeFavoriteContract(Contract contract, boolean updateLastGroupId);

    void updateFavotiteContract(int position, Contract contract);

    void switchContractPosition(int oldPosition, int newPosition);
}
