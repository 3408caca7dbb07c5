/*
 * Tests the offline study tile on the home pager's third page, which detects a memory card folder,
 * along with the video screens and activation it leads to. Before each test the class signs in and
 * copies the sample-sdcard tree into a temporary folder, recording its path under sdcard_root.
 * Tests point that record at an empty folder to make the card absent. tile() builds HomeActivity
 * with the detailed_elibrary flag and keeps its controller, so a test can stop and restart the
 * same screen.
 */
package com.norvivia.newlms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.OfflineStudy.*;

import java.io.File;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OfflineStudyTest extends AppTest {
    /**
     * The folder and its copies are deleted after each test.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    Global global;
    HomeActivity home;
    /**
     * Kept so a test can pause, stop, restart and resume the activity that tile() built.
     */
    ActivityController<HomeActivity> shown;

    @Before
    public void signInWithTheSampleCard() throws Exception {
        signInAsOwner();
        global = new Global(context());
        global.saverec("sdcard_root", copyCard(temp.newFolder("card")).getPath());
    }

    static File copyCard(File to) throws Exception {
        Path from = Paths.get("sample-sdcard");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk yields the root first and each directory before its contents, so the
            // folders exist before files are copied into them.
            for (Path p : (Iterable<Path>) files::iterator) {
                // For the root, relativize gives an empty path, which resolves to the target
                // itself.
                Path target = to.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target);
            }
        }
        return to;
    }

    View tile(String detailedLibrary) throws Exception {
        // "1" leads to xtendedClassroomVideosActivity and "0" to OfflineVideoActivity, as the
        // first test shows.
        school("detailed_elibrary", detailedLibrary);
        home = (shown = Robolectric.buildActivity(HomeActivity.class).setup()).get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return home.findViewById(R.id.videos);
    }

    Intent tap(View tile) {
        tile.performClick();
        return next(home);
    }

    static String text(View tile, int id) {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }

    void choose(View tile, int item) {
        tile.performClick();
        // The item index is passed as both position and id.
        dialog().getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCardIsDetectedAndTappingItOpensTheVideoScreenOfTheSchool() throws Exception {
        View tile = tile("1");
        assertEquals("e-Learning Memory Card Detected", text(tile, R.id.sdcard));
        assertEquals("Tap to study offline", text(tile, R.id.subtitler));
        assertEquals(xtendedClassroomVideosActivity.class.getName(), tap(tile).getComponent().getClassName());
        Intent plain = tap(tile("0"));
        assertEquals(OfflineVideoActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals("1", plain.getStringExtra("projectid"));
    }

    @Test
    public void withoutACardTheTileIsRedAndScanningSaysNotFoundOrRedrawsWhenFound() throws Exception {
        global.saverec("sdcard_root", temp.newFolder("empty").getPath());
        View tile = tile("1");
        TextView label = tile.findViewById(R.id.sdcard);
        assertEquals("e-Learning Memory Card Not Detected in Device", label.getText().toString());
        assertEquals(home.getColor(R.color.red), label.getCurrentTextColor());
        // Item 0 rescans; with the empty folder, the label reports the card as not found.
        choose(tile, 0);
        waitFor("the scan", () -> label.getText().toString().equals("e-Learning Memory Card Not Detected"));
        assertEquals("Tap to scan again", text(tile, R.id.subtitler));
        // After a copy into the app's external files directory, a rescan finds the card there. The
        // root becomes that path plus a trailing separator.
        File device = copyCard(home.getExternalFilesDir(null));
        choose(tile, 0);
        waitFor("the card", () -> label.getText().toString().equals("e-Learning Memory Card Detected"));
        assertEquals(device.getAbsolutePath() + File.separator, global.getroot());
    }

    @Test
    public void withoutACardTheFolderCanBeSetAndTheTileSaysSoOnReturnAndBuyingOneIsNotPaid() throws Exception {
        // Read before sdcard_root is overridden, so this holds the sample copy's path.
        File card = new File(global.getroot());
        global.saverec("sdcard_root", temp.newFolder("empty").getPath());
        View tile = tile("1");
        choose(tile, 1);
        // Pausing and stopping means the later restart and resume redraw the tile, which must then
        // show the folder set in the guide.
        shown.pause().stop();
        InstallationGuide guide = Robolectric.buildActivity(InstallationGuide.class, next(home)).setup().get();
        ((TextView) guide.findViewById(R.id.input)).setText(card.getPath());
        guide.findViewById(R.id.action).performClick();
        // Saving a folder that holds the card closes the guide and makes the root present.
        assertTrue(guide.isFinishing() && global.rootispresent());
        shown.restart().resume();
        assertEquals("e-Learning Memory Card Detected", text(tile, R.id.sdcard));
        global.saverec("sdcard_root", "");
        // Item 2 is the buying option, whose payment ends unpaid.
        choose(tile, 2);
        waitForAlert("Payment not completed");
    }

    @Test
    public void theVideoScreenStopsAtTheActivationCheckAndTheServerRefusesTheCode() throws Exception {
        global.saverec("lastpage_null", "1");
        OfflineVideoActivity screen = Robolectric.buildActivity(OfflineVideoActivity.class, tap(tile("0"))).setup().get();
        assertEquals(3, ((ListView) screen.findViewById(R.id.left_drawer)).getCount());
        assertEquals("English", screen.getTitle().toString());
        ok("This product has not been activated");
        assertTrue(screen.isFinishing());
        Activate activate = Robolectric.buildActivity(Activate.class, next(screen)).setup().get();
        ((TextView) activate.findViewById(R.id.input)).setText("1234-5678");
        activate.findViewById(R.id.action).performClick();
        waitForAlert("Invalid activation code");
        assertFalse(activate.isFinishing());
        // A refused code leaves the actpin_ record empty.
        assertEquals("", global.readrec("actpin_"));
    }

    @Test
    public void cancellingTheCheckClosesTheDetailedScreenAndAnExpiredCardDateKeepsItShut() throws Exception {
        // day(-1) gives yesterday in yyyy-MM-dd.
        global.saverec("msfasdf", day(-1));
        xtendedClassroomVideosActivity screen = Robolectric.buildActivity(xtendedClassroomVideosActivity.class, tap(tile("1"))).setup().get();
        assertEquals("Basic Science", screen.getTitle().toString());
        // Cancelling the activation alert, then idling, finishes the detailed screen.
        waitForAlert("This product has not been activated").cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, fromToday);
        // Calendar.add carries across years, so -1 on January 1 gives December 31 of the year
        // before. The format uses the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
