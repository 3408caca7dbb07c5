package com.norvivia.newlms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.norvivia.newlms.DashBoard.DepartmentChannelsActivity;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.DashBoard.SingleSchool.SingleSchoolHomeFragment;
import com.norvivia.newlms.Objects.Events.*;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Utils.InternetReader;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChannelListsTest extends AppTest {
    static final String DEAD = "http://127.0.0.1:1";
    final EventBus bus = EventBus.getDefault();

    @After
    public void clearEvents() {
        bus.removeAllStickyEvents();
    }

    @Test // the HomeActivity page: pages on scrolling, a typed query sends nothing, a submitted one replaces the list, a tap opens the channel
    public void schoolChannelsPageSearchAndOpen() throws Exception {
        HomeActivity home = home();
        SingleSchoolHomeFragment page = page(home);
        waitFor("page 1", () -> page.postArrayList.size() == 20);
        assertEquals("20", page.listView.getPosition());
        page.listView.setSelection(19);
        waitFor("page 2", () -> page.postArrayList.size() == 25);
        assertEquals("25", page.listView.getPosition());
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        SearchView search = (SearchView) menu(home).findItem(R.id.action_search).getActionView();
        search.setQuery("French", false);
        idle();
        assertFalse(page.isDataRequestOngoing);
        search.setQuery("French", true);
        waitFor("results", () -> page.postArrayList.size() == 3);
        assertTrue(page.postArrayList.get(2).getName().startsWith("French"));
        page.listView.performItemClick(null, 0, 0);
        assertEquals("Groups.ChannelViewerActivity", next(home));
    }

    @Test // the department screen: the department's channels only; no results show the empty view
    public void departmentScreenSendsItsDepartment() throws Exception {
        signInAsOwner();
        DepartmentChannelsActivity a = open(DepartmentChannelsActivity.class, new Intent().putExtra("type", "department")
                .putExtra("department", "3").putExtra("calling_id", "3").putExtra("viewdepts", true));
        SingleSchoolHomeFragment page = page(a);
        waitFor("3 channels", () -> page.postArrayList.size() == 3);
        ((SearchView) menu(a).findItem(R.id.action_search).getActionView()).setQuery("French", true);
        waitFor("the empty view", () -> a.findViewById(R.id.empty).isShown());
        assertEquals("Oops! No channels found", ((TextView) a.findViewById(R.id.empty)).getText().toString());
    }

    @Test // one request at a time; an error shows "Could not connect" and the empty view; pulling reloads
    public void oneRequestAtATimeAndErrorsThenPullToRefresh() throws Exception {
        signInAsOwner();
        DepartmentChannelsActivity a = open(DepartmentChannelsActivity.class, new Intent());
        SingleSchoolHomeFragment page = page(a);
        page.loadPage(false);
        waitFor("page 1", () -> page.postArrayList.size() == 20);
        Thread.sleep(300);
        idle();
        assertEquals(20, page.postArrayList.size());
        InternetReader.host = DEAD;
        pull(page.swipeRefreshLayout);
        waitFor("the error", () -> "Could not connect".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.findViewById(R.id.empty).isShown());
        InternetReader.host = server.url();
        pull(page.swipeRefreshLayout);
        waitFor("reloaded", () -> page.postArrayList.size() == 20 && !a.findViewById(R.id.empty).isShown());
    }

    @Test // Add and Manage Categories are the owner's only
    public void ownerOnlyMenu() throws Exception {
        signIn("08000000003", "1234");
        Menu student = menu(open(DepartmentChannelsActivity.class, new Intent()));
        assertFalse(student.findItem(R.id.add).isVisible() || student.findItem(R.id.manage_categories).isVisible());
        signInAsOwner();
        DepartmentChannelsActivity a = open(DepartmentChannelsActivity.class, new Intent());
        assertTrue(menu(a).findItem(R.id.add).isVisible() && menu(a).findItem(R.id.manage_categories).isVisible());
        shadowOf(a).clickMenuItem(R.id.add);
        assertEquals("Groups.SetUp.AllChannelOrganiser", next(a));
        shadowOf(a).clickMenuItem(R.id.manage_categories);
        assertEquals("School.SchoolCategoryManagerActivity", next(a));
    }

    @Test // an aggregator school's page; the sticky refresh is passed on; Add opens the organiser for the institution
    public void institutionChannels() throws Exception {
        signInAsOwner();
        new Global(context()).saverec("school", call("functions.php?getschool=true", "id", "2", "myid", "1"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SingleSchoolHomeFragment page = page(home);
        waitFor("4 channels", () -> page.postArrayList.size() == 4);
        bus.postSticky(new TimelineRefreshEvent());
        idle();
        assertNull(bus.getStickyEvent(TimelineRefreshEvent.class));
        assertNotNull(bus.getStickyEvent(ParentTimelineRefreshEvent.class));
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        menu(home);
        shadowOf(home).clickMenuItem(R.id.add);
        Activity o = follow(home);
        assertEquals("2", new School(o.getIntent().getStringExtra("data")).getId());
        waitFor("my channels", () -> rows(o) == 25);
        row(o, 4).performClick();
        waitFor("added", () -> "Computer Studies JSS 1 added".equals(ShadowToast.getTextOfLatestToast()));
        pull(page.swipeRefreshLayout);
        waitFor("5 channels", () -> page.postArrayList.size() == 5);
    }

    static SingleSchoolHomeFragment page(androidx.fragment.app.FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof SingleSchoolHomeFragment) return (SingleSchoolHomeFragment) f;
        return null;
    }

    HomeActivity home() throws Exception {
        signInAsOwner();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i.setClass(context(), c)).setup().get();
    }

    @SuppressWarnings("unchecked")
    Activity follow(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    Menu menu(Activity a) {
        a.invalidateOptionsMenu();
        idle();
        return shadowOf(a).getOptionsMenu();
    }

    String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName().replace("com.norvivia.newlms.", "");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pull(SwipeRefreshLayout s) throws Exception {
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
    }

    static int rows(Activity a) {
        RecyclerView r = a.findViewById(R.id.recycler);
        return r.getAdapter().getItemCount();
    }

    /** The row view as the adapter binds it. */
    static View row(Activity a, int i) {
        RecyclerView r = a.findViewById(R.id.recycler);
        RecyclerView.ViewHolder h = r.getAdapter().createViewHolder(r, r.getAdapter().getItemViewType(i));
        r.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    void pick(String item) {
        waitFor(item, () -> index(item) >= 0);
        dialog().getListView().performItemClick(null, index(item), 0);
        idle();
    }

    int index(String item) {
        ListView l = dialog() == null ? null : dialog().getListView();
        for (int i = 0; l != null && i < l.getAdapter().getCount(); i++)
            if (item.equals(String.valueOf(l.getAdapter().getItem(i)))) return i;
        return -1;
    }
}
