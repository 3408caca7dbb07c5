/*
 * Exercises the home screen's navigation drawer, header, dashboard stats, wallet and account
 * sheets under Robolectric. start signs in, applies school flags in pairs, then builds
 * HomeActivity into the home field. Every view helper reads that field, so start must run first in
 * each test. The helpers find views, read text and visibility, click, list drawer or dialog rows
 * by title, and check which screen the next started intent names. listed() goes further: it builds
 * the screen that intent names and counts the rows in its RecyclerView.
 */
package com.norvivia.newlms;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Utils.*;

import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DrawerTest extends AppTest {
    /**
     * Visibility ints as returned by getVisibility, so assertions compare plain constants.
     */
    static final int SHOWN = View.VISIBLE, GONE = View.GONE;
    /**
     * Set only by start; null before it runs.
     */
    HomeActivity home;

    void start(String phone, String password, String... flags) throws Exception {
        signIn(phone, password);
        // flags must hold name/value pairs of even length. For example,
        // "aggregator","1","show_wallet","0" makes two school calls.
        for (int i = 0; i < flags.length; i += 2) school(flags[i], flags[i + 1]);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    <T extends View> T v(int id) {
        // The generic return lets callers assign to any View subtype without a cast. A mismatched
        // type fails with ClassCastException at the call site.
        return home.findViewById(id);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    int shown(int id) {
        return v(id).getVisibility();
    }

    void click(int id) {
        v(id).performClick();
    }

    List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Starts past the header views so titles line up with data rows. With one header and a
        // count of 6, positions 1 to 5 are read.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Drawer rows are Entry objects. Other items, such as the plain strings of a dialog
            // list, use their string form.
            titles.add(item instanceof Entry ? ((Entry) item).getText() : "" + item);
        }
        return titles;
    }

    ListView sheet() {
        // Polls until a dialog with a ListView exists, then returns that list.
        waitFor("a list", () -> dialog() != null && dialog().getListView() != null);
        return dialog().getListView();
    }

    void pick(ListView list, String title) {
        // performItemClick takes a position that includes headers, so the index from titles(),
        // which skipped them, is shifted back by the header count.
        list.performItemClick(null, titles(list).indexOf(title) + list.getHeaderViewsCount(), 0);
    }

    int listed() throws Exception {
        Intent intent = next(home);
        // Resolves the target class by name and passes the intent along, so the screen sees its
        // extras; then it reads that screen's recycler.
        RecyclerView list = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get().findViewById(R.id.recycler);
        // Rows arrive after loading, so the method waits for at least one. A screen with no rows
        // fails the wait rather than returning 0.
        waitFor("a list", () -> list.getAdapter().getItemCount() > 0);
        return list.getAdapter().getItemCount();
    }

    void opens(String screen) {
        // Keeps only the text after the last dot, so "com.norvivia.newlms.DashBoard.HomeActivity"
        // becomes "HomeActivity".
        assertEquals(screen, next(home).getComponent().getClassName().replaceAll(".*\\.", ""));
    }

    void entry(String title) {
        pick(v(R.id.left_drawer), title);
    }

    /**
     * Opens without animation so the drawer is open at once. The wallet and badge tests call this
     * before waiting on refreshed text.
     */
    void openDrawer() {
        ((DrawerLayout) v(R.id.drawer_layout)).openDrawer(v(R.id.left_drawer), false);
    }

    @Test
    public void headerShowsTheAccount() throws Exception {
        start("08000000001", "secret");
        assertEquals("Ada Obi", text(R.id.textView8));
        assertEquals("1 | Bright Future Desktop", text(R.id.textView9));
        assertEquals("Your Profile ID - u1", text(R.id.userid));
        // Only the suffix is fixed; the text before " | App: 1" is not checked.
        assertTrue(text(R.id.version).endsWith(" | App: 1"));
        assertEquals("2 students referred", text(R.id.reftxt));
        // Checks the avatar was created from the user drawable resource.
        assertEquals(R.drawable.user, shadowOf(((ImageView) v(R.id.imageView6)).getDrawable()).getCreatedFromResId());
        // The message badge is hidden for this account, unlike the teacher's.
        assertEquals(GONE, shown(R.id.counter_layout));
        assertEquals(SHOWN, shown(R.id.appoptions));
    }

    @Test
    public void dashboardLoadsTogglesRefreshesAndFallsBackToTheCache() throws Exception {
        start("08000000001", "secret");
        waitFor("the stats", () -> text(R.id.totalstudents).equals("3"));
        assertEquals(GONE, shown(R.id.other_options));
        click(R.id.view_options);
        assertEquals(SHOWN, shown(R.id.other_options));
        click(R.id.view_options);
        assertEquals(GONE, shown(R.id.other_options));
        ((TextView) v(R.id.totalstudents)).setText("");
        // totalstudents was blanked just above, so seeing "3" again proves the refresh rewrote it.
        click(R.id.refreshbusiness);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor("the reload", () -> text(R.id.totalstudents).equals("3"));
        // A cached record plus a host with nothing listening makes the refresh fail, so "77" can
        // only come from the cache.
        home.global.saverec("business_data", "{total_students:77}");
        InternetReader.host = "http://127.0.0.1:1";
        click(R.id.refreshbusiness);
        waitFor("the cache", () -> text(R.id.totalstudents).equals("77"));
    }

    @Test
    public void walletPaymentsAreUnpaidThenTheBalanceReloads() throws Exception {
        start("08000000001", "secret");
        ((TextView) v(R.id.walletbalance)).setText("");
        click(R.id.transfer);
        typeAndOk("08000000003");
        typeAndOk("100");
        ok("Payment not completed");
        click(R.id.rechargewallet);
        typeAndOk("500");
        ok("Payment not completed");
        openDrawer();
        // The balance was blanked before the payments, so "1200" must come from a reload after the
        // drawer opens.
        waitFor("the balance", () -> text(R.id.walletbalance).equals("1200"));
    }

    @Test
    public void aTeacherSeesFewerOptionsCountsTo99AndSwitches() throws Exception {
        start("08000000002", "teach", "desktop_manager", "0");
        assertEquals("tunde@brightfuture.test", text(R.id.textView9));
        // The teacher sees the badge but not the stats toggle.
        waitFor("the badge", () -> shown(R.id.counter_layout) == SHOWN && shown(R.id.view_options) == GONE);
        assertEquals("1", text(R.id.msgcounter));
        assertEquals(GONE, shown(R.id.appoptions));
        assertEquals(asList("Messenger", "Students", "Support", "Share App", "Log Out"), titles(v(R.id.left_drawer)));
        // Sends 120 messages from user 3 to user 2, taking the unread count past 99.
        for (int i = 0; i < 120; i++) call("functions.php?sendmessage=true", "myid", "3", "to", "2", "text", "hi");
        openDrawer();
        // Counts above 99 are shown as "99+".
        waitFor("99+", () -> text(R.id.msgcounter).equals("99+"));
        click(R.id.messenger);
        // 122 rows means the 120 sent here plus two that were already present.
        assertEquals(122, listed());
        click(R.id.edituser);
        assertEquals(asList("View Profile"), titles(sheet()));
        // Only the second saved user carries a phone and name, and it becomes the switch target.
        home.global.saverec("saved_users", "[{},{phone:'08000000003',password:'1234',name:Chioma}]");
        click(R.id.edituser);
        pick("Switch Account");
        pick("Chioma (08000000003)");
        // Switching sets the stored login phone and then restarts HomeActivity.
        waitFor("the switch", () -> home.global.getLoginPhone().equals("08000000003"));
        opens("HomeActivity");
    }

    @Test
    public void anAggregatorsOwnerGetsAllUserOptions() throws Exception {
        // Set before start so the header shows the institution name instead of the e-mail.
        call("functions.php?setinstitution=true", "myid", "1", "id", "1");
        start("08000000001", "secret", "aggregator", "1", "show_wallet", "0");
        assertEquals("Bright Future College", text(R.id.textView9));
        // show_wallet "0" hides the wallet entry.
        assertEquals(GONE, shown(R.id.mywallet));
        click(R.id.imageView6);
        assertEquals(asList("View Profile", "Switch Account", "Change School", "Update Institution", "View Teacher Requests"), titles(sheet()));
        pick("View Profile");
        // View Profile passes the account as JSON in the "data" extra.
        assertTrue(next(home).getStringExtra("data").contains("\"md5id\":\"u1\""));
        click(R.id.edituser);
        pick("Change School");
        opens("xtendedClassRoomSchoolsActivity");
        click(R.id.edituser);
        pick("View Teacher Requests");
        assertEquals(1, listed());
        click(R.id.edituser);
        pick("Update Institution");
        // Update Institution opens a second list; picking from it saves the name and restarts
        // home.
        pick("Open Campus Network");
        ok("Institution Updated successfully");
        assertEquals("Open Campus Network", home.getMyAccountSingleton().getInstitutionName());
        opens("HomeActivity");
    }

    @Test
    public void entriesAndHeaderButtonsOpenTheirScreensThenLogOut() throws Exception {
        start("08000000001", "secret");
        // The owner gets seven entries; the teacher above gets five.
        assertEquals(asList("Messenger", "All Staff", "Students", "cPanel", "Support", "Share App", "Log Out"), titles(v(R.id.left_drawer)));
        entry("Messenger");
        opens("Messages");
        entry("All Staff");
        assertEquals("TEACHER", next(home).getStringExtra("type"));
        entry("Students");
        assertEquals("STUDENT", next(home).getStringExtra("type"));
        entry("cPanel");
        assertEquals(3, listed());
        entry("Support");
        assertEquals(Intent.ACTION_SENDTO, next(home).getAction());
        entry("Share App");
        assertEquals(Intent.ACTION_CHOOSER, next(home).getAction());
        click(R.id.downloads);
        opens("DownloadManagerActivity");
        click(R.id.refx);
        assertEquals(2, listed());
        click(R.id.appoptions);
        pick("Desktop Channels");
        opens("DesktopManagerActivity");
        entry("Log Out");
        // Log Out clears the login phone to "" and restarts HomeActivity.
        assertEquals("", home.global.getLoginPhone());
        opens("HomeActivity");
    }
}
