package com.norvivia.newlms.DashBoard.SingleSchool;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Objects.Events.ParentTimelineRefreshEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.PagedListView;

import java.util.ArrayList;

/**
 * Base of the paged channel lists of a school. Subclasses fetch a page in loadPage(boolean) and hand
 * the reply to parseData; the base shows the rows, pages on scrolling, refreshes on a pull and shows
 * getEmptyMessage() when there is nothing.
 */
public abstract class SingleSchoolHomeFragment extends BaseFragment {
    public SwipeRefreshLayout swipeRefreshLayout;
    public boolean isDataRequestOngoing = false;
    public PagedListView listView;
    public final ArrayList<Group> groupArrayList = new ArrayList<>();
    public DynamicListAdapter dynamicListAdapter;
    private TextView emptyView;
    /** The submitted search, null for the whole list: load more pages whichever is shown. */
    public String query;

    @Override
    public int getLayout() {
        return R.layout.fragment_single_school_home;
    }

    @Override
    public void setUpView(View view) {
        setHasOptionsMenu(true);
        swipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        listView = view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty);
        dynamicListAdapter = new DynamicListAdapter(groupArrayList, managedActivity) {
            @Override
            public View setUpView(View row, Object item, int position) {
                Group group = (Group) item;
                ((TextView) row.findViewById(R.id.name)).setText(group.getName());
                ((TextView) row.findViewById(R.id.short_desc)).setText(group.getShort_desc());
                return row;
            }

            @Override
            public int getLayout(int position, Object item) {
                return R.layout.channel_row;
            }
        };
        listView.setAdapter(dynamicListAdapter);
        listView.setOnItemClickListener((parent, row, position, id) -> ((Group) parent.getItemAtPosition(position)).viewGroup(managedActivity));
        swipeRefreshLayout.setOnRefreshListener(this::reload);
        listView.setOnLoadMoreListener(() -> loadPage(false));
        loadSavedData();
        loadPage(false);
    }

    /**
     * Starts again from the first page.
     */
    private void reload() {
        if (isDataRequestOngoing) return;
        query = null;
        listView.resetPosition();
        groupArrayList.clear();
        dynamicListAdapter.notifyDataSetChanged();
        loadPage(true);
    }

    /**
     * Adds the channels of a reply (a JSON array of groups) to the list.
     */
    public void parseData(String response) {
        groupArrayList.addAll(Group.parse(response));
        setUpEmptyView();
    }

    public void setUpEmptyView() {
        emptyView.setText(getEmptyMessage());
        emptyView.setVisibility(groupArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public abstract void loadSavedData();

    public abstract void loadPage(boolean userRefresh);

    public abstract String getEmptyMessage();

    public abstract boolean isFABVisible();

    /** The subclasses subscribe to both refresh events. */
    public abstract void onMessageEvent(TimelineRefreshEvent event);

    public abstract void onMessageEvent(ParentTimelineRefreshEvent event);
}
