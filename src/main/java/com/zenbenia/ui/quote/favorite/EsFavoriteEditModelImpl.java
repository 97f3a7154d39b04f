/*
 * Supplies the favorites edit screen with its contract list and passes removals and reorders
 * straight to the shared EsFavoriteListData instance. Replacement writes only into the list held
 * here, so getFavoriteContractData must run first.
 */
package com.zenbenia.ui.quote.favorite;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.data.quote.EsFavoriteListData;

import java.util.ArrayList;
import java.util.List;

public class EsFavoriteEditModelImpl implements EsFavoriteEditModel {

    private List<Contract> mFavoriteContractList;

    public EsFavoriteEditModelImpl() {
        // Starts empty, so a replacement before any fetch makes ArrayList.set throw
        // IndexOutOfBoundsException.
        mFavoriteContractList = new ArrayList<>();
    }

    @Override
    public List<Contract> getFavoriteContractData() {
        // Re-reads the list on every call, so later replacements target the latest fetch.
        mFavoriteContractList = EsFavoriteListData.getInstance()
                .getFavoriteContractArrayList();
        return mFavoriteContractList;
    }

    @Override
    public void removeFavoriteContract(Contract contract, boolean updateLastGroupId) {
        EsFavoriteListData.getInstance().removeFavoriteContract(contract, updateLastGroupId);
    }

    @Override
    public void updateFavotiteContract(int position, Contract contract) {
        mFavoriteContractList.set(position, contract);
    }

    @Override
    public void switchContractPosition(int oldPosition, int newPosition) {
        EsFavoriteListData.getInstance().moveFavoriteContract(oldPosition, newPosition);
    }
}
