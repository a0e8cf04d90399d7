/*
 * Stand-in for the SendBird SDK's channel (see SendBird.java): keeps its messages in memory.
 */
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseChannel {

    final List<BaseMessage> messages = new ArrayList<>();

    public enum MessageTypeFilter {
        ALL
    }

    public interface GetMessagesHandler {
        void onResult(List<BaseMessage> messages, SendBirdException e);
    }

    public interface SendUserMessageHandler {
        void onSent(UserMessage message, SendBirdException e);
    }

    /**
     * Up to limit of the latest messages sent at or (inclusive) before ts, oldest first, or
     * newest first when reverse is set; only the ALL filter and no custom type exist here.
     */
    public void getPreviousMessagesByTimestamp(long ts, boolean inclusive, int limit, boolean reverse,
                                               MessageTypeFilter filter, String customType,
                                               final GetMessagesHandler handler) {
        final List<BaseMessage> result = new ArrayList<>();
        for (BaseMessage message : messages) {
            if (message.createdAt < ts || (inclusive && message.createdAt == ts)) {
                result.add(message);
            }
        }
        result.subList(0, Math.max(0, result.size() - limit)).clear();
        if (reverse) {
            Collections.reverse(result);
        }
        SendBird.later(new Runnable() {
            @Override
            public void run() {
                handler.onResult(result, null);
            }
        });
    }

    abstract boolean hasMember(String userId);

    /**
     * Keeps the message with the current user as its sender and hands it to every channel
     * handler; a user who is not a member gets an error and nothing is sent.
     */
    public void sendUserMessage(String text, final SendUserMessageHandler handler) {
        final UserMessage message = new UserMessage(text, new User(SendBird.currentUserId));
        final SendBirdException error = hasMember(SendBird.currentUserId) ? null
                : new SendBirdException("Not a member of the channel");
        if (error == null) {
            messages.add(message);
            SendBird.deliver(this, message);
        }
        SendBird.later(new Runnable() {
            @Override
            public void run() {
                handler.onSent(message, error);
            }
        });
    }
}
