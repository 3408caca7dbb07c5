package com.norvivia.newlms.OfflineStudy;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.Entry;
import com.norvivia.newlms.Utils.JazzyViewPager;

import java.util.ArrayList;

/**
 * Base of the offline video screens: a drawer of subjects and a tabbed pager. onCreate sets the
 * layout, then calls loadSideBar() and setUpTabs(false), which subclasses override.
 */
public abstract class VideoHomeActivityMy extends ManagedActivity {

    String currentTitle = "";
    VideoCategories currentVideoCategory;
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    final ArrayList<Entry> videoSideArrayList = new ArrayList<>();
    VideoSideListAdapter videoSideListAdapter;
    ActionBarDrawerToggle actionDrawerToggle;
    JazzyViewPager viewPager;
    DynamicTabAdapter mAdapter;
    PagerSlidingTabStrip myTabs;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_home);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshPage();
            swipeRefreshLayout.setRefreshing(false);
        });
        loadSideBar();
        setUpTabs(false);
    }

    /** Fills the drawer with the subjects and picks the current one. */
    public abstract void loadSideBar();

    public abstract void setUpTabs(boolean refresh);

    public abstract void loadTabPager();

    /** Shows the tab strip only when there is more than one page. */
    abstract void showTabsIfNeccessary();

    void hidePager() {
        myTabs.setVisibility(View.GONE);
    }

    void showPager() {
        myTabs.setVisibility(View.VISIBLE);
    }

    public View getSideListHeader() {
        View header = getLayoutInflater().inflate(R.layout.video_side_header, mDrawerList, false);
        String name = getIntent().getStringExtra("name");
        ((TextView) header.findViewById(R.id.header_title)).setText(name != null ? name : getString(R.string.app_name));
        return header;
    }

    public abstract void refreshPage();
}
