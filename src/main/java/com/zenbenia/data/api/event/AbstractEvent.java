package com.zenbenia.data.api.event;

/**
 * An app event posted on EventBus. It reads its values from the builder that made it, which
 * subclasses reach through the field Builder.
 */
public abstract class AbstractEvent {
    protected AbstractEventBuilder Builder;

    protected AbstractEvent(AbstractEventBuilder builder) {
        this.Builder = builder;
    }

    public int getSender() {
        return Builder.sender;
    }

    public int getAction() {
        return Builder.action;
    }

    public Object getData() {
        return Builder.data;
    }
}
