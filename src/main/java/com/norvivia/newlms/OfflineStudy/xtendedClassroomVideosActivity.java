/*
 * Shows offline classroom videos read from JSON files on device storage: a side drawer lists the
 * groups from appdata_3.json, and a tabbed pager shows the tabs of the selected group. loadSideBar
 * parses the group list, fills the first group's tabs through getGroupData and wires the drawer. A
 * drawer tap loads another group and calls loadTabPager again. currentGroup is the state shared by
 * drawer and pager, and getGroupData must fill its tabs before loadTabPager builds pages from
 * them.
 */
package com.norvivia.newlms.OfflineStudy;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.astuetz.PagerSlidingTabStrip;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.GroupTab;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.GlideApp;
import com.norvivia.newlms.Utils.JazzyViewPager;
import com.norvivia.newlms.Utils.RobotoTextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class xtendedClassroomVideosActivity extends OfflineVideoActivity {


    /**
     * Groups shown in the drawer; the adapter holds this same instance, so it is cleared and
     * refilled in place, never replaced.
     */
    final ArrayList<Group> groupArrayList = new ArrayList<>();
    /**
     * Group whose tabs the pager shows; it starts as an empty Group and stays so if loading the
     * first group fails.
     */
    Group currentGroup = new Group();


    @Override
    public void loadSideBar() {
        groupArrayList.clear();
        File file = new File(global.getroot(), "appdata_" + 3 + ".json");
        String data = readData(file);
        groupArrayList.addAll(Group.parse(data));
        // With an empty list, get(0) throws and the catch keeps the previous currentGroup, so the
        // title below comes from that group.
        try {
            currentGroup = getGroupData(groupArrayList.get(0));
        } catch (Exception e) {

        }
        // Kept apart from the visible title because the drawer toggle shows "Menu" while open and
        // restores this value on close.
        currentTitle = currentGroup.getName();
        setTitle(currentTitle);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        Log.d("xxxxxx", "sidebar has " + groupArrayList.size());
        DynamicListAdapter sideAdapter = new DynamicListAdapter(groupArrayList, this) {
            @Override
            public View setUpView(View view, Object o, int position) {

                RobotoTextView text1 = (RobotoTextView) view.findViewById(R.id.text1);
                RobotoTextView text2 = (RobotoTextView) view.findViewById(R.id.subtitle);
                text2.setDisableClicks(true);
                text1.setDisableClicks(true);
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                LinearLayout counter = (LinearLayout) view.findViewById(R.id.counterLayout);
                counter.setVisibility(View.INVISIBLE);
                Group item = (Group) o;
                // The cover is read from the root path followed by Videos/<id>/channelcover.jpg;
                // if that load fails, Glide shows the blur drawable instead.
                GlideApp.with(xtendedClassroomVideosActivity.this)
                        .load(new File(xtendedClassroomVideosActivity.this.global.getroot() +
                                "Videos" + "/" + item.getId() + "/" + "channelcover.jpg"))
                        .error(R.drawable.one_direction_blur)
                        .into(imageView);
                text1.setText(item.getName());
                text2.setText("Tap to start lessons");
                return view;
            }

            @Override
            public int getLayout(int position, Object group) {
                return R.layout.new_sidebar_item;
            }

            @Override
            public boolean isFiltered(Object o, String text) {
                return false;
            }
        };
        mDrawerList.setAdapter(sideAdapter);

        // Set the list's click listener
        mDrawerList.setOnItemClickListener((parent, view, position, id) -> {
            try {
                // position counts the header view added at the end of loadSideBar, so row 1 maps
                // to index 0; a tap on the header gives index -1, get throws, and the catch
                // ignores the tap.
                currentGroup = getGroupData(groupArrayList.get(position - 1));
                loadTabPager();
                // currentTitle is set before closeDrawer so that onDrawerClosed shows the new
                // group's name; the saved value is the group index as text, e.g. "2" for the third
                // group.
                currentTitle = currentGroup.getName();
                saveSettings("lastpage_" + getIntent().getStringExtra("id"), String.valueOf(position - 1));
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            } catch (Exception e) {

            }
        });

        // A failure anywhere in this block, such as a null action bar, is swallowed and leaves the
        // later steps, including the list header, undone.
        try {


            // enable ActionBar app icon to behave as action to toggle nav drawer
            mDrawerLayout.closeDrawer(GravityCompat.START);

            actionDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {
                public void onDrawerOpened(View drawerView) {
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
     * Fills the given group's tabs from Videos/<id>/channeldata_<id>.json under the root. The file
     * must be an array whose first object holds channel.tabs, each tab with a tabname and a
     * tabdata array. It changes and returns the same Group object; on a JSON error it leaves the
     * tabs as they were and only logs.
     */
    private Group getGroupData(Group group) {
        String id = group.getId();
        String json = readData(new File(global.getroot() +
                "Videos" + "/" + id, "channeldata_" + id + ".json"));
        try {
            JSONObject groupObject = new JSONArray(json).getJSONObject(0);
            JSONArray jsonArray = groupObject.getJSONObject("channel").getJSONArray("tabs");
            ArrayList<GroupTab> groupTabs = new ArrayList<>();
            for (int x = 0; x < jsonArray.length(); x++) {
                groupObject = jsonArray.getJSONObject(x);
                GroupTab groupTab = new GroupTab();
                groupTab.setName(groupObject.getString("tabname"));
                // tabdata is kept as JSON text and passed to the page fragment unparsed.
                groupTab.setLevel(groupObject.getJSONArray("tabdata").toString());
                groupTabs.add(groupTab);
            }

            group.setGroupTabs(groupTabs);
            Log.d("asldkfjalsdfkasd", "group dont " + group.getGroupTabs().size() + ">>>>" + json);
        } catch (JSONException e) {
            Log.d("asldkfjalsdfkasd", "unable to process grup " + e.toString() + ">>>>" + json);
        }

        return group;
    }

    /**
     * Rebuilds the pager for currentGroup with one OfflineVideoFragment per tab. The adapter fixes
     * the tab count when it is created, so this must run again whenever currentGroup changes.
     */
    @Override
    public void loadTabPager() {
        viewPager = (JazzyViewPager) findViewById(R.id.pager);

        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);

        mAdapter = new DynamicTabAdapter(xtendedClassroomVideosActivity.this, getSupportFragmentManager(), viewPager, currentGroup.getGroupTabs().size()) {


            @Override
            public Fragment getItem(int position) {
                // Each page gets its index as a string, its tab's JSON text and the group id; if
                // reading these throws, the fragment is returned without arguments.
                Fragment frag = new OfflineVideoFragment();
                try {
                    Bundle b = new Bundle();
                    b.putString("pos", position + "");

                    b.putString("data", currentGroup.getGroupTabs().get(position).getLevel());
                    b.putString("groupid", currentGroup.getId());
                    frag.setArguments(b);
                } catch (Exception ex) {
                }

                return frag;
            }

            @Override
            public CharSequence getPageTitle(int position) {

                return currentGroup.getGroupTabs().get(position).getName();
            }


        };


        myTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        myTabs.setShouldExpand(true);
        viewPager.setAdapter(mAdapter);

        // 4dp is converted to pixels for the current screen, e.g. 8 px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        // The tabs are bound only after the adapter is set, because the strip reads its count and
        // titles from the pager's adapter.
        mAdapter.notifyDataSetChanged();
        //Bind the tabs to the ViewPager
        myTabs.setViewPager(viewPager);
        myTabs.setTextColor(Color.parseColor(getCurrentSchoolSingleton().getTheme()));
        // The swipe-to-refresh gesture stays off while a finger is on the pager, so horizontal
        // swipes are not taken as pulls; returning false leaves the touch to the pager.
        viewPager.setOnTouchListener((v, event) -> {
            swipeRefreshLayout.setEnabled(false);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                swipeRefreshLayout.setEnabled(true);
            }
            return false;
        });
        showTabsIfNeccessary();


    }

    /**
     * Reads the whole file and drops the line breaks, e.g. the lines "[{" and "}]" become "[{}]".
     * On any IOException, including a missing file, it returns the text read so far, possibly
     * empty.
     */
    String readData(File file) {
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);

            }
            br.close();
        } catch (IOException e) {
        }
        return text.toString();
    }

}
