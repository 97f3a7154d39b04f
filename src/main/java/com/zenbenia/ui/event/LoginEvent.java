/*
 * Login event with a builder whose sender, action and data setters redeclare the return type as
 * LoginEventBuilder. Chained calls therefore keep the subtype all the way to buildEvent.
 */
package com.zenbenia.ui.event;

import com.zenbenia.data.api.event.AbstractEvent;
import com.zenbenia.data.api.event.AbstractEventBuilder;

public class LoginEvent extends AbstractEvent {

    public LoginEvent(AbstractEventBuilder builder) {
        super(builder);
    }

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
