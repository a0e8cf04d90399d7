/*
 * Stand-in for the SendBird SDK's channel member (see SendBird.java).
 */
package com.sendbird.android;

public class Member extends User {
    Member(String userId) {
        super(userId);
    }
}
