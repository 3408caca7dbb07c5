package com.norvivia.newlms;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.GlideApp;

import org.json.JSONObject;

import java.io.File;

/**
 * The app's saved records (SharedPreferences "newlms"), the memory-card root and web images, plus
 * the static helpers of Utils.Application.
 */
public class Global extends Application {

    public static final String PREFS = "newlms";

    private final Context context;
    private final SharedPreferences preferences;

    public Global(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The saved value, or "" when unset. */
    public String readrec(String key) {
        return readrec(key, "");
    }

    public String readrec(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void saverec(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * The memory-card folder, always ending with a separator: the setting "sdcard_root", by
     * default the folder "sdcard" in the app's external files.
     */
    public String getroot() {
        String root = readrec("sdcard_root");
        if (root.length() == 0) {
            File base = context.getExternalFilesDir(null);
            if (base == null) base = context.getFilesDir();
            root = new File(base, "sdcard").getAbsolutePath();
        }
        return root.endsWith(File.separator) ? root : root + File.separator;
    }

    /** True when the memory card is in place: its root holds the Videos folder. */
    public boolean rootispresent() {
        return new File(getroot(), "Videos").isDirectory();
    }

    public boolean getIsSeniorSchool() {
        try {
            return new JSONObject(readrec("school")).optString("senior_school").equals("1");
        } catch (Exception e) {
            return false;
        }
    }

    public String getLoginPhone() {
        return readrec("login_phone");
    }

    public String getLoginPassword() {
        return readrec("login_password");
    }

    public void loadWebImage(ImageView view, String url, int placeholder, Activity activity) {
        loadWebImageWithPlaceholder(view, url, activity, placeholder);
    }

    public void loadWebImage(ImageView view, String url, Activity activity, int placeholder, int size) {
        if (url == null || url.length() == 0) {
            view.setImageResource(placeholder);
            return;
        }
        GlideApp.with(activity).load(url).placeholder(placeholder).error(placeholder)
                .override(size).into(view);
    }

    public void loadWebImageWithPlaceholder(ImageView view, String url, Activity activity, int placeholder) {
        if (url == null || url.length() == 0) {
            view.setImageResource(placeholder);
            return;
        }
        GlideApp.with(activity).load(url).placeholder(placeholder).error(placeholder).into(view);
    }
}
