/*
 * Exercises the channel viewer against the test server. It covers opening channels through
 * Group.viewGroup, tabs and setup steps, lesson playback from a stream, a download or a card copy,
 * chat, gallery photos, the public switch and back handling. open builds a host activity, captures
 * the viewer intent that the host starts, adds an optional tab and the offline flag, and waits for
 * lessons. view registers a shadow accelerometer before setup. The small helpers read views, pager
 * titles and fragment classes, and query the server directly to confirm what the screen changed.
 */
package com.norvivia.newlms;

import static com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.*;
import android.hardware.*;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Groups.*;
import com.norvivia.newlms.Objects.*;
import com.norvivia.newlms.Objects.Events.*;
import com.norvivia.newlms.Utils.*;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import tcking.github.com.giraffeplayer2.VideoView;

public class ChannelViewerTest extends AppTest {
    ChannelViewerActivity a;
    ActivityController<ChannelViewerActivity> viewer;
    ShadowSensorManager sensors;
    /**
     * Sent as the "offline" extra by open, so a test sets it before opening.
     */
    boolean offline;

    void open(String id, String... tab) throws Exception {
        // Clears sticky events, which would otherwise reach the new viewer from earlier opens or
        // tests.
        EventBus.getDefault().removeAllStickyEvents();
        ManagedActivity host = Robolectric.buildActivity(ManagedActivity.class).setup().get();
        // viewGroup starts the viewer from the host, and next captures that intent so the viewer
        // can be built with its extras.
        new Group(new JSONObject(group(id))).viewGroup(host);
        Intent i = next(host);
        if (tab.length > 0) i.putExtra("tabid", tab[0]);
        view(i.putExtra("offline", offline));
        // With an explicit tab the wait ends at once. Otherwise it waits until the lessons list
        // has at least one row.
        waitFor("lessons", () -> tab.length > 0 || rows() != null && rows().getChildCount() > 0);
    }

    void view(Intent i) {
        viewer = Robolectric.buildActivity(ChannelViewerActivity.class, i);
        // The sensor is added after the activity is built but before setup, so it is present while
        // the screen is created and when it registers its listener.
        sensors = shadowOf((SensorManager) viewer.get().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        a = viewer.setup().get();
    }

    ListView more() {
        for (Object f : a.getSupportFragmentManager().getFragments())
            if (f instanceof MoreGroupActionFragment) return (ListView) ((MoreGroupActionFragment) f).getView();
        return null;
    }

    RecyclerView rows() { return a.viewPager.findViewById(R.id.recycler); }
    View v(int id) { return a.findViewById(id); }
    int shown(int id) { return v(id).getVisibility(); }
    String text(int id) { return "" + ((TextView) v(id)).getText(); }
    void click(int id) { v(id).performClick(); }
    /**
     * Pairs the tab title with the fragment class, for example "Lessons ChannelGalleryFragment".
     */
    String page(int i) { return a.viewPager.getAdapter().getPageTitle(i) + " " + ((DynamicTabAdapter) a.viewPager.getAdapter()).getItem(i).getClass().getSimpleName(); }
    int steps() { return ((RecyclerView) v(R.id.recycle)).getAdapter().getItemCount(); }
    VideoView video() { return a.findViewById(R.id.video_view); }
    String played() { return "" + video().getPlayer().getVideoInfo().getUri(); }
    /**
     * Returns the content of the played file when the URI is an absolute path, and empty
     * otherwise. Read errors also give empty, so polling can simply continue.
     */
    String playedFile() { try { return played().startsWith("/") ? new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(played()))) : ""; } catch (Exception e) { return ""; } }
    /**
     * Errors become an empty reply, so callers can poll or use contains without handling
     * exceptions.
     */
    String get(String path, String... p) { try { return call(path, p); } catch (Exception e) { return ""; } }
    String group(String id) { return get("functions.php?getgroup=true", "id", id); }
    /**
     * Marks the channel as not live on the server before the test opens it.
     */
    void offline(String id) { get("functions.php?putchannellive=true", "groupid", id, "live", "0"); }
    /**
     * Selecting a row must reveal the play icon, and clicking that icon starts playback.
     */
    void play(int row) { rows().getChildAt(row).performClick(); assertTrue(v(R.id.icon).isShown()); click(R.id.icon); }

    int picture(int row) {
        Drawable d = ((ImageView) rows().getChildAt(row).findViewById(R.id.picture)).getDrawable();
        // Masking keeps only the top two bits of each channel, so small colour shifts in the image
        // still compare equal. For example, Color.RED masks to 0xC00000. A missing bitmap gives
        // -1, which no masked colour can equal.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) & 0xC0C0C0 : -1;
    }

    View chatPage() {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof ChannelDiscussionFragment) return f.getView();
        return null;
    }

    String chat() {
        RecyclerView r = chatPage() == null ? null : chatPage().findViewById(R.id.recycler);
        String texts = "";
        // Joins the text of each visible message with "|", oldest first as laid out.
        for (int i = 0; r != null && i < r.getChildCount(); i++)
            texts += (i > 0 ? "|" : "") + ((TextView) r.getChildAt(i).findViewById(R.id.text)).getText();
        return texts;
    }

    void tap(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // Sends a down and an up at the view's centre in window coordinates through the decor
        // view, so touch dispatch is used rather than performClick.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f, 0));
    }

    void step(int i) {
        RecyclerView r = a.findViewById(R.id.recycle);
        r.scrollToPosition(i);
        // Once the holder exists, queued started activities are drained, so a later next() sees
        // only what this step's button starts.
        waitFor("step", () -> r.findViewHolderForAdapterPosition(i) != null);
        while (shadowOf(a).getNextStartedActivity() != null) ;
        View button = r.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.button);
        assertTrue(button.isEnabled() && button.performClick());
    }

    @Test
    public void opensAChannel() throws Exception {
        signIn("08000000003", "1234");
        // Channel 2's first tab is shown as a gallery.
        open("2");
        assertEquals("Lessons ChannelGalleryFragment", page(0));
        // Opens channel 1 on tab 12 first, then reopens it with no tab.
        open("1", "12");
        open("1");
        assertEquals("Mathematics JSS 1: Lessons in Mathematics for JSS 1 - 101", text(R.id.c_name) + ": " + text(R.id.c_subtitle));
        // Expects 3 lesson rows, the Assignments and More pages, and a setup view visibility of 8,
        // which is View.GONE.
        assertEquals("3 Assignments ChannelViewFragment|More MoreGroupActionFragment 8", rows().getChildCount() + " " + page(1) + "|" + page(2) + " " + shown(R.id.setup));
        waitFor("last page", () -> a.viewPager.getCurrentItem() == 1);
        // Destroying the viewer must unregister exactly one sensor listener.
        int listening = sensors.getListeners().size();
        viewer.destroy();
        assertEquals(listening - 1, sensors.getListeners().size());
        // An intent without a group makes the viewer finish during create.
        assertTrue(Robolectric.buildActivity(ChannelViewerActivity.class, new Intent()).create().get().isFinishing());
    }

    @Test
    public void playsALesson() throws Exception {
        signIn("08000000003", "1234");
        get("functions.php?newpost=true", "groupid", "1", "tabid", "11", "title", "Reading", "type", "Note", "content", "Read page 4", "myid", "1");
        // The note posted just above shows up as the fourth lesson row.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("courses", () -> HomeActivityTest.count(home, R.id.recycler2) > 0);
        // The intent from tapping the courses list opens the viewer for the first course.
        view(HomeActivityTest.tap(home, R.id.recycler2));
        waitFor("lessons", () -> rows() != null && rows().getChildCount() > 3);
        rows().getChildAt(3).performClick();
        // Selecting the note shows its title and content in the lesson view, separated by a
        // newline.
        assertTrue(v(R.id.lesson).isShown() && text(R.id.lesson).equals("Reading\nRead page 4"));
        play(0);
        waitFor("stream", () -> played().endsWith("/img/lesson1.mp4"));
        play(2);
        waitFor("second", () -> played().endsWith("/img/lesson2.mp4"));
        play(1);
        // An audio lesson shows the audio player, with text ending in its address, instead of
        // using the video view.
        assertTrue(v(R.id.jcplayer).isShown() && text(R.id.jcplayer).endsWith("/audio/talk.mp3"));
        // An empty downloaded file is enough to make the next play use a local copy, whose path is
        // outside the downloads folder, rather than the stream.
        java.io.File f = a.getDownloadTracker().getDownloadedFile("lesson1.mp4");
        assertTrue(f.getParentFile().mkdirs() && f.createNewFile());
        play(0);
        waitFor("copy", () -> played().startsWith("/") && !played().contains("downloads"));
        // A post whose attachment was never downloaded cannot play and shows a toast.
        a.setUpPost(new Post(new JSONObject("{'attachments':[{'url':'b.mp4'}]}")), 0);
        click(R.id.icon);
        toast("Could not play video");
        // Once its downloaded file holds "b", playing it reads that content from the played path.
        java.nio.file.Files.write(a.getDownloadTracker().getDownloadedFile("b.mp4").toPath(), "b".getBytes());
        click(R.id.icon);
        waitFor("b's copy", () -> playedFile().equals("b"));
    }

    @Test
    public void downloadedLessonsAreListedOpenAndPlayFromTheFile() throws Exception {
        signInAsOwner();
        open("1");
        // Downloads the first two rows, which are the video and the audio lesson.
        for (int i = 0; i < 2; i++) rows().getChildAt(i).findViewById(R.id.download).performClick();
        waitFor("downloads", () -> ShadowToast.showedToast("Downloaded lesson1.mp4") && ShadowToast.showedToast("Downloaded talk.mp3"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.downloads).performClick();
        // The downloads button starts the download manager, which is then built from that intent.
        DownloadManagerActivity d = Robolectric.buildActivity(DownloadManagerActivity.class, next(home)).setup().get();
        RecyclerView list = d.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        String name = "" + ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText();
        Intent view = next(d);
        // The URI of the opened item must return the body that the server served for that file
        // name.
        assertEquals("stand-in media " + name, new String(context().getContentResolver().openInputStream(view.getData()).readAllBytes()));
        play(0);
        waitFor("the file", () -> playedFile().equals("stand-in media lesson1.mp4"));
    }

    @Test
    public void offlineLessonsPlayFromTheCardAlone() throws Exception {
        signInAsOwner();
        offline = true;
        open("1");
        // The card copy lives under root, then Videos, then the group id, then the file name.
        // Playing it shows a preparing dialog, then plays the card's content.
        java.io.File copy = new java.io.File(a.global.getroot() + "Videos/1/lesson1.mp4");
        assertTrue(copy.getParentFile().mkdirs());
        java.nio.file.Files.write(copy.toPath(), "card copy".getBytes());
        play(0);
        assertEquals("Preparing offline video", "" + ((ShadowProgressDialog) Shadow.extract(ShadowDialog.getLatestDialog())).getMessage());
        waitFor("the card's copy", () -> playedFile().equals("card copy"));
    }

    @Test
    public void aNormalChannelHasADiscussionPerSection() throws Exception {
        signInAsOwner();
        // Turns off has_cart for the saved school, which changes which pages and steps the viewer
        // builds.
        school("has_cart", "0");
        open("3", "31");
        a.viewPager.setCurrentItem(1, false);
        String pages = "";
        // Fragments without arguments are counted as chat, so sections 31 and 32 must come before
        // a single chat page.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            pages += f.getArguments() == null ? "chat " : f.getArguments().getString("tabid") + " ";
        assertEquals("31 32 chat ", pages);
    }

    @Test
    public void pagesAndStepsFollowTheCart() throws Exception {
        signInAsOwner();
        open("1");
        // A cart school gives 3 pages, 3 steps and a new-content button visibility of 0, which is
        // View.VISIBLE.
        assertEquals("3 3 0", a.viewPager.getAdapter().getCount() + " " + steps() + " " + shown(R.id.newcontent));
        school("has_cart", "0");
        open("6");
        // Without the cart, channel 6 has a Group Chat page before More, 2 steps, and the
        // new-content button hidden.
        assertEquals("Group Chat ChannelDiscussionFragment|More MoreGroupActionFragment 2 8", page(2) + "|" + page(3) + " " + steps() + " " + shown(R.id.newcontent));
        school("new_channel_list", "0");
        open("6");
        // With new_channel_list set to 0, the chat page title becomes Discussion.
        assertEquals("Discussion ChannelDiscussionFragment", page(2));
    }

    @Test
    public void theSwitchNeedsEveryStep() throws Exception {
        signInAsOwner();
        // Channel 6 is set offline and refuses the switch with a toast, while channel 1 can go
        // public and back.
        offline("6");
        open("6");
        click(R.id.switch1);
        assertEquals("Please complete all the steps", ShadowToast.getTextOfLatestToast());
        offline("1");
        open("1");
        // Each switch change is checked on the server through the channel's "public" value.
        assertTrue(v(R.id.switch1).isShown());
        click(R.id.switch1);
        ok("Channel is now visible to the public");
        assertTrue(group("1").contains("\"public\":\"1\""));
        click(R.id.switch1);
        ok("Channel is now offline");
        assertTrue(group("1").contains("\"public\":\"0\""));
        // With the server unreachable, the alert is accepted and the switch must end unchecked.
        InternetReader.host = "http://localhost:1";
        click(R.id.switch1);
        ok("Channel is now visible");
        assertFalse(((Checkable) v(R.id.switch1)).isChecked());
    }

    @Test
    public void addsASectionAndChangesThePhoto() throws Exception {
        signInAsOwner();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Creating a channel from the home screen opens its viewer, which is then built from the
        // home screen's next intent.
        home.findViewById(R.id.instructor).performClick();
        typeAndOk("Physics Club");
        view(next(home));
        // Step 1 opens the section manager, where two sections are added.
        step(1);
        Intent tabs = next(a);
        ChannelTabManagerActivity m = Robolectric.buildActivity(ChannelTabManagerActivity.class, tabs).setup().get();
        for (String name : new String[]{"Past Questions", "Notes"}) {
            m.findViewById(R.id.action).performClick();
            typeAndOk(name);
        }
        waitFor("two sections", () -> ((RecyclerView) m.findViewById(R.id.recycler)).getAdapter().getItemCount() == 2);
        // Returning RESULT_OK to the viewer makes it start a screen whose data includes the new
        // sections.
        shadowOf(a).receiveResult(tabs, Activity.RESULT_OK, null);
        assertTrue(next(a).getStringExtra("data").contains("Notes"));
        // Step 0 opens a picker, and its result carries the photo as a bitmap in "data".
        step(0);
        Intent picker = next(a);
        // The uploaded photo must appear both in the next intent and in the channel the server
        // returns.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertTrue(next(a).getStringExtra("data").contains("upload") && group(a.getCurrentGroup().getId()).contains("upload"));
    }

    @Test
    public void eventsAndNewLessons() throws Exception {
        signInAsOwner();
        open("1");
        // An update is posted for channel 2 while channel 1 is open. The viewer is checked to
        // still be open further down.
        EventBus.getDefault().postSticky(new ChannelUpdateEvent("2"));
        a.viewPager.setCurrentItem(2);
        waitFor("More", () -> more() != null);
        // More's second item opens the category list, and its third entry must store category 3 on
        // the server.
        more().performItemClick(null, 1, 0);
        waitFor("categories", () -> dialog() != null && dialog().getListView() != null);
        dialog().getListView().performItemClick(null, 2, 0);
        waitFor("category", () -> group("1").contains("\"category\":\"3\""));
        assertFalse(a.isFinishing());
        // On the first page, new content asks for a title and creates a post directly.
        click(R.id.newcontent);
        typeAndOk("Reminder");
        toast("Post created");
        // On the second page, new content first confirms adding a lesson to Assignments, then asks
        // its title and starts an editor.
        a.viewPager.setCurrentItem(1);
        click(R.id.newcontent);
        ok("Add new lesson to \"Assignments\"?");
        typeAndOk("Fractions");
        assertNotNull(next(a));
        waitFor("the lesson", () -> get("functions.php?getposts=true", "groupid", "1", "tabid", "12").contains("Fractions"));
    }

    @Test
    public void bothChatPagesSendToTheChannel() throws Exception {
        signIn("08000000003", "1234");
        school("has_cart", "0");
        // Runs once with each chat layout on the same channel, so the messages accumulate across
        // both runs.
        for (String list : new String[]{"1", "0"}) {
            school("new_channel_list", list);
            open("1");
            a.viewPager.setCurrentItem(2, false);
            waitFor("chat", () -> chat().contains("Welcome"));
            ((TextView) chatPage().findViewById(R.id.message_input)).setText("Hi " + list);
            // Sends a tap through touch dispatch rather than performClick.
            tap(chatPage().findViewById(R.id.send));
            waitFor("sent", () -> chat().endsWith("Hi " + list));
        }
        // The welcome message comes first, followed by both messages in the order they were sent.
        assertEquals("Welcome to the class.|Hi 1|Hi 0", chat());
    }

    /**
     * Native graphics mode keeps real pixel data, so the colour of the posted photos can be read
     * back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPostsShowTheirPictures() throws Exception {
        signInAsOwner();
        // Each pass posts a single-colour photo to the gallery, and the viewer finishes once the
        // post is done.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            open("2");
            click(R.id.newcontent);
            ok("Add new photos to \"Lessons\"?");
            typeAndOk("Trip");
            Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            photo.eraseColor(color);
            shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().putExtra("data", photo));
            waitFor("the post", a::isFinishing);
        }
        open("2");
        // Rows 2 and 3 must show the red and the blue photo after the gallery's first two rows.
        waitFor("pictures", () -> rows().getChildCount() == 4 && picture(2) == (Color.RED & 0xC0C0C0) && picture(3) == (Color.BLUE & 0xC0C0C0));
    }

    @Test
    public void buttonsTopViewAndBack() throws Exception {
        signInAsOwner();
        open("1");
        // Hiding and then showing the top image still leaves top_view gone.
        a.hideTopImage();
        a.showTopImage();
        assertEquals(View.GONE, shown(R.id.top_view));
        click(R.id.joinlive);
        // Join live opens the stream address of the channel.
        assertEquals("rtmp://localhost:1935/live/maths", "" + next(a).getData());
        click(R.id.groupmsg);
        assertEquals("1", next(a).getStringExtra("groupid"));
        // Full screen and an expanded panel give two layers for back to unwind.
        video().getPlayer().toggleFullScreen();
        SlidingUpPanelLayout panel = a.findViewById(R.id.sliding_layout);
        panel.setPanelState(EXPANDED);
        rows().getChildAt(0).performLongClick();
        // The first back only leaves full screen and the second collapses the panel. The screen
        // stays open through two more presses and finishes on the fifth.
        a.onBackPressed();
        assertTrue(!video().getPlayer().isFullScreen() && panel.getPanelState() == EXPANDED);
        a.onBackPressed();
        assertEquals(COLLAPSED, panel.getPanelState());
        a.onBackPressed();
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
