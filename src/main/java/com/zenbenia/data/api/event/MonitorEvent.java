package com.zenbenia.data.api.event;

/**
 * Price monitor event: 1 connected, 2 connect failed, 3 disconnected, 129 warning reached (MonitorOrder), 130 order notify (MonitorOrderNotify).
 */
public class MonitorEvent extends EsDataEvent {

    public MonitorEvent(int action) {
        super(action);
    }

    public MonitorEvent(int action, Object data) {
        super(action, data);
    }
}
