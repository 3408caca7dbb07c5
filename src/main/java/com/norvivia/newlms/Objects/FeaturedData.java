/*
 * Wraps one section object and looks up its keys on every call, falling back to empty values so
 * callers need no null checks.
 */
package com.norvivia.newlms.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/** One section of the single-app home page: {"type","title","data":[...]}. */
public class FeaturedData {
    private final JSONObject object;

    public FeaturedData(JSONObject object) {
        this.object = object;
    }

    /** "course", "departments" or "question". */
    public String getDataType() {
        return object.optString("type", "");
    }

    public CharSequence getTitle() {
        return object.optString("title", "");
    }

    public JSONArray getDataArray() {
        // When "data" is present, the wrapped array itself is returned, so edits show in later
        // calls; the empty fallback is detached.
        JSONArray array = object.optJSONArray("data");
        return array == null ? new JSONArray() : array;
    }
}
