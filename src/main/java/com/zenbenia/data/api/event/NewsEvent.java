package com.zenbenia.data.api.event;

/**
 * News server event: 124 F10 (F10Content), 256 search result (List of contract numbers), 8195-8200 champion data, 8203/8204 champion available or not, 8205/8206 trade days.
 */
public class NewsEvent extends EsDataEvent {

    public NewsEvent(int action) {
        super(action);
    }

    public NewsEvent(int action, Object data) {
        super(action, data);
    }
}
