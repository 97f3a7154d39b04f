package com.zenbenia.data.api.event;

/**
 * Quote engine event: 1 connecting, 3/4 error, 32 snapshot of contractNo updated, 33 logged in and code table ready, 34 init done, 35 option account refresh, 126 sort result (ContractSortInfo).
 */
public class QuoteEvent extends EsDataEvent {

    public QuoteEvent(int action) {
        super(action);
    }

    public QuoteEvent(int action, Object data) {
        super(action, data);
    }
}
