/*
 * K-line event whose builder carries a Content string on top of the sender, action and data
 * handled by AbstractEventBuilder. The setter overrides only narrow the return type so that calls
 * chain on Builder.
 */
package com.zenbenia.ui.event;

import com.zenbenia.data.api.event.AbstractEvent;
import com.zenbenia.data.api.event.AbstractEventBuilder;

public class KLineEvent extends AbstractEvent {

    private KLineEvent(AbstractEventBuilder builder) {
        super(builder);
    }

    public static class Builder extends AbstractEventBuilder<KLineEvent> {

        String Content;

        @Override
        public Builder setSender(int sender) {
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

        public Builder setContent(String con) {
            this.Content = con;
            return this;
        }

        @Override
        public KLineEvent buildEvent() {
            return new KLineEvent(this);
        }
    }

    public String getContent() {
        // Casts the inherited member named Builder back to this class's Builder to read Content.
        // The cast holds because the private constructor is called only from buildEvent.
        return ((Builder) Builder).Content;
    }

}
