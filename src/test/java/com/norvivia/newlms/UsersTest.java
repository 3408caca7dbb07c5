package com.norvivia.newlms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.AccountManager.*;
import com.norvivia.newlms.Groups.PerformanceViewActivity;
import com.norvivia.newlms.ManageUsers.ActivityViewUsersMy;
import com.norvivia.newlms.ManageUsers.Grading.*;
import com.norvivia.newlms.Objects.Events.AccountCreationEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UsersTest extends AppTest {
    @Before
    public void owner() throws Exception {
        signInAsOwner();
    }

    @Test
    public void studentsListByClassAndArmRemembersTheArmAndRowsOpenOptions() {
        ActivityViewUsersMy a = list("STUDENT", 2);
        assertEquals("JSS 1", text(a, R.id.current_class));
        a.findViewById(R.id.arm_selection).performClick();
        pick("B");
        waitFor("arm B", () -> rows(a) == 1);
        ActivityViewUsersMy again = list("STUDENT", 1);
        assertEquals("B", text(again, R.id.current_arm));
        assertEquals("Musa Garba", ((TextView) row(again, 0).findViewById(R.id.name)).getText().toString());
        row(again, 0).findViewById(R.id.options).performClick();
        pick("Report Cards");
        assertEquals("4", next(again).getStringExtra("id"));
        again.findViewById(R.id.class_selection).performClick();
        pick("JSS 2");
        waitFor("no JSS 2 students", () -> rows(again) == 0);
        again.findViewById(R.id.bottomer).performClick();
        Intent grade = next(again);
        assertEquals(RecordClassScoreActivity.class.getName(), grade.getComponent().getClassName());
        assertEquals("2", grade.getStringExtra("class"));
        assertEquals("2", grade.getStringExtra("subclass"));
        shadowOf(again).clickMenuItem(R.id.action_reportcard);
        assertEquals("2", next(again).getStringExtra("class"));
        shadowOf(again).clickMenuItem(R.id.action_add);
        assertEquals("STUDENT", next(again).getStringExtra("type"));
    }

    @Test
    public void staffListHidesClassControlsFiltersAndOpensTheProfile() {
        ActivityViewUsersMy a = list("TEACHER", 2);
        assertEquals("All Staff", a.getTitle().toString());
        assertEquals(View.GONE, a.findViewById(R.id.bottomer).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.selector).getVisibility());
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_class).isVisible());
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setQuery("tun", false);
        waitFor("name filter", () -> rows(a) == 1);
        search.setQuery("08000000001", false);
        waitFor("phone filter", () -> rows(a) == 1 && "Ada Obi".equals(((TextView) row(a, 0).findViewById(R.id.name)).getText().toString()));
        row(a, 0).performClick();
        Intent profile = next(a);
        assertEquals(SchoolUserProfileViewerActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getStringExtra("data").contains("Ada"));
    }

    @Test
    public void theCachedListShowsFirstThenRefreshesByPullAndByAccountCreation() throws Exception {
        new Global(context()).saverec("TEACHER____", "[{\"id\":\"9\",\"firstname\":\"Old\"}]");
        ActivityController<ActivityViewUsersMy> c = Robolectric.buildActivity(ActivityViewUsersMy.class,
                new Intent(context(), ActivityViewUsersMy.class).putExtra("type", "TEACHER")).create();
        assertEquals(1, rows(c.get()));
        ActivityViewUsersMy a = c.start().resume().visible().get();
        waitFor("the server's staff", () -> rows(a) == 2);
        call("schoolfunctions.php?updateuserrole=true", "id", "3", "role", "2");
        HomeActivityTest.pullToRefresh(a.findViewById(R.id.activity_main_swipe_refresh_layout));
        waitFor("a refresh", () -> rows(a) == 3);
        call("schoolfunctions.php?updateuserrole=true", "id", "4", "role", "2");
        EventBus.getDefault().postSticky(new AccountCreationEvent());
        waitFor("the refresh on account creation", () -> rows(a) == 4);
    }

    @Test
    public void addsOneStudentAfterTheFormChecks() throws Exception {
        NewUserActivity a = open(NewUserActivity.class, "type", "STUDENT");
        View form = form(a, 0);
        save(a, "Please add a first name");
        ((EditText) form.findViewById(R.id.firstname)).setText("Bola");
        save(a, "Please add a surname");
        ((EditText) form.findViewById(R.id.lastname)).setText("Ade");
        save(a, "Please select a class");
        choose(form, R.id.school_class, 2);
        shadowOf(a).clickMenuItem(R.id.save);
        press(waitForAlert("Account created successfully"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertNotNull(EventBus.getDefault().removeStickyEvent(AccountCreationEvent.class));
        assertTrue(call("schoolfunctions.php?getstudents=true", "class", "2").contains("Bola"));
    }

    @Test
    public void aSchoolWithNoClassesIsRefused() throws Exception {
        Global g = new Global(context());
        g.saverec("school", new JSONObject(g.readrec("school")).put("classes", new org.json.JSONArray()).toString());
        NewUserActivity a = open(NewUserActivity.class, "type", "STUDENT");
        press(waitForAlert("not been completely set up"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void severalTabsUploadTogetherAndEachShowsItsStatus() {
        NewUserActivity a = open(NewUserActivity.class, "type", "TEACHER");
        shadowOf(a).clickMenuItem(R.id.action_multiple);
        typeAndOk("1");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tabs).getVisibility());
        ((EditText) form(a, 0).findViewById(R.id.firstname)).setText("Femi");
        ((EditText) form(a, 0).findViewById(R.id.lastname)).setText("Ojo");
        shadowOf(a).clickMenuItem(R.id.save);
        press(waitForAlert("save all data"), AlertDialog.BUTTON_POSITIVE);
        waitForAlert("1 accounts created successfully with default password '1234'. 1 accounts could not be created");
        assertEquals("Created", status(a, 0));
        assertEquals("Missing name", status(a, 1));
    }

    @Test
    public void aCsvFileFillsOneTabPerLongRowAfterTheHeader() throws Exception {
        NewUserActivity a = open(NewUserActivity.class, "type", "STUDENT");
        shadowOf(a).clickMenuItem(R.id.action_upload);
        press(waitForAlert("template"), AlertDialog.BUTTON_NEGATIVE);
        File csv = new File(context().getCacheDir(), "students.csv");
        Files.write(csv.toPath(), ("first,last,email,dob,address,phone,pn,pp,pe,rel,state,sex,class,arm,matric\n"
                + "Kemi,Ola,,,,,,,,,Lagos,Female,JSS 3,B,BFC/9\nshort,row\n"
                + "Ike,Nwa,,,,,,,,,,Male,JSS 2,A,BFC/10\n").getBytes());
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        assertEquals("2 accounts", a.getSupportActionBar().getSubtitle().toString());
        assertEquals("Kemi Ola", a.viewPager.getAdapter().getPageTitle(0).toString());
        shadowOf(a).clickMenuItem(R.id.save);
        press(waitForAlert("save all data"), AlertDialog.BUTTON_POSITIVE);
        waitForAlert("2 accounts created");
        JSONObject kemi = new JSONObject(call("schoolfunctions.php?getstudents=true", "class", "3").replaceAll("^\\[|\\]$", ""));
        assertEquals("2", kemi.getString("arm"));
        assertEquals("1", kemi.getString("sex"));
    }

    @Test
    public void theProfileShowsTheUserCallsChangesPasswordAndPhotoAndEdits() throws Exception {
        SchoolUserProfileViewerActivity p = open(SchoolUserProfileViewerActivity.class, "data", call("functions.php?getuser=true", "id", "3"));
        assertEquals("Chioma Eze08000000003FemaleJSS 1A", text(p, R.id.fullname) + text(p, R.id.phone) + text(p, R.id.sex) + text(p, R.id.current_class) + text(p, R.id.arm));
        shadowOf(p).clickMenuItem(R.id.action_call);
        assertEquals("tel:08000000003", next(p).getData().toString());
        p.findViewById(R.id.bottom).performClick();
        assertEquals(MultipleReportCardViewer.class.getName(), next(p).getComponent().getClassName());
        shadowOf(p).clickMenuItem(R.id.action_password);
        typeAndOk("newpass");
        waitFor("the password toast", () -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(call("functions.php?login=true", "phone", "08000000003", "password", "newpass").contains("\"user\""));
        p.findViewById(R.id.textView).performClick();
        File photo = new File(context().getCacheDir(), "me.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("the photo toast", () -> "Profile picture updated".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(call("functions.php?getuser=true", "id", "3").contains("me.png"));
        shadowOf(p).clickMenuItem(R.id.action_edit);
        Intent edit = next(p);
        assertTrue(edit.getBooleanExtra("edit", false));
        NewUserActivity e = Robolectric.buildActivity(NewUserActivity.class, edit).setup().get();
        View form = form(e, 0);
        assertEquals("Chioma", ((EditText) form.findViewById(R.id.firstname)).getText().toString());
        assertEquals(1, ((Spinner) form.findViewById(R.id.arm)).getSelectedItemPosition());
        choose(form, R.id.arm, 2);
        shadowOf(e).clickMenuItem(R.id.save);
        waitForAlert("Account updated successfully");
        JSONObject u = new JSONObject(call("functions.php?getuser=true", "id", "3"));
        assertEquals("1 2", u.getString("class") + " " + u.getString("arm"));
    }

    @Test
    public void aProgressReportFillsFromTheProfileAndChangesRoles() throws Exception {
        PerformanceViewActivity p = open(PerformanceViewActivity.class, "data", call("functions.php?getuser=true", "id", "3"));
        waitFor("the profile", () -> text(p, R.id.approle).equals("USER"));
        assertEquals("JSS 1 A Student 30m 00s", text(p, R.id.current_class) + " " + text(p, R.id.school_role) + " " + text(p, R.id.textView58));
        p.findViewById(R.id.rolelayout).performClick();
        pick("Make Agent");
        waitFor("the agent role", () -> text(p, R.id.approle).equals("AGENT"));
        p.findViewById(R.id.edit_school_role).performClick();
        pick("Staff");
        waitFor("the staff role", () -> text(p, R.id.school_role).equals("Staff"));
        p.findViewById(R.id.phone).performClick();
        pick("WhatsApp Chioma Eze");
        assertTrue(next(p).getData().toString().contains("phone=08000000003"));
        p.findViewById(R.id.add_days).performClick();
        waitForAlert("debited with");
        assertEquals("30m 00s", text(p, R.id.textView58));
    }

    @Test
    public void onesOwnReportRunsTheUsageTimerAndAdminsKeepTheirRole() throws Exception {
        PerformanceViewActivity p = open(PerformanceViewActivity.class, "data", new Global(context()).readrec("account"));
        waitFor("the profile", () -> text(p, R.id.approle).equals("ADMIN"));
        p.findViewById(R.id.rolelayout).performClick();
        assertEquals("Not available for admins", ShadowToast.getTextOfLatestToast());
        waitFor("a timer tick", () -> !text(p, R.id.textView58).equals("1h 30m 00s"));
    }

    private <T extends Activity> T open(Class<T> c, String... extras) {
        Intent i = new Intent(context(), c);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private ActivityViewUsersMy list(String type, int rows) {
        ActivityViewUsersMy a = open(ActivityViewUsersMy.class, "type", type);
        waitFor(rows + " rows", () -> rows(a) == rows);
        return a;
    }

    private static int rows(Activity a) {
        RecyclerView r = a.findViewById(R.id.recycler);
        return r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
    }

    private static View row(Activity a, int i) {
        RecyclerView r = a.findViewById(R.id.recycler);
        r.measure(1000, 1000);
        r.layout(0, 0, 1000, 1000);
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Intent next(Activity a) {
        Intent[] got = {null};
        waitFor("an intent", () -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        return got[0];
    }

    /** Taps the entry of the bottom sheet showing now. */
    private void pick(String title) {
        int[] at = {-1};
        waitFor(title, () -> {
            ListView l = dialog() == null ? null : dialog().getListView();
            for (int i = 0; l != null && i < l.getAdapter().getCount(); i++)
                if (title.equals(String.valueOf(l.getAdapter().getItem(i)))) at[0] = i;
            return at[0] >= 0;
        });
        dialog().getListView().performItemClick(null, at[0], at[0]);
        waitFor("the choice", () -> true);
    }

    private void save(NewUserActivity a, String toast) {
        shadowOf(a).clickMenuItem(R.id.save);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void choose(View form, int id, int position) {
        Spinner s = form.findViewById(id);
        s.getOnItemSelectedListener().onItemSelected(s, null, position, position);
    }

    private View form(NewUserActivity a, int pos) {
        a.viewPager.measure(1000, 1000);
        a.viewPager.layout(0, 0, 1000, 1000);
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getView() != null && f.getArguments().getInt("pos") == pos) return f.getView();
        throw new AssertionError("no tab " + pos);
    }

    private String status(NewUserActivity a, int pos) {
        return ((TextView) form(a, pos).findViewById(R.id.status)).getText().toString();
    }
}
