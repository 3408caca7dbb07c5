/*
 * Keeps a user's text fields in one JSONObject under their JSON keys, plus a SchoolSettings
 * holding class, arm, school role and matric number. A user can come from JSON through load, from
 * a CSV row, or from fromJSONObject for the edit form. The first keeps class and arm as ids; the
 * other two turn them into list indices. toString writes the same keys that load reads, and that
 * text is what the profile screens receive as an Intent extra. Every field starts as "" and null
 * is stored as "", so the field getters never return null.
 */
package com.norvivia.newlms.Utils;

import android.content.Intent;

import com.norvivia.newlms.AccountManager.NewUserActivity;
import com.norvivia.newlms.AccountManager.SchoolUserProfileViewerActivity;
import com.norvivia.newlms.Groups.PerformanceViewActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Objects.SchoolSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A school user, and also the logged-in account.
 */
public class User {
    /**
     * Indexed by the value of getSex: "0" is Male, "1" Female.
     */
    public static String[] sexArray = {"Male", "Female"};

    /** The plain text fields, each kept under its JSON key. */
    private static final String[] KEYS = {"id", "firstname", "lastname", "email", "dob", "address", "phone",
            "parent_name", "parent_phone", "parent_email", "religion", "state", "sex", "image", "username", "role",
            "school_id", "md5id", "institution", "institution_name", "desktop_md5id", "desktop_app_name",
            "referrer_count", "balance", "school_owner", "app_manager"};

    /**
     * Holds every KEYS entry as a string; it is read only through get and written only through
     * put.
     */
    private final JSONObject fields = new JSONObject();
    private SchoolSettings schoolSettings = new SchoolSettings();
    /**
     * Not in KEYS, so load leaves it alone and toString leaves it out.
     */
    private String accountCreationStatus = "";

    /**
     * Seeds every key with "" so that even a fresh user serializes all of its fields.
     */
    public User() {
        for (String key : KEYS) put(key, "");
    }

    /** Class and arm stay ids. */
    public User(JSONObject object) throws JSONException {
        this();
        load(object);
    }

    /**
     * A row of the bulk-upload CSV. Columns, in this order: firstname, lastname, email, dob, address,
     * phone, parent_name, parent_phone, parent_email, religion, state, sex (Male/Female), class name,
     * arm name, matric number. Class and arm become indices of the current school's
     * getSchoolClassList(true) / getSchoolArmsList(true), as the new-user form holds them.
     */
    public User(String[] row, School school) {
        this();
        String[] keys = {"firstname", "lastname", "email", "dob", "address", "phone", "parent_name",
                "parent_phone", "parent_email", "religion", "state"};
        // A short row fills only its leading columns and the rest stay "". Values are trimmed.
        for (int i = 0; i < keys.length && i < row.length; i++) put(keys[i], row[i].trim());
        // The match ignores case. "Female" gives index 1, so sex "1". An unknown value such as "F"
        // gives -1, which Math.max turns into "0", Male.
        if (row.length > 11) setSex(String.valueOf(Math.max(0, Arrays.asList("male", "female").indexOf(row[11].trim().toLowerCase()))));
        // Stores a list index, not an id; a class name that is not in the list stores "0".
        if (row.length > 12) schoolSettings.setCurrentClass(indexOf(school.getSchoolClassList(true), row[12]));
        if (row.length > 13) schoolSettings.setArm(indexOf(school.getSchoolArmsList(true), row[13]));
        if (row.length > 14) schoolSettings.setMatricNumber(row[14].trim());
    }

    /**
     * Compares from index 1, so entry 0 never matches and "0" means not found. Matching ignores
     * case and trims name: " jss2 " against a list whose entry 2 is "JSS2" gives "2".
     */
    private static String indexOf(String[] list, String name) {
        for (int i = 1; i < list.length; i++)
            if (list[i].equalsIgnoreCase(name.trim())) return String.valueOf(i);
        return "0";
    }

    /**
     * Overwrites every KEYS field, so a key missing from object becomes "" instead of keeping an
     * earlier value. Class and arm default to "0".
     */
    private void load(JSONObject object) {
        for (String key : KEYS) put(key, object.optString(key, ""));
        schoolSettings.setCurrentClass(object.optString("class", "0"));
        schoolSettings.setArm(object.optString("arm", "0"));
        schoolSettings.setRole(object.optString("school_role", ""));
        schoolSettings.setMatricNumber(object.optString("matric_num", ""));
    }

    /**
     * For the edit form: loads the user JSON and turns the class and arm ids into indices of the
     * current school's getSchoolClassList(true) / getSchoolArmsList(true) (0 when not found).
     */
    public User fromJSONObject(String json) {
        try {
            // Unparsable JSON is ignored and the user keeps its current fields, yet the conversion
            // below still runs on them.
            load(new JSONObject(json));
        } catch (JSONException ignored) {
        }
        School school = ManagedActivity.getInstance().getCurrentSchoolSingleton();
        // Expects an id in class. findClassById maps it to a name, and indexOf maps the name to
        // its list position. A value that is already an index would be looked up as an id.
        schoolSettings.setCurrentClass(indexOf(school.getSchoolClassList(true), school.findClassById(schoolSettings.getCurrentClass())));
        schoolSettings.setArm(indexOf(school.getSchoolArmsList(true), school.findArmById(schoolSettings.getArm())));
        return this;
    }

    /** Fills into with the users of a JSON array; anything unreadable is skipped. */
    public static ArrayList<User> parseUsers(String json, ArrayList<User> into) {
        // into is cleared first, so text that is not a JSON array yields an empty list. The same
        // list is returned.
        into.clear();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                try {
                    // An element that is not an object is skipped, and the rest still load.
                    into.add(new User(array.getJSONObject(i)));
                } catch (JSONException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return into;
    }

    /**
     * Maps school role codes "1", "2" and "3" to names. Any other code gives "", and a null code
     * makes the switch throw NullPointerException.
     */
    public static String findRole(String roleCode) {
        switch (roleCode) {
            case "1":
                return "Admin";
            case "2":
                return "Staff";
            case "3":
                return "Student";
            default:
                return "";
        }
    }

    private String get(String key) {
        return fields.optString(key, "");
    }

    /**
     * Stores null as "", which keeps the field getters free of null.
     */
    private void put(String key, String value) {
        try {
            fields.put(key, value == null ? "" : value);
        } catch (JSONException ignored) {
        }
    }

    public String getId() {
        return get("id");
    }
    public void setId(String id) {
        put("id", id);
    }
    public String getFirstname() {
        return get("firstname");
    }
    public void setFirstname(String v) {
        put("firstname", v);
    }
    public String getLastname() {
        return get("lastname");
    }
    public void setLastname(String v) {
        put("lastname", v);
    }
    /**
     * Trimmed so an empty part leaves no stray space: firstname "A" with lastname "" gives "A".
     */
    public String getFullName() {
        return (getFirstname() + " " + getLastname()).trim();
    }
    public String getEmail() {
        return get("email");
    }
    public void setEmail(String v) {
        put("email", v);
    }
    public String getDateOfBirth() {
        return get("dob");
    }
    public void setDateOfBirth(String v) {
        put("dob", v);
    }
    public String getAddress() {
        return get("address");
    }
    public void setAddress(String v) {
        put("address", v);
    }
    public String getPhone() {
        return get("phone");
    }
    public void setPhone(String v) {
        put("phone", v);
    }
    public String getPhoneNumber() {
        return getPhone();
    }
    public String getParentName() {
        return get("parent_name");
    }
    public void setParentName(String v) {
        put("parent_name", v);
    }
    public String getParentPhone() {
        return get("parent_phone");
    }
    public void setParentPhone(String v) {
        put("parent_phone", v);
    }
    public String getParentEmail() {
        return get("parent_email");
    }
    public void setParentEmail(String v) {
        put("parent_email", v);
    }
    public String getReligion() {
        return get("religion");
    }
    public void setReligion(String v) {
        put("religion", v);
    }
    public String getState() {
        return get("state");
    }
    public void setState(String v) {
        put("state", v);
    }
    /** An index into sexArray. */
    public String getSex() {
        return get("sex");
    }
    public void setSex(String v) {
        put("sex", v);
    }
    public String getImage() {
        return get("image");
    }
    public void setImage(String v) {
        put("image", v);
    }
    public String getImageUrl() {
        return getImage();
    }
    /**
     * Image text made only of whitespace counts as no image.
     */
    public boolean hasNoImage() {
        return getImage().trim().length() < 1;
    }
    public String getUsername() {
        return get("username");
    }
    /** The app role: "ADMIN", "AGENT" or "USER". */
    public String getRole() {
        return get("role");
    }
    public void setRole(String role) {
        put("role", role);
    }
    public String getAccountCreationStatus() {
        return accountCreationStatus;
    }
    public void setAccountCreationStatus(String status) {
        accountCreationStatus = status;
    }
    /**
     * Returns the held object itself, so changes made through it show up in toString and in the
     * profile extras.
     */
    public SchoolSettings getCurrentSchoolSettings() {
        return schoolSettings;
    }

    /**
     * Only the exact string "1" counts; "", "0" or "true" give false.
     */
    public boolean isSchoolOwner() {
        return get("school_owner").equals("1");
    }
    public boolean isAppManager() {
        return get("app_manager").equals("1");
    }
    public String getMD5userID() {
        return get("md5id");
    }
    public String getInstitution() {
        return get("institution");
    }
    public String getInstitutionName() {
        return get("institution_name");
    }
    public String getDesktopMD5ID() {
        return get("desktop_md5id");
    }
    public String getDesktopAppName() {
        return get("desktop_app_name");
    }
    public String getReferrerCount() {
        return get("referrer_count");
    }
    public String getBalance() {
        return get("balance");
    }

    /** The user's institution as a School. */
    public School getYouCampusSchool() {
        // Builds a School from only the institution id and name.
        JSONObject object = new JSONObject();
        try {
            object.put("id", getInstitution());
            object.put("name", getInstitutionName());
        } catch (JSONException ignored) {
        }
        return new School(object);
    }

    public void editProfile(ManagedActivity activity) {
        Intent intent = new Intent(activity, NewUserActivity.class);
        intent.putExtra("edit", true);
        intent.putExtra("user", toString());
        // School role "3" opens the student form; every other role, empty included, opens the
        // teacher form.
        intent.putExtra("type", schoolSettings.getRole().equals("3") ? "STUDENT" : "TEACHER");
        activity.startActivity(intent);
    }

    public void showDetailedProfile(ManagedActivity activity) {
        Intent intent = new Intent(activity, SchoolUserProfileViewerActivity.class);
        // Both profile screens get the same toString JSON under "data".
        intent.putExtra("data", toString());
        activity.startActivity(intent);
    }

    public void viewProfile(ManagedActivity activity) {
        Intent intent = new Intent(activity, PerformanceViewActivity.class);
        intent.putExtra("data", toString());
        activity.startActivity(intent);
    }

    /** The user as JSON object text. */
    @Override
    public String toString() {
        // Writes exactly the keys that load reads, so User(new JSONObject(toString())) gets back
        // the same fields and school-settings values.
        JSONObject object = new JSONObject();
        try {
            for (String key : KEYS) object.put(key, get(key));
            object.put("class", schoolSettings.getCurrentClass());
            object.put("arm", schoolSettings.getArm());
            object.put("school_role", schoolSettings.getRole());
            object.put("matric_num", schoolSettings.getMatricNumber());
        } catch (JSONException ignored) {
        }
        return object.toString();
    }
}
