/*
 * Wraps one report-card JSON object. The scores array and the nested student are read once, when
 * the card is built. Each other getter reads a flat string field on every call and gives "" when
 * the key is missing. formatPosition is a static helper that turns position values into ordinals.
 */
package com.norvivia.newlms.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One student's report card for a class and term, with a row of scores per subject.
 */
public class ReportCard {

    private final JSONObject object;
    private final JSONArray scores;
    private final User student;

    /**
     * Throws JSONException when "scores" is missing or not an array, or "student" is missing or
     * not an object, so a card is built only with both.
     */
    public ReportCard(JSONObject object) throws JSONException {
        this.object = object;
        scores = object.getJSONArray("scores");
        student = new User(object.getJSONObject("student"));
    }

    /** "1" gives "1st", "2" "2nd", "11" "11th", "22" "22nd"; text that is not a number is kept. */
    public static String formatPosition(String position) {
        int n;
        try {
            // Any failure, a null position included, returns the input unchanged.
            n = Integer.parseInt(position.trim());
        } catch (Exception e) {
            return position;
        }
        String suffix = "th";
        // When n % 100 is in 11..13 the suffix stays "th", so 111 gives "111th" while 101 gives
        // "101st".
        if (n % 100 < 11 || n % 100 > 13) {
            if (n % 10 == 1) suffix = "st";
            else if (n % 10 == 2) suffix = "nd";
            else if (n % 10 == 3) suffix = "rd";
        }
        return n + suffix;
    }

    public String getCurrentClass() {
        return object.optString("class");
    }

    public String getTerm() {
        return object.optString("term");
    }

    public String getStudentId() {
        return object.optString("student_id");
    }

    public String getStudentName() {
        return object.optString("student_name");
    }

    public String getStudentImageUrl() {
        return object.optString("student_image");
    }

    public String getStudentPositionInForm() {
        return object.optString("position_in_form");
    }

    public String getTotalInForm() {
        return object.optString("total_in_form");
    }

    public String getStudentPositionInClass() {
        return object.optString("position_in_class");
    }

    public String getTotalInClass() {
        return object.optString("total_in_class");
    }

    public String getClassAverage() {
        return object.optString("class_average");
    }

    public String getAverage() {
        return object.optString("average");
    }

    public User getStudent() {
        return student;
    }

    /** Each score is {"subject","ca","exam","total","grade"}. */
    public JSONArray getScores() {
        return scores;
    }
}
