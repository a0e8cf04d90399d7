/*
 * Stand-in for the Gson copy that the SendBird SDK ships (see JsonElement.java).
 */
package com.sendbird.android.shadow.com.google.gson;

public class JsonParser {
    public JsonElement parse(String json) {
        return new JsonElement(com.google.gson.JsonParser.parseString(json));
    }
}
