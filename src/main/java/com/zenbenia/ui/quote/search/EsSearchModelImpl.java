package com.zenbenia.ui.quote.search;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.NewsEvent;
import com.zenbenia.data.common.bean.Contract;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Matches the key against the code table and answers with NewsEvent 256: the contract numbers as its
 * data, the count as its error code and the key as its error text.
 */
public class EsSearchModelImpl implements EsSearchModel {

    @Override
    public void getMatchContractData(String key) {
        List<String> contractNos = new ArrayList<>();
        for (Contract contract : EsDataApi.searchContract(key)) {
            contractNos.add(contract.getContractNo());
        }
        NewsEvent event = new NewsEvent(256, contractNos);
        event.setSrvError(contractNos.size(), key);
        EventBus.getDefault().post(event);
    }
}
