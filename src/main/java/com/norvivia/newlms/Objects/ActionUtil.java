/*
 * Screen actions that call the server for a ManagedActivity. Most methods build a reader with
 * reader(), add parameters (usually the caller's own id as "myid") and set a completion handler.
 * That handler checks the reply as "OK", JSON, a number or a URL, passes the result to the
 * caller's listener and shows anything else in an alert. Then the request is started, with
 * uploadAllData for multipart. Several methods first collect input through askText dialogs or
 * bottom sheets, and some chain calls, such as picking an institution, setting it, then logging in
 * again. Successful changes post sticky EventBus events so other screens can refresh. A few
 * methods only start system intents.
 */
package com.norvivia.newlms.Objects;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;

import com.norvivia.newlms.ManageUsers.Grading.MultipleReportCardViewer;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Events.ChannelRecategorizationEvent;
import com.norvivia.newlms.Objects.Events.ChannelUpdateEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.R;
import com.norvivia.newlms.School.DesktopManagerActivity;
import com.norvivia.newlms.School.SchoolCategoryManagerActivity;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringRequestSuccessFailListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** UI actions backed by server calls (through InternetReader). */
public class ActionUtil {
    public static String[] states;
    /**
     * All dialogs, toasts, account data and intents go through this activity.
     */
    private final ManagedActivity activity;

    public ActionUtil(ManagedActivity activity) {
        this.activity = activity;
    }

    private String myId() {
        return activity.getMyAccountSingleton().getId();
    }

    /** A reader for url; a null progress message means no progress dialog. Network errors are toasted. */
    private InternetReader reader(String url, String progressMessage) {
        // Every network method starts here. A caller that needs other error handling sets its own
        // error listener after this default toast.
        InternetReader reader = new InternetReader(activity);
        reader.setUrl(url);
        reader.setShowProgress(progressMessage != null);
        reader.setProgressMessage(progressMessage);
        reader.setOnErrorListener(activity::toast);
        return reader;
    }

    /** Asks for a text, then hands it on unless it is empty. */
    private void askText(String title, int inputType, OnActionCompleteListener listener) {
        activity.showTextProviderDialog(title, "", inputType, new StringSelectionListener() {
            @Override
            public void onSelection(String text) {
                // Input is trimmed before the check, so whitespace-only text is dropped silently,
                // just like a cancel.
                if (text.trim().length() > 0) listener.onComplete(text.trim());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /** "Select State", then the states of R.array.states (the one caller asks for the prompt). */
    public String[] getStates(boolean withPrompt) {
        ArrayList<String> list = new ArrayList<>();
        list.add("Select State");
        for (String state : activity.getResources().getStringArray(R.array.states)) list.add(state);
        return list.toArray(new String[0]);
    }

    /**
     * Hands url to the system DownloadManager, saved as destinationFileName in the app's external
     * Downloads folder, and that path to listener; fileName is not read.
     */
    public void downloadFile(String url, String fileName, String title, String destinationFileName, OnActionCompleteListener listener) {
        // The download runs in the background after enqueue. The listener gets the target path at
        // once, before the file is written.
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(title);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, destinationFileName);
            ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            activity.toast("Downloading " + title);
            listener.onComplete(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), destinationFileName).getAbsolutePath());
        } catch (Exception e) {
            activity.toast("Could not download " + title);
        }
    }

    public void viewReportCards(User user) {
        Intent intent = new Intent(activity, MultipleReportCardViewer.class);
        // The viewer receives the user id as the extra "id".
        intent.putExtra("id", user.getId());
        activity.startActivity(intent);
    }

    /** Multipart POST functions.php?uploadprofilepicture=true (id, file); the reply is the new image URL. */
    public void uploadProfilePicture(User user, String filePath, StringRequestSuccessFailListener listener) {
        InternetReader reader = reader("functions.php?uploadprofilepicture=true", "Uploading picture");
        reader.addParams("id", user.getId());
        try {
            reader.addInputStreamBody(new File(filePath));
        } catch (Exception e) {
            listener.onFail(e.toString());
            return;
        }
        reader.setOnInternetCompleteListener(url -> {
            // Success is judged by whether the trimmed reply looks like a full URL. The User
            // object is updated in place before the listener runs, so later reads of it see the
            // new image.
            if (Image.isFullUrlPath(url.trim())) {
                user.setImage(url.trim());
                listener.onSuccess(url.trim());
            } else
                listener.onFail(url);
        });
        // This replaces the default toast, so network errors reach the caller's listener as
        // failures too.
        reader.setOnErrorListener(listener::onFail);
        reader.uploadAllData();
    }

    /** Loads a user (functions.php?getuser=true) and hands the User to listener; fromCache: see getGroup. */
    public void getUser(String userId, String progressMessage, OnActionCompleteListener listener, boolean fromCache) {
        InternetReader reader = reader("functions.php?getuser=true", progressMessage);
        reader.addParams("id", userId);
        reader.setOnInternetCompleteListener(reply -> {
            try {
                listener.onComplete(new User(new JSONObject(reply)));
            } catch (Exception e) {
                activity.showAlert(reply);
            }
        });
        reader.start();
    }

    /** EXIT calls onSelection("exit"), CANCEL calls onCancel(). */
    public void showExitAlert(String message, StringSelectionListener listener) {
        activity.showAlert(message, "EXIT", "CANCEL", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                listener.onSelection("exit");
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    /** Payment call: the billing stand-in answers unpaid, and its answer is shown. */
    public void buyMemoryCards() {
        InternetReader reader = reader("functions.php?buymemorycard=true", "Contacting payment service");
        reader.addParams("myid", myId());
        // Whatever the server answers is shown; nothing is passed back to the caller.
        reader.setOnInternetCompleteListener(activity::showAlert);
        reader.start();
    }

    /** The admin screens that nothing else opens. */
    public void showAppAdminOptions() {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        buttons.add(new DynamicMenuButton("Desktop Channels", () -> activity.startActivity(DesktopManagerActivity.class)));
        buttons.add(new DynamicMenuButton("School Categories", () -> activity.startActivity(SchoolCategoryManagerActivity.class)));
        activity.showBottomSheet("App Options", buttons, R.drawable.def_logo);
    }

    /** Asks for a name, creates the channel (reply: its JSON) and opens it. */
    public void createNewChannel(ManagedActivity host) {
        // The listener hands the name on as Object, which is why it is cast to String below.
        askText("Channel name", InputType.TYPE_CLASS_TEXT, name -> {
            InternetReader reader = reader("functions.php?newchannel=true", "Creating channel");
            reader.addParams("myid", myId());
            reader.addParams("name", (String) name);
            reader.setOnInternetCompleteListener(reply -> {
                try {
                    // The reply must be the new channel's JSON. The sticky event is posted before
                    // the channel opens, so screens that subscribe later still learn the course
                    // list changed.
                    Group group = new Group(new JSONObject(reply));
                    EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                    group.viewGroup(host);
                } catch (Exception e) {
                    // Errors appear on host, the screen that asked for the channel, rather than on
                    // this helper's own activity.
                    host.showAlert(reply);
                }
            });
            reader.start();
        });
    }

    /**
     * Payment call: asks for the receiver's phone and the amount. A number in reply is the new
     * balance, handed to listener; any other reply (the stand-in's unpaid answer) is shown.
     */
    public void transferFromWallet(OnActionCompleteListener listener) {
        // The amount dialog opens only after a non-empty phone number, and the request goes only
        // after a non-empty amount.
        askText("Phone number of the receiver", InputType.TYPE_CLASS_PHONE, phone ->
                askText("Amount to transfer", InputType.TYPE_CLASS_NUMBER, amount -> {
                    InternetReader reader = reader("functions.php?transferfromwallet=true", "Transferring");
                    reader.addParams("myid", myId());
                    reader.addParams("phone", (String) phone);
                    reader.addParams("amount", (String) amount);
                    reader.setOnInternetCompleteListener(reply -> {
                        // "250" and "12.50" pass and reach the listener trimmed. "-5" or "1,000"
                        // fail the pattern and are shown instead.
                        if (reply.trim().matches("[0-9.]+")) listener.onComplete(reply.trim());
                        else activity.showAlert(reply);
                    });
                    reader.start();
                }));
    }

    /** Payment call: asks for the amount; "OK" goes to listener, any other reply is shown. */
    public void showWalletRechargeOptions(OnActionCompleteListener listener) {
        askText("Amount to add to your wallet", InputType.TYPE_CLASS_NUMBER, amount -> {
            InternetReader reader = reader("functions.php?rechargewallet=true", "Contacting payment service");
            reader.addParams("myid", myId());
            reader.addParams("amount", (String) amount);
            reader.setOnInternetCompleteListener(reply -> {
                // Unlike the transfer, the listener gets the reply untrimmed.
                if (reply.trim().equalsIgnoreCase("OK")) listener.onComplete(reply);
                else activity.showAlert(reply);
            });
            reader.start();
        });
    }

    /** Lets the user pick one of the accounts saved on this device and logs in as that one. */
    public void selectUserAccount(OnActionCompleteListener listener) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        for (JSONObject account : activity.getSavedUsers()) {
            // Phone and password are copied into locals so each button's lambda logs in with its
            // own account.
            String phone = account.optString("phone"), password = account.optString("password");
            buttons.add(new DynamicMenuButton(account.optString("name") + " (" + phone + ")", () ->
                    activity.Login(phone, password, new LoginListener() {
                        @Override
                        public void onLoggedIn() {
                            listener.onComplete(phone);
                        }

                        @Override
                        public void onFail(String message) {
                            activity.showAlert(message);
                        }
                    }, true)));
        }
        // No sheet opens for an empty list; a toast says why.
        if (buttons.isEmpty()) activity.toast("No saved accounts");
        else activity.showBottomSheet("Switch Account", buttons, R.drawable.user);
    }

    /**
     * Lists the institutions, sets the one picked (reply "OK"), logs in again to load the updated
     * account, then hands the institution id to listener.
     */
    public void selectInstitution(OnActionCompleteListener listener) {
        InternetReader reader = reader("functions.php?getinstitutions=true", "Loading institutions");
        reader.addParams("myid", myId());
        reader.setOnInternetCompleteListener(reply -> {
            ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
            // toArray turns a reply that is not a JSON array into an empty array, so a server
            // error ends in the "No institutions found" toast rather than an exception.
            for (Department institution : Department.parse(toArray(reply)))
                buttons.add(new DynamicMenuButton(institution.getName(), () -> setInstitution(institution.getId(), listener)));
            if (buttons.isEmpty()) activity.toast("No institutions found");
            else activity.showBottomSheet("Select Institution", buttons, R.drawable.def_logo);
        });
        reader.start();
    }

    private void setInstitution(String id, OnActionCompleteListener listener) {
        InternetReader reader = reader("functions.php?setinstitution=true", "Updating institution");
        reader.addParams("myid", myId());
        reader.addParams("id", id);
        reader.setOnInternetCompleteListener(reply -> {
            if (!reply.trim().equalsIgnoreCase("OK")) {
                activity.showAlert(reply);
                return;
            }
            // Logging in again reloads the account with the new institution. The listener runs
            // only after that login succeeds.
            activity.Login(new LoginListener() {
                @Override
                public void onLoggedIn() {
                    listener.onComplete(id);
                }

                @Override
                public void onFail(String message) {
                    activity.showAlert(message);
                }
            }, true);
        });
        reader.start();
    }

    /**
     * This never throws: any unparseable text gives an empty array.
     */
    private static JSONArray toArray(String json) {
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** Hands the count of unread messages (text) to listener; errors are silent. */
    public void getUnreadMessageCount(OnActionCompleteListener listener) {
        // A null progress message means no dialog, so the count can load quietly.
        InternetReader reader = reader("functions.php?unreadcount=true", null);
        reader.addParams("myid", myId());
        reader.setOnInternetCompleteListener(reply -> listener.onComplete(reply.trim()));
        // The empty handler replaces the default toast, so failures stay silent.
        reader.setOnErrorListener(error -> {
        });
        reader.start();
    }

    /**
     * Fetches the school JSON (functions.php?getschool=true), saves it as the current school (record
     * "school") and hands the JSON text to listener. The one caller shows progress and errors.
     */
    public void getSchoolSettings(OnActionCompleteListener listener, boolean showProgress, boolean showError) {
        InternetReader reader = reader("functions.php?getschool=true", "Loading school settings");
        reader.addParams("id", activity.getCurrentSchoolSingleton().getId());
        reader.addParams("myid", myId());
        reader.setOnInternetCompleteListener(reply -> {
            try {
                // The reply is parsed only to check it; the text itself is what gets saved and
                // passed on.
                new JSONObject(reply);
            } catch (Exception e) {
                activity.showAlert(reply);
                return;
            }
            // The record is saved before the listener runs, and only for a valid JSON reply.
            activity.global.saverec("school", reply);
            listener.onComplete(reply);
        });
        reader.start();
    }

    public void contactSupportCenter() {
        String address = activity.getString(R.string.support_email);
        // A mailto URI with ACTION_SENDTO limits the choice to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " support");
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.showAlert("Please write to " + address);
        }
    }

    /*
     * getGroup: loads a channel (functions.php?getgroup=true) and hands the Group to listener.
     * showProgress and showError (show a bad reply, toast a network error) default to true; the
     * cache flags are not read (every caller passes fromCache false).
     */
    public void getGroup(String groupId, OnActionCompleteListener listener, boolean fromCache) {
        // The overloads fill in defaults and all end in the six-argument version.
        getGroup(groupId, listener, fromCache, true, true, true);
    }

    public void getGroup(String groupId, OnActionCompleteListener listener, boolean fromCache, boolean showProgress) {
        getGroup(groupId, listener, fromCache, showProgress, true, true);
    }

    public void getGroup(String groupId, OnActionCompleteListener listener, boolean fromCache, boolean showProgress, boolean showError) {
        getGroup(groupId, listener, fromCache, showProgress, showError, true);
    }

    public void getGroup(String groupId, OnActionCompleteListener listener, boolean fromCache, boolean showProgress, boolean showError, boolean saveCache) {
        // A null message here turns the progress dialog off through reader().
        InternetReader reader = reader("functions.php?getgroup=true", showProgress ? "Loading channel" : null);
        reader.addParams("id", groupId);
        reader.addParams("myid", myId());
        reader.setOnInternetCompleteListener(reply -> {
            try {
                listener.onComplete(new Group(new JSONObject(reply)));
            } catch (Exception e) {
                // A reply that is not channel JSON is shown only when showError is set. The
                // listener is not called either way.
                if (showError) activity.showAlert(reply);
            }
        });
        // The no-op listener replaces the default toast only when errors are hidden. Otherwise
        // network errors are still toasted.
        if (!showError) reader.setOnErrorListener(error -> {
        });
        reader.start();
    }

    /** Picks one of the user's channels (functions.php?getgroups=true) and hands the Group to listener. */
    public void selectGroup(OnActionCompleteListener listener) {
        InternetReader reader = reader("functions.php?getgroups=true", "Loading channels");
        reader.addParams("myid", myId());
        reader.setOnInternetCompleteListener(reply -> {
            ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
            // Each button passes its own Group, so the picked channel reaches the listener without
            // a second request.
            for (Group group : Group.parse(reply))
                buttons.add(new DynamicMenuButton(group.getName(), () -> listener.onComplete(group)));
            if (buttons.isEmpty()) activity.toast("No channels found");
            else activity.showBottomSheet("Select Channel", buttons, R.drawable.def_logo);
        });
        reader.start();
    }

    /** Sets the channel live or offline; listener gets the reply, or null when the call failed. */
    public void putChannelLive(Group group, boolean live, OnActionCompleteListener listener) {
        InternetReader reader = reader("functions.php?putchannellive=true", "Updating channel");
        reader.addParams("groupid", group.getId());
        // The flag is sent as "1" or "0".
        reader.addParams("live", live ? "1" : "0");
        reader.addParams("myid", myId());
        // The listener gets null both for a non-"OK" reply and for a network error. In neither
        // case is the reply text shown.
        reader.setOnInternetCompleteListener(reply -> listener.onComplete(reply.trim().equalsIgnoreCase("OK") ? reply : null));
        reader.setOnErrorListener(error -> listener.onComplete(null));
        reader.start();
    }

    /** Picks a video on the phone and uploads it as the channel's preview (multipart, field of InternetReader). */
    public void updateChannelPreview(Group group) {
        activity.selectFileFromPhone(attachment -> {
            InternetReader reader = reader("functions.php?updatepreview=true", "Uploading preview");
            reader.addParams("groupid", group.getId());
            reader.addParams("myid", myId());
            try {
                // The picked file is copied into the cache directory under its extracted name,
                // because the upload takes a File. The try-with-resources closes both streams
                // before the file is attached.
                File file = new File(activity.getCacheDir(), attachment.getExtractedFileName());
                try (InputStream in = attachment.getInputStream(activity); OutputStream out = new FileOutputStream(file)) {
                    InternetReader.copy(in, out);
                }
                reader.addInputStreamBody(file);
            } catch (Exception e) {
                activity.toast("Could not read the file");
                return;
            }
            reader.setOnInternetCompleteListener(reply -> {
                if (!reply.trim().equalsIgnoreCase("OK")) {
                    activity.showAlert(reply);
                    return;
                }
                activity.toast("Preview updated");
                // The sticky update event carries the channel id, so that channel's screens can
                // reload even if they subscribe later.
                EventBus.getDefault().postSticky(new ChannelUpdateEvent(group.getId()));
            });
            reader.uploadAllData();
        }, false);
    }

    /** Opens the phone's sound recorder; the plain recorder needs neither flag. content goes as the extra "content". */
    public void openAudioRecorder(boolean isComment, boolean isReply, String content) {
        // Only content goes into the intent; the two flags do not.
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        intent.putExtra("content", content);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // startActivity throws when no app handles the recording action, and that case ends in
            // this toast.
            activity.toast("No sound recorder on this phone");
        }
    }

    public void postAssignment(Group group, String data, String title, String time, String tabId, String dataCount, OnActionCompleteListener listener) {
        InternetReader reader = reader("functions.php?postassignment=true", "Posting assignment");
        reader.addParams("groupid", group.getId());
        reader.addParams("tabid", tabId);
        reader.addParams("title", title);
        reader.addParams("data", data);
        reader.addParams("time", time);
        reader.addParams("datacount", dataCount);
        reader.addParams("myid", myId());
        // Success shows a toast, then posts the channel update, then calls the listener. A failed
        // post shows the reply and leaves the listener uncalled.
        reader.setOnInternetCompleteListener(reply -> {
            if (!reply.trim().equalsIgnoreCase("OK")) {
                activity.showAlert(reply);
                return;
            }
            activity.toast("Assignment posted");
            EventBus.getDefault().postSticky(new ChannelUpdateEvent(group.getId()));
            listener.onComplete(reply);
        });
        reader.start();
    }

    /** Moves the channel to the event's category; listener gets true when the server answered "OK". */
    public void changeChannelCategory(ChannelRecategorizationEvent event, Group group, OnActionCompleteListener listener) {
        InternetReader reader = reader("functions.php?changechannelcategory=true", "Updating category");
        reader.addParams("groupid", group.getId());
        reader.addParams("category", event.getCategoryId());
        reader.addParams("myid", myId());
        reader.setOnInternetCompleteListener(reply -> {
            boolean done = reply.trim().equalsIgnoreCase("OK");
            if (done) activity.toast("Category changed");
            else activity.showAlert(reply);
            // The listener gets a Boolean in both cases, after the toast or alert.
            listener.onComplete(done);
        });
        reader.start();
    }

    /** Gives or takes the agent role; listener gets the reply. */
    public void makeSchoolAgent(User user, boolean makeAgent, OnActionCompleteListener listener) {
        InternetReader reader = reader("functions.php?makeagent=true", "Updating role");
        reader.addParams("id", user.getId());
        reader.addParams("agent", makeAgent ? "1" : "0");
        reader.addParams("myid", myId());
        reader.setOnInternetCompleteListener(reply -> {
            // The listener gets the raw reply whether or not it is "OK". Callers must check it
            // themselves.
            activity.toast(reply.trim().equalsIgnoreCase("OK") ? "Role updated" : reply);
            listener.onComplete(reply);
        });
        reader.start();
    }
}
