/*
 * Holds one class's id and display name from an entry of the school's classes array; the name is
 * read from the "schoolclass" key, and missing keys give "".
 */
package com.norvivia.newlms.Objects;

import org.json.JSONObject;

public class SchoolClass {
    private final String id, schoolclass;

    public SchoolClass(String id, String schoolclass) {
        this.id = id;
        this.schoolclass = schoolclass;
    }

    public SchoolClass(JSONObject object) {
        this(object.optString("id"), object.optString("schoolclass"));
    }

    public String getId() {
        return id;
    }

    public String getSchoolclass() {
        return schoolclass;
    }
}
