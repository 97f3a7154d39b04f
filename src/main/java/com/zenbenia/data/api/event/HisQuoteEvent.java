package com.zenbenia.data.api.event;

/**
 * History engine event: 1 connecting, 3/4 error, 65 logged in, 66 init done, 120 history minutes of contractNo, 67 (any other action) new K-line data of contractNo and kLineType.
 */
public class HisQuoteEvent extends EsDataEvent {

    public HisQuoteEvent(int action) {
        super(action);
    }

    public HisQuoteEvent(int action, Object data) {
        super(action, data);
    }
}
