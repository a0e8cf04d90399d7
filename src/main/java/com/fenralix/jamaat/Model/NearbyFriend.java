/*
 * Plain holder with no logic: each field is set and read through its own accessor, and nothing is
 * checked.
 */
package com.fenralix.jamaat.Model;

/**
 * A fellow member: a nearby user or the other member of a chat.
 */
public class NearbyFriend {
    private String name, phone, dp_url, location;
    private double distance;
    /**
     * Starts false; it is the unread mark that the fellows test watches turn on when a message
     * arrives and off when that chat is opened.
     */
    private boolean isnew;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getDp_url() {
        return dp_url;
    }

    public void setDp_url(String dp_url) {
        this.dp_url = dp_url;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isnew() {
        return isnew;
    }

    public void setIsnew(boolean isnew) {
        this.isnew = isnew;
    }
}
