/*
 * Holds a tab's id, name and level as strings; toJSON writes the same three keys the JSONObject
 * constructor reads, and Group.toString relies on that round trip.
 */
package com.norvivia.newlms.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/** A channel section. Offline, level holds the tab's tabdata JSON array as text. */
public class GroupTab {
    /**
     * Starting as empty strings means the no-argument constructor gives "" rather than null.
     */
    private String id = "", name = "", level = "";

    public GroupTab() {
    }

    public GroupTab(String id, String name, String level) {
        this.id = id;
        this.name = name;
        this.level = level;
    }

    public GroupTab(JSONObject object) {
        // optString makes a missing key "" and reads a number as its text, so an id of 5 becomes
        // "5".
        this(object.optString("id"), object.optString("name"), object.optString("level"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    JSONObject toJSON() throws JSONException {
        // Package-private, so only code in this package, such as Group.toString, can call it.
        return new JSONObject().put("id", id).put("name", name).put("level", level);
    }
}
