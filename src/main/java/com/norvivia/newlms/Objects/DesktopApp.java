/*
 * Reads school id and name pairs out of server JSON, turning an array into a list with parse.
 */
package com.norvivia.newlms.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A school in the desktop app directory. */
public class DesktopApp {
    private final String id, name;

    public DesktopApp(JSONObject object) {
        // optString gives an empty string for a missing key, so {} yields an empty id and name.
        id = object.optString("id");
        name = object.optString("name");
    }

    public static ArrayList<DesktopApp> parse(JSONArray array) {
        ArrayList<DesktopApp> list = new ArrayList<>();
        // A null array gives an empty list, and elements that are not objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++)
            if (array.optJSONObject(i) != null) list.add(new DesktopApp(array.optJSONObject(i)));
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
