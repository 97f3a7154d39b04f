/*
 * Strategy event that can be built from any AbstractEventBuilder through its public constructor.
 * Its nested builder, named LoginEventBuilder, is typed on LoginEvent, and its buildEvent returns
 * a LoginEvent rather than a StrategyEvent.
 */
package com.zenbenia.ui.event;

import com.zenbenia.data.api.event.AbstractEvent;
import com.zenbenia.data.api.event.AbstractEventBuilder;

public class StrategyEvent extends AbstractEvent {

    public StrategyEvent(AbstractEventBuilder builder) {
        super(builder);
    }

    /**
     * The setter overrides only narrow return types for chaining, so a StrategyEvent itself can
     * only come from calling the public constructor directly.
     */
    public static class LoginEventBuilder extends AbstractEventBuilder<LoginEvent> {

        @Override
        public LoginEventBuilder setSender(int sender) {
            return (LoginEventBuilder) super.setSender(sender);
        }

        @Override
        public LoginEventBuilder setAction(int action) {
            return (LoginEventBuilder) super.setAction(action);
        }

        @Override
        public LoginEventBuilder setData(Object data) {
            return (LoginEventBuilder) super.setData(data);
        }

        @Override
        public LoginEvent buildEvent() {
            return new LoginEvent(this);
        }
    }
}
