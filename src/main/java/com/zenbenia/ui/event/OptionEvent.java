/*
 * Option event with a builder whose sender, action and data setters redeclare the return type as
 * OptionEventBuilder. Chained calls therefore keep the subtype all the way to buildEvent.
 */
package com.zenbenia.ui.event;

import com.zenbenia.data.api.event.AbstractEvent;
import com.zenbenia.data.api.event.AbstractEventBuilder;

public class OptionEvent extends AbstractEvent {

    public OptionEvent(AbstractEventBuilder builder) {
        super(builder);
    }

    public static class OptionEventBuilder extends AbstractEventBuilder<OptionEvent> {

        @Override
        public OptionEventBuilder setSender(int sender) {
            return (OptionEventBuilder) super.setSender(sender);
        }

        @Override
        public OptionEventBuilder setAction(int action) {
            return (OptionEventBuilder) super.setAction(action);
        }

        @Override
        public OptionEventBuilder setData(Object data) {
            return (OptionEventBuilder) super.setData(data);
        }

        @Override
        public OptionEvent buildEvent() {
            return new OptionEvent(this);
        }
    }
}
