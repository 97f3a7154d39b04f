package com.zenbenia.data.api.event;

/**
 * Builder of an app event: sender, action and data, set in a chain and read by the event it
 * builds.
 */
public abstract class AbstractEventBuilder<T extends AbstractEvent> {
    int sender;
    int action;
    Object data;

    public AbstractEventBuilder<T> setSender(int sender) {
        this.sender = sender;
        return this;
    }

    public AbstractEventBuilder<T> setAction(int action) {
        this.action = action;
        return this;
    }

    public AbstractEventBuilder<T> setData(Object data) {
        this.data = data;
        return this;
    }

    public abstract T buildEvent();
}
