/*
 * Presents the favorites edit screen by forwarding list reads, deletions, moves and replacements
 * to a model it creates itself. It calls back into the attached view after deletions and on theme
 * changes. register and unRegister are empty, so this presenter subscribes to nothing.
 */
package com.zenbenia.ui.quote.favorite;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.BasePresenter;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.util.EsSPHelper;

import java.util.List;

public class EsFavoriteEditPresenterImpl extends BasePresenter<EsFavoriteEditView>
        implements EsFavoriteEditPresenter {

    private EsFavoriteEditModel mModel;

    public EsFavoriteEditPresenterImpl(@NonNull EsFavoriteEditView view) {
        mModel = new EsFavoriteEditModelImpl();
        attactView(view);
    }

    @Override
    public void deleteSelectedContract(List<Contract> deletedContractList) {
        for (Contract contract : deletedContractList) {
            // Contracts are removed one at a time with updateLastGroupId false, and the view
            // restores its UI just once, after the whole loop.
            mModel.removeFavoriteContract(contract, false);
        }
        mView.restoreUIAfterDelete();
    }

    @Override
    public void changeUITheme(Context context) {
        // Reads the saved theme flag from preferences and passes it to the view as the night-theme
        // switch.
        boolean isNightTheme = EsSPHelper.getTheme(context);

        mView.updateThemeUI(isNightTheme);
    }

    @Override
    public void register() {

    }

    @Override
    public void unRegister() {

    }

    @Override
    public void switchContractPosition(int oldPosition, int newPosition) {
        mModel.switchContractPosition(oldPosition, newPosition);
    }

    @Override
    public List<Contract> getFavoriteContract() {
        return mModel.getFavoriteContractData();
    }

    @Override
    public void replaceContract(int position, Contract contract) {
        mModel.updateFavotiteContract(position, contract);
    }

    @Override
    public void jumpToSearchActivity() {
        EsUIApi.startSearchActivity();
    }
}
