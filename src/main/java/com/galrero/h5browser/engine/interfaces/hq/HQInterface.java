/*
 * Declares the quote calls a page's script can make through the bridge. They cover connection
 * control by server type, subscribing and unsubscribing by offset and data text, and query calls
 * that return nothing. Getters return text for market info, name tables, quotes, trends, ticks,
 * K-lines, rankings and per-contract figures.
 */
package com.galrero.h5browser.engine.interfaces.hq;

/**
 * The quote calls an H5 page can make on the JS bridge (implemented by PbHQImpl).
 */
public interface HQInterface {
    String hqGetModuleName();

    int hqGetModuleVersion();

    int hqGetRunStatus();

    String hqGetConnectionInfo();

    int hqConnect(int svrType, String strParam);

    int hqReConnect(int svrType);

    int hqDisconnect(int svrType);

    int hqCheckActive(int svrType);

    /**
     * PbEngine overrides this: while the page is hidden it also keeps subData with its offset and
     * subscribes each kept entry again once the page shows. A repeated subData while hidden
     * replaces the kept offset, so only the latest one is sent.
     */
    void hqSubscribe(int unOffset, String subData);

    /**
     * In PbEngine's override, this also drops subData from the kept hidden-page subscriptions,
     * whether or not the page is shown.
     */
    void hqUnSubscribe(int unOffset, String subData);

    void hqQueryBaseData(int svrType, String lstData);

    void hqQueryQuotation(String lstData);

    void hqQueryTrend(int svrType, String code, String strMarket);

    void hqQueryTick(int svrType, String code, String strMarket);

    void hqQueryHistory(int svrType, String code, int iKType, String strMarket);

    void hqQueryContractRank(int svrType, int iHQType, String strMarket);

    void hqQueryConfigFile(String strIndex, String strVersion, String strDate);

    void hqQueryGeneralData(int svrType, String param);

    void hqClearQueryQueue();

    String hqGetMarketInfo(int svrType);

    String hqGetNameTable(int svrType);

    String hqGetMarketStatus(int svrType);

    /**
     * Takes a local id as its first argument, where the getters around it take a server type.
     */
    String hqGetQuotation(int unLocalId, String code, String strMarket);

    String hqGetBaseData(int svrType, String code, int iKType, String strMarket);

    String hqGetTrend(int svrType, String code, String strMarket);

    String hqGetTick(int svrType, String code, String strMarket);

    String hqGetHistory(int svrType, String code, int iKType, String strMarket);

    String hqGetContractRank(int svrType, int iHQType, String strMarket);

    String hqGetGeneralData(int svrType, String param);

    /**
     * The price rate and decimal returned here are the scale that PbHQRecord's integer prices use.
     */
    int hqGetPriceRate(String HQCode,String strHQType);

    String hqGetDueDate(String HQCode,String strHQType);

    int hqGetPriceDecimal(String HQCode,String strHQType);

    int hqGetGroupFlag(String HQCode,String strHQType);

    String hqGetZDInfo(String HQCode,String strHQType);

    String hqGetNowPrice(String HQCode,String strHQType);

    String hqGetLastBasePrice(String HQCode,String strHQType);

    int hqGetOptionStrikeUnit(String HQCode,String strHQType);

    String getHQDetailRecentBrowe(int count);

    String getHQZLHY(int count);

    String getHQInfo(String code, String strHQType);

    String hqGetWTInfo(String Code, String strHQType,int subAcctID);

    int hqGetHqType(String strCode, String strHQType,int dtmVideoType);

    String getHQTradeTimeSection(String strCode,String strHQType);

    String hqGetInfoByHQID(String strHQType, String strCode, String strExchangeIDs);

    String hqGetStockAttr(String hqCode,String hqType);

    String hqGetOptionRecordStep(String hqCode, String hqType, String sjsonIDs);

    String hqGetIsTradingDay(String nMarketID,String nDate);
}
