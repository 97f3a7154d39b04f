package com.zenbenia.ui.quote.search;

/**
 * Looks up the contracts matching a search key; the answer comes back as NewsEvent 256.
 */
public interface EsSearchModel {

    void getMatchContractData(String key);
}
