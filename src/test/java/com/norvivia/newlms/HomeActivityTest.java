/*
 * Covers HomeActivity's sign-in prompts, the home page rows, caching and offline refresh, and taps
 * on a department row. count reports adapter rows or 0, so waits can poll before a list exists.
 * pullToRefresh fires the swipe listener directly, and tap lays a list out before clicking its
 * first row.
 */
package com.norvivia.newlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.DashBoard.DepartmentChannelsActivity;
import com.norvivia.newlms.DashBoard.HomeActivity;

import java.lang.reflect.Field;


import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends AppTest {

    @Test
    public void signsInThenShowsTheHomePage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With nobody signed in, the activity asks for the phone and then the password, and these
        // two calls answer in that order.
        typeAndOk("08000000001");
        typeAndOk("secret");
        // More than one row means the network load filled the course list.
        waitFor("the course row", () -> count(home, R.id.recycler2) > 1);
        assertTrue(count(home, R.id.recycler1) > 1);
        assertTrue(count(home, R.id.recycler4) > 1);
        assertEquals("08000000001", home.global.getLoginPhone());
    }

    @Test
    public void aWrongPasswordShowsTheRefusalAndStaysOnSignIn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        typeAndOk("08000000001");
        typeAndOk("wrong");
        ok("Wrong phone number or password");
        assertEquals("", home.global.getLoginPhone());
        // No pager means the home page was never shown.
        assertTrue(home.findViewById(R.id.pager) == null);
    }

    @Test
    public void homeShowsTheCachedCopyWhenOfflineAndKeepsItWhenARefreshFails() throws Exception {
        signInAsOwner();
        // Fetches the home JSON and stores it under the cache key, then stops the server so the
        // activity can only use the cache.
        String home = call("functions.php?singleapphome=true", "myid", "1", "school_id", "1");
        new Global(context()).saverec("cache_postszz", home);
        server.stop();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the cached course row", () -> count(activity, R.id.recycler2) > 1);
        pullToRefresh(activity.findViewById(R.id.activity_main_swipe_refresh_layout));
        // The failed refresh shows a toast but keeps the cached rows, as the next line checks.
        toast("Could not connect");
        assertTrue(count(activity, R.id.recycler2) > 1);
    }

    @Test
    public void aNetworkLoadRefreshesTheCacheAndSectionsFollowTheSchool() throws Exception {
        signInAsOwner();
        Global global = new Global(context());
        // has_departments "0" hides the departments section while pqs stays visible.
        school("has_departments", "0");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the course row", () -> count(activity, R.id.recycler2) > 1);
        // A network load writes the cache as a JSON array.
        assertTrue(global.readrec("cache_postszz").startsWith("["));
        assertEquals(View.GONE, activity.findViewById(R.id.departments).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pqs).getVisibility());
    }

    @Test
    public void tappingADepartmentOpensItsChannels() throws Exception {
        signInAsOwner();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the rows", () -> count(activity, R.id.recycler1) > 1);
        Intent department = tap(activity, R.id.recycler1);
        assertEquals(DepartmentChannelsActivity.class.getName(), department.getComponent().getClassName());
        assertTrue(department.getBooleanExtra("viewdepts", false));
        // The department id is also passed as calling_id.
        assertEquals(department.getStringExtra("department"), department.getStringExtra("calling_id"));
    }

    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The listener is a private field, read by reflection. A rename inside the library would
        // throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    static Intent tap(HomeActivity home, int recycler) {
        RecyclerView list = home.findViewById(recycler);
        // Measuring and laying out creates the view holders; without this,
        // findViewHolderForAdapterPosition would return null.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    static int count(HomeActivity home, int recycler) {
        View v = home.findViewById(recycler);
        // Returns 0 when the view is absent, as on the sign-in screen, or when no adapter is set
        // yet.
        return v == null || ((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount();
    }
}
