/*
 * Wraps the school JSON object and answers every question by reading a key from it on each call,
 * so nothing is cached and the object is never changed here. Strings come through get, which gives
 * "" for a missing key. Feature switches are true only for the exact string "1". Lookups between
 * names and ids scan the classes, arms and terms arrays, so the name arrays built for choosers can
 * be turned back into ids with the find methods.
 */
package com.norvivia.newlms.Objects;

import android.app.Activity;
import android.content.Intent;

import com.norvivia.newlms.DashBoard.DepartmentChannelsActivity;
import com.norvivia.newlms.ManagedActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The current school, built from the school JSON of the login reply. getSchoolClassList(true) and
 * getSchoolArmsList (every caller passes true) start with an entry 0 meaning "none chosen"
 * (findClassId/findArmId give "" for it); the arms' second boolean picks "Select Arm" or "All Arms".
 */
public class School {
    private final JSONObject object;

    public School(JSONObject object) {
        this.object = object;
    }

    public School(String json) {
        this(parseObject(json));
    }

    /**
     * A string that does not parse becomes an empty object instead of throwing, so the school then
     * answers "" for every field and false for every flag.
     */
    private static JSONObject parseObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private String get(String key) {
        // Missing keys give "", so callers test length() > 0 rather than null.
        return object.optString(key, "");
    }

    private boolean flag(String key) {
        // Only the exact text "1" turns a switch on; "true", "0" or a missing key all give false.
        return get(key).equals("1");
    }

    public String getId() {
        return get("id");
    }

    public String getName() {
        return get("name");
    }

    public String getAddress() {
        return get("address");
    }

    public String getPhone() {
        return get("phone");
    }

    public String getEmail() {
        return get("email");
    }

    public String getLogoUrl() {
        return get("logo");
    }

    public String getTheme() {
        // Falls back to the fixed colour unless the stored value starts with "#", so "3F51B5"
        // without the hash gives the default.
        return get("theme").startsWith("#") ? get("theme") : "#3F51B5";
    }

    public String getDarkerTheme() {
        return get("darker_theme").startsWith("#") ? get("darker_theme") : "#303F9F";
    }

    public String getFixedId(ManagedActivity activity) {
        // An empty or missing fixed_id falls back to getId().
        return get("fixed_id").length() > 0 ? get("fixed_id") : getId();
    }

    public String getFixedSchoolID(ManagedActivity activity) {
        return getFixedId(activity);
    }

    public String fixedDesktopID(Activity activity) {
        // An empty or missing desktop_id falls back to the school id as well.
        return get("desktop_id").length() > 0 ? get("desktop_id") : getId();
    }

    public String getChannelName(Activity activity) {
        // Missing channel_name gives the generic label "Channel".
        return get("channel_name").length() > 0 ? get("channel_name") : "Channel";
    }

    /** Opens the school's channel list (DepartmentChannelsActivity with no department). */
    public void viewChannels(Activity activity) {
        activity.startActivity(new Intent(activity, DepartmentChannelsActivity.class));
    }

    public ArrayList<SchoolClass> getSchoolClassArrayList() {
        ArrayList<SchoolClass> list = new ArrayList<>();
        JSONArray array = object.optJSONArray("classes");
        // Keeps the order of the classes array, so class k here sits at index k+1 of
        // getSchoolClassList(true), after the prompt.
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(new SchoolClass(array.optJSONObject(i)));
        return list;
    }

    public ArrayList<SchoolArms> getSchoolArmsArrayList() {
        ArrayList<SchoolArms> list = new ArrayList<>();
        JSONArray array = object.optJSONArray("arms");
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(new SchoolArms(array.optJSONObject(i)));
        return list;
    }

    public String[] getSchoolClassList(boolean withPrompt) {
        ArrayList<String> names = new ArrayList<>();
        // With the prompt, index 0 is "Select Class" and index k>0 names class k-1; without it,
        // indices match getSchoolClassArrayList directly.
        if (withPrompt) names.add("Select Class");
        for (SchoolClass c : getSchoolClassArrayList()) names.add(c.getSchoolclass());
        return names.toArray(new String[0]);
    }

    public String[] getSchoolArmsList(boolean withFirstEntry) {
        return getSchoolArmsList(withFirstEntry, true);
    }

    public String[] getSchoolArmsList(boolean withFirstEntry, boolean prompt) {
        ArrayList<String> names = new ArrayList<>();
        // Entry 0 is "Select Arm" when prompt is true, else "All Arms", so arm k of
        // getSchoolArmsArrayList sits at index k+1.
        names.add(prompt ? "Select Arm" : "All Arms");
        for (SchoolArms a : getSchoolArmsArrayList()) names.add(a.getArm());
        return names.toArray(new String[0]);
    }

    /** Finds in the named array the entry whose field from equals value and returns its field to; "" if none. */
    private String find(String list, String from, String value, String to) {
        JSONArray array = object.optJSONArray(list);
        // A missing array or a null value ends the search at once.
        for (int i = 0; array != null && value != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Matching ignores case and the first match wins, so "jss 1" finds "JSS 1", and a
            // prompt such as "Select Class" matches nothing.
            if (o != null && o.optString(from).equalsIgnoreCase(value)) return o.optString(to);
        }
        return "";
    }

    /**
     * The name-to-id lookups and the id-to-name lookups mirror each other: when ids are unique,
     * findClassById(findClassId("jss 1")) gives back the stored spelling "JSS 1".
     */
    public String findClassId(String className) {
        return find("classes", "schoolclass", className, "id");
    }

    public String findArmId(String armName) {
        return find("arms", "arm", armName, "id");
    }

    public String findTermId(String termName) {
        return find("terms", "term", termName, "id");
    }

    public String findClassById(String id) {
        return find("classes", "id", id, "schoolclass");
    }

    public String findArmById(String id) {
        return find("arms", "id", id, "arm");
    }

    public String findTermById(String id) {
        return find("terms", "id", id, "term");
    }

    /**
     * Each switch below is true only when its key holds "1"; the result comes from the school JSON
     * alone.
     */
    public boolean isDetailedeLibrary(ManagedActivity activity) {
        return flag("detailed_elibrary");
    }

    public boolean isDemoMode(ManagedActivity activity) {
        return flag("demo_mode");
    }

    public boolean hasDepartments(ManagedActivity activity) {
        return flag("has_departments");
    }

    public boolean showPastQuestions(ManagedActivity activity) {
        return flag("past_questions");
    }

    public boolean isAggregator(ManagedActivity activity) {
        return flag("aggregator");
    }

    public boolean isDesktopManager(ManagedActivity activity) {
        return flag("desktop_manager");
    }

    public boolean showWallet(ManagedActivity activity) {
        return flag("show_wallet");
    }

    public boolean allowChannelCreation(ManagedActivity activity) {
        return flag("allow_channel_creation");
    }

    public boolean shouldShowPortal(ManagedActivity activity) {
        return flag("show_portal");
    }

    public boolean showChannelNumbers(Activity activity) {
        return flag("show_channel_numbers");
    }

    public boolean isNewChannelList(Activity activity) {
        return flag("new_channel_list");
    }

    public boolean hasCart(Activity activity) {
        return flag("has_cart");
    }

    public boolean isAdmin() {
        // my_role "1" is admin and "2" is teacher; any other value, including a missing one, makes
        // neither, so isStaff is then false.
        return get("my_role").equals("1");
    }

    public boolean isTeacher() {
        return get("my_role").equals("2");
    }

    /** Admins and teachers are both staff. */
    public boolean isStaff() {
        return isAdmin() || isTeacher();
    }

    @Override
    public String toString() {
        // Gives the whole school JSON, so a School can be saved as text and rebuilt with the
        // String constructor.
        return object.toString();
    }
}
