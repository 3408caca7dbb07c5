/*
 * Lets the user see and change which channels (groups) appear in the desktop app linked to the
 * current school's desktop id. loadGroups fetches the list and replaces groupArrayList in place.
 * The add and remove actions send the desktop id and group id to their own endpoints. On success
 * they show an alert whose REFRESH button reloads the list through refreshUI. setUpUI must run
 * before refreshUI, because refreshUI and the load callbacks use the swipeRefreshLayout and the
 * adapter that setUpUI creates.
 */
package com.norvivia.newlms.School;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DesktopManagerActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desktop_manager);

        setTitle("Desktop Channels");

        setUpUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.desktop_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add opens ActionUtil's group picker; the chosen result is cast to Group and sent to the
        // server.
        if (item.getItemId() == R.id.add) {
            new ActionUtil(this)
                    .selectGroup(result -> {
                        addChannelToDesktop((Group) result);
                    });
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts desktopid and groupid. The list is not reloaded until the user taps REFRESH in the
     * success alert, and on error the reader's message appears as a toast.
     */
    private void addChannelToDesktop(Group group) {
        InternetReader reader = new InternetReader(this);
        reader.setOnInternetCompleteListener(s -> {
            showAlert("Channel added successfully to desktop app",
                    new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            refreshUI();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "REFRESH");
        });
        reader.setOnErrorListener(s -> {
            toast(s);
        });
        Map<String, String> params = new HashMap<>();
        params.put("desktopid", getCurrentSchoolSingleton().fixedDesktopID(this));
        params.put("groupid", group.getId());
        reader.setParams(params);
        reader.setUrl("functions.php?adddesktopchannel=true");
        reader.setProgressMessage("Adding channel to desktop app");
        reader.setShowProgress(true);
        reader.start();
    }

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The recycler adapter receives this same instance, so each load clears and refills it rather
     * than assigning a new list.
     */
    final ArrayList<Group> groupArrayList = new ArrayList<>();
    DynamicRecyclerAdapter dynamicRecyclerAdapter;

    private void setUpUI() {
        RecyclerView list = findViewById(R.id.recycler);
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        TextView top_empty = findViewById(R.id.empty_top);
        TextView bottom_empty = findViewById(R.id.empty_bottom);

        // Empty-state text uses the school's channel name in lowercase, e.g. "Channel" gives "You
        // haven't added any channel yet" and "Tap to explore channels".
        top_empty.setText("You haven't added any " + getCurrentSchoolSingleton().getChannelName(this).toLowerCase() + " yet");
        bottom_empty.setText("Tap to explore " + getCurrentSchoolSingleton().getChannelName(this).toLowerCase() + "s");
        findViewById(R.id.signupx).setOnClickListener((v) -> {
            getCurrentSchoolSingleton().viewChannels(this);
        });
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, groupArrayList) {
            @Override
            public void getView(int position, Object myGroup, View view) {
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                ImageView more = (ImageView) view.findViewById(R.id.more);
                TextView text = (TextView) view.findViewById(R.id.name);
                TextView product = (TextView) view.findViewById(R.id.product);
                TextView subtitle = (TextView) view.findViewById(R.id.address);
                final Group group = (Group) myGroup;

                product.setText(group.getChannelNumber());
                text.setText(group.getName());
                subtitle.setText(group.getShort_desc());
                DesktopManagerActivity.this.global.loadWebImageWithPlaceholder(imageView,
                        group.getImageUrl(), DesktopManagerActivity.this, R.drawable.one_direction_blur);
                // The overflow button opens the options sheet for this row's group.
                more.setOnClickListener((v) -> {
                    showOptions(group);
                });

            }

            @Override
            public boolean isFiltered(Object object, String query) {

                // The adapter's filter lowercases query, so this compares lowercase text.
                return ((Group) object).getName().toLowerCase().contains(query);

            }

            @Override
            public int getLayout() {
                return R.layout.desktop_item;
            }
        };
        list.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
        list.setAdapter(dynamicRecyclerAdapter);
        // The first load starts as soon as the list is wired up.
        refreshUI();
    }

    private void showOptions(final Group group) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();

        // Fetches the group by id before viewing it, instead of using the row's copy.
        buttons.add(new DynamicMenuButton("View Channel", () -> {
            new ActionUtil(this)
                    .getGroup(group.getId(), result -> {
                        ((Group) result).viewGroup(this);
                    }, false, true);
        }));
        buttons.add(new DynamicMenuButton("Remove from Desktop", () -> {
            // Removal is wired to this alert's onCancel callback, while onSelect does nothing.
            showAlert("Sure to remove from desktop?",
                    "CANCEL", "REMOVE",
                    new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {

                        }

                        @Override
                        public void onCancel() {
                            removeFromDesktop(group);
                        }
                    });
        }));

        showBottomSheet("Channel Options", buttons, R.drawable.def_logo);
    }

    /**
     * Sends the same parameters as addChannelToDesktop to the removefromdesktop endpoint; the row
     * stays on screen until a refresh reloads the list.
     */
    final void removeFromDesktop(Group group) {
        InternetReader reader = new InternetReader(this);
        reader.setOnInternetCompleteListener(s -> {
            showAlert("Channel removed successfully from desktop app",
                    new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            refreshUI();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "REFRESH");
        });
        reader.setOnErrorListener(s -> {
            toast(s);
        });
        Map<String, String> params = new HashMap<>();
        params.put("desktopid", getCurrentSchoolSingleton().fixedDesktopID(this));
        params.put("groupid", group.getId());
        reader.setParams(params);
        reader.setUrl("functions.php?removefromdesktop=true");
        reader.setProgressMessage("Removing channel from desktop app");
        reader.setShowProgress(true);
        reader.start();
    }

    @Override
    public void refreshUI() {
        // Posting queues the work on the layout's message queue, so the spinner starts after the
        // current UI pass, also when setUpUI calls this during onCreate.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadGroups();
        });
    }

    private void loadGroups() {
        InternetReader reader = new InternetReader(this);
        // Each successful load replaces the whole list with the parsed response, then stops the
        // spinner and updates the empty view.
        reader.setOnInternetCompleteListener(s -> {
            groupArrayList.clear();
            groupArrayList.addAll(Group.parse(s));
            dynamicRecyclerAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            showEmptyView();
        });
        // On error the rows already listed stay, the spinner stops and the empty view reflects
        // whatever is still shown.
        reader.setOnErrorListener(s -> {
            toast(s);
            swipeRefreshLayout.setRefreshing(false);
            showEmptyView();
        });
        Map<String, String> params = new HashMap<>();
        params.put("id", getCurrentSchoolSingleton().fixedDesktopID(this));
        reader.setParams(params);
        reader.setUrl("functions.php?getdesktopchannels=true");
        reader.setProgressMessage("Loading all admins");
        // The swipe spinner is the only progress shown for this load.
        reader.setShowProgress(false);
        reader.start();

    }

    /**
     * The empty layout shows only when no group is listed, e.g. after a response that parses to
     * zero groups.
     */
    private void showEmptyView() {
        if (groupArrayList.size() > 0) {
            findViewById(R.id.empty_Layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
        }
    }
}
