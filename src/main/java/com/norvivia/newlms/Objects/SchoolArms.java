/*
 * Holds one arm's id and name from an entry of the school's arms array; missing keys give empty
 * strings.
 */
package com.norvivia.newlms.Objects;

import org.json.JSONObject;

public class SchoolArms {
    private final String id, arm;

    public SchoolArms(String id, String arm) {
        this.id = id;
        this.arm = arm;
    }

    public SchoolArms(JSONObject object) {
        this(object.optString("id"), object.optString("arm"));
    }

    public String getId() {
        return id;
    }

    public String getArm() {
        return arm;
    }
}
