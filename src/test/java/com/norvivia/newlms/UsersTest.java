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

import java.io.File;
import java.nio.file.Files;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class UsersTest extends AppTest {
	@Before
	public void owner() throws Exception {
		signInAsOwner();
	}

	@Test
	public void studentsByClassAndArm() {
		ActivityViewUsersMy a = list("STUDENT", 2);
		click(a, R.id.arm_selection);
		pick("B");
		// The arm picked on the first list carries over into a freshly built list, which shows JSS
		// 1, arm B and its one student.
		ActivityViewUsersMy b = list("STUDENT", 1);
		assertEquals("JSS 1 B Musa Garba", text(b, R.id.current_class) + " " + text(b, R.id.current_arm) + " " + text(row(b), R.id.name));
		click(row(b), R.id.options);
		pick("Report Cards");
		// Musa Garba is user 4, so the report card intent carries id 4.
		assertEquals("4", next(b).getStringExtra("id"));
		click(b, R.id.class_selection);
		pick("JSS 2");
		click(b, R.id.bottomer);
		Intent grade = next(b);
		// JSS 2 and the arm B chosen earlier reach the grading intent as class 2 and subclass 2.
		assertEquals("2 2", grade.getStringExtra("class") + " " + grade.getStringExtra("subclass"));
	}

	@Test
	public void staff() throws Exception {
		// A cached staff list of one empty entry is saved first. Right after create, the list
		// shows that one row before the server's two arrive.
		new Global(context()).saverec("TEACHER____", "[{}]");
		ActivityController<ActivityViewUsersMy> c = build(ActivityViewUsersMy.class, "type", "TEACHER").create();
		assertEquals(1, rows(c.get()));
		ActivityViewUsersMy a = c.start().resume().visible().get();
		waitFor("staff", () -> rows(a) == 2);
		assertEquals(View.GONE, a.findViewById(R.id.bottomer).getVisibility() | a.findViewById(R.id.selector).getVisibility());
		// The options menu is built by hand through MenuBuilder to reach its items; for staff the
		// class item is hidden.
		MenuBuilder menu = new MenuBuilder(a);
		a.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.action_class).isVisible());
		SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
		search.setQuery("tun", false);
		waitFor("name", () -> rows(a) == 1);
		search.setQuery("08000000001", false);
		waitFor("phone", () -> rows(a) == 1 && text(row(a), R.id.name).equals("Ada Obi"));
		row(a).performClick();
		assertTrue(next(a).getStringExtra("data").contains("Ada"));
		// Role 2 is one of the roles (1 and 2) in the server's staff list, so after a refresh user
		// 3 joins it as a third row.
		call("schoolfunctions.php?updateuserrole=true", "id", "3", "role", "2");
		HomeActivityTest.pullToRefresh(a.findViewById(R.id.activity_main_swipe_refresh_layout));
		waitFor("refresh", () -> rows(a) == 3);
	}

	@Test
	public void addsAStudentFromTheList() throws Exception {
		ActivityViewUsersMy l = list("STUDENT", 2);
		menu(l, R.id.action_add);
		NewUserActivity a = Robolectric.buildActivity(NewUserActivity.class, next(l)).setup().get();
		View form = form(a, 0);
		// Each save with a missing field shows a toast naming it, in this order: first name,
		// surname, class.
		save(a, "Please add a first name");
		((EditText) find(form, R.id.firstname)).setText("Bola");
		save(a, "Please add a surname");
		((EditText) find(form, R.id.lastname)).setText("Ade");
		save(a, "Please select a class");
		choose(form, R.id.school_class, 1);
		((EditText) find(form, R.id.phone)).setText("08000000009");
		menu(a, R.id.save);
		// The greedy pattern drops everything up to the alert's last space and leaves the
		// password; "Account created successfully. Password: 12345678" gives "12345678".
		String password = waitForAlert("Account created successfully. Password: ") != null ? dialogText().replaceAll(".* ", "") : "";
		ok("Account created successfully");
		assertTrue(call("functions.php?login=true", "phone", "08000000009", "password", password).contains("Bola"));
		waitFor("refresh", () -> a.isFinishing() && rows(l) == 3);
		// Every occurrence of "classes" in the saved school record is replaced, so the school has
		// no classes list and a new form shows a setup alert and finishes.
		a.global.saverec("school", a.global.readrec("school").replace("classes", "x"));
		NewUserActivity b = build(NewUserActivity.class, "type", "STUDENT").setup().get();
		ok("not been completely set up");
		assertTrue(b.isFinishing());
	}

	@Test
	public void tabsByNumberOrFromACsvFile() throws Exception {
		NewUserActivity a = build(NewUserActivity.class, "type", "STUDENT").setup().get();
		menu(a, R.id.action_multiple);
		typeAndOk("2");
		// Asking for 2 forms leaves 3 pages, so the form that was already open stays.
		assertEquals(3, a.viewPager.getAdapter().getCount());
		menu(a, R.id.action_upload);
		press("template", AlertDialog.BUTTON_NEGATIVE);
		// A header with one short row holds no user data, and the pages stay as they were.
		result(a, "e.csv", "header\n1,2,3\n");
		ok("not to contain any user data");
		assertEquals("STUDENT 3", a.viewPager.getAdapter().getPageTitle(2));
		menu(a, R.id.action_upload);
		press("template", AlertDialog.BUTTON_NEGATIVE);
		result(a, "s.csv", "header\nKemi,Ola,,,,,,,,,,Female,JSS 3,B\n1,2,3,4,5,6,7,8,9,10\nIke,Nwa,,,,08000000001,,,,,,Male,JSS 2,A\n");
		menu(a, R.id.save);
		ok("save all data");
		waitForAlert("1 accounts created successfully");
		// Only Kemi is created: form 0 gets an eight-digit password, and form 1 is refused because
		// 08000000001 is already Ada Obi's phone, as the staff search shows.
		assertTrue((text(form(a, 0), R.id.status) + " " + text(form(a, 1), R.id.status)).matches("Created, password \\d{8} Phone number already in use"));
		// The server turns the names JSS 3 and B into the school's ids, matched by name ignoring
		// case, so Kemi is listed under class 3, subclass 2.
		assertTrue(call("schoolfunctions.php?getstudents=true", "class", "3", "subclass", "2").contains("Kemi"));
	}

	@Test
	public void theProfileAndItsActions() throws Exception {
		SchoolUserProfileViewerActivity p = build(SchoolUserProfileViewerActivity.class, "data", user3()).setup().get();
		assertEquals("Chioma Eze08000000003FemaleJSS 1A", text(p, R.id.fullname) + text(p, R.id.phone) + text(p, R.id.sex) + text(p, R.id.current_class) + text(p, R.id.arm));
		menu(p, R.id.action_call);
		assertEquals("tel:08000000003", next(p).getDataString());
		menu(p, R.id.action_password);
		typeAndOk("newpass");
		toast("Password changed");
		click(p, R.id.textView);
		result(p, "me.png", "x");
		toast("Profile picture updated");
		menu(p, R.id.action_edit);
		NewUserActivity e = Robolectric.buildActivity(NewUserActivity.class, next(p)).setup().get();
		choose(form(e, 0), R.id.arm, 2);
		menu(e, R.id.save);
		waitForAlert("Account updated successfully");
		// Arm spinner position 2 is saved as arm "2" in the server's copy of user 3, and the class
		// stays "1".
		assertTrue(user3().contains("\"class\":\"1\",\"arm\":\"2\""));
	}

	@Test
	public void progressReports() throws Exception {
		PerformanceViewActivity p = build(PerformanceViewActivity.class, "data", user3()).setup().get();
		// The profile loads from the server, so the role label is waited for before the class line
		// is read.
		waitFor("profile", () -> text(p, R.id.approle).equals("USER"));
		assertEquals("JSS 1 A Student", text(p, R.id.current_class) + " " + text(p, R.id.school_role));
		click(p, R.id.rolelayout);
		pick("Make Agent");
		waitFor("agent", () -> text(p, R.id.approle).equals("AGENT"));
		click(p, R.id.edit_school_role);
		pick("Staff");
		waitFor("staff", () -> text(p, R.id.school_role).equals("Staff"));
		click(p, R.id.phone);
		pick("WhatsApp Chioma Eze");
		assertTrue(next(p).getDataString().contains("phone=08000000003"));
		click(p, R.id.add_days);
		waitForAlert("debited with \u20A61,500");
		// The signed-in account, read from the saved "account" record, is an admin. Its role menu
		// only shows a toast, and its timer label is expected to change from 1h 30m 00s.
		PerformanceViewActivity own = build(PerformanceViewActivity.class, "data", p.global.readrec("account")).setup().get();
		waitFor("own", () -> text(own, R.id.approle).equals("ADMIN"));
		assertEquals("17", text(own, R.id.channels));
		click(own, R.id.rolelayout);
		toast("Not available for admins");
		waitFor("a tick", () -> !text(own, R.id.textView58).equals("1h 30m 00s"));
	}

	private <T extends Activity> ActivityController<T> build(Class<T> c, String key, String value) {
		return Robolectric.buildActivity(c, new Intent(context(), c).putExtra(key, value));
	}

	private ActivityViewUsersMy list(String type, int rows) {
		ActivityViewUsersMy a = build(ActivityViewUsersMy.class, "type", type).setup().get();
		// Rows arrive from the server after setup, so the count is waited for instead of being
		// read at once.
		waitFor("rows", () -> rows(a) == rows);
		return a;
	}

	private static int rows(Activity a) {
		return ((RecyclerView) a.findViewById(R.id.recycler)).getAdapter().getItemCount();
	}

	private static View row(Activity a) {
		RecyclerView r = a.findViewById(R.id.recycler);
		// A RecyclerView has no child views until it is measured and laid out; 1000 by 1000 pixels
		// leaves room for the first row, which is returned.
		r.measure(1000, 1000);
		r.layout(0, 0, 1000, 1000);
		return r.getChildAt(0);
	}

	private static View find(Object v, int id) {
		// Accepts an Activity or a View, so one helper serves both screens and rows; any other
		// object throws ClassCastException.
		return v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id);
	}

	private static String text(Object v, int id) {
		return ((TextView) find(v, id)).getText().toString();
	}

	private String user3() throws Exception {
		return call("functions.php?getuser=true", "id", "3");
	}

	private void result(Activity a, String name, String content) throws Exception {
		File f = new File(context().getCacheDir(), name);
		Files.write(f.toPath(), content.getBytes());
		// Robolectric hands the result back for the intent that next(a) returns, the picker, with
		// the file's Uri as the data.
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	private static void click(Object v, int id) {
		find(v, id).performClick();
	}

	private static void menu(Activity a, int id) {
		shadowOf(a).clickMenuItem(id);
	}

	private void save(NewUserActivity a, String toast) {
		menu(a, R.id.save);
		toast(toast);
	}

	private static void choose(View form, int id, int position) {
		Spinner s = (Spinner) find(form, id);
		// Calls the listener directly instead of selecting, passing a null view and id 0, so the
		// form's listener must work from the position alone.
		s.getOnItemSelectedListener().onItemSelected(s, null, position, 0);
	}

	private static View form(NewUserActivity a, int pos) {
		a.viewPager.measure(1000, 1000);
		a.viewPager.layout(0, 0, 1000, 1000);
		// Forms are matched by their int "pos" argument; null comes back when no page with a view
		// has that value.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.getView() != null && f.getArguments().getInt("pos") == pos) return f.getView();
		return null;
	}
}
