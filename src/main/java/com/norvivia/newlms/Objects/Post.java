/*
 * Wraps a post's server JSON and reads fields on demand, falling back to empty strings. It also
 * holds the static creation flow: createNewPost asks for a title, opens the camera for gallery
 * posts, and hands off to sendNewPost, which checks the title and uploads the request. An "OK"
 * reply posts a sticky ChannelUpdateEvent for the channel. The attachment helpers all read the
 * first entry of "attachments" to find its URL, file name, stored copies and media kind.
 */
package com.norvivia.newlms.Objects;

import android.text.InputType;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Events.ChannelUpdateEvent;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DownloadTracker;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.StringSelectionListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** A lesson or post. */
public class Post {
    private final JSONObject object;

    public Post(JSONObject object) {
        this.object = object;
    }

    /** The posts of a JSON array text; an unreadable text gives an empty list. */
    public static ArrayList<Post> parse(String json) {
        ArrayList<Post> posts = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            // Elements that are not objects are skipped; the catch covers only text that is not a
            // JSON array.
            for (int i = 0; i < array.length(); i++)
                if (array.optJSONObject(i) != null) posts.add(new Post(array.optJSONObject(i)));
        } catch (Exception ignored) {
        }
        return posts;
    }

    /** "1 account", "2 accounts". */
    public static CharSequence formatText(int count, String noun) {
        // No space is added, so formatText(2, " account") gives "2 accounts" and the noun must
        // bring its own leading space; 0 is plural, as in "0 accounts".
        return count + noun + (count == 1 ? "" : "s");
    }

    public static void createNewPost(ManagedActivity activity, String groupId, String tabId, boolean isText, String type) {
        // Defaults to a non-gallery post, so no camera step.
        createNewPost(activity, groupId, tabId, isText, type, false);
    }

    /**
     * The plainest editor: asks for the title, then creates the post on the server. isText is not
     * needed by this editor; a gallery post also picks a picture, uploaded as its attachment.
     */
    public static void createNewPost(ManagedActivity activity, String groupId, String tabId, boolean isText, String type, boolean isGallery) {
        activity.showTextProviderDialog("New " + type, "", InputType.TYPE_CLASS_TEXT, new StringSelectionListener() {
            @Override
            public void onSelection(String title) {
                // For a gallery post the upload waits for the camera callback, and only its file
                // is passed on.
                if (isGallery)
                    activity.openMyCamera(false, (file, bitmap, tag) -> sendNewPost(activity, groupId, tabId, title, type, file));
                else
                    sendNewPost(activity, groupId, tabId, title, type, null);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * POST functions.php?newpost=true, multipart with the picture (if any) as the file; the reply
     * is "OK", anything else is shown.
     */
    private static void sendNewPost(ManagedActivity activity, String groupId, String tabId, String title, String type, File picture) {
        // Checked after the dialog, so a blank or whitespace-only title stops both paths before
        // any request.
        if (title.trim().length() < 1) {
            activity.toast("Please enter a title");
            return;
        }
        InternetReader reader = new InternetReader(activity);
        reader.setUrl("functions.php?newpost=true");
        // A null groupId is sent as an empty string and also skips the ChannelUpdateEvent below.
        reader.addParams("groupid", groupId == null ? "" : groupId);
        reader.addParams("tabid", tabId);
        reader.addParams("title", title);
        reader.addParams("type", type);
        reader.addParams("myid", activity.getMyAccountSingleton().getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Saving");
        reader.setOnInternetCompleteListener(reply -> {
            // The reply is trimmed and compared ignoring case, so "ok\n" counts as success.
            if (!reply.trim().equalsIgnoreCase("OK")) {
                activity.showAlert(reply);
                return;
            }
            activity.toast("Post created");
            // Sticky, so a channel screen that registers later still receives the latest update.
            if (groupId != null) EventBus.getDefault().postSticky(new ChannelUpdateEvent(groupId));
        });
        reader.setOnErrorListener(activity::toast);
        try {
            // If the picture is missing, addInputStreamBody throws before uploadAllData, so no
            // request is sent.
            if (picture != null) reader.addInputStreamBody(picture);
            reader.uploadAllData();
        } catch (FileNotFoundException e) {
            activity.toast("Could not read the picture");
        }
    }

    private String get(String key) {
        return object.optString(key, "");
    }

    public String getId() {
        return get("id");
    }
    public String getTitle() {
        return get("title");
    }
    public String getContent() {
        return get("content");
    }
    public String getRtmp_url() {
        return get("rtmp_url");
    }
    public boolean hasRTMPUrl() {
        return getRtmp_url().length() > 0;
    }

    /** The attachments as Attachment objects (built from {"url","name","type"}). */
    public List<Attachment> getAttachments() {
        ArrayList<Attachment> list = new ArrayList<>();
        JSONArray array = object.optJSONArray("attachments");
        for (int i = 0; array != null && i < array.length(); i++)
            if (array.optJSONObject(i) != null) list.add(new Attachment(array.optJSONObject(i)));
        return list;
    }

    private JSONObject firstAttachment() {
        JSONArray array = object.optJSONArray("attachments");
        // optJSONObject(0) returns null on an empty array, so a post with no attachments gets an
        // empty object and getFirstAttachmentURL yields "".
        JSONObject first = array == null ? null : array.optJSONObject(0);
        return first == null ? new JSONObject() : first;
    }

    public String getFirstAttachmentURL() {
        return firstAttachment().optString("url", "");
    }

    /** The file name part of the first attachment's URL. */
    private String getFirstAttachmentName() {
        return new Attachment(firstAttachment()).getExtractedFileName();
    }

    /** The downloaded copy of the first attachment (DownloadTracker's folder); it may not exist. */
    public File getFirstAttachmentFile() {
        // The context comes from ManagedActivity.getInstance(), so callers pass none.
        return DownloadTracker.getInstance(ManagedActivity.getInstance()).getDownloadedFile(getFirstAttachmentURL());
    }

    /** The first attachment on the memory card. */
    public File getSDCardPath(Global global) {
        // No separator is added before "Videos/", so getroot() must end with one; with group_id 12
        // and a name a.mp4 the path is root + "Videos/12/a.mp4".
        return new File(global.getroot() + "Videos/" + get("group_id") + "/" + getFirstAttachmentName());
    }

    private boolean isOfKind(String kind, String... extensions) {
        // The attachment's type is checked first, so "video/mp4" starts with "video"; failing
        // that, the lower-cased name's extension decides, so "CLIP.MP4" also counts.
        if (firstAttachment().optString("type", "").toLowerCase().startsWith(kind)) return true;
        String name = getFirstAttachmentName().toLowerCase();
        for (String extension : extensions)
            if (name.endsWith("." + extension)) return true;
        return false;
    }

    public boolean hasVideo() {
        // A post can be both video and audio when type and name disagree, such as type
        // "audio/mpeg" on a .mp4 name.
        return isOfKind("video", "mp4", "3gp", "mkv");
    }

    public boolean hasAudio() {
        return isOfKind("audio", "mp3", "m4a", "aac", "wav");
    }

    @Override
    public String toString() {
        // Returns the wrapped JSON as it came.
        return object.toString();
    }
}
