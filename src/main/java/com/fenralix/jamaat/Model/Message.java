package com.fenralix.jamaat.Model;

/**
 * One chat message; sender 0 is the other party and 1 the local user.
 */
public class Message {
    private String msg;
    private int sender;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSender() {
        return sender;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }
}
