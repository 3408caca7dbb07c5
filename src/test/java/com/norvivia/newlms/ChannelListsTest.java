/*
 * Drives the school channel list, department, category, desktop and school list screens through
 * Robolectric against the test server. It checks what each list holds after loading, paging,
 * searching and dialog actions. Each test clears sticky events and signs in as the owner first,
 * then polls with waitFor because replies arrive on the main looper. The helpers find the list
 * fragment, wait for channel or row counts, rebuild and read the options menu, and bind recycler
 * rows by hand so that a row or its more button can be clicked.
 */
package com.norvivia.newlms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.norvivia.newlms.DashBoard.*;
import com.norvivia.newlms.DashBoard.SingleSchool.SingleSchoolHomeFragment;
import com.norvivia.newlms.DesktopManager.xtendedClassRoomSchoolsActivity;
import com.norvivia.newlms.Objects.Events.*;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.School.*;
import com.norvivia.newlms.Utils.InternetReader;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ChannelListsTest extends AppTest {
    /**
     * JUnit builds a new test object for every test, and the base class clears the default bus
     * after each one. So this field holds the bus of the current test.
     */
    final EventBus bus = EventBus.getDefault();

    @Before
    public void setUp() throws Exception {
        // Without this, sticky events left by an earlier test would be delivered to the screens
        // this test opens.
        bus.removeAllStickyEvents();
        signInAsOwner();
    }

    @Test
    public void schoolChannels() {
        HomeActivity home = open(HomeActivity.class, new Intent());
        SingleSchoolHomeFragment page = page(home);
        shows(page, 20);
        // After the first page, the list view's position is compared as the text "20".
        assertEquals("20", page.listView.getPosition());
        // Selecting the last loaded item loads the next page, taking the list from 20 to 25
        // channels.
        page.listView.setSelection(19);
        shows(page, 25);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        // A query set without submitting leaves the 25 loaded channels as they are.
        search(home, "French", false);
        shows(page, 25);
        // Submitting the query replaces the list with matches, which page again from 20 up to 24.
        search(home, "JSS", true);
        shows(page, 20);
        page.listView.setSelection(19);
        shows(page, 24);
        for (Group g : page.groupArrayList) assertTrue(g.getName().contains("JSS"));
        page.listView.performItemClick(null, 0, 0);
        started(home, "Groups.ChannelViewerActivity");
        // Creating a channel opens its viewer first, then starts the home screen again. That new
        // home screen pages up to 26 channels, with the new one last.
        home.findViewById(R.id.instructor).performClick();
        typeAndOk("Physics Club");
        started(home, "Groups.ChannelViewerActivity");
        page = page(open(HomeActivity.class, started(home, "DashBoard.HomeActivity")));
        shows(page, 20);
        page.listView.setSelection(19);
        shows(page, 26);
        assertEquals("Physics Club", page.groupArrayList.get(25).getName());
    }

    @Test
    public void departmentScreen() {
        ManagedActivity a = open(DepartmentChannelsActivity.class, new Intent().putExtra("type", "department")
                .putExtra("department", "3").putExtra("viewdepts", true));
        SingleSchoolHomeFragment page = page(a);
        View empty = a.findViewById(R.id.empty);
        // The refresh listener is read from the layout's private field, so a pull-to-refresh can
        // be run without a touch gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(page.swipeRefreshLayout, "mListener");
        shows(page, 3);
        // Starts a load and a search back to back. Once the ongoing-request flag clears, the count
        // must still be 3.
        page.loadPage(false);
        ((NewSchoolFragment) page).findChannel("x");
        waitFor("the load", () -> !page.isDataRequestOngoing);
        shows(page, 3);
        search(a, "French", true);
        waitFor("no results", empty::isShown);
        // With the host unreachable, the refresh ends with the connect toast and the empty view
        // shown. The host is then restored so the next refresh reloads the 3 channels.
        InternetReader.host = "http://127.0.0.1:1";
        pull.onRefresh();
        waitFor("the error", () -> "Could not connect".equals(ShadowToast.getTextOfLatestToast()) && empty.isShown());
        InternetReader.host = base;
        pull.onRefresh();
        shows(page, 3);
    }

    @Test
    public void ownerOnlyMenus() throws Exception {
        Activity a = open(DepartmentChannelsActivity.class, new Intent());
        // The owner sees both the add and the category-management menu items, and each one opens
        // its own screen.
        assertTrue(shown(a, R.id.add) && shown(a, R.id.manage_categories));
        shadowOf(a).clickMenuItem(R.id.add);
        started(a, "Groups.SetUp.AllChannelOrganiser");
        shadowOf(a).clickMenuItem(R.id.manage_categories);
        started(a, "School.SchoolCategoryManagerActivity");
        // After signing in as another account, both items are hidden, and so is the new-school
        // item on the school list.
        signIn("08000000002", "teach");
        Activity t = open(DepartmentChannelsActivity.class, new Intent());
        assertFalse(shown(t, R.id.add) || shown(t, R.id.manage_categories));
        assertFalse(shown(open(xtendedClassRoomSchoolsActivity.class, new Intent()), R.id.action_new));
    }

    @Test
    public void institutionChannels() throws Exception {
        // Replaces the saved school with school 2 as the server returns it, so the home screen
        // loads that institution's 4 channels.
        new Global(context()).saverec("school", call("functions.php?getschool=true", "id", "2", "myid", "1"));
        HomeActivity home = open(HomeActivity.class, new Intent());
        shows(page(home), 4);
        // The sticky refresh must be consumed and answered with a sticky parent refresh.
        bus.postSticky(new TimelineRefreshEvent());
        waitFor("passed on", () -> bus.getStickyEvent(TimelineRefreshEvent.class) == null
                && bus.getStickyEvent(ParentTimelineRefreshEvent.class) != null);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(home).clickMenuItem(R.id.add);
        // The organiser screen receives the school JSON, which is identified here by its id.
        assertTrue(started(home, "Groups.SetUp.SchoolChannelOrganiserActivity").getStringExtra("data").contains("\"id\":\"2\""));
    }

    @Test
    public void categories() {
        // The screen first loads with no server, so the tap on signupx below is what fetches the 3
        // categories.
        Activity a = offline(SchoolCategoryManagerActivity.class);
        a.findViewById(R.id.signupx).performClick();
        rows(a, 3);
        shadowOf(a).clickMenuItem(R.id.action_new);
        typeAndOk("Languages");
        rows(a, 4);
        shadowOf(a).clickMenuItem(R.id.action_new);
        // A blank name gives an alert, but an empty rename gives a toast instead.
        typeAndOk(" ");
        ok("Enter a name");
        option(a, 3, "Rename Category");
        typeAndOk("");
        assertEquals("Please enter a valid name", ShadowToast.getTextOfLatestToast());
        option(a, 3, "Rename Category");
        typeAndOk("Music");
        ok("Category updated successfully");
        // row binds a fresh holder from adapter data, so the new name can be read without waiting
        // for layout.
        waitFor("renamed", () -> ((TextView) row(a, 3).findViewById(R.id.name)).getText().toString().equals("Music"));
        option(a, 3, "Remove Category");
        // The negative button cancels the removal, and the next attempt confirms it with the
        // positive button.
        press("This cannot be undone", AlertDialog.BUTTON_NEGATIVE);
        option(a, 3, "Remove Category");
        ok("This cannot be undone");
        ok("Category deleted successfully");
        rows(a, 3);
    }

    @Test
    public void desktopChannels() {
        Activity a = offline(DesktopManagerActivity.class);
        // Tapping signupx on the offline desktop screen opens the department channel list.
        a.findViewById(R.id.signupx).performClick();
        started(a, "DashBoard.DepartmentChannelsActivity");
        shadowOf(a).clickMenuItem(R.id.add);
        pick("French JSS 1");
        ok("Channel added successfully");
        // After adding the picked channel, the desktop lists 4 rows, and the removal below brings
        // it back to 3.
        rows(a, 4);
        option(a, 0, "Remove from Desktop");
        press("Sure to remove", AlertDialog.BUTTON_NEGATIVE);
        ok("Channel removed successfully");
        rows(a, 3);
        option(a, 0, "View Channel");
        started(a, "Groups.ChannelViewerActivity");
    }

    @Test
    public void schools() {
        // A home screen is built and stopped first, so that when it resumes after the join it
        // starts a fresh home screen showing the joined school.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup().pause().stop();
        Activity a = open(xtendedClassRoomSchoolsActivity.class, new Intent());
        shadowOf(a).clickMenuItem(R.id.action_new);
        typeAndOk("Hill Top");
        rows(a, 3);
        // An unsubmitted search for "OPEN" filters the three schools down to one row.
        search(a, "OPEN", false);
        rows(a, 1);
        row(a, 0).performClick();
        ok("Open Campus Desktop");
        // Joining closes the school list and leaves sticky DesktopAppUpdateEvent and
        // CoursePurchaseEvent posts.
        waitFor("joined", a::isFinishing);
        assertTrue(bus.getStickyEvent(DesktopAppUpdateEvent.class) != null && bus.getStickyEvent(CoursePurchaseEvent.class) != null);
        home.restart().resume();
        Activity back = open(HomeActivity.class, started(home.get(), "DashBoard.HomeActivity"));
        // The label reads the school id, a bar, then its name.
        assertEquals("2 | Open Campus Desktop", ((TextView) back.findViewById(R.id.textView9)).getText().toString());
        assertFalse(back.isFinishing());
    }

    <T extends Activity> T open(Class<T> c, Intent i) {
        // setClass points the intent at the screen, and setup runs it through create, start and
        // resume.
        return Robolectric.buildActivity(c, i.setClass(context(), c)).setup().get();
    }

    Activity offline(Class<? extends Activity> screen) {
        InternetReader.host = "http://127.0.0.1:1";
        Activity a = open(screen, new Intent());
        // Waiting for the empty layout means the failed load has finished before the host is
        // restored for later actions.
        waitFor("the empty view", () -> a.findViewById(R.id.empty_Layout).isShown());
        InternetReader.host = base;
        return a;
    }

    Intent started(Activity a, String name) {
        Intent i = next(a);
        assertEquals("com.norvivia.newlms." + name, i.getComponent().getClassName());
        return i;
    }

    SingleSchoolHomeFragment page(ManagedActivity a) {
        // Returns the first list fragment of the activity, or null if it has none.
        for (Object f : a.getSupportFragmentManager().getFragments())
            if (f instanceof SingleSchoolHomeFragment) return (SingleSchoolHomeFragment) f;
        return null;
    }

    void shows(SingleSchoolHomeFragment page, int n) {
        waitFor(n + " channels", () -> page.groupArrayList.size() == n);
    }

    Menu menu(Activity a) {
        // Invalidating and idling once rebuilds the menu, so item visibility reflects the current
        // login. The waitFor with an always-true condition only idles the looper a single time.
        a.invalidateOptionsMenu();
        waitFor("the menu", () -> true);
        return shadowOf(a).getOptionsMenu();
    }

    boolean shown(Activity a, int item) {
        return menu(a).findItem(item).isVisible();
    }

    /**
     * With submit false only the query text changes. With true, the screen runs the search.
     */
    void search(Activity a, String query, boolean submit) {
        ((SearchView) menu(a).findItem(R.id.action_search).getActionView()).setQuery(query, submit);
    }

    void rows(Activity a, int n) {
        // Counts adapter items, not laid-out children, so rows scrolled off screen are counted
        // too.
        waitFor(n + " rows", () -> ((RecyclerView) a.findViewById(R.id.recycler)).getAdapter().getItemCount() == n);
    }

    View row(Activity a, int i) {
        // A holder is created and bound off screen for any position. Its views are separate from
        // the ones displayed, but clicks on them still reach the adapter's handlers.
        RecyclerView r = a.findViewById(R.id.recycler);
        RecyclerView.ViewHolder h = r.getAdapter().createViewHolder(r, 0);
        r.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    void option(Activity a, int i, String item) {
        // Uses the row's more button when it has one and the row itself otherwise. Either way a
        // list dialog opens, and the item is then picked from it.
        View row = row(a, i), more = row.findViewById(R.id.more);
        (more != null ? more : row).performClick();
        pick(item);
    }
}
