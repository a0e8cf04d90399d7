/*
 * Stand-in for the SendBird SDK's text message (see SendBird.java): no translations are made.
 */
package com.sendbird.android;

import java.util.Collections;
import java.util.Map;

public class UserMessage extends BaseMessage {
    private final String message;
    private final User sender;

    UserMessage(String message, User sender) {
        this.message = message;
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public User getSender() {
        return sender;
    }

    public Map<String, String> getTranslations() {
        return Collections.emptyMap();
    }
}
