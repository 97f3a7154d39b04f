/*
 * A message between screens that adds a content string to the sender, action and data of
 * AbstractEvent. Each public constructor fills an EsEventMessage.Builder and hands it to the base
 * class, which keeps it as the event's storage. getContent reads the content back from that
 * builder.
 */
package com.zenbenia.data.api.event;

/**
 * The app's own message between screens: a sender, an action, and a content string or data.
 */
public class EsEventMessage extends AbstractEvent {

    public EsEventMessage(int sender, int action) {
        // Content and data both stay null.
        this(sender, action, null);
    }

    public EsEventMessage(int sender, int action, String content) {
        // setSender returns Builder through the override below, which lets setContent follow in
        // the same chain.
        super(new Builder(action).setSender(sender).setContent(content));
    }

    public EsEventMessage(int sender, int action, String content, Object data) {
        super(new Builder(action).setSender(sender).setContent(content).setData(data));
    }

    private EsEventMessage(Builder builder) {
        super(builder);
    }

    public String getContent() {
        // The cast holds for events made by these constructors, since each of them passes an
        // EsEventMessage.Builder.
        return ((Builder) Builder).content;
    }

    public static class Builder extends AbstractEventBuilder<EsEventMessage> {
        String content;

        public Builder(int action) {
            setAction(action);
        }

        @Override
        public Builder setSender(int sender) {
            // The base setter returns this, so the cast only narrows the type of the same builder.
            return (Builder) super.setSender(sender);
        }

        @Override
        public Builder setAction(int action) {
            return (Builder) super.setAction(action);
        }

        @Override
        public Builder setData(Object data) {
            return (Builder) super.setData(data);
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        @Override
        public EsEventMessage buildEvent() {
            // The new event keeps this builder rather than a copy, so setters called on the
            // builder afterwards change what the event returns.
            return new EsEventMessage(this);
        }
    }
}
