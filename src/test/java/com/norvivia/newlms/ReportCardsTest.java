package com.norvivia.newlms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvivia.newlms.AccountManager.SchoolUserProfileViewerActivity;
import com.norvivia.newlms.ManageUsers.ActivityViewUsersMy;
import com.norvivia.newlms.ManageUsers.Grading.MultipleReportCardViewer;
import com.norvivia.newlms.Timeline.CommentActivity;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.server.StandInServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ReportCardsTest extends AppTest {
	@Before
	public void owner() throws Exception {
		signInAsOwner();
	}

	@Test
	public void aStudentsCachedCardShowsFirstThenRetryLoadsTheServersCards() throws Exception {
		// Fetches student 3's cards and rewrites them into the local cache with only the first
		// card kept. Its average gets more digits than the footer shows, so the footer proves the
		// card came from this cached copy.
		JSONArray cached = new JSONArray(call("schoolfunctions.php?getreportcards=true", "student_id", "3"));
		cached.remove(1);
		cached.getJSONObject(0).put("average", "79.3399").put("class_average", "72.1");
		new Global(context()).saverec("student_report_3", cached.toString());
		Intent data = new Intent(context(), SchoolUserProfileViewerActivity.class).putExtra("data", call("functions.php?getuser=true", "id", "3"));
		// The server stops only after the cache and the profile's extra have been read from it, so
		// the viewer opened next has just the cache and a failed load.
		server.stop();
		SchoolUserProfileViewerActivity profile = Robolectric.buildActivity(SchoolUserProfileViewerActivity.class, data).setup().get();
		profile.findViewById(R.id.bottom).performClick();
		MultipleReportCardViewer a = viewer(next(profile));
		AlertDialog retry = waitForAlert("Could not connect");
		// With a single card the tab strip is hidden; it shows again once the server supplies two.
		assertEquals(View.GONE, a.findViewById(R.id.tabs).getVisibility());
		ListView page = page(a, 0);
		// The list holds the header at 0, the footer at 4 and the subject rows between them, three
		// for this card.
		assertEquals(5, page.getAdapter().getCount());
		View header = page.getAdapter().getView(0, null, page), footer = page.getAdapter().getView(4, null, page);
		assertEquals("Bright Future College|12 School Road, Ikeja|08000000100|info@brightfuture.test|CHIOMA EZE|JSS 1A (First Term)",
				text(header, R.id.name) + "|" + text(header, R.id.address) + "|" + text(header, R.id.phone) + "|"
						+ text(header, R.id.email) + "|" + text(header, R.id.studentname) + "|" + text(header, R.id.studentclass));
		// The cached average 79.3399 is shown as 79.33, while 72.1 appears as stored; the
		// positions read 1st of 2 in the form and 1st of 1 in the class arm.
		assertEquals("79.33 72.1 1st out of 2 1st out of 1", text(footer, R.id.average) + " " + text(footer, R.id.cAverage)
				+ " " + text(footer, R.id.formPosition) + " " + text(footer, R.id.classPosition));
		assertEquals("Mathematics", text(page.getAdapter().getView(1, null, page), R.id.subject));
		// A server started on port 0 binds a free port and reloads its seed, so the host has to be
		// reset to its url() before the retry.
		server = StandInServer.start(0);
		InternetReader.host = server.url();
		press(retry, AlertDialog.BUTTON_POSITIVE);
		waitFor("two cards, the empty one skipped", () -> pager(a).getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tabs).getVisibility());
		// Titles from the server put no space between class and term, unlike the cached header's
		// "JSS 1A (First Term)".
		assertEquals("JSS 1(Second Term)", pager(a).getAdapter().getPageTitle(1).toString());
	}

	@Test
	public void aClassesCardsAreTitledByStudentAndSettingsPicksAnotherTerm() {
		ActivityViewUsersMy list = Robolectric.buildActivity(ActivityViewUsersMy.class, new Intent(context(), ActivityViewUsersMy.class).putExtra("type", "STUDENT")).setup().get();
		shadowOf(list).clickMenuItem(R.id.action_reportcard);
		MultipleReportCardViewer a = viewer(next(list));
		waitFor("two cards", () -> pager(a).getAdapter().getCount() == 2);
		assertEquals("Chioma Eze", pager(a).getAdapter().getPageTitle(0).toString());
		assertEquals("Musa Garba", pager(a).getAdapter().getPageTitle(1).toString());
		shadowOf(a).clickMenuItem(R.id.action_settings);
		AlertDialog chooser = dialog();
		// Every spinner in the chooser is set to position 1, which the next intent carries as
		// class "2" and term "2".
		spinners(chooser.getWindow().getDecorView(), 1);
		press(chooser, AlertDialog.BUTTON_POSITIVE);
		Intent other = next(a);
		assertEquals("2 2", other.getStringExtra("class") + " " + other.getStringExtra("term"));
		// Choosing another term starts a new viewer and finishes this one.
		assertTrue(a.isFinishing());
	}

	@Test
	public void theForumButtonOpensTheCardsCommentsAndPostsOne() throws Exception {
		MultipleReportCardViewer a = open("class", "1", "term", "1");
		waitFor("two cards", () -> pager(a).getAdapter().getCount() == 2);
		ListView page = page(a, 0);
		// The forum button sits on the last row of the first page, its footer.
		page.getAdapter().getView(page.getAdapter().getCount() - 1, null, page).findViewById(R.id.button5).performClick();
		Intent forum = next(a);
		// The first page is student 3's card, so the forum gets class 1, term 1 and that student's
		// id.
		assertEquals("1 1 3", forum.getStringExtra("class") + " " + forum.getStringExtra("term") + " " + forum.getStringExtra("studentid"));
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, forum).setup().get();
		RecyclerView list = c.findViewById(R.id.recycler);
		waitFor("the comment", () -> list.getAdapter().getItemCount() == 1);
		((EditText) c.findViewById(R.id.input)).setText("Well done");
		c.findViewById(R.id.action).performClick();
		waitFor("the new comment", () -> list.getAdapter().getItemCount() == 2);
		// Reads the comments back from the server with the same class, term and student that the
		// forum used.
		assertTrue(call("functions.php?getcomments=true", "class", "1", "term", "1", "studentid", "3").contains("Well done"));
	}

	@Test
	public void noCardsNoExtraOrNoServerShowAnAlertThatExits() {
		// Student 5 has no cards, and no extras at all gives the missing-card alert. With the
		// server down, the alert's negative button is the way out. Each path ends with the viewer
		// finishing.
		MultipleReportCardViewer none = open("id", "5");
		ok("No report cards available yet");
		assertTrue(none.isFinishing());
		MultipleReportCardViewer missing = open();
		ok("Could not find report card");
		assertTrue(missing.isFinishing());
		server.stop();
		MultipleReportCardViewer offline = open("id", "3");
		press("Could not connect", AlertDialog.BUTTON_NEGATIVE);
		assertTrue(offline.isFinishing());
	}

	private MultipleReportCardViewer open(String... extras) {
		Intent i = new Intent(context(), MultipleReportCardViewer.class);
		// Extras come in key and value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// at the last key.
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return viewer(i);
	}

	private static MultipleReportCardViewer viewer(Intent i) {
		return Robolectric.buildActivity(MultipleReportCardViewer.class, i).setup().get();
	}

	private static ViewPager pager(MultipleReportCardViewer a) {
		return a.findViewById(R.id.pager);
	}

	private static ListView page(MultipleReportCardViewer a, int position) {
		// Measuring and laying out the pager makes it build its page fragments' views; without
		// this no fragment has a view and the search below finds nothing.
		pager(a).measure(1000, 1000);
		pager(a).layout(0, 0, 1000, 1000);
		// The page index is stored as the string argument "position", so it is compared as text; a
		// page that is not built yet ends the test with an AssertionError.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.getView() != null && f.getArguments().getString("position").equals("" + position))
				return f.getView().findViewById(R.id.listView);
		throw new AssertionError("no page " + position);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Sets each spinner in the view to the given position. */
	private static void spinners(View v, int position) {
		if (v instanceof Spinner) ((Spinner) v).setSelection(position);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) spinners(((android.view.ViewGroup) v).getChildAt(i), position);
	}
}
