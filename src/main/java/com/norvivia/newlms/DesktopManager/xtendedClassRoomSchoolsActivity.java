/*
 * Shows the schools fetched from the server as a searchable list, lets the user join one after a
 * confirmation, and lets school owners create a new one. onCreate calls setUpUI, which builds an
 * adapter over desktopAppArrayList and starts the first refreshUI. refreshUI runs loadGroups,
 * which refills that same list, notifies the adapter and updates the empty view. Joining runs
 * addToDesktopApp, then Login, then posts sticky EventBus events and closes the activity.
 */
package com.norvivia.newlms.DesktopManager;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManageUsers.Grading.RecordClassScoreActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.DesktopApp;
import com.norvivia.newlms.Objects.Events.CoursePurchaseEvent;
import com.norvivia.newlms.Objects.Events.DesktopAppUpdateEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class xtendedClassRoomSchoolsActivity extends ManagedActivity {
    /**
     * Final and shared by reference with the adapter, so loadGroups clears and refills it in place
     * instead of replacing it, and the adapter always sees the current entries.
     */
    final ArrayList<DesktopApp> desktopAppArrayList = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Assigned in setUpUI; the search listener checks it for null before filtering.
     */
    DynamicRecyclerAdapter dynamicRecyclerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xtended_class_room_schools);
        setTitle("Select your school");
        // Must run before the next line because it assigns swipeRefreshLayout; it also triggers
        // the first load through refreshUI.
        setUpUI();

        swipeRefreshLayout.setOnRefreshListener(this::refreshUI);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.xtendedclassroom_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        // Each keystroke re-filters the list through the adapter's isFiltered; any exception from
        // filtering is shown as a toast instead of propagating.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    if (dynamicRecyclerAdapter != null) {
                        dynamicRecyclerAdapter.getFilter().filter(newText);
                    }
                } catch (Exception e) {
                    toast(e.toString());
                }

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submission to the SearchView's default handling;
                // filtering already happens as text changes.
                return false;
            }

        });

        searchView.setSearchableInfo(((SearchManager) getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(new ComponentName(this, RecordClassScoreActivity.class)));
        searchView.setIconifiedByDefault(false); // Do no iconify the widget; expand it by default
        // The create-school action is visible only when the account reports being a school owner.
        menu.findItem(R.id.action_new).setVisible(getMyAccountSingleton().isSchoolOwner());

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new) {
            createSchool();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    private void createSchool() {
        // Prompts for a name with word capitalisation; confirming sends it to the server, while
        // cancelling does nothing.
        showTextProviderDialog("Name of school", "",
                InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
                    @Override
                    public void onSelection(String string) {
                        createSchoolOnline(string);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void createSchoolOnline(String name) {
        InternetReader pr = new InternetReader(this);
        pr.setOnInternetCompleteListener(s -> {
            // The server signals success with the text OK in any letter case, for example "ok";
            // any other reply text is shown to the user as an alert.
            if (s.equalsIgnoreCase("OK")) {
                toast("School created successfully");
                refreshUI();
            } else {
                showAlert(s);
            }
        });
        pr.addParams("myid", getMyAccountSingleton().getId());
        pr.addParams("name", name);
        pr.setUrl("functions.php?newdesktopapp=true");
        pr.setShowProgress(true);
        pr.setProgressMessage("Creating new school");
        pr.start();

        pr.setOnErrorListener(s -> {
            toast("Could not connect");
        });

    }

    private void setUpUI() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        TextView empty1 = ((TextView) findViewById(R.id.empty_top));
        TextView empty2 = ((TextView) findViewById(R.id.empty_bottom));
        empty1.setText("No schools found");
        empty2.setText("Tap to refresh");
        // Tapping this view in the empty layout reloads the list.
        findViewById(R.id.signupx).setOnClickListener(v -> refreshUI());

        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, desktopAppArrayList) {
            @Override
            public boolean isFiltered(Object data, String keywords) {
                // Matches when the lowercased name contains the keywords as given, e.g. "Green
                // Hill" becomes "green hill", which contains "hill".
                String name = ((DesktopApp) data).getName().toLowerCase();

                if (name.contains(keywords)) {
                    return true;
                }

                return false;
            }

            @Override
            public int getLayout() {
                return R.layout.desktop_app_item;
            }

            @Override
            public void getView(int position, Object data, View view) {
                TextView name = view.findViewById(R.id.name);
                final DesktopApp desktopApp = ((DesktopApp) data);
                name.setText(desktopApp.getName());
                view.setOnClickListener(view1 -> {
                    // Joining is confirmed first; CONTINUE calls addToDesktopApp and CANCEL does
                    // nothing.
                    showAlert("You will be added to " + desktopApp.getName() + "'s e-Learning classes", "CONTINUE", "CANCEL", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            addToDesktopApp(desktopApp);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                });
            }
        };
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        refreshUI();
    }


    @Override
    public void refreshUI() {
        // Posting queues the work on the view's message queue, so the spinner is set and the
        // request starts after the current UI pass rather than during onCreate.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadGroups();
        });
    }

    private void loadGroups() {

        InternetReader pr = new InternetReader(this);
        pr.setOnInternetCompleteListener(s -> {
            // The list is cleared before parsing, so a reply that is not a JSON array swallows the
            // JSONException and leaves the list empty; the spinner still stops and the empty view
            // still shows.
            desktopAppArrayList.clear();
            try {
                desktopAppArrayList.addAll(DesktopApp.parse(new JSONArray(s)));
            } catch (JSONException e) {

            }
            dynamicRecyclerAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            showEmptyView();
        });
        // On a network error the list is left untouched, so previously loaded schools stay visible
        // while the spinner stops.
        pr.setOnErrorListener(s -> {
            toast(s);
            swipeRefreshLayout.setRefreshing(false);
            showEmptyView();
        });

        Map<String, String> params = new HashMap<>();
        // The server is queried with the id returned by fixedDesktopID on the current school
        // singleton.
        params.put("id", getCurrentSchoolSingleton().fixedDesktopID(this));
        pr.setParams(params);
        pr.setUrl("functions.php?getdesktopapps=true");
        pr.setProgressMessage("Loading all admins");
        // No progress dialog is shown because the swipe-refresh spinner already indicates loading.
        pr.setShowProgress(false);

        pr.start();

    }


    private void showEmptyView() {
        // The empty layout is hidden only when at least one school is loaded and shown otherwise,
        // covering both empty replies and failed loads.
        if (desktopAppArrayList.size() > 0) {
            findViewById(R.id.empty_Layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
        }
    }

    final void addToDesktopApp(final DesktopApp desktopApp) {
        InternetReader pr = new InternetReader(this);
        pr.setOnInternetCompleteListener(s -> {
            // Only an OK reply, in any letter case, continues; any other reply is silently ignored
            // and the activity stays open.
            if (s.equalsIgnoreCase("OK")) {
                // After joining, Login runs again; only when it succeeds are both events posted
                // and the activity finished, while a failed login leaves the screen open with no
                // message.
                Login(new LoginListener() {
                    @Override
                    public void onLoggedIn() {
                        // Sticky posts keep the latest event of each type so subscribers that
                        // register later still receive it after this activity finishes.
                        EventBus.getDefault().postSticky(new DesktopAppUpdateEvent());
                        EventBus.getDefault().postSticky(new CoursePurchaseEvent());
                        finish();
                    }

                    @Override
                    public void onFail(String s) {
                        // Login Failed
                    }
                });
            }
        });
        pr.addParams("myid", getMyAccountSingleton().getId());
        pr.addParams("app_id", desktopApp.getId());
        pr.setUrl("functions.php?addtodesktopapp=true");
        pr.setShowProgress(true);
        pr.setProgressMessage("Adding you to " + desktopApp.getName());
        pr.start();
        pr.setOnErrorListener(s -> {
            toast("Could not connect");
        });
    }

}
