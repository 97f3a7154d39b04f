/*
 * Presenter contract for the position ranking screen. The activity reads the string lists for its
 * choosers and labels, passes back chosen indexes, and routes header clicks to the sort methods.
 * Ranking ("Match") and company structure ("Struct") have parallel methods.
 */
package com.zenbenia.ui.quote.champion;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * What the position ranking screen asks of its presenter: the rank of a commodity or contract by
 * volume, long or short positions, and a member's position structure, by exchange, commodity and day.
 */
public interface EsChampionListPresenter {

    void getContractPositionData(JSONObject data);

    void getChampionContractRank();

    /**
     * These lists are indexed by the same numbers the view's update methods receive.
     */
    List<String> getExchangeStrData();

    List<String> getCommodityStrData();

    List<String> getStructCommodityStrData();

    List<String> getContractStrData();

    List<String> getDateStrData();

    void chooseMatchExchange(int index);

    void chooseMatchExchange(int index, String defaultCommodityNo);

    void sortMatchPositionRecyclerview();

    /**
     * Receives the ranking half's kind, 0 to 2, from the type tab index.
     */
    void setSelectedType(int buyOrSell);

    void chooseMatchCommodity(int commodityIndex);

    void chooseMatchContract(int contractIndex);

    void chooseMatchDate(int dateIndex);

    int getContractIndex();

    int getDateIndex();

    /**
     * Receives the company half's kind, 0 to 3, where 3 is net.
     */
    void setPositionSelectedType(int type);

    void chooseStructExchange(int index);

    void chooseStructExchange(int index, String defaultCommodityNo);

    void chooseStructCommodity(int commodityIndex);

    void chooseStructCompany(String struchCompanyName);

    void chooseStructDate(int index);

    void changeTitle(boolean isMatch);

    ChampionPosition getSelectedMatchPositionItem(int index);

    int getCurrentMatchPositionType();

    String getCurrentMatchPositionContract();

    String getPositionStructCompanyName();

    String getSelectedPositionStruchContract(int index);

    String getStructCommodityName();

    void sortPositionStructRecyclerview();

    /**
     * true sorts the net kind by quantity, false by change.
     */
    void sortPurePositionRecyclerview(boolean isPureBuy);

    /**
     * The activity calls this only with a commodity number containing "|".
     */
    void setDefaultCommodity(String defaultCommodityNo);

    void getValidTradeDay();
}
