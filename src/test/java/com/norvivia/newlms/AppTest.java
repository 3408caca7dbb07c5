package com.norvivia.newlms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.norvivia.newlms.Utils.DownloadTracker;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.server.StandInServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Base of the app's tests: a fresh server stand-in per test, the app pointed at it
 *  (or, with -Dserver.url=..., at a stand-in already running there). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected StandInServer server;
    protected String base = System.getProperty("server.url", "");

    @Before
    public void startServer() {
        if (base.isEmpty()) base = (server = StandInServer.start(0)).url();
        InternetReader.host = base;
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // Screens a test leaves open stay subscribed: the next test gets a new bus, and a new
        // DownloadTracker, which would keep the files folder of this test's app.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(DownloadTracker.class, "instance", null);
    }

    /** Calls the stand-in directly, as the app would, and returns the reply. */
    protected String call(String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2)
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** Saves a login as the app's Login does, so screens open signed in. */
    protected void signIn(String phone, String password) throws Exception {
        JSONObject reply = new JSONObject(call("functions.php?login=true", "phone", phone, "password", password));
        Global global = new Global(RuntimeEnvironment.getApplication());
        global.saverec("login_phone", phone);
        global.saverec("login_password", password);
        global.saverec("account", reply.getJSONObject("user").toString());
        global.saverec("school", reply.getJSONObject("school").toString());
    }

    protected void signInAsOwner() throws Exception {
        signIn("08000000001", "secret");
    }

    /** Changes one setting of the saved school. */
    protected void school(String key, String value) throws Exception {
        Global g = new Global(context());
        g.saverec("school", new JSONObject(g.readrec("school")).put(key, value).toString());
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    protected String dialogText() {
        AlertDialog d = dialog();
        if (d == null) return "";
        TextView message = d.findViewById(android.R.id.message);
        return message != null && message.getText() != null ? message.getText().toString() : "";
    }

    /** Waits for an alert whose message contains the text. */
    protected AlertDialog waitForAlert(String text) {
        waitFor("alert \"" + text + "\"", () -> dialogText().contains(text));
        return dialog();
    }

    protected void press(AlertDialog d, int which) {
        Button b = d.getButton(which);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void press(String alert, int which) {
        press(waitForAlert(alert), which);
    }

    protected void ok(String alert) {
        press(alert, AlertDialog.BUTTON_POSITIVE);
    }

    protected void toast(String text) {
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the next screen the activity starts. */
    protected Intent next(Activity a) {
        waitFor("a screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps the item of the list dialog showing now. */
    protected void pick(String item) {
        waitFor(item, () -> dialog() != null && dialog().getListView() != null);
        ListView l = dialog().getListView();
        for (int i = 0; i < l.getCount(); i++)
            if (item.equals("" + l.getItemAtPosition(i))) l.performItemClick(null, i, 0);
    }

    /** Types into the text dialog showing now and presses its positive button. */
    protected void typeAndOk(String text) {
        waitFor("a text dialog", () -> dialog() != null && editText(dialog().getWindow().getDecorView()) != null);
        AlertDialog d = dialog();
        editText(d.getWindow().getDecorView()).setText(text);
        press(d, AlertDialog.BUTTON_POSITIVE);
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }
}
