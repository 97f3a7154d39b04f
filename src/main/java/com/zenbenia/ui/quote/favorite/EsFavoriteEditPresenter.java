/*
 * Declares what the favorites edit view asks of its presenter: deleting, reordering and replacing
 * favorite contracts, reading the list, changing theme and opening search.
 */
package com.zenbenia.ui.quote.favorite;

import android.content.Context;

import com.zenbenia.data.common.bean.Contract;

import java.util.List;

public interface EsFavoriteEditPresenter {

    void deleteSelectedContract(List<Contract> deletedContractList);
    void changeUITheme(Context context);
    void switchContractPosition(int oldPosition, int newPosition);
    List<Contract> getFavoriteContract();
    void replaceContract(int position, Contract contract);
    void jumpToSearchActivity();
}
