/*
 * Shows a school's channels in the inherited list, loads them page by page from the server, and
 * lets the user search them. setUpView stores the "type" and "department" arguments that later
 * requests send. A search submit goes through findChannel, which clears the list, records the
 * query and fetches matching channels. After that, loadPage keeps using the search endpoint while
 * query is set, and uses the plain channel endpoint when query is null. Both methods share the
 * inherited isDataRequestOngoing flag, so only one request runs at a time, and each callback
 * clears the flag when it finishes.
 */
package com.norvivia.newlms.School;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.DashBoard.SingleSchool.SingleSchoolHomeFragment;
import com.norvivia.newlms.Groups.SetUp.AllChannelOrganiser;
import com.norvivia.newlms.Objects.Events.ParentTimelineRefreshEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewSchoolFragment extends SingleSchoolHomeFragment {

    /**
     * type and id come from the fragment arguments and are sent as request parameters; they stay
     * null if those arguments are absent.
     */
    String type,id;


    @Override
    public void setUpView(View root) {

        // The fields are filled before super.setUpView runs, so they already hold values while the
        // inherited setup continues.
        type = getArguments().getString("type");
        id = getArguments().getString("department");

        super.setUpView(root);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_youcampus_schools_edit, menu);

        setUpSearch(menu);
        // Both owner-only items are hidden for any account where isSchoolOwner returns false.
        menu.findItem(R.id.add).setVisible(managedActivity.getMyAccountSingleton().isSchoolOwner());

        menu.findItem(R.id.manage_categories).setVisible(managedActivity.getMyAccountSingleton().isSchoolOwner());

    }


    void setUpSearch(Menu menu) {

        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        // Returning true from both callbacks marks the query as handled here; typing alone
        // triggers nothing, and only a submit starts a search.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Posting to swipeRefreshLayout's queue shows the spinner and starts the search on
                // the UI thread once the current event has finished.
                swipeRefreshLayout.post(() -> {
                    swipeRefreshLayout.setRefreshing(true);
                    findChannel(s);
                });
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                return true;
            }
        });


        SearchManager searchManager = (SearchManager) managedActivity.getSystemService(Context.SEARCH_SERVICE);
        // The searchable configuration is looked up for HomeActivity, not for this fragment's
        // host.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(managedActivity, HomeActivity.class)));
        searchView.setIconifiedByDefault(false); //Remove this to have the search open only when you tap on the search icon
    }


    public void findChannel(String query) {

        // A search submitted while any load is still running is dropped, not queued.
        if (isDataRequestOngoing) return;

        isDataRequestOngoing = true;
        // Storing the query makes later loadPage calls, such as paging further, use the search
        // endpoint with the same text.
        this.query = query;
        // Position is reset and the list emptied first, so results start from the top instead of
        // following the previous rows.
        listView.resetPosition();
        groupArrayList.clear();
        dynamicListAdapter.notifyDataSetChanged();

        InternetReader reader = new InternetReader(managedActivity);


        reader.setUrl("timelinefunction.php?findschoolchannels=true");
        reader.addParams("myid", managedActivity.getCurrentUser().getId());
        reader.addParams("position", listView.getPosition());
        reader.addParams("maximum", listView.getDataCount());
        reader.addParams("type", type);
        reader.addParams("query",query);
        // Here the department value is always sent, as "id", whereas loadPage sends it as
        // "department" and only when the viewdepts intent extra is true.
        reader.addParams("id", id);
        reader.addParams("calling_id", getArguments().getString("calling_id"));
        reader.addParams("school_id", managedActivity.getCurrentSchoolSingleton().getFixedId(managedActivity));
        Log.d("asdfasfasdfasdfasdf", ""+"type>>>"+type+"<<<<"+id +">>>"+getArguments().getString("calling_id"));

        reader.setShowProgress(false);
        reader.setProgressMessage("Loading account details");
        reader.setOnInternetCompleteListener(s -> {
            Log.d("aldkfjasdfasdf", s);
            groupArrayList.clear();

            // A position of "0" marks a first page, so the list scrolls back to the top.
            if (listView.getPosition().equalsIgnoreCase("0"))
                listView.setSelection(0);
            listView.notifyLoadingStarted(groupArrayList);
            parseData(s);
            dynamicListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            listView.onLoadingComplete(groupArrayList);


            isDataRequestOngoing = false;

        });
        // The flag is cleared on failure too, so the user can retry; the list was emptied above,
        // so the empty view is set up.
        reader.setOnErrorListener(s -> {

            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            listView.showLoadingError();

            isDataRequestOngoing = false;
            setUpEmptyView();
        });
        reader.start();


    }


    /**
     * Only redraws whatever is already in groupArrayList; no request is made.
     */
    @Override
    public void loadSavedData() {

        dynamicListAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadPage(boolean onlyRefresh) {

        if (isDataRequestOngoing) return;

        isDataRequestOngoing = true;

        InternetReader reader = new InternetReader(managedActivity);


        // With query null the plain channel list is fetched; after any search, query stays set and
        // this switches to the search endpoint.
        reader.setUrl(query == null ? "timelinefunction.php?getsingleschoolchannels=true" : "timelinefunction.php?findschoolchannels=true");
        reader.addParams("query", query);
        reader.addParams("myid", managedActivity.getCurrentUser().getId());
        reader.addParams("position", listView.getPosition());
        reader.addParams("maximum", listView.getDataCount());
        // type and department are sent only when the host activity's intent carries
        // viewdepts=true.
        if (managedActivity.getIntent().getBooleanExtra("viewdepts",false)) {
            reader.addParams("type", type);
            reader.addParams("department", id);

        }
        reader.addParams("calling_id", getArguments().getString("calling_id"));
        reader.addParams("school_id", managedActivity.getCurrentSchoolSingleton().getFixedId(managedActivity));
        Log.d("asdfasfasdfasdfasdf", ""+"type>>>"+type+"<<<<"+id +">>>"+getArguments().getString("calling_id"));

        reader.setShowProgress(false);
        reader.setProgressMessage("Loading account details");
        reader.setOnInternetCompleteListener(s -> {
            Log.d("aldkfjasdfasdf", s);

            // Unlike findChannel, groupArrayList is not cleared here before parseData runs.
            if (listView.getPosition().equalsIgnoreCase("0"))
                listView.setSelection(0);
            listView.notifyLoadingStarted(groupArrayList);
            parseData(s);
            dynamicListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            listView.onLoadingComplete(groupArrayList);


            isDataRequestOngoing = false;

        });
        reader.setOnErrorListener(s -> {

            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            listView.showLoadingError();

            isDataRequestOngoing = false;
            setUpEmptyView();
        });
        reader.start();


    }

    /**
     * As a sticky subscriber, this handler also receives a TimelineRefreshEvent posted before
     * registration. It removes that sticky event so it is not delivered again on the next
     * registration, then posts a sticky ParentTimelineRefreshEvent in its place.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(TimelineRefreshEvent event) {

        TimelineRefreshEvent firstStickyEvent = EventBus.getDefault().getStickyEvent(TimelineRefreshEvent.class);
        // Better check that an event was actually posted before
        if(firstStickyEvent != null) {

            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(firstStickyEvent);
        }


        EventBus.getDefault()
                .postSticky(new ParentTimelineRefreshEvent());


    }


    /**
     * With this empty override, the ParentTimelineRefreshEvent that this fragment posts itself
     * triggers nothing here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(ParentTimelineRefreshEvent event) {



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item starts AllChannelOrganiser and then still reaches
        // super.onOptionsItemSelected, while manage_categories returns true right away.
        if (item.getItemId() == R.id.add)
            managedActivity.startActivity(AllChannelOrganiser.class);

        if (item.getItemId() == R.id.manage_categories) {
            managedActivity.startActivity(SchoolCategoryManagerActivity.class);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getEmptyMessage() {
        return "Oops! No channels found";
    }

    /**
     * The floating action button is turned off for this list.
     */
    @Override
    public boolean isFABVisible() {
        return false;
    }


}
