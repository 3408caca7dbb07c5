/*
 * Reads department id and name pairs out of server JSON, turning an array into a list with parse.
 */
package com.norvivia.newlms.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A department, also used for the school categories. */
public class Department {
    private final String id, name;

    public Department(JSONObject object) {
        // optString gives an empty string for a missing key, so an entry like {} becomes a
        // department with an empty id and name.
        id = object.optString("id");
        name = object.optString("name");
    }

    public static ArrayList<Department> parse(JSONArray array) {
        ArrayList<Department> list = new ArrayList<>();
        // A null array gives an empty list, and entries that are not objects are skipped.
        for (int i = 0; array != null && i < array.length(); i++)
            if (array.optJSONObject(i) != null) list.add(new Department(array.optJSONObject(i)));
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
