package com.norvivia.newlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Utils.Entry;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DrawerTest extends AppTest {
    HomeActivity home;

    /** Signs in, overrides school flags in the saved session, and opens the home screen. */
    void start(String phone, String password, String... flags) throws Exception {
        signIn(phone, password);
        Global g = new Global(context());
        JSONObject school = new JSONObject(g.readrec("school"));
        for (int i = 0; i < flags.length; i += 2) school.put(flags[i], flags[i + 1]);
        g.saverec("school", school.toString());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    int shown(int id) {
        return home.findViewById(id).getVisibility();
    }

    List<String> sheet() {
        waitFor("a list", () -> dialog() != null && dialog().getListView() != null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < dialog().getListView().getCount(); i++) titles.add("" + dialog().getListView().getItemAtPosition(i));
        return titles;
    }

    void pick(String title) {
        List<String> titles = sheet();
        for (int i = 0; i < titles.size(); i++)
            if (titles.get(i).startsWith(title)) dialog().getListView().performItemClick(null, i, 0);
    }

    Intent next() {
        waitFor("a screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    String nextScreen() {
        return next().getComponent().getShortClassName();
    }

    List<String> entries() {
        ListView list = home.findViewById(R.id.left_drawer);
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < list.getCount(); i++) titles.add(((Entry) list.getItemAtPosition(i)).getText());
        return titles;
    }

    void entry(String title) {
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, entries().indexOf(title) + 1, 0);
    }

    void openDrawer() {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
    }

    @Test
    public void headerShowsTheAccount() throws Exception {
        start("08000000001", "secret");
        waitFor("the stats", () -> shown(R.id.business) == View.VISIBLE);
        assertEquals("Ada Obi", text(R.id.textView8));
        assertEquals("1 | Bright Future Desktop", text(R.id.textView9));
        assertEquals("Your Profile ID - u1", text(R.id.userid));
        assertTrue(text(R.id.version).startsWith("Version: ") && text(R.id.version).endsWith(" | App: 1"));
        assertEquals("2 students referred", text(R.id.reftxt));
        assertEquals("not set", text(R.id.reff));
        assertEquals("1200", text(R.id.walletbalance));
        assertEquals(R.drawable.user, shadowOf(((android.widget.ImageView) home.findViewById(R.id.imageView6)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, shown(R.id.counter_layout));
        assertEquals(View.VISIBLE, shown(R.id.appoptions));
    }
}
