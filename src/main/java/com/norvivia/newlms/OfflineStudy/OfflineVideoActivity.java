/*
 * Shows offline study videos for one project. A drawer lists the project's subjects from the local
 * Database, and a tabbed pager holds one OfflineVideoFragment per class code of the chosen
 * subject. onCreate sends the user to the Activate screen unless demo mode, trial mode, stored
 * activation records or a memory card date still in the future lets them through. loadTabPager and
 * the fragments read the database field that only loadSideBar assigns, so loadSideBar has to have
 * run first. Activation state lives in records keyed by the intent's "key" extra, and the
 * deactivate menu item clears them.
 */
package com.norvivia.newlms.OfflineStudy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.astuetz.PagerSlidingTabStrip;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.JazzyViewPager;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringRequestSuccessFailListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OfflineVideoActivity extends VideoHomeActivityMy {
    /**
     * Replaced by the "projectid" intent extra in loadSideBar; the subject list is looked up by
     * this value.
     */
    String projectID = "1";
    /**
     * Created and loaded in loadSideBar; OfflineVideoFragment also reads it from its background
     * task to fetch videos by class.
     */
    Database database;
    /**
     * Class codes, one per tab, in tab order; getItem passes each to its fragment as "pos" and
     * getPageTitle maps it to a label.
     */
    ArrayList<String> currentClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The alert appears only when no unlock path applies: demo mode, a future memory card
        // date, stored activation records or trial mode each skip it. Cancelling the alert closes
        // this screen, and activating replaces it with the Activate screen.
        if (!getCurrentSchoolSingleton().isDemoMode(this) && !isSDValid() && !isActivated()
                && !Application.isProductTrialMode) {
            if (!isSDValid()) {
                showAlert("This product has not been activated", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        openteinoad();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                }, "ACTIVATE");
            } else {
                openteinoad();
            }
        }
        // Runs whether or not the activation alert was shown, so the title is set even behind the
        // dialog.
        this.setTitle(currentTitle);


    }


    /**
     * Forwards the key, name and project id extras so the Activate screen works on the same
     * product, then finishes this screen so back navigation does not land on it.
     */
    private void openteinoad() {
        Intent intent = new Intent(this, Activate.class);
        intent.putExtra("key", getIntent().getStringExtra("key"));
        intent.putExtra("name", getIntent().getStringExtra("name"));
        intent.putExtra("projectid", getIntent().getStringExtra("projectid"));
        startActivity(intent);
        finish();

    }

    private boolean isActivated() {
        // Activated means three records are all non-empty: "xdup", and the per-product "actpin_"
        // and "key_" entries built from the "key" extra; a future memory card date also counts.
        // Deactivation clears only the last two, which is enough to make the record test false.
        return ((global.readrec("xdup").length() > 0 && global.readrec("actpin_" + getIntent().getStringExtra("key")).length() > 0 && global.readrec("key_" + getIntent().getStringExtra("key")).length() > 0))
                || isSDValid();

    }

    private int getSDExpirationDays() {

        // Reads the same record as isSDValid and converts it to whole days remaining.
        return getExpirationDays(global.readrec("msfasdf", "-1"));
    }

    // "msfasdf" holds the memory card expiry date (yyyy-MM-dd), or "-1" when unknown
    private boolean isSDValid() {
        String date = global.readrec("msfasdf", "-1");
        // An unset record means no card date has been stored, so the card counts as invalid
        // without parsing.
        if (date.equalsIgnoreCase("-1")) return false;
        int expiraryDate = getExpirationDays(date);
        Log.d("dfdfdfdfdfd", "sd will expire in " + expiraryDate);
        // Strictly positive: a date less than a day away truncates to 0 and already counts as
        // expired, as does a date that fails to parse.
        return expiraryDate > 0;
    }

    /**
     * Whole days from now until midnight at the start of the given yyyy-MM-dd date, in the
     * device's time zone. The millisecond gap is divided by 86,400,000 and truncated toward zero,
     * so a date 2 days 5 hours away gives 2, one 20 hours away gives 0, and past dates give 0 or
     * negative values. Any parse failure returns 0.
     */
    public int getExpirationDays(String date) {
        Date expirationDate;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            expirationDate = sdf.parse(date);
            Calendar expDate = Calendar.getInstance();
            expDate.setTime(expirationDate);
            long daysDiff;
            Calendar c = Calendar.getInstance();
            long diff = expDate.getTimeInMillis() - c.getTimeInMillis();
            daysDiff = diff / (24 * 60 * 60 * 1000);
            return (int) daysDiff;

        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * Asks the server for this user's memory card validity and stores the raw reply under
     * "msfasdf", the record isSDValid parses as a yyyy-MM-dd date. A connection error offers
     * RETRY, which calls this method again with the same listener, or CANCEL, which completes with
     * null; success completes with the reply.
     */
    final void getValidity(OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(OfflineVideoActivity.this);
        internetReader.setUrl("functions.php?sdcard_validity=true");
        internetReader.addParams("userid", getMyAccountSingleton().getId());
        internetReader.setOnErrorListener(s -> showAlert("Could not connect", "RETRY", "CANCEL", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                getValidity(onActionCompleteListener);
            }

            @Override
            public void onCancel() {
                onActionCompleteListener.onComplete(null);
            }
        }));
        internetReader.setOnInternetCompleteListener(s -> {
            Log.d("dfdfdfdfdfd", "validity>>>" + s);
            global.saverec("msfasdf", s);
            onActionCompleteListener.onComplete(s);
        });
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Validating memory card");
        internetReader.start();
    }


    /**
     * Builds the subject drawer and chooses the current subject. The saved "lastpage_" index,
     * keyed by the "id" extra, is restored; if reading or indexing it throws, the first subject is
     * used, which itself needs at least one subject.
     */
    public void loadSideBar() {
        projectID = getIntent().getStringExtra("projectid");
        database = new Database(global, this);
        this.database.load();

        try {
            currentVideoCategory = (VideoCategories) database.getSubjects(projectID).get(Application.getIntegerValue(global.readrec("lastpage_" + getIntent().getStringExtra("id"), "0")));
        } catch (Exception e) {
            currentVideoCategory = (VideoCategories) database.getSubjects(projectID).get(0);
        }
        currentTitle = currentVideoCategory.getSubject();
        this.setTitle(currentTitle);


        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // Set the adapter for the list view
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // The shared list is cleared before refilling so repeated calls don't duplicate subjects.
        videoSideArrayList.clear();
        videoSideArrayList.addAll(database.getSubjects(projectID));
        Log.d("xxxxxx", "sidebar has " + videoSideArrayList.size());
        videoSideListAdapter = new VideoSideListAdapter(this, videoSideArrayList);
        mDrawerList.setAdapter(videoSideListAdapter);
        // Positions are shifted by one because the header view added below sits at position 0; a
        // header tap gives index -1, throws, and is swallowed. The saved index is the same one the
        // restore at the top of this method reads.
        mDrawerList.setOnItemClickListener((parent, view, position, id) -> {
            try {
                videoSideListAdapter.entries.get(position - 1).onSideClick();
                currentTitle = videoSideListAdapter.entries.get(position - 1).getText();
                saveSettings("lastpage_" + getIntent().getStringExtra("id"), String.valueOf(position - 1));
            } catch (Exception e) {
            }
        });
        // A failure while wiring the drawer toggle or header is swallowed, so the drawer can end
        // up without them.
        try {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            actionDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {
                // The title shows "Menu" while the drawer is open and returns to currentTitle on
                // close; invalidateOptionsMenu lets the menu be rebuilt for each state.
                public void onDrawerOpened(View view) {
                    setTitle("Menu");
                    invalidateOptionsMenu();
                }

                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    setTitle(currentTitle);
                    invalidateOptionsMenu();

                }
            };

            actionDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.addDrawerListener(actionDrawerToggle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            mDrawerList.addHeaderView(getSideListHeader());
        } catch (Exception e) {
        }
    }


    /**
     * Rebuilds the tab pager, then stops the pull-to-refresh spinner.
     */
    public void setUpTabs(boolean refresh) {
        loadTabPager();
        swipeRefreshLayout.setRefreshing(false);
    }

    public void loadTabPager() {


        viewPager = (JazzyViewPager) findViewById(R.id.pager);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        // Whatever the database returns, the list is then cleared and filled with a fixed set:
        // eight codes for a senior school, three otherwise. The list object itself is kept, since
        // the adapter and fragments index into currentClass.
        currentClass = database.getSubjectClasses(currentVideoCategory.getId());
        if (global.getIsSeniorSchool()) {
            currentClass.clear();
            currentClass.add("4a");
            currentClass.add("4b");
            currentClass.add("4c");
            currentClass.add("5a");
            currentClass.add("5b");
            currentClass.add("5c");
            currentClass.add("6a");
            currentClass.add("6b");
        } else {
            currentClass.clear();
            currentClass.add("1");
            currentClass.add("2");
            currentClass.add("3");

        }
        // The tab count is fixed here from currentClass.size(), so the list must be filled before
        // this point.
        mAdapter = new DynamicTabAdapter(this, getSupportFragmentManager(), viewPager, currentClass.size()) {
            @Override
            public Fragment getItem(int position) {
                OfflineVideoFragment fragment = new OfflineVideoFragment();
                try {
                    Bundle bundle = new Bundle();
                    // Each fragment learns its class only through the "pos" argument.
                    bundle.putString("pos", currentClass.get(position));
                    fragment.setArguments(bundle);
                } catch (Exception e) {
                }
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Codes map to display labels; a code not listed yields an empty title.
                switch (currentClass.get(position)) {
                    case "1":
                        return "Junior Secondary 1";
                    case "2":
                        return "Junior Secondary 2";
                    case "3":
                        return "Junior Secondary 3";
                    case "4a":
                        return "Grade 10 Term 1";
                    case "4b":
                        return "Grade 10 Term 2";
                    case "4c":
                        return "Grade 10 Term 3";
                    case "5a":
                        return "Grade 11 Term 1";

                    case "5b":
                        return "Grade 11 Term 2";
                    case "5c":
                        return "Grade 11 Term 3";

                    case "6a":
                        return "Grade 12 Term 1";
                    case "6b":
                        return "Grade 12 Term 2";
                    case "6c":
                        return "Grade 12 Term 3";

                }
                return "";
            }


        };
        myTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        myTabs.setShouldExpand(true);
        viewPager.setAdapter(mAdapter);
        // 4dp converted to pixels for this screen's density, e.g. 8 px at density 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        mAdapter.notifyDataSetChanged();
        // The strip is attached after the adapter is set and notified, so it reads the final tab
        // count and titles.
        myTabs.setViewPager(viewPager);
        myTabs.setTextColor(Color.parseColor(getCurrentSchoolSingleton().getTheme()));
        // Pull-to-refresh is disabled while a finger is on the pager so horizontal swipes are not
        // taken as refresh gestures, and it is re-enabled on lift. Returning false lets the pager
        // still handle the touch.
        viewPager.setOnTouchListener((v, event) -> {
            swipeRefreshLayout.setEnabled(false);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                swipeRefreshLayout.setEnabled(true);
            }

            return false;
        });

        showTabsIfNeccessary();
    }


    @Override
    void showTabsIfNeccessary() {
        try {
            // With one class or none there is nothing to switch between, so the pager is hidden.
            // If currentClass is still null, the exception is caught and visibility stays as it
            // was.
            if (currentClass.size() <= 1) {
                hidePager();
            } else {
                showPager();
            }
        } catch (Exception e) {

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video_home, menu);
        // Only deactivate can remain visible, and only outside trial mode; the other items come
        // from the shared menu resource and are hidden here.
        menu.findItem(R.id.activationcodes).setVisible(false);
        menu.findItem(R.id.deactivate).setVisible(!Global.isProductTrialMode);
        menu.findItem(R.id.history).setVisible(false);
        menu.findItem(R.id.addvideo).setVisible(false);
        menu.findItem(R.id.newsubject).setVisible(false);
        menu.findItem(R.id.editcategory).setVisible(false);
        menu.findItem(R.id.newcategory).setVisible(false);
        menu.findItem(R.id.addvideo).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance so the home button opens and closes the drawer.
        if (actionDrawerToggle != null) {

            if (actionDrawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }
        if (item.getItemId() == R.id.deactivate) {
            // In this alert onSelect does nothing, and the deactivation path runs from onCancel
            // after the user confirms the activation code, prefilled from the "actpin_" record. On
            // server success both per-product records are cleared, so isActivated turns false on
            // the next launch unless the memory card date is still valid; failure leaves the
            // records untouched.
            showAlert("Are you sure you want to deactivate this product?", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {


                }

                @Override
                public void onCancel() {
                    String s = global.readrec("actpin_" + getIntent().getStringExtra("key"));
                    showTextProviderDialog("Enter the code used for activation", s, 1, new StringSelectionListener() {
                        @Override
                        public void onSelection(String string) {
                            FunctionCaller functionCaller = new FunctionCaller(OfflineVideoActivity.this);
                            functionCaller.deActivateCode(getMyAccountSingleton().getPhone(), string, new StringRequestSuccessFailListener() {
                                @Override
                                public void onSuccess(String result) {
                                    global.saverec("actpin_" + getIntent().getStringExtra("key"), "");
                                    global.saverec("key_" + getIntent().getStringExtra("key"), "");
                                    showAlert("Product deactivated successfully", new OnAlertButtonClickListener() {
                                        @Override
                                        public void onSelect() {
                                            finish();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }, "Close");
                                }

                                @Override
                                public void onFail(String reason) {

                                }
                            });

                        }

                        @Override
                        public void onCancel() {

                        }
                    });


                }
            }, "Cancel", "Deactivate");
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise back finishes the screen directly.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else finish();
    }

    @Override
    public void refreshPage() {

    }
}
