/*
 * Stand-in for the SendBird SDK's message (see SendBird.java).
 */
package com.sendbird.android;

public abstract class BaseMessage {
    final long createdAt = System.currentTimeMillis();
}
