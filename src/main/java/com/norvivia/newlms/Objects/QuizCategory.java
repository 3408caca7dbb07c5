/*
 * Turns the server's category JSON into QuizCategory values: parse walks an array and builds one
 * per object entry, and each one reads its id and name.
 */
package com.norvivia.newlms.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A category of revision questions (functions.php?getquestions=true takes its id). */
public class QuizCategory {
    private final String id, name;

    public QuizCategory(JSONObject object) {
        id = object.optString("id");
        name = object.optString("name");
    }

    public static ArrayList<QuizCategory> parse(JSONArray array) {
        ArrayList<QuizCategory> list = new ArrayList<>();
        // A null array gives an empty list, and entries that are not objects are skipped, so the
        // list can be shorter than the array.
        for (int i = 0; array != null && i < array.length(); i++)
            if (array.optJSONObject(i) != null) list.add(new QuizCategory(array.optJSONObject(i)));
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
