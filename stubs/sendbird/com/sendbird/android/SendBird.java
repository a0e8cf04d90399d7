/*
 * Stand-in for the SendBird chat SDK, which no registry here serves, and its chat server, which
 * can't be had: an in-memory chat server in the app's process, with only the members the app
 * calls. Every result reaches its handler later, on the main thread, as the SDK's do.
 */
package com.sendbird.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SendBird {

    static String currentUserId;
    static final List<GroupChannel> channels = new ArrayList<>();
    private static final Map<String, ChannelHandler> channelHandlers = new LinkedHashMap<>();

    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public abstract static class ChannelHandler {
        public abstract void onMessageReceived(BaseChannel channel, BaseMessage message);
    }

    public static void init(String appId, Context context) {
    }

    /**
     * Makes userId the current user; the handler may be null.
     */
    public static void connect(String userId, final ConnectHandler handler) {
        currentUserId = userId;
        final User user = new User(userId);
        later(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onConnected(user, null);
                }
            }
        });
    }

    /**
     * Registers a handler under id; the same id replaces the earlier one.
     */
    public static void addChannelHandler(String id, ChannelHandler handler) {
        channelHandlers.put(id, handler);
    }

    public static void removeChannelHandler(String id) {
        channelHandlers.remove(id);
    }

    static void deliver(final BaseChannel channel, final BaseMessage message) {
        for (final ChannelHandler handler : new ArrayList<>(channelHandlers.values())) {
            later(new Runnable() {
                @Override
                public void run() {
                    handler.onMessageReceived(channel, message);
                }
            });
        }
    }

    static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
