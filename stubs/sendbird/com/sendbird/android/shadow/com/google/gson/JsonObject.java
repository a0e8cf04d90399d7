/*
 * Stand-in for the Gson copy that the SendBird SDK ships (see JsonElement.java).
 */
package com.sendbird.android.shadow.com.google.gson;

public class JsonObject extends JsonElement {
    JsonObject(com.google.gson.JsonObject object) {
        super(object);
    }

    /**
     * The member's value, or null when there is none.
     */
    public JsonElement get(String name) {
        com.google.gson.JsonElement value = ((com.google.gson.JsonObject) element).get(name);
        return value == null ? null : new JsonElement(value);
    }
}
