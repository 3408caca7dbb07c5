/*
 * Lists a school's channels as a paged list, with a toolbar search that switches the list to
 * search results. Each request sends the fragment arguments type, id and calling_id along with the
 * user, school and institution ids. loadPage and findChannel share the isDataRequestOngoing flag,
 * so only one request runs at a time. findChannel stores its query, so later page loads keep using
 * the search endpoint. Timeline refresh events turn into a sticky parent refresh event rather than
 * a reload of this list.
 */
package com.norvivia.newlms.School;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.DashBoard.SingleSchool.SingleSchoolHomeFragment;
import com.norvivia.newlms.Groups.SetUp.SchoolChannelOrganiserActivity;
import com.norvivia.newlms.Objects.Events.ParentTimelineRefreshEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewInstitutionViewerFragment extends SingleSchoolHomeFragment {
    /**
     * Taken from the fragment arguments in setUpView and sent unchanged with every request.
     */
    String type, id;

    @Override
    public void setUpView(View view) {
        // Read before super.setUpView so that anything the superclass setup starts already sees
        // them.
        type = getArguments().getString("type");
        id = getArguments().getString("id");
        super.setUpView(view);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_youcampus_schools_edit, menu);

        setUpSearch(menu);
        // Add is shown only to the school owner; category management is always hidden here.
        menu.findItem(R.id.add).setVisible(managedActivity.getMyAccountSingleton().isSchoolOwner());
        menu.findItem(R.id.manage_categories).setVisible(false);
    }

    void setUpSearch(Menu menu) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting a query shows the spinner and starts a new search; posting runs this
                // after the current UI pass.
                swipeRefreshLayout.post(() -> {
                    swipeRefreshLayout.setRefreshing(true);
                    findChannel(query);
                });

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {


                // Typing alone does nothing; a search starts only on submit.
                return true;
            }
        });
        SearchManager searchManager = (SearchManager) managedActivity.getSystemService(Context.SEARCH_SERVICE);

        // The searchable info points at HomeActivity, and setIconifiedByDefault(false) keeps the
        // search field expanded.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(managedActivity, HomeActivity.class)));
        searchView.setIconifiedByDefault(false);
    }

    @Override
    public void loadSavedData() {

        // Nothing is read from storage here; the adapter only redraws what groupArrayList already
        // holds.
        dynamicListAdapter.notifyDataSetChanged();

    }

    @Override
    public void loadPage(boolean userRefresh) {
        // Returns at once while any request is running; both callbacks clear the flag.
        if (isDataRequestOngoing) return;
        isDataRequestOngoing = true;

        InternetReader reader = new InternetReader(managedActivity);

        // A null query loads the plain channel list. Once findChannel has set a query, further
        // pages come from the search endpoint with that query.
        reader.setUrl(query == null ? "timelinefunction.php?getschoolchannels=true" : "timelinefunction.php?findschoolchannels=true");
        reader.addParams("query", query);

        reader.addParams("myid", managedActivity.getCurrentUser().getId());
        // position and maximum come from the list view and drive paging; unlike findChannel, this
        // method does not clear groupArrayList.
        reader.addParams("position", listView.getPosition());
        reader.addParams("maximum", listView.getDataCount());
        reader.addParams("type", type);
        reader.addParams("id", id);
        reader.addParams("calling_id", getArguments().getString("calling_id"));

        reader.addParams("school_id", managedActivity.getCurrentSchoolSingleton().getFixedId(managedActivity));
        reader.addParams("youcampus_id", managedActivity.getMyAccountSingleton().getInstitution());
        Log.d("asdfasfasdfasdfasdf", "type>>>" + type + "<<<<" + id + ">>>" + getArguments().getString("calling_id"));
        reader.setShowProgress(false);
        reader.setProgressMessage("Loading account details");
        reader.setOnInternetCompleteListener(response -> {
            Log.d("aldkfjasdfasdf", response);
            // Position "0" means a first page, so the list scrolls back to the top.
            if (listView.getPosition().equalsIgnoreCase("0")) {
                listView.setSelection(0);
            }
            listView.notifyLoadingStarted(groupArrayList);

            parseData(response);
            dynamicListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            listView.onLoadingComplete(groupArrayList);
            isDataRequestOngoing = false;
        });
        // On failure the rows already shown stay, the list shows its loading error and the empty
        // view is updated.
        reader.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            listView.showLoadingError();
            isDataRequestOngoing = false;
            setUpEmptyView();

        });

        reader.start();
    }

    /**
     * Starts a new search: it stores the query for later pages, empties the list and resets the
     * paging position before asking for the first page of results. The call is ignored while
     * another request is running.
     */
    public void findChannel(String query) {
        if (isDataRequestOngoing) return;
        isDataRequestOngoing = true;
        this.query = query;
        groupArrayList.clear();
        listView.resetPosition();
        dynamicListAdapter.notifyDataSetChanged();

        InternetReader reader = new InternetReader(managedActivity);

        reader.setUrl("timelinefunction.php?findschoolchannels=true");

        reader.addParams("myid", managedActivity.getCurrentUser().getId());
        reader.addParams("position", listView.getPosition());
        reader.addParams("maximum", listView.getDataCount());
        reader.addParams("type", type);
        reader.addParams("query", query);
        reader.addParams("id", id);
        reader.addParams("calling_id", getArguments().getString("calling_id"));

        reader.addParams("school_id", managedActivity.getCurrentSchoolSingleton().getFixedId(managedActivity));
        reader.addParams("youcampus_id", managedActivity.getMyAccountSingleton().getInstitution());
        Log.d("asdfasfasdfasdfasdf", "type>>>" + type + "<<<<" + id + ">>>" + getArguments().getString("calling_id"));
        reader.setShowProgress(false);
        reader.setProgressMessage("Loading account details");
        reader.setOnInternetCompleteListener(response -> {
            Log.d("aldkfjasdfasdf", response);
            // Cleared again when the response arrives, so the rows parsed from it start from an
            // empty list.
            groupArrayList.clear();
            if (listView.getPosition().equalsIgnoreCase("0")) {
                listView.setSelection(0);
            }
            listView.notifyLoadingStarted(groupArrayList);

            parseData(response);
            dynamicListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            listView.onLoadingComplete(groupArrayList);
            isDataRequestOngoing = false;
        });
        reader.setOnErrorListener(error -> {
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            listView.showLoadingError();
            isDataRequestOngoing = false;
            setUpEmptyView();

        });

        reader.start();
    }

    /**
     * Removes the sticky timeline refresh so it is not delivered again, then posts a sticky parent
     * refresh in its place; this list is not reloaded here.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(final TimelineRefreshEvent event) {
        TimelineRefreshEvent timelineRefreshEvent =
                EventBus.getDefault().getStickyEvent(TimelineRefreshEvent.class);
        if (timelineRefreshEvent != null) {
            EventBus.getDefault().removeStickyEvent(timelineRefreshEvent);
        }
        EventBus.getDefault().postSticky(new ParentTimelineRefreshEvent());

    }

    /**
     * Handles ParentTimelineRefreshEvent by doing nothing, so the sticky event posted above does
     * not reload this fragment.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(final ParentTimelineRefreshEvent event) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            // Opens the channel organiser, passing the user's school as its toString text under
            // "data".
            Intent intent = new Intent(managedActivity, SchoolChannelOrganiserActivity.class);
            intent.putExtra("data", managedActivity.getMyAccountSingleton().getYouCampusSchool().toString());

            startActivity(intent);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getEmptyMessage() {
        return "Oops! No channels found";
    }

    @Override
    public boolean isFABVisible() {
        return false;
    }
}
