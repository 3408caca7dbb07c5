/*
 * Keeps a channel's fields as strings in one JSONObject, plus its list of tabs. toString writes
 * the fields with a "tabs" array, which the JSONObject constructor reads back, so viewGroup can
 * hand the channel to ChannelViewerActivity as text. The methods that take a ManagedActivity use
 * it for the current account, toasts, alerts and starting intents.
 */
package com.norvivia.newlms.Objects;

import android.content.Intent;
import android.net.Uri;

import com.norvivia.newlms.Groups.ChannelViewerActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Messenger.Messages;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/** A channel; "public" is the one visibility flag. */
public class Group {
    /**
     * These are the only keys the constructor copies; other keys in the server object are dropped,
     * and a missing key is stored as "" so every getter returns a string, never null.
     */
    private static final String[] KEYS = {"id", "name", "image", "channel_number", "short_desc", "long_desc",
            "article_fee", "subscription_fee", "about", "unread", "public", "owner_id", "type", "coming_soon",
            "preview", "category", "rtmp_url"};
    private final JSONObject fields = new JSONObject();
    /**
     * Not final: setGroupTabs swaps the list, and getGroupTabs hands out this same list, so a
     * caller's edits change what toString writes.
     */
    private ArrayList<GroupTab> groupTabs = new ArrayList<>();

    public Group() {
    }

    /**
     * getJSONObject throws when a tabs entry is not an object, which aborts the whole group;
     * parse(JSONArray) then skips it.
     */
    public Group(JSONObject object) throws JSONException {
        for (String key : KEYS) put(key, object.optString(key, ""));
        JSONArray tabs = object.optJSONArray("tabs");
        for (int i = 0; tabs != null && i < tabs.length(); i++)
            groupTabs.add(new GroupTab(tabs.getJSONObject(i)));
    }

    /** The groups of a JSON array text; an unreadable text gives an empty list. */
    public static ArrayList<Group> parse(String json) {
        try {
            return parse(new JSONArray(json));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static ArrayList<Group> parse(JSONArray array) {
        ArrayList<Group> groups = new ArrayList<>();
        // Each element is tried on its own, so one bad element loses only that group, and a null
        // array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                groups.add(new Group(array.getJSONObject(i)));
            } catch (Exception ignored) {
            }
        }
        return groups;
    }

    private String get(String key) {
        return fields.optString(key, "");
    }

    private void put(String key, String value) {
        // The checked JSONException is caught here so the constructor loop and setChannelPublic
        // need no try blocks.
        try {
            fields.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public String getId() {
        return get("id");
    }
    public String getName() {
        return get("name");
    }
    public String getImageUrl() {
        return get("image");
    }
    public boolean hasNoImage() {
        // An image value of only spaces counts as no image.
        return getImageUrl().trim().length() < 1;
    }
    public String getChannelNumber() {
        return get("channel_number");
    }
    public String getShort_desc() {
        return get("short_desc");
    }
    public String getLong_desc() {
        return get("long_desc");
    }
    public String getArticleFee() {
        return get("article_fee");
    }
    public String getSubscriptionFee() {
        return get("subscription_fee");
    }
    public String getAbout() {
        return get("about");
    }
    public String getUnreadMsgCount() {
        return get("unread");
    }
    public boolean hasPreview() {
        // Any non-empty value counts; showPreview handles a URI no app can open.
        return get("preview").length() > 0;
    }
    public boolean isComingSoon() {
        // Only the exact string "1" is true, so "true" or "yes" reads as false; isPublic follows
        // the same rule.
        return get("coming_soon").equals("1");
    }
    public boolean isGallery() {
        return get("type").equalsIgnoreCase("gallery");
    }
    public boolean isNormalChannel() {
        return get("type").equalsIgnoreCase("normal");
    }
    public boolean isUseTabInsteadOfSidebar() {
        return groupTabs.size() > 0;
    }
    public boolean isPublic() {
        return get("public").equals("1");
    }
    public boolean isChannelPublic() {
        return isPublic();
    }
    public void setChannelPublic(boolean isPublic) {
        // Writes the same "1"/"0" form isPublic reads, and the change shows in toString.
        put("public", isPublic ? "1" : "0");
    }

    /** The short description with URL escapes (%20, +) undone; the raw text if it has none. */
    public String getDecodedShort_desc() {
        try {
            // A stray "%", as in "50% off", makes decode throw, and the catch returns the raw
            // text; a literal "+" in readable text still turns into a space.
            return URLDecoder.decode(getShort_desc(), "UTF-8");
        } catch (Exception e) {
            return getShort_desc();
        }
    }

    public ArrayList<GroupTab> getGroupTabs() {
        return groupTabs;
    }

    public void setGroupTabs(ArrayList<GroupTab> groupTabs) {
        this.groupTabs = groupTabs;
    }

    /** The tabs followed by the page name "Discussion" (no GroupTab), in pager order. */
    public List<Object> getGroupTabsAndDiscussion() {
        // A new list on each call, so adding the string never touches groupTabs; two tabs give
        // three entries, with the string last.
        ArrayList<Object> list = new ArrayList<>(groupTabs);
        list.add("Discussion");
        return list;
    }

    /** The channel owner and the school owner administer a channel. */
    public boolean isAdmin(ManagedActivity activity) {
        User me = activity.getMyAccountSingleton();
        // && binds tighter than ||, so a school owner is admin even with an empty id, while owner
        // matching needs a non-empty id, which keeps an empty id from matching an empty owner_id.
        return me.getId().length() > 0 && me.getId().equals(get("owner_id")) || me.isSchoolOwner();
    }

    public void viewGroup(ManagedActivity activity) {
        Intent intent = new Intent(activity, ChannelViewerActivity.class);
        // The account argument does not change the text; the viewer gets the JSON that toString()
        // builds.
        intent.putExtra("data", toString(activity.getMyAccountSingleton()));
        activity.startActivity(intent);
    }

    public void startMessenger(ManagedActivity activity) {
        Intent intent = new Intent(activity, Messages.class);
        intent.putExtra("groupid", getId());
        activity.startActivity(intent);
    }

    /** Opens the channel's live stream in a player app, if a class is live. */
    public void listenLive(ManagedActivity activity) {
        // An empty rtmp_url means no live class, so no intent is built from an empty URI.
        if (get("rtmp_url").length() < 1) {
            activity.toast("No live class now");
            return;
        }
        try {
            // startActivity throws when no installed app handles the URI, and the catch turns that
            // into a toast.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(get("rtmp_url"))));
        } catch (Exception e) {
            activity.toast("No app can play the live class");
        }
    }

    /** Shows the channel's study plan as the server keeps it (schoolfunctions.php?hasstudyplan=true: "0" when there is none). */
    public void viewStudyPlans(ManagedActivity activity) {
        InternetReader reader = new InternetReader(activity);
        reader.setUrl("schoolfunctions.php?hasstudyplan=true");
        reader.addParams("id", getId());
        reader.addParams("myid", activity.getMyAccountSingleton().getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading study plan");
        // A reply of "0" or only whitespace shows the fixed notice; any other reply is shown as
        // the plan text.
        reader.setOnInternetCompleteListener(plan -> activity.showAlert(plan.equals("0") || plan.trim().length() < 1
                ? "No study plan has been set up for this channel yet" : plan));
        reader.setOnErrorListener(activity::toast);
        reader.start();
    }

    /**
     * For a channel that is coming soon: plays its preview video if it has one, else toasts that it
     * is coming soon (the one caller sets both flags).
     */
    public void showPreview(ManagedActivity activity, boolean openVideo, boolean notify) {
        // If the preview intent fails to start, control falls through to the coming-soon toast;
        // the return runs only after a successful start.
        if (hasPreview()) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(get("preview"))));
                return;
            } catch (Exception ignored) {
            }
        }
        activity.toast(getName() + " is coming soon");
    }

    /** The group JSON, as the extra "data" of ChannelViewerActivity. */
    public String toString(User account) {
        return toString();
    }

    @Override
    public String toString() {
        try {
            // Copies fields through its text so that adding "tabs" leaves fields itself without
            // that key.
            JSONObject object = new JSONObject(fields.toString());
            JSONArray tabs = new JSONArray();
            for (GroupTab tab : groupTabs) tabs.put(tab.toJSON());
            return object.put("tabs", tabs).toString();
        } catch (JSONException e) {
            // If building the copy fails, the tabs are left out and only the flat fields are
            // returned.
            return fields.toString();
        }
    }
}
