/*
 * Shows one channel, a Group parsed from the JSON in the "data" intent extra, as a screen with a
 * header image, name and marquee subtitle, a tabbed pager of content pages, and an optional side
 * drawer. Admins also get a setup checklist (photo, sections, first content) that controls whether
 * the public switch can be turned on and whether the new-content button appears. Fragments in the
 * pager call back into setUpPost, setCurrentPost and playVideo, which plays a post's video from a
 * decrypted local file, an SD-card copy or an RTMP URL that may first be fetched from the server.
 * State shared across these paths is currentGroup, the checklist list, the per-tab fragment array,
 * canAddContent and postCounter. Many server actions end in the same way: fetch the group again by
 * id, open a new viewer for it with viewGroup, and finish this one.
 */
package com.norvivia.newlms.Groups;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.example.jean.jcplayer.JcPlayerView;
import com.github.clans.fab.FloatingActionButton;
import com.nikola.despotoski.drawerlayouttoggles.DrawerToggle;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Messenger.Message;
import com.norvivia.newlms.Messenger.P2PFragment;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.ChannelRecategorizationEvent;
import com.norvivia.newlms.Objects.Events.ChannelUpdateEvent;
import com.norvivia.newlms.Objects.Events.CoursePurchaseEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.GroupTab;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.StatusUpdater;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.CustomViewPager;
import com.norvivia.newlms.Utils.DownloadTracker;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.ImageCompressionAsyncTask;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.JazzyViewPager;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.OnStreamProgressChangedListener;
import com.norvivia.newlms.Utils.TaskLoader;
import com.norvivia.newlms.Utils.VideoDownloader;
import com.norvivia.newlms.VideoPlayers.SimpleOrientationListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import tcking.github.com.giraffeplayer2.Option;
import tcking.github.com.giraffeplayer2.PlayerManager;
import tcking.github.com.giraffeplayer2.VideoInfo;
import tcking.github.com.giraffeplayer2.VideoView;

public class ChannelViewerActivity extends AudioPlayerActivity {

    /**
     * Pages are laid out as described in setUpTabPager; the current item picks the tab in
     * createNewLesson and the fragment slot in notifyFragment and onBackPressed.
     */
    public CustomViewPager viewPager;
    public JcPlayerView jcPlayerView;
    public static String rtmpUrl;
    public static String staticUrl = "rtmp://stream.example:1935/vod/mp4:08af20835ed72faeb3ba9bb32fb0ba36VmlkZW9fMjAxODA1MjkxNTUyMzA1OTdfYnlfdmlkZW9zaG93Lm1wNA==.mp4";
    VideoView videoView;
    ImageView overLay, playBtn;
    /**
     * Sized to the number of group tabs and filled in getItem only for gallery and plain tab
     * pages; slots for pages served by discussion fragments stay null, so every reader wraps
     * access in a try.
     */
    ChannelViewFragment[] channelViewFragments;
    PagerSlidingTabStrip pagerSlidingTabStrip;
    DynamicTabAdapter dynamicTabAdapter;
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    Group currentGroup;
    DynamicListAdapter sideListAdapter;
    private ActionBarDrawerToggle actionDrawerToggle;
    private DrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Becomes true in setUpChannelHelp once no setup step is open; onPageSelected uses it to show
     * the new-content button again after leaving the "More" page.
     */
    boolean canAddContent = false;
    /**
     * Rebuilt in place by setUpChannelHelp and also used as the backing list of
     * dynamicRecyclerAdapter, which is why it is final and cleared instead of replaced. The public
     * switch and canChangeVisibilityInSettings both count its unfinished entries.
     */
    final ArrayList<SetupStatus> setupStatusArrayList = new ArrayList<>();
    Post currentPost;
    /**
     * Number of pages after the group tabs: 2 means a discussion page plus "More", 1 means only
     * "More"; setUpTabPager lowers it to 1 when the school has a cart.
     */
    int extraFragments = 2;
    /**
     * One shared instance: it is both the discussion page returned by getValidDiscussionFragment
     * for the new channel list and the target of every message forwarded by
     * onFirebaseMessageReceived.
     */
    private P2PFragment p2PFragment = new ChannelDiscussionFragment();
    /**
     * Running total of the counts passed to setUpChannelHelp; the "Your First Content" step is
     * done as soon as it is above 0, and onCreate passes 0 so it starts unchanged.
     */
    int postCounter;
    private SimpleOrientationListener mOrientationListener;

    /**
     * Together with timeHidden this throttles hideTopImage and showTopImage to at most one
     * visibility change every 2000 ms.
     */
    boolean isTopViewhidden = false;
    private long timeHidden = 0;
    public DownloadTracker downloadTracker;

    /**
     * Read from the intent each time, defaulting to false; when true, playVideo plays the SD-card
     * copy and setCurrentPost skips the comment view.
     */
    public boolean isOffline() {
        return getIntent().getBooleanExtra("offline", false);
    }

    /**
     * The catch covers a null currentGroup, for example if this is asked for before onCreate has
     * parsed the group.
     */
    @Override
    public String getStartUpMessage() {
        try {
            return "Started activity -> " + currentGroup.getName();
        } catch (Exception e) {
            return "Started activity";
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure here, including a missing "data" extra or invalid JSON, closes the screen
        // before a layout is set; the returns matter because the rest of onCreate dereferences
        // currentGroup.
        try {
            currentGroup = new Group(new JSONObject(getIntent().getStringExtra("data")));
        } catch (Exception e) {
            finish();
            return;
        }
        if (currentGroup == null) {
            finish();
            return;
        }

        currentGroup.isUseTabInsteadOfSidebar();

        setContentView(R.layout.activity_user_profile);

        // Fetches a fresh copy of the group by id before opening its messenger, then closes this
        // screen.
        findViewById(R.id.messenger).setOnClickListener(v -> new ActionUtil(this).getGroup(currentGroup.getId(), result -> {
            ((Group) result).startMessenger(this);
            finish();
        }, false, true, true, true));

        // Keeps the display awake for as long as this window is shown, which covers video
        // playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        downloadTracker = DownloadTracker.getInstance(this);

        pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        videoView = (VideoView) findViewById(R.id.video_view);
        jcPlayerView = (JcPlayerView) findViewById(R.id.jcplayer);

        overLay = (ImageView) findViewById(R.id.overlay);
        playBtn = (ImageView) findViewById(R.id.icon);

        // Gallery channels relabel the header action because their content is photos rather than
        // lessons.
        TextView lastUpdate = findViewById(R.id.newlesson);
        if (getCurrentGroup().isGallery()) {
            lastUpdate.setText("ADD PHOTOS");
        }

        setUpAudioView();
        hideSlideUpLayout();

        if (currentGroup.getGroupTabs().size() < 1) {
            pagerSlidingTabStrip.setVisibility(View.GONE);
        }

        setUpTabPager();
        setTitle(currentGroup.getName());


        ((TextView) findViewById(R.id.c_name)).setText(currentGroup.getName());
        ((TextView) findViewById(R.id.c_subtitle)).setText(getCurrentSchoolSingleton().showChannelNumbers(this) ? currentGroup.getDecodedShort_desc() + " - " + currentGroup.getChannelNumber() : currentGroup.getDecodedShort_desc());

        // A TextView only scrolls a MARQUEE ellipsis while it is single-line and selected or
        // focused; a repeat limit of -1 makes it scroll forever.
        try {


            TextView textView = (TextView) findViewById(R.id.c_subtitle);
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
            textView.requestFocus();
            textView.setSingleLine(true);
            textView.setSelected(true);
            textView.setMarqueeRepeatLimit(-1);

        } catch (Exception ignored) {
        }

        // Loads the channel image into the header overlay, showing the blurred drawable until it
        // arrives; reloadGroupImage repeats this after a photo change.
        global.loadWebImage(overLay, currentGroup.getImageUrl(), R.drawable.one_direction_blur, this);
        try {
            getSupportActionBar().setSubtitle(currentGroup.getChannelNumber());

        } catch (Exception ignored) {
        }

        // Landscape puts the player into full screen and portrait takes it out; the isFullScreen
        // checks keep toggleFullScreen from flipping an already correct state. Exceptions, such as
        // no player yet, are ignored. onDestroy disables the listener.
        mOrientationListener = new SimpleOrientationListener(this) {

            @Override
            public void onSimpleOrientationChanged(int orientation) {
                try {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (!videoView.getPlayer().isFullScreen()) {
                            videoView.getPlayer().toggleFullScreen();
                        }
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (videoView.getPlayer().isFullScreen()) {
                            videoView.getPlayer().toggleFullScreen();
                        }
                    }
                } catch (Exception e) {
                }
            }
        };

        mOrientationListener.enable();

        setUpFAB();
        // An empty click listener makes the overlay clickable, so it consumes taps instead of
        // passing them to views beneath it.
        findViewById(R.id.overlay).setOnClickListener(view -> {
        });

        setUpSlidingLayout();

        setUpSideDrawer();
        hideAudioPlayer();

        // Builds the admin checklist with a count of 0, so postCounter keeps its current value.
        setUpChannelHelp(0);


        // Turning the switch on needs every checklist step done; otherwise the switch is reverted
        // and a toast asks for the remaining steps. setChecked called from inside this listener
        // invokes it again with the new state, so any change to one branch also affects the
        // reverts made in the other.
        SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.switch1);
        switchCompat.setChecked(currentGroup.isChannelPublic());
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                int counter = 0;
                for (SetupStatus setupStatus : setupStatusArrayList) {
                    if (!setupStatus.isDone()) counter++;
                }
                if (counter == 0) {
                    // A null result from putChannelLive counts as failure. The switch and the
                    // group's public flag are updated only when the alert's OK is pressed, not
                    // when the response arrives.
                    new ActionUtil(this).putChannelLive(currentGroup, true, result -> showAlert("Channel is now visible to the public", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            // Posted sticky so that subscribers registered later still receive the
                            // course update.
                            EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                            if (result == null) {
                                switchCompat.setChecked(false);
                                currentGroup.setChannelPublic(false);
                            } else {
                                switchCompat.setChecked(true);
                                currentGroup.setChannelPublic(true);
                                findViewById(R.id.setup).setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "OK"));
                } else {
                    switchCompat.setChecked(false);
                    toast("Please complete all the steps");
                }
            } else {
                // Going offline only contacts the server when the group is currently public;
                // otherwise the switch simply stays off.
                if (currentGroup.isPublic())
                    new ActionUtil(this).putChannelLive(currentGroup, false, result -> showAlert("Channel is now offline", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            if (result == null) {
                                switchCompat.setChecked(true);
                                currentGroup.setChannelPublic(true);
                            } else {
                                switchCompat.setChecked(false);
                                currentGroup.setChannelPublic(false);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "OK"));
            }
        });

        // Non-admins never see the setup panel; setUpChannelHelp also returns early for them, so
        // nothing shows it again.
        if (!currentGroup.isAdmin(this)) {
            findViewById(R.id.setup).setVisibility(View.GONE);
        }

        if (getCurrentSchoolSingleton().isNewChannelList(this)) {
            findViewById(R.id.messenger).setVisibility(View.GONE);
            findViewById(R.id.floatingmenu).setVisibility(View.GONE);
            findViewById(R.id.groupmsg).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.groupmsg).setVisibility(View.VISIBLE);
            findViewById(R.id.messenger).setVisibility(View.GONE);

        }
        // This assignment overrides both branches above, so the group message button appears only
        // for public channels.
        findViewById(R.id.groupmsg).setVisibility(currentGroup.isPublic() ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.text_count)).setText(currentGroup.getUnreadMsgCount());

        // Hidden here whatever setUpChannelHelp decided earlier; onPageSelected shows it again on
        // a page change while canAddContent is true.
        findViewById(R.id.newcontent).setVisibility(View.GONE);
        findViewById(R.id.newcontent).setOnClickListener(v -> {
            createNewLesson();
        });
    }

    public void createNewLesson() {
        try {
            // The list is indexed by the current page. Any failure, such as an index out of
            // range or an entry that is not a GroupTab, drops to the catch, which opens a
            // standalone "Note" post instead of the prompt.
            GroupTab groupTab = (GroupTab) currentGroup.getGroupTabsAndDiscussion().get(viewPager.getCurrentItem());
            String message = "Add new lesson to \"" + groupTab.getName() + "\"?";

            // Only the wording changes for galleries; the dialog buttons stay the same.
            if (currentGroup.isGallery()) {
                message = "Add new photos to \"" + groupTab.getName() + "\"?";
            }
            showAlert(message, new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    // Galleries open the post composer in "Gallery" mode for the chosen tab; other
                    // channels open a StatusUpdater bound to the group and tab.
                    if (currentGroup.isGallery()) {
                        Post.createNewPost(ChannelViewerActivity.this, currentGroup.getId(), groupTab.getId(), false, "Gallery", true);
                    } else {
                        new StatusUpdater(ManagedActivity.getInstance(), false, false, "").setUp(ChannelViewerActivity.this, currentGroup, groupTab);
                    }
                }

                @Override
                public void onCancel() {

                }
            }, "ADD LESSON", "CANCEL");

        } catch (Exception e) {
            Post.createNewPost(this, null, "0", true, "Note");
        }
    }

    /**
     * Admin-only. Rebuilds the checklist: the photo step is done when the group has an image, the
     * sections step (added only when the school has a cart) is done when there is at least one
     * tab, and the content step is done when postCounter is above 0. For example, with an image, a
     * cart, 2 tabs and postCounter 0, one step is open, so the checklist stays visible and the
     * new-content button is left unchanged.
     */
    public void setUpChannelHelp(int counter) {

        if (!currentGroup.isAdmin(getInstance())) return;
        postCounter += counter;
        setupStatusArrayList.clear();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycle);
        setupStatusArrayList.add(new SetupStatus("Channel Photo", "A photo helps for easy identification of your channel", "Add Photo", !currentGroup.hasNoImage(), result -> changeChannelPhoto()));

        // The sections step refetches the group and opens the tab manager with request 2250;
        // onActivityResult answers that code with refreshUI.
        if (getCurrentSchoolSingleton().hasCart(getInstance()))
            setupStatusArrayList.add(new SetupStatus("Create Sections", "Add More Tabs. eg Audio Lessons, Past Questions etc", "Add Sections", currentGroup.getGroupTabs().size() > 0, result -> new ActionUtil(this).getGroup(currentGroup.getId(), groupResult -> {
                Group group = (Group) groupResult;
                Intent intent = new Intent(this, ChannelTabManagerActivity.class);
                intent.putExtra("data", group.toString(getMyAccountSingleton()));
                EventBus.getDefault().postSticky(new MyCourseUpdateEvent());

                startActivityForResult(intent, 2250);
            }, false, true, true)));


        setupStatusArrayList.add(new SetupStatus("Your First Content", "Add a content so your students can start learning", "New Content", postCounter > 0, result -> createNewLesson()));

        int openSteps = 0;
        for (SetupStatus setupStatus : setupStatusArrayList) {
            if (!setupStatus.isDone()) openSteps++;
        }

        // While any step is open the checklist is kept and the ad view hidden; with every step
        // done, the checklist and its info text are hidden instead.
        if (openSteps != 0 && currentGroup.isAdmin(this)) {
            try {
                findViewById(R.id.adView).setVisibility(View.GONE);
            } catch (Exception ignored) {

            }
        } else {
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.info).setVisibility(View.GONE);
        }

        // Complete and public: the setup panel goes away and new content is allowed. Complete but
        // not public: the panel stays so the public switch remains reachable, and new content is
        // still allowed. With steps open, the panel stays and canAddContent is left unchanged.
        if (openSteps == 0 && (currentGroup.isPublic())) {
            findViewById(R.id.setup).setVisibility(View.GONE);
            findViewById(R.id.newcontent).setVisibility(View.VISIBLE);
            canAddContent = true;

        } else {
            findViewById(R.id.setup).setVisibility(View.VISIBLE);
            if (openSteps == 0) {

                findViewById(R.id.newcontent).setVisibility(View.VISIBLE);
                canAddContent = true;
            }
        }

        // The adapter is built once over setupStatusArrayList; later calls only notify it, because
        // the list was refilled in place.
        if (dynamicRecyclerAdapter == null) {

            dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, setupStatusArrayList) {
                @Override
                public boolean isFiltered(Object object, String query) {
                    return false;
                }

                @Override
                public void getView(int position, Object object, View view) {
                    ImageView imageView = view.findViewById(R.id.state);
                    SetupStatus setupStatus = (SetupStatus) object;
                    imageView.setImageResource(setupStatus.isDone() ? R.drawable.ic_verified : R.drawable.ic_verified_gray);
                    TextView title = view.findViewById(R.id.title);
                    TextView description = view.findViewById(R.id.subtitle);
                    Button actionButton = view.findViewById(R.id.button);
                    title.setText(setupStatus.getTitle());
                    description.setText(setupStatus.getDescription());
                    actionButton.setText(setupStatus.getAction().toUpperCase());
                    // A finished step's button is disabled; an open one runs the step's action,
                    // passing an empty string to its listener.
                    actionButton.setEnabled(!setupStatus.isDone());

                    actionButton.setOnClickListener(v -> setupStatus.getOnActionCompleteListener().onComplete(""));
                }

                @Override
                public int getLayout() {
                    return R.layout.status_item;
                }
            };
            recyclerView.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());
            recyclerView.setAdapter(dynamicRecyclerAdapter);
        } else {
            dynamicRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The chain is camera, then compression on a background task, then upload, then a fresh fetch
     * of the group; the fetched group replaces currentGroup, the header image is reloaded, course
     * and purchase events are posted sticky, and finally refreshChannel reopens the screen.
     */
    private void changeChannelPhoto() {
        callSetImageMethodOnly = true;
        openMyCamera(false, (file, bitmap, imageView) -> new ImageCompressionAsyncTask() {
            @Override
            protected void onPostExecute(File imageFile) {
                uploadThisImage(ChannelViewerActivity.this, currentGroup, imageFile, result -> new ActionUtil(ChannelViewerActivity.this).getGroup(currentGroup.getId(), groupResult -> {
                    currentGroup = (Group) groupResult;
                    reloadGroupImage();
                    EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                    EventBus.getDefault().postSticky(new CoursePurchaseEvent());
                    refreshChannel();

                }, false));
            }
        }.execute(file.getAbsolutePath()));
    }

    /**
     * Fetches the group again, finishes this screen, then opens a new viewer for the fetched
     * group.
     */
    final void refreshChannel() {
        new ActionUtil(this).getGroup(currentGroup.getId(), result -> {
            Group group = (Group) result;
            finish();
            group.viewGroup(this);
        }, false, true, true);
    }


    /**
     * Static so any ManagedActivity can reuse it. Sends the image as a multipart body to the
     * group-edit endpoint with the "im" image marker, together with the group's current name,
     * descriptions, fees and about text. If attaching the file throws, the request still goes out
     * with the other fields. On success an alert is shown and the raw server reply is passed to
     * the listener; on error only an alert is shown.
     */
    public static void uploadThisImage(ManagedActivity managedActivity, Group modifierGroup, File imageFile, OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Uploading Channel Image");
        internetReader.setUrl("functions.php?editgroup=true");
        try {
            internetReader.addInputStreamBody(imageFile);
        } catch (Exception ignored) {
        }
        internetReader.setOnInternetCompleteListener(result -> {
            managedActivity.showalert("Channel photo updated");
            onActionCompleteListener.onComplete(result);
        });
        internetReader.setOnErrorListener(result -> managedActivity.showalert("Could not connect."));
        Map<String, String> params = new HashMap<>();
        params.put("groupid", modifierGroup.getId());
        params.put("name", modifierGroup.getName());
        params.put("image", "im");

        internetReader.addParams("long_desc", modifierGroup.getLong_desc());
        internetReader.addParams("short_desc", modifierGroup.getShort_desc());

        internetReader.addParams("articlefee", modifierGroup.getArticleFee());
        internetReader.addParams("lessonfee", modifierGroup.getSubscriptionFee());
        internetReader.addParams("aboutadmin", modifierGroup.getAbout());

        internetReader.setParams(params);
        internetReader.uploadAllData();
    }

    /**
     * Runs for non-admins, or for admins of channels with a preview. The server answers "0" when
     * this account has no study plan for the channel, and only then is the user offered the plans
     * screen; network errors are ignored.
     */
    private void setUpStudyPlan() {
        if (!currentGroup.isAdmin(getInstance()) || currentGroup.hasPreview()) {
            InternetReader internetReader = new InternetReader(this);
            internetReader.addParams("id", currentGroup.getId());
            internetReader.addParams("myid", getMyAccountSingleton().getId());
            internetReader.setUrl("schoolfunctions.php?hasstudyplan=true");
            internetReader.setOnInternetCompleteListener(result -> {
                if (result.equalsIgnoreCase("0")) {
                    showAlert("You haven't set up a study plan yet. Would you like to do that now?", "Yes", "No", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            currentGroup.viewStudyPlans(ChannelViewerActivity.this);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });
            internetReader.setProgressMessage("Loading post...");
            internetReader.setShowProgress(true);
            internetReader.setOnErrorListener(s -> {
            });
            internetReader.start();
        }
    }

    /**
     * Prompts only admins whose channel has no preview; "SET UP" starts the preview upload.
     */
    private void updatePreviewContent() {
        if (currentGroup.isAdmin(getInstance()) && !currentGroup.hasPreview()) {
            showAlert("You are yet to set a preview for this channel. Simply tap 'Set-Up' to upload a preview video for this channel", "SET UP", "LATER", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    new ActionUtil(ManagedActivity.getInstance()).updateChannelPreview(currentGroup);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Stops orientation callbacks, so the listener no longer reaches into videoView after this
     * screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOrientationListener != null) mOrientationListener.disable();
        VideoDownloader.getInstance().deleteFile();
    }

    /**
     * The drawer lists the group tabs with sidebar_item rows, and its item clicks do nothing. The
     * whole setup is in a try, so a layout without a drawer leaves actionDrawerToggle null.
     * Opening the drawer sets the title to "Menu"; both open and close rebuild the options menu.
     */
    private void setUpSideDrawer() {
        try {
            sideListAdapter = new DynamicListAdapter(currentGroup.getGroupTabs(), this) {
                @Override
                public boolean isFiltered(Object object, String query) {
                    return false;
                }

                @Override
                public View setUpView(View view, Object object, int position) {
                    return view;
                }

                @Override
                public int getLayout(int position, Object object) {
                    return R.layout.sidebar_item;
                }
            };


            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.left_drawer);

            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            mDrawerList.setAdapter(sideListAdapter);
            mDrawerList.setOnItemClickListener((parent, view, position, id) -> {
            });
            mDrawerLayout.closeDrawer(GravityCompat.START);

            actionDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {

                /** Called when a drawer has settled in a completely open state. */
                @Override
                public void onDrawerOpened(View drawerView) {
                    setTitle("Menu");
                    invalidateOptionsMenu();
                }

                /** Called when a drawer has settled in a completely closed state. */
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    invalidateOptionsMenu();
                }


            };

            actionDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.setDrawerListener(actionDrawerToggle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        } catch (Exception e) {
        }


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        try {
            // actionDrawerToggle is null when setUpSideDrawer failed; the catch covers that case.
            actionDrawerToggle.syncState();
            if (mDrawerToggle != null)
                mDrawerToggle.syncState();
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {

            // Passes the new configuration to the drawer toggles so the indicator matches the new
            // layout; a missing toggle is caught.
            actionDrawerToggle.onConfigurationChanged(newConfig);
            if (mDrawerToggle != null)
                mDrawerToggle.onConfigurationChanged(newConfig);

        } catch (Exception ignored) {

        }

    }

    private void setUpSlidingLayout() {
        // mLayout is the sliding-up panel; onBackPressed collapses it when it is expanded or
        // anchored.
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            }
        });
    }

    /**
     * True only when no step is open. An empty list also gives true, which is what a non-admin
     * gets, since setUpChannelHelp never fills the list for them.
     */
    public boolean canChangeVisibilityInSettings() {
        int allDone = 1;
        for (SetupStatus setupStatus : setupStatusArrayList) {
            if (!setupStatus.isDone()) allDone = 0;
        }
        return allDone == 1;
    }

    private void setUpFAB() {
        FloatingActionButton groupChat = (FloatingActionButton) findViewById(R.id.groupchat);
        FloatingActionButton startLive = (FloatingActionButton) findViewById(R.id.startlive);
        FloatingActionButton joinLive = (FloatingActionButton) findViewById(R.id.joinlive);
        FloatingActionButton groupMsg = (FloatingActionButton) findViewById(R.id.groupmsg);
        FloatingActionButton addComment = (FloatingActionButton) findViewById(R.id.newdiscussion);
        // The floating menu starts hidden; onCreate's channel-list branch also hides it.
        findViewById(R.id.floatingmenu).setVisibility(View.GONE);

        // The unread badge is hidden when the count parses below 1, for example "0".
        if (Global.getIntegerValue(currentGroup.getUnreadMsgCount()) < 1)
            findViewById(R.id.counterx).setVisibility(View.GONE);

        // Creates a standalone "Note" post for this group with tab id "0".
        addComment.setOnClickListener(v -> {
            Post.createNewPost(this, currentGroup.getId(), "0", true, "Note");
        });

        try {
            // Each button fetches a fresh copy of the group before acting; for startLive the fetch
            // is made and its result is not used.
            groupMsg.setOnClickListener(v -> new ActionUtil(this).getGroup(currentGroup.getId(), result -> ((Group) result).startMessenger(this), false, true, true, true));

            groupChat.setOnClickListener(v -> new ActionUtil(this).getGroup(currentGroup.getId(), result -> ((Group) result).startMessenger(this), false, true, true, true));

            startLive.setOnClickListener(v -> new ActionUtil(this).getGroup(currentGroup.getId(), result -> {
            }, false, true, true, true));
            joinLive.setOnClickListener(v -> new ActionUtil(this).getGroup(currentGroup.getId(), result -> ((Group) result).listenLive(this), false, true, true, true));
        } catch (Exception ignored) {
        }
    }

    void setUpTabPager() {


        viewPager = (CustomViewPager) findViewById(R.id.pager);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        channelViewFragments = new ChannelViewFragment[currentGroup.getGroupTabs().size()];

        if (getCurrentSchoolSingleton().hasCart(this)) extraFragments = 1;
        // Page layout with n group tabs: pages 0..n-1 are the tabs, page n is the discussion page
        // when extraFragments is 2 (or "More" when it is 1), and page n+1 is "More" only when it
        // is 2. For example, 3 tabs and no cart give 5 pages (0-2 tabs, 3 discussion, 4 More);
        // with a cart they give 4 pages (0-2 tabs, 3 More).
        dynamicTabAdapter = new DynamicTabAdapter(this, getSupportFragmentManager(), viewPager, currentGroup.getGroupTabs().size() + extraFragments) {
            @Override
            public Fragment getItem(int position) {
                // Position n (the tab count) is the discussion page, or "More" when extraFragments
                // is 1; position n+1 is "More". Every lower position is a group tab.
                if (position == currentGroup.getGroupTabs().size()) {

                    if (extraFragments == 1)
                        return new MoreGroupActionFragment();
                    else
                        return getValidDiscussionFragment(1, position);
                } else if (position == currentGroup.getGroupTabs().size() + 1)
                    return new MoreGroupActionFragment();
                else {
                    Bundle bundle;
                    // In normal channels each tab is a discussion fragment bound to that tab; it
                    // is not stored in channelViewFragments, so its slot stays null.
                    if (currentGroup.isNormalChannel()) {
                        return getValidDiscussionFragment(2, position);

                    } else if (currentGroup.isGallery()) {
                        ChannelGalleryFragment channelViewFragment = new ChannelGalleryFragment();

                        bundle = new Bundle();
                        bundle.putString("tabid", currentGroup.getGroupTabs().get(position).getId());
                        bundle.putString("tabname", currentGroup.getGroupTabs().get(position).getName());
                        bundle.putString("groupid", currentGroup.getId());
                        bundle.putInt("position", position);
                        channelViewFragment.setArguments(bundle);
                        // Stored by page position so notifyFragment, onBackPressed and onResume
                        // can reach the fragment later.
                        channelViewFragments[position] = channelViewFragment;
                        return channelViewFragment;

                    } else {


                        ChannelViewFragment channelViewFragment = new ChannelViewFragment();
                        bundle = new Bundle();
                        bundle.putString("tabid", currentGroup.getGroupTabs().get(position).getId());
                        bundle.putString("tabname", currentGroup.getGroupTabs().get(position).getName());
                        bundle.putString("groupid", currentGroup.getId());
                        bundle.putInt("position", position);
                        channelViewFragment.setArguments(bundle);
                        channelViewFragments[position] = channelViewFragment;
                        return channelViewFragment;

                    }
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if (position == currentGroup.getGroupTabs().size()) {

                    if (extraFragments == 1)
                        return "More";
                    else
                        return ChannelViewerActivity.this.getCurrentSchoolSingleton().isNewChannelList(ChannelViewerActivity.this) ? "Group Chat" : "Discussion";
                } else if (position == currentGroup.getGroupTabs().size() + 1)
                    return "More";
                else
                    return currentGroup.getGroupTabs().get(position).getName();
            }
        };

        // The tab strip passes the pager's page events on to this listener once setViewPager has
        // run below.
        pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,

                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Remembers the page per group under "g_last_tab" plus the group id; the
                // TaskLoader below restores it on the next open.
                saveSettings("g_last_tab" + currentGroup.getId(), "" + position);
                try {
                    // Pages past the tabs, or entries that are not a GroupTab, throw here, and the
                    // adapter's page title is logged instead.
                    LogActivity("Switched section to " + ((GroupTab) currentGroup.getGroupTabsAndDiscussion().get(position)).getName());

                } catch (Exception e) {

                    try {

                        LogActivity("Switched section to " + dynamicTabAdapter.getPageTitle(position));
                    } catch (Exception ignored) {

                    }
                }
                // With a discussion page present, the top header is hidden while that page is
                // shown, so the chat gets the full height.
                if (extraFragments == 2) {
                    try {
                        findViewById(R.id.top_view).setVisibility(position == currentGroup.getGroupTabs().size() ? View.GONE : View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
                // The new-content button is hidden on the n+1 "More" page and shown elsewhere only
                // once the checklist is complete.
                if (position == currentGroup.getGroupTabs().size() + 1)
                    findViewById(R.id.newcontent).setVisibility(View.GONE);
                else if (canAddContent)
                    findViewById(R.id.newcontent).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(dynamicTabAdapter);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setPagingEnabled(false);

        // Converts 4 dp to pixels for the current screen; at a density of 2.0 this gives a margin
        // of 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        pagerSlidingTabStrip.setShouldExpand(currentGroup.getGroupTabs().size() <= 3);
        pagerSlidingTabStrip.setShouldExpand(false);

        pagerSlidingTabStrip.setViewPager(viewPager);

        pagerSlidingTabStrip.setVisibility(View.VISIBLE);

        pagerSlidingTabStrip.setOnTabReselectedListener(tabPosition -> {
            try {
                if (currentGroup.isNormalChannel())
                    ((BaseFragment) dynamicTabAdapter.getItem(tabPosition)).refreshFragment();

            } catch (Exception e) {

            }
        });

        // A "tabid" extra opens the matching tab, compared without case; if several tabs match,
        // the last one wins. The TaskLoader below then moves to the saved page when it completes.
        try {
            String id = getIntent().getStringExtra("tabid");
            if (id != null) {
                for (int x = 0; x < currentGroup.getGroupTabs().size(); x++) {
                    if (currentGroup.getGroupTabs().get(x).getId().equalsIgnoreCase(id))
                        viewPager.setCurrentItem(x);

                }
            }
        } catch (Exception e) {
        }

        // runTask does no work; onComplete selects the page saved by onPageSelected, defaulting to
        // "0". For example, a saved "3" reopens on page 3, the discussion page when there are 3
        // tabs and no cart.
        new TaskLoader(1, this, new TaskLoader.OnTaskActionCompleteListener() {
            @Override
            public void onComplete(Object result) {
                viewPager.setCurrentItem(Global.getIntegerValue(getSettings("g_last_tab" + currentGroup.getId(), "0")));
            }

            @Override
            public Object runTask() {
                return null;
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgress(int progress) {

            }
        }).start();
    }

    /**
     * Stored for getCurrentNotification; the comment view is built only when the screen is online.
     */
    public void setCurrentPost(Post post) {
        this.post = post;
        if (!isOffline())
            setUpCommentView(post);
    }

    public Post post;

    /**
     * Type 1 (the discussion page): with the new channel list, the single p2PFragment instance,
     * the same one that receives Firebase messages; else one without arguments. Type 2 builds a
     * discussion fragment bound to the tab at position, one per page.
     */
    BaseFragment getValidDiscussionFragment(int type, int position) {

        if (type == 1 && getCurrentSchoolSingleton().isNewChannelList(ChannelViewerActivity.this)) {
            return p2PFragment;
        } else if (type == 2) {
            ChannelDiscussionFragment channelDiscussionFragment = new ChannelDiscussionFragment();
            Bundle bundle = new Bundle();
            bundle.putString("tabid", currentGroup.getGroupTabs().get(position).getId());
            bundle.putString("tabname", currentGroup.getGroupTabs().get(position).getName());
            bundle.putString("groupid", currentGroup.getId());
            bundle.putBoolean("loadtab", true);
            bundle.putInt("position", position);
            channelDiscussionFragment.setArguments(bundle);
            return channelDiscussionFragment;
        } else {

            // A discussion page outside the new channel list gets a fresh fragment with no tab
            // arguments.
            return new ChannelDiscussionFragment();
        }
    }

    @Override
    public void onFirebaseMessageReceived(Message message) {
        // Forwarded whatever page is showing; p2PFragment is the same instance the pager uses as
        // the group chat page.
        Log.d("asdf;alsdfkjas", "new message " + message.getUser().getId() + ">>" + getMyAccountSingleton().getId() + ">>>" + message.getCounterPart().getId() + ">>>" + message.getSenderId());

        p2PFragment.onFirebaseMessageReceived(message);
    }

    @Override
    public Post getCurrentNotification() {
        return post;
    }


    void stopVideoPlayer() {
        try {
            videoView.getPlayer().stop();
        } catch (Exception ignored) {

        }
    }

    /**
     * Order matters: the overlay and play button are hidden, the player is shown, the current
     * tab's list is told about the post, and audio is stopped before video starts. The source is
     * then chosen: an offline screen plays the SD-card copy; a downloaded attachment is decrypted
     * and played; otherwise the post's RTMP URL is used, fetched from the server first when the
     * post has none.
     */
    public void playVideo(Post post) {
        hideOverLay();
        showAudioPlayer();
        notifyFragment(post);
        setUpPlayerView(post);
        stopAudioPlayer();

        // This option goes onto the player manager's default video info, which is shared, so it
        // affects later videos as well.
        PlayerManager.getInstance().getDefaultVideoInfo().addOption(Option.create(Option.CATEGORY_FORMAT, "multiple_requests", 1L));

        if (isOffline()) {
            playSDCardVideo(post);
            return;
        }

        if (post.getFirstAttachmentFile().exists()) {
            playSavedVideo(post);
        } else {

            if (!post.hasRTMPUrl())
                getRTMPUrl(post, result -> {
                    String url = (String) result;

                    Log.d("xxxxxxxxxxxxxxx", "playing videooo>>>" + result);

                    // Both a null and an empty server reply are treated as unplayable.
                    if (url == null || url.length() < 1) {
                        toast("Could not play video");

                        return;
                    } else {
                        startVideo(url);
                    }
                });
            else {
                if (post.getRtmp_url() == null || post.getRtmp_url().length() < 1) {
                    toast("Could not play video");

                    return;
                } else
                    startVideo(post.getRtmp_url());
            }
        }
    }

    /**
     * The aspect ratio is set to 0 and the format options ask the player's demuxer to reconnect
     * after drops and at end of stream and to send the given HTTP headers, which are separated
     * with CRLF.
     */
    void startVideo(String url) {
        VideoInfo info = new VideoInfo(Uri.parse(url)).setTitle("").setAspectRatio(0)
                .addOption(Option.create(Option.CATEGORY_FORMAT, "timeout", 30000000L))
                .addOption(Option.create(Option.CATEGORY_PLAYER, "infbuf", 1L))
                .addOption(Option.create(Option.CATEGORY_FORMAT, "multiple_requests", 1L))
                .addOption(Option.create(Option.CATEGORY_FORMAT, "headers", "Connection: keep-alive\r\nuser-agent: okhttp\r\n"))
                .addOption(Option.create(Option.CATEGORY_FORMAT, "reconnect", 1L))
                .addOption(Option.create(Option.CATEGORY_FORMAT, "reconnect_at_eof", 1L))
                .addOption(Option.create(Option.CATEGORY_FORMAT, "reconnect_streamed", 1L))
                .addOption(Option.create(Option.CATEGORY_FORMAT, "reconnect_delay_max", 1L));


        videoView.videoInfo(info);
        videoView.getPlayer().start();
    }

    private void playSavedVideo(Post post) {
        playOfflineVideo(post.getFirstAttachmentFile());
    }

    /**
     * pd is the dialog inherited from the parent class; it shows decrypt progress and cannot be
     * cancelled. Decryption reports progress through the listener, and its result, the playable
     * path, is posted to the UI thread before the player touches views.
     */
    private void playOfflineVideo(File file) {
        pd.setMessage("Preparing offline video");
        Log.d("fgfgfgfgf", "playing " + file.getAbsolutePath());
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // the stored video is encrypted; it is decrypted to a playable path first
        new VideoDownloader().decryptFile(file, result -> runOnUiThread(() -> {
            String path = (String) result;
            Log.d("fgfgfgfgf", "now playing from " + path);
            videoView.setVideoPath(path);
            stopVideoPlayer();
            videoView.getPlayer().aspectRatio(1);
            videoView.getPlayer().start();
            pd.dismiss();
            // The dismissed dialog is replaced with a new one, so the horizontal style and
            // non-cancelable settings made here do not carry over to pd's next use.
            pd = new ProgressDialog(this);
        }), new OnStreamProgressChangedListener() {
            @Override
            public void onProgressChanged(int counter) {
                pd.setProgress(counter);

            }

            @Override
            public void onProgressCompleted() {
            }
        }
        );
    }

    private void playSDCardVideo(Post post) {

        // The SD-card location comes from the post, resolved through the shared global object, and
        // the file is then decrypted like any other stored video.
        playOfflineVideo(post.getSDCardPath(global));
    }

    /**
     * A local copy of the array is checked for null; a null slot, for example a discussion page,
     * or an index past the tab pages, throws and is ignored.
     */
    private void notifyFragment(Post post) {
        ChannelViewFragment[] channelViewFragments = this.channelViewFragments;
        if (channelViewFragments == null) return;

        try {
            (channelViewFragments[viewPager.getCurrentItem()]).notifyList(post);
        } catch (Exception ignored) {
        }
    }


    @Override
    public Group getCurrentGroup() {
        return currentGroup;
    }


    /**
     * The server's raw reply is the playable URL. On a network error only a toast is shown and the
     * callback never runs, so playback does not start.
     */
    private void getRTMPUrl(Post post, OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?rtmp_url=true");
        internetReader.addParams("postid", post.getId());
        internetReader.addParams("videopath", post.getFirstAttachmentURL());
        Log.d("ssssssssssssssss", "playing>>" + post.getFirstAttachmentURL());
        internetReader.setOnErrorListener(error -> toast("Could not connect"));
        internetReader.setOnInternetCompleteListener(response -> onActionCompleteListener.onComplete(response));
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Connecting to server");
        internetReader.start();
    }

    @Override
    public void openVoiceRecorder() {
        // Depends on currentPost being set by setUpPost; canPostComments reports exactly that
        // condition.
        new ActionUtil(this).openAudioRecorder(true, true, currentPost.getContent());
    }

    @Override
    public boolean canPostComments() {
        return currentPost != null;
    }

    /**
     * Back is handled in order: leave full-screen video, collapse an open sliding panel, clear a
     * multi-post selection on the current tab, and only then leave. Admins must press back twice
     * to leave, while others leave at once.
     */
    @Override
    public void onBackPressed() {

        try {
            if (videoView.getPlayer().isFullScreen()) {
                videoView.getPlayer().toggleFullScreen();
                return;
            }
        } catch (Exception ignored) {

        }

        if (mLayout != null && (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            try {
                if (channelViewFragments[viewPager.getCurrentItem()].selectMode && channelViewFragments[viewPager.getCurrentItem()].selectedPosts.size() > 0) {
                    channelViewFragments[viewPager.getCurrentItem()].clearSelection();

                    return;
                }
            } catch (Exception ignored) {

            }
            viewPager.getCurrentItem();
            if (currentGroup.isAdmin(this))
                double_press_back();
            else
                finish();
        }
    }


    @Override
    public void onResume() {
        // Non-admins of a coming-soon channel are sent to the preview and this screen finishes;
        // super.onResume still runs afterwards.
        if (!currentGroup.isAdmin(this) && currentGroup.isComingSoon()) {
            currentGroup.showPreview(this, true, true);
            finish();
        }
        try {
            // Redraws every tab list on return. Slots can be null for discussion pages, and any
            // exception here is swallowed.
            for (ChannelViewFragment channelViewFragment : channelViewFragments) {
                channelViewFragment.dynamicRecyclerAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {

        }

        super.onResume();
    }


    private void hideOverLay() {
        overLay.setVisibility(View.GONE);
        playBtn.setVisibility(View.GONE);
        findViewById(R.id.describer).setVisibility(View.GONE);
    }

    /**
     * Only the fragment on the current page may set the current post, so pages loading off screen
     * cannot rebind the play button.
     */
    public void setUpPost(Post post, int position) {

        if (viewPager.getCurrentItem() == position) {
            this.currentPost = post;

            playBtn.setVisibility(post.hasVideo() || post.hasAudio() ? View.VISIBLE : View.GONE);

            // A post with both media starts the video and then the audio.
            playBtn.setOnClickListener(v -> {
                if (post.hasVideo())
                    playVideo(post);

                if (post.hasAudio())
                    playAudio(post);
            });
        }
    }

    @Override
    public DownloadTracker getDownloadTracker() {
        return downloadTracker;
    }

    /**
     * Sticky events are delivered on the main thread, including one posted before this screen
     * subscribed. The refresh happens only for this channel's id, and the sticky copy is then
     * removed so it is not delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChannelUpdateEvent event) {
        if (event.getChannelId().equalsIgnoreCase(currentGroup.getId()))
            refreshUI();

        ChannelUpdateEvent stickyEvent =
                EventBus.getDefault().getStickyEvent(ChannelUpdateEvent.class);
        if (stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("xxxxx", "error home upddfating " + requestCode);

        // 32321 returns an assignment, which is posted for this group and returns without calling
        // super; 2250 (tab manager) and 1009 reload the screen.
        if (requestCode == 32321 && resultCode == Activity.RESULT_OK) {
            new ActionUtil(this).postAssignment(currentGroup, data.getStringExtra("data"), data.getStringExtra("title"), data.getStringExtra("time"), data.getStringExtra("tabid"), data.getStringExtra("datacount"), s -> {
            });
            return;

        } else if (requestCode == 2250 || requestCode == 1009) {
            try {
                refreshUI();
            } catch (Exception e) {
                Log.d("xxxxx", "error home updating " + e.toString());

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refreshUI() {
        // Fetches the latest group, opens a new viewer for it and finishes this one; the whole UI
        // is rebuilt rather than updated.
        new ActionUtil(this).getGroup(currentGroup.getId(), result -> {
            ((Group) result).viewGroup(getInstance());
            finish();
        }, false, true, true);


    }

    public void reloadGroupImage() {
        global.loadWebImage(overLay, currentGroup.getImageUrl(), R.drawable.one_direction_blur, this);
    }

    @Override
    public boolean isGroupView(String gid) {
        // Compares ids without case, so "AB12" matches "ab12".
        return this.currentGroup.getId().equalsIgnoreCase(gid);

    }

    public void hideTopImage() {
        // Acts only when the state changes and at least 2000 ms have passed since the last change.
        // For example, hidden at 10000 ms, a show request at 11500 is ignored and one at 12000
        // goes through.
        if (!isTopViewhidden && System.currentTimeMillis() - timeHidden >= 2000)
            try {
                findViewById(R.id.top_view).setVisibility(View.GONE);
                isTopViewhidden = true;
                timeHidden = System.currentTimeMillis();
            } catch (Exception ignored) {
            }
    }

    public void showTopImage() {
        if (isTopViewhidden && System.currentTimeMillis() - timeHidden >= 2000)
            try {
                findViewById(R.id.top_view).setVisibility(View.VISIBLE);
                isTopViewhidden = false;
                timeHidden = System.currentTimeMillis();

            } catch (Exception ignored) {
            }
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChannelRecategorizationEvent event) {
        // Passes the recategorization to the server for this group with an empty callback, then
        // removes the sticky copy so it is delivered only once.
        Log.d("lasjdhflask", "about to refresh profile view");
        new ActionUtil(this).changeChannelCategory(event, currentGroup, aBoolean -> {
        });

        ChannelRecategorizationEvent stickyEvent =
                EventBus.getDefault().getStickyEvent(ChannelRecategorizationEvent.class);
        if (stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }


    /**
     * Fixed answers to the parent's queries: no profile user ("0"), and this screen always counts
     * as a detailed, single-post view.
     */
    @Override
    public String currentProfileViewUserId() {
        return "0";
    }

    @Override
    public boolean isDetailedView() {
        return true;
    }

    @Override
    public boolean isSinglePostView() {
        return true;
    }

    void playWithExo(String baseUrl) {
    }
}
