/*
 * Stand-in for the SendBird SDK's user (see SendBird.java): no nickname or picture is ever set.
 */
package com.sendbird.android;

public class User {
    private final String userId;

    User(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return "";
    }

    public String getProfileUrl() {
        return null;
    }
}
