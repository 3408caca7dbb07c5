/*
 * Starts the app. With a saved login phone it goes straight to the home screen; otherwise it
 * chains a phone dialog, a password dialog and Login. A refusal or a cancelled password returns to
 * the phone dialog, and a cancelled phone closes the activity. setUpHome then sets the layout,
 * builds three tabbed pages in setUpPages, and fills the drawer and its header through
 * SideBarLoader. Four sticky EventBus event types each remove their event and reload the whole
 * screen.
 */
package com.norvivia.newlms.DashBoard;

import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.astuetz.PagerSlidingTabStrip;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Events.CoursePurchaseEvent;
import com.norvivia.newlms.Objects.Events.DesktopAppUpdateEvent;
import com.norvivia.newlms.Objects.Events.MessageRefreshEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.R;
import com.norvivia.newlms.School.NewInstitutionViewerFragment;
import com.norvivia.newlms.School.NewSchoolFragment;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.Entry;
import com.norvivia.newlms.Utils.JazzyViewPager;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher. Signs in (the saved login, or phone and password asked in dialogs), then shows the
 * Home, channels and e-Library pages with the drawer that SideBarLoader fills.
 */
public class HomeActivity extends ManagedActivity {

    /**
     * These are set only in setUpHome, so they stay null while the sign-in dialogs are showing.
     */
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    SideBarLoader sideBarLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty saved phone means no login is kept, so sign-in is asked for.
        if (global.readrec("login_phone").length() > 0)
            setUpHome();
        else
            askPhone("");
    }

    void askPhone(String phone) {
        showTextProviderDialog("Sign in: phone number", phone, InputType.TYPE_CLASS_PHONE, new StringSelectionListener() {
            @Override
            public void onSelection(String string) {
                askPassword(string.trim());
            }

            @Override
            public void onCancel() {
                // Cancelling the phone step closes the activity.
                finish();
            }
        });
    }

    /**
     * The phone is kept so that every way back to the phone dialog shows it again, prefilled.
     */
    void askPassword(String phone) {
        showTextProviderDialog("Sign in: password", "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, new StringSelectionListener() {
            @Override
            public void onSelection(String password) {
                Login(phone, password, new LoginListener() {
                    @Override
                    public void onLoggedIn() {
                        // The home layout is built only after a successful login.
                        setUpHome();
                    }

                    @Override
                    public void onFail(String message) {
                        // The refusal is shown first; closing it asks for the login again.
                        showAlert(message, new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                askPhone(phone);
                            }

                            @Override
                            public void onCancel() {
                                askPhone(phone);
                            }
                        }, "OK");
                    }
                }, true);
            }

            @Override
            public void onCancel() {
                // Cancelling the password goes back to the phone dialog rather than closing the
                // app.
                askPhone(phone);
            }
        });
    }

    void setUpHome() {
        // The content view is set here, not in onCreate, so the pager and drawer exist only after
        // sign-in.
        setContentView(R.layout.activity_home);
        drawerLayout = findViewById(R.id.drawer_layout);
        setUpPages();

        // The header goes into the list, which is already in the content view, before
        // setUpHeader runs: SideBarLoader looks some of its ids up on the activity.
        ListView drawerList = findViewById(R.id.left_drawer);
        View header = getLayoutInflater().inflate(R.layout.sidebar_header, drawerList, false);
        drawerList.addHeaderView(header);
        sideBarLoader = new SideBarLoader(this, drawerLayout);
        drawerList.setAdapter(new DynamicListAdapter(sideBarLoader.getArray(), this) {
            @Override
            public View setUpView(View view, Object item, int position) {
                ((TextView) view.findViewById(R.id.title)).setText(((Entry) item).getText());
                return view;
            }

            @Override
            public int getLayout(int position, Object item) {
                return R.layout.drawer_item;
            }
        });
        // The header row is at position 0 and carries no Entry, so the instanceof check ignores
        // taps on it. getItemAtPosition already counts the header, so entry positions need no
        // shift.
        drawerList.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof Entry) {
                // The drawer closes before the entry's action runs.
                drawerLayout.closeDrawers();
                ((Entry) item).onSideClick();
            }
        });
        sideBarLoader.setUpHeader(header);
        sideBarLoader.setUpMsgCounter(header);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // An opened drawer shows the current unread count, and the balance after a wallet action.
                sideBarLoader.refreshMsgCounter();
                // shouldRefresh is cleared after each opening, so the page refreshes only once for
                // each flagged change.
                if (sideBarLoader.shouldRefresh) sideBarLoader.refreshPage();
                sideBarLoader.shouldRefresh = false;
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Shows the drawer icon in the action bar; syncState then matches the icon to the drawer's
        // open or closed state.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();
        setTitle(getCurrentSchoolSingleton().getName());
    }

    /**
     * Position 0 is the home feed, 2 is the e-Library and 1 is the channels page. For an
     * aggregator school that page is an institution viewer for the account's institution;
     * otherwise it is the school's channel list with no department. School id, aggregator flag and
     * channel name are read once, before the adapter is built, and the adapter captures them.
     */
    void setUpPages() {
        final String schoolId = getCurrentSchoolSingleton().getId();
        final boolean aggregator = getCurrentSchoolSingleton().isAggregator(this);
        final String channels = getCurrentSchoolSingleton().getChannelName(this);
        JazzyViewPager pager = findViewById(R.id.pager);
        pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        DynamicTabAdapter adapter = new DynamicTabAdapter(this, getSupportFragmentManager(), pager, 3) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) return new SingleHomeFragment();
                if (position == 2) return new eLibraryFragment();
                Bundle bundle = new Bundle();
                bundle.putString("calling_id", schoolId);
                Fragment fragment;
                if (aggregator) {
                    fragment = new NewInstitutionViewerFragment();
                    bundle.putString("type", "institution");
                    bundle.putString("id", getMyAccountSingleton().getInstitution());
                } else {
                    fragment = new NewSchoolFragment();
                    bundle.putString("type", "school");
                    bundle.putString("department", "");
                }
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles follow the same order as the pages, so position 1 gives the school's
                // channel name.
                return position == 0 ? "Home" : position == 1 ? channels : "e-Library";
            }
        };
        pager.setAdapter(adapter);
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // drawerToggle is null until sign-in completes, so before that the menu goes straight to
        // the default handling. When the toggle handles the tap on the drawer icon, nothing else
        // runs.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // Out of sight it takes no events: the sticky ones wait for its return.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DesktopAppUpdateEvent event) {
        // All four event types lead to the same full reload.
        reload(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CoursePurchaseEvent event) {
        reload(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MyCourseUpdateEvent event) {
        reload(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MessageRefreshEvent event) {
        reload(event);
    }

    /** Takes the event once and opens the home screen again, which reloads all it shows. */
    void reload(Object event) {
        // Sticky events are delivered again to each new subscriber, so removing this one first
        // keeps the refreshed screen from receiving it once more.
        EventBus.getDefault().removeStickyEvent(event);
        refreshActivity();
    }
}
