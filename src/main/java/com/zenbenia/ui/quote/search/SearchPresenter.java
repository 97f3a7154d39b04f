/*
 * Calls made by the search screen: register and unRegister bracket its life,
 * updateRecyclerviewData gets each key, and a picked result leaves through one of the last two
 * methods.
 */
package com.zenbenia.ui.quote.search;

import android.content.Context;
import android.content.Intent;

import com.zenbenia.data.common.bean.Contract;

/**
 * What the search screen asks of its presenter.
 */
public interface SearchPresenter {

    void register();

    void unRegister();

    String getSearchSourceInfo(Intent intent);

    void updateRecyclerviewData(String content);

    void selectOptionFromSearch(String message, String data);

    void jumpToKlineFromSearch(Context context, Contract contract, String source);
}
