/*
 * Callbacks through which the presenter updates the position ranking screen. The index arguments
 * refer to the presenter's own string lists.
 */
package com.zenbenia.ui.quote.champion;

import com.zenbenia.ui.BaseView;

import java.util.List;

/**
 * The position ranking screen as its presenter drives it.
 */
public interface EsChampionListView extends BaseView {

    void showLoading();

    void cancelLoading();

    void updateExchange(int index);

    void updateCommodity(int index);

    void updateContract(int index);

    void updateDate(int index);

    void updateCompany(String companyName);

    /**
     * null means the kind has no rows on the day; the screen clears the rows and shows the no-data
     * message.
     */
    void updateChart(List<CakeValue> cakeValues);

    void clearChart();

    void updateMatchPositionRecyclerview(List<ChampionPosition> positions, boolean isSequence);

    void updatePositionStruct(int type, List<ChampionPositionStruct> structs);

    void updatePositionStructIcon(int type, boolean isSequence, boolean isPure);

    void getTradeDateSuccessfully();

    void getTradeDateFail();

    void getDataFail(String message);

    void connectNetwork();
}
