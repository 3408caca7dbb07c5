/*
 * The base activity that every screen extends. onCreate records this screen as the instance,
 * creates a Global store and sets the server host once per process. onStart registers with
 * EventBus only classes that declare @Subscribe methods, and onDestroy unregisters them. The
 * account and school of the session are kept in static fields, tied to the JSON they were built
 * from, so all screens share the same objects until the stored JSON changes, for example after
 * Login writes new records. The image picker, the file picker and the permission request each keep
 * one pending callback, which is cleared when its result arrives.
 */
package com.norvivia.newlms;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Messenger.Message;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DownloadTracker;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.UsageTimer;
import com.norvivia.newlms.Utils.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Base of every screen: the saved session (account and school of the login), dialogs, settings,
 * pickers, and EventBus registration for screens with @Subscribe methods.
 */
public class ManagedActivity extends AppCompatActivity {

    public interface CameraCallback {
        /**
         * Receives the saved image file, the decoded bitmap and a tag, which is the file's name.
         */
        void onImage(File file, Bitmap bitmap, String tag);
    }

    public interface AttachmentCallback {
        void onSelected(Attachment attachment);
    }

    /**
     * These request codes route results in onActivityResult and onRequestPermissionsResult, so
     * they must differ from each other and from any code a subclass uses.
     */
    private static final int REQUEST_IMAGE = 7101;
    private static final int REQUEST_FILE = 7102;
    private static final int REQUEST_PERMISSION = 7103;

    /**
     * Shared by all screens. onDestroy clears it only when it still points at the screen being
     * destroyed.
     */
    private static ManagedActivity instance;
    /**
     * The JSON each cached object was built from; comparing it with the stored record shows
     * whether the cache is out of date.
     */
    private static String accountJson, schoolJson;
    private static User account;
    private static School school;

    public Global global;
    public School myCurrentSchool;
    public boolean callSetImageMethodOnly;

    /**
     * Time of the last back press in milliseconds; it is 0 before any press.
     */
    private long lastBackPress;
    /**
     * One pending callback of each kind: starting a second picker before the first one returns
     * replaces the first callback.
     */
    private CameraCallback cameraCallback;
    private AttachmentCallback attachmentCallback;
    private PermissionRequestListener permissionListener;

    /** The screen created or resumed last. */
    public static ManagedActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        global = new Global(this);
        // The host is set only once per process. A saved "server_url" wins over the built-in
        // string, and a trailing slash is cut, so "host/api/" becomes "host/api".
        if (InternetReader.host == null) {
            String host = global.readrec("server_url");
            if (host.length() == 0) host = getString(R.string.server_url);
            InternetReader.host = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        }
        myCurrentSchool = getCurrentSchoolSingleton();
        LogActivity(getStartUpMessage());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws when asked to register a class with no @Subscribe methods, or an object
        // that is already registered. These two checks avoid both cases on every onStart.
        if (hasSubscribers(this) && !EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, so the instance points at the screen in front after the user
        // returns from another one.
        instance = this;
        startUsageTimer();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // Cleared only when this screen is still the recorded one, so destroying a background
        // screen does not drop the screen in front.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    /** True when the object's class or a superclass of its own code declares an @Subscribe method. */
    public static boolean hasSubscribers(Object subscriber) {
        // Walks up the class chain and stops at the first java, android or androidx class. For a
        // screen that extends ManagedActivity, it checks the screen, then ManagedActivity, then
        // stops at AppCompatActivity.
        for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("android.") || name.startsWith("androidx."))
                break;
            for (Method method : c.getDeclaredMethods())
                if (method.isAnnotationPresent(Subscribe.class)) return true;
        }
        return false;
    }

    // ---- session ----

    public User getMyAccountSingleton() {
        // The stored JSON is read on every call, but the User is rebuilt only when that text
        // differs from the cached text, so a login or logout is picked up on the next call.
        // Malformed JSON gives a blank User.
        String json = global.readrec("account");
        if (account == null || !json.equals(accountJson)) {
            try {
                account = new User(new JSONObject(json));
            } catch (JSONException e) {
                account = new User();
            }
            accountJson = json;
        }
        return account;
    }

    public User getCurrentUser() {
        return getMyAccountSingleton();
    }

    public School getCurrentSchoolSingleton() {
        String json = global.readrec("school");
        // Uses the same caching as the account, but School parses the text itself.
        if (school == null || !json.equals(schoolJson)) {
            school = new School(json);
            schoolJson = json;
        }
        return school;
    }

    /** The accounts logged in on this device: {"phone","password","name"} each. */
    public ArrayList<JSONObject> getSavedUsers() {
        ArrayList<JSONObject> users = new ArrayList<>();
        try {
            // A missing record defaults to "[]", and a corrupt record gives an empty list instead
            // of an error.
            JSONArray array = new JSONArray(global.readrec("saved_users", "[]"));
            for (int i = 0; i < array.length(); i++) users.add(array.getJSONObject(i));
        } catch (JSONException ignored) {
        }
        return users;
    }

    public void Login(LoginListener listener) {
        // Shows the progress dialog by default.
        Login(listener, true);
    }

    public void Login(LoginListener listener, boolean showProgress) {
        // Uses the phone and password saved by the last successful login.
        Login(global.getLoginPhone(), global.getLoginPassword(), listener, showProgress);
    }

    /** Logs in; on success the account and school of the reply become the session. */
    public void Login(String phone, String password, LoginListener listener, boolean showProgress) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?login=true");
        reader.addParams("phone", phone);
        reader.addParams("password", password);
        reader.setShowProgress(showProgress);
        reader.setProgressMessage("Logging in. Please wait");
        reader.setOnInternetCompleteListener(response -> {
            JSONObject userJson, schoolObject;
            try {
                // The reply must be an object holding "user" and "school" objects. Anything else,
                // such as a server error message, goes to onFail unchanged, and nothing is saved.
                JSONObject reply = new JSONObject(response);
                userJson = reply.getJSONObject("user");
                schoolObject = reply.getJSONObject("school");
            } catch (JSONException e) {
                listener.onFail(response);
                return;
            }
            // The records are written before the school is read again, so
            // getCurrentSchoolSingleton sees the new JSON and rebuilds its cache.
            global.saverec("login_phone", phone);
            global.saverec("login_password", password);
            global.saverec("account", userJson.toString());
            global.saverec("school", schoolObject.toString());
            // The name is first name and last name joined and trimmed, so a missing last name
            // gives "Ann" rather than "Ann ".
            saveUser(phone, password, (userJson.optString("firstname") + " " + userJson.optString("lastname")).trim());
            myCurrentSchool = getCurrentSchoolSingleton();
            listener.onLoggedIn();
        });
        reader.setOnErrorListener(listener::onFail);
        reader.start();
    }

    private void saveUser(String phone, String password, String name) {
        JSONArray array = new JSONArray();
        try {
            // Any earlier entry with the same phone is dropped and the new one is appended, so
            // each phone appears once and the latest login comes last.
            for (JSONObject saved : getSavedUsers())
                if (!saved.optString("phone").equals(phone)) array.put(saved);
            array.put(new JSONObject().put("phone", phone).put("password", password).put("name", name));
        } catch (JSONException ignored) {
        }
        global.saverec("saved_users", array.toString());
    }

    /** Forgets the login and starts again from the home screen. */
    public void runLogOutSequence() {
        // Emptying these four records makes the next account and school lookups rebuild from empty
        // data; saved_users is left untouched.
        for (String key : new String[]{"login_phone", "login_password", "account", "school"})
            global.saverec(key, "");
        Intent intent = new Intent(this, HomeActivity.class);
        // Clears the whole back stack, so no screen built on the old session stays open.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** Opens this screen again, so that it is built from the current session; once, while not finishing. */
    public void refreshActivity() {
        if (isFinishing())
            return;
        Intent intent = getIntent();
        // Starts again with the same intent, extras included, after finishing this screen.
        finish();
        startActivity(intent);
    }

    // ---- dialogs ----

    public void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void show(AlertDialog.Builder builder) {
        // Nothing is shown once the screen is finishing, because a dialog cannot be attached to a
        // closing window.
        if (!isFinishing()) builder.show();
    }

    public void showAlert(String message) {
        show(new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", null));
    }

    public void showalert(String message) {
        showAlert(message);
    }

    /**
     * The first button calls onSelect and the second onCancel. With one button, dismissing the
     * dialog calls onCancel.
     */
    public void showAlert(String message, OnAlertButtonClickListener listener, String... buttons) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(buttons.length > 0 ? buttons[0] : "OK", (d, w) -> listener.onSelect());
        // With one button, closing the dialog with back or an outside tap counts as cancel. With
        // two buttons, back closes the dialog without calling either method.
        if (buttons.length > 1)
            builder.setNegativeButton(buttons[1], (d, w) -> listener.onCancel());
        else
            builder.setOnCancelListener(d -> listener.onCancel());
        show(builder);
    }

    public void showAlert(String message, String first, String second, OnAlertButtonClickListener listener) {
        showAlert(message, listener, first, second);
    }

    public void showAlert(String message, String positive, String negative, DialogInterface.OnClickListener listener) {
        // The same listener handles both buttons and tells them apart by its which argument,
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        show(new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(positive, listener).setNegativeButton(negative, listener));
    }

    public void showRetryExitAlert(String message, FunctionCaller.RetryExitListener listener) {
        // The dialog cannot be cancelled, so the user must pick RETRY or EXIT; EXIT calls onExit
        // with false.
        show(new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton("RETRY", (d, w) -> listener.onRetry())
                .setNegativeButton("EXIT", (d, w) -> listener.onExit(false)));
    }

    public void showTextProviderDialog(String title, String text, int inputType, StringSelectionListener listener) {
        showTextProviderDialog(title, text, inputType, listener, "OK", "Cancel");
    }

    public void showTextProviderDialog(String title, String text, int inputType, StringSelectionListener listener,
                                       String positive, String negative) {
        EditText editText = new EditText(this);
        // If the type has no class bits, for example a bare TYPE_NUMBER_FLAG_DECIMAL, the text
        // class is added so that the field accepts input.
        if ((inputType & InputType.TYPE_MASK_CLASS) == 0) inputType |= InputType.TYPE_CLASS_TEXT;
        editText.setInputType(inputType);
        editText.setText(text);
        // The Cancel button and back both call onCancel. OK passes the text as typed, without
        // trimming.
        show(new AlertDialog.Builder(this).setTitle(title).setView(editText)
                .setPositiveButton(positive, (d, w) -> listener.onSelection(editText.getText().toString()))
                .setNegativeButton(negative, (d, w) -> listener.onCancel())
                .setOnCancelListener(d -> listener.onCancel()));
    }

    public void showBottomSheet(String title, ArrayList<DynamicMenuButton> items, int icon) {
        showBottomSheet(title, items, ContextCompat.getDrawable(this, icon));
    }

    public void showBottomSheet(String title, ArrayList<DynamicMenuButton> items, Drawable icon) {
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) titles[i] = items.get(i).getTitle();
        // The tapped index selects the DynamicMenuButton, so items must not change while the
        // dialog is open.
        show(new AlertDialog.Builder(this).setTitle(title).setIcon(icon)
                .setItems(titles, (d, which) -> items.get(which).run()));
    }

    // ---- navigation and outside apps ----

    public void startActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    /** Finishes on a second back press within 2 seconds. */
    public void double_press_back() {
        long now = System.currentTimeMillis();
        // A press within 2000 ms of the last one finishes the screen. Presses at 0 and 1500 ms
        // exit; presses at 0 and 2500 ms only show the toast again and start a new window. The
        // first press compares against 0, so it never finishes the screen.
        if (now - lastBackPress < 2000) {
            finish();
            return;
        }
        lastBackPress = now;
        toast("Press back again to exit");
    }

    private void startOutside(Intent intent) {
        // When no installed app can handle the intent, the user gets a toast instead of a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            toast("No app can do this");
        }
    }

    public void call(String phone) {
        startOutside(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public void sendWhatsAppMessage(String phone, String text) {
        startOutside(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.whatsapp.com/send?phone=" + Uri.encode(phone) + "&text=" + Uri.encode(text))));
    }

    public void shareApp() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                getString(R.string.app_name) + ": https://play.google.com/store/apps/details?id=" + getPackageName());
        startOutside(Intent.createChooser(send, "Share via"));
    }

    // ---- network, settings, misc ----

    /**
     * Asks the server for url (its query included); the listener gets the answer, or null on
     * failure. The one caller passes useCache false.
     */
    public void getStringFromNet(String url, boolean useCache, boolean showProgress, String progressMessage,
                                 OnActionCompleteListener listener) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl(url);
        reader.setShowProgress(showProgress);
        reader.setProgressMessage(progressMessage);
        // A success passes the raw reply on. An error becomes null, so the listener must handle
        // null.
        reader.setOnInternetCompleteListener(listener::onComplete);
        reader.setOnErrorListener(message -> listener.onComplete(null));
        reader.start();
    }

    public int getRealColor(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    public void LogActivity(String message) {
        Log.d(getClass().getSimpleName(), message);
    }

    public String getSettings(String key) {
        return global.readrec(key);
    }

    public String getSettings(String key, String defaultValue) {
        return global.readrec(key, defaultValue);
    }

    public void saveSettings(String key, String value) {
        global.saverec(key, value);
    }

    public String getVersionName() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Falls back to "1.0" when the version name is missing or the lookup fails.
            return name == null ? "1.0" : name;
        } catch (Exception e) {
            return "1.0";
        }
    }

    public int getVersionCode() {
        try {
            // The long version code is cast to int; 0 or a failed lookup gives 1.
            int code = (int) PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
            return code == 0 ? 1 : code;
        } catch (Exception e) {
            return 1;
        }
    }

    // ---- pictures, files, permissions ----

    /** Takes a picture with the camera, or picks one from the gallery. */
    public void openMyCamera(boolean frontCamera, CameraCallback callback) {
        cameraCallback = callback;
        // The chooser lists gallery apps and adds the camera as an extra choice; both results come
        // back under REQUEST_IMAGE.
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(gallery, "Select picture");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        try {
            startActivityForResult(chooser, REQUEST_IMAGE);
        } catch (ActivityNotFoundException e) {
            toast("No camera or gallery app found");
        }
    }

    public void selectFileFromPhone(AttachmentCallback callback, boolean imagesOnly) {
        attachmentCallback = callback;
        // Accepts files of any type.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select file"), REQUEST_FILE);
        } catch (ActivityNotFoundException e) {
            toast("No file picker found");
        }
    }

    public void getFilePickerPermission(PermissionRequestListener listener) {
        // From Android 13 the app reads its own files and the memory-card folder without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            listener.onGranted();
            return;
        }
        // Only one request can be pending; a second call before the answer replaces the listener.
        permissionListener = listener;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION || permissionListener == null) return;
        // The listener is cleared before it is called, so it runs at most once. An empty grant
        // array, as from an interrupted request, counts as denied.
        PermissionRequestListener listener = permissionListener;
        permissionListener = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) listener.onGranted();
        else listener.onDenied();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            // The callback is cleared first. If the result is not OK or no data comes back, the
            // callback is dropped without being called.
            CameraCallback callback = cameraCallback;
            cameraCallback = null;
            if (resultCode == RESULT_OK && data != null && callback != null) onImagePicked(data, callback);
        } else if (requestCode == REQUEST_FILE) {
            AttachmentCallback callback = attachmentCallback;
            attachmentCallback = null;
            if (resultCode == RESULT_OK && data != null && data.getData() != null && callback != null)
                callback.onSelected(new Attachment(data.getData(), displayName(data.getData())));
        }
    }

    /** Saves the picked or taken picture to a file and hands both on. */
    private void onImagePicked(Intent data, CameraCallback callback) {
        // Named after the current time in milliseconds, so repeated picks do not overwrite each
        // other in the cache folder.
        File file = new File(getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try {
            Bitmap bitmap;
            // A gallery pick carries a URI. A camera that returns no URI gives only a small bitmap
            // in the "data" extra, which the else branch saves as a JPEG.
            if (data.getData() != null) {
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    InternetReader.copy(in, out);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the image size, without loading the pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // Scales down large images by their longer side. For 4000x3000, 4000 / 1024 = 3;
                // anything under 2048 on its longer side gives 1, which means full size.
                options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } else {
                bitmap = (Bitmap) data.getExtras().get("data");
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
            callback.onImage(file, bitmap, file.getName());
        } catch (Exception e) {
            // Any exception ends here with a toast, and the callback is not called.
            toast("Could not read the picture");
        }
    }

    private String displayName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // Falls back to the last segment of the URI path when the provider gives no display
            // name or the query fails.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        } catch (Exception ignored) {
        }
        return uri.getLastPathSegment();
    }

    // ---- hooks for the screens ----

    public void refreshUI() {
    }

    /** Counts the time the app is used; PerformanceViewActivity narrows it. */
    public void startUsageTimer() {
        // Called from onResume, so timing restarts each time a screen comes to the front.
        UsageTimer.getInstance().start(this);
    }

    public String getStartUpMessage() {
        return "Started activity " + getClass().getSimpleName();
    }

    public void onFirebaseMessageReceived(Message message) {
    }

    public Post getCurrentNotification() {
        // Default hooks: a screen that does not override them reports no current notification, no
        // open group and no profile on screen.
        return null;
    }

    public boolean isGroupView(String groupId) {
        return false;
    }

    /** The id of the user whose profile is on screen, "0" when none is. */
    public String currentProfileViewUserId() {
        return "0";
    }

    public DownloadTracker getDownloadTracker() {
        return DownloadTracker.getInstance(this);
    }
}
