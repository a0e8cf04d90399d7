/*
 * Stand-in for the SendBird SDK's error (see SendBird.java).
 */
package com.sendbird.android;

public class SendBirdException extends Exception {
    public SendBirdException(String message) {
        super(message);
    }
}
