/*
 * Every field, the id included, is a string and is stored unchecked. Implementing Serializable is
 * what lets the item travel in an intent extra, and the news test reads the id back from that
 * extra as text such as "11".
 */
package com.fenralix.jamaat.Model;

import java.io.Serializable;

/**
 * One news item of the portal's list; passed whole to the detail screen.
 */
public class News implements Serializable {
    private String id, title, description, url, time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
