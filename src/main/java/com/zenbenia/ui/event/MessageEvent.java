/*
 * Message event whose builder narrows the chained setter return types and whose getData narrows
 * the payload to a MessageData array.
 */
package com.zenbenia.ui.event;

import com.zenbenia.data.api.event.AbstractEvent;
import com.zenbenia.data.api.event.AbstractEventBuilder;
import com.zenbenia.data.common.bean.MessageData;

public class MessageEvent extends AbstractEvent {

    public MessageEvent(AbstractEventBuilder builder) {
        super(builder);
    }

    @Override
    public MessageData[] getData() {
        // Returns null instead of throwing when the payload is missing or of another type. For
        // example, data set to a single MessageData rather than an array yields null, so callers
        // must check for null.
        return super.getData() instanceof MessageData[] ? (MessageData[]) super.getData() : null;
    }

    public static class MessageEventBuilder extends AbstractEventBuilder<MessageEvent> {

        @Override
        public MessageEventBuilder setSender(int sender) {
            return (MessageEventBuilder) super.setSender(sender);
        }

        @Override
        public MessageEventBuilder setAction(int action) {
            return (MessageEventBuilder) super.setAction(action);
        }

        @Override
        public MessageEventBuilder setData(Object data) {
            return (MessageEventBuilder) super.setData(data);
        }

        @Override
        public MessageEvent buildEvent() {
            return new MessageEvent(this);
        }
    }

}
