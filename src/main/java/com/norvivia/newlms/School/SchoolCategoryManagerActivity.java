/*
 * Lists a school's lesson categories as Department objects and lets the user create, rename and
 * remove them through server calls. refreshUI shows the swipe spinner and calls
 * loadSchoolCategories, which refills departmentArrayList from the parsed JSON and toggles the
 * empty view. Create, rename and remove each send one request and treat a reply of "OK", in any
 * letter case, as success. On success they reload through refreshUI, and any other reply text is
 * shown in an alert. The list, the adapter and the swipe layout are fields shared by these
 * methods, and setUpUI must run before anything touches swipeRefreshLayout.
 */
package com.norvivia.newlms.School;

import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Department;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SchoolCategoryManagerActivity extends ManagedActivity {


    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Being final, the same list handed to the adapter is cleared and refilled in place on every
     * load.
     */
    final ArrayList<Department> departmentArrayList = new ArrayList<>();
    DynamicRecyclerAdapter dynamicRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_school_category_manager);
        setTitle("Manage Categories");
        // setUpUI assigns swipeRefreshLayout, so it must come before the listener line, which
        // would otherwise hit a null field; setUpUI also starts the first load.
        setUpUI();
        swipeRefreshLayout.setOnRefreshListener(this::refreshUI);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.category_menu,menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_new is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_new) {
            createCategory();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void createCategory() {
        // The dialog opens with empty text and cancelling does nothing; the typed text is passed
        // on unchecked, so any rejection arrives as a non-OK reply.
        showTextProviderDialog("Name of category", "",
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, new StringSelectionListener() {
                    @Override
                    public void onSelection(String s) {

                        createCategoryOnline(s);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Sends the account id and the name; "OK" reloads the list, and any other reply is shown as
     * the alert message.
     */
    private void createCategoryOnline(String name) {
        InternetReader reader = new InternetReader(this);
        reader.setOnInternetCompleteListener(response -> {

            if (response.equalsIgnoreCase("OK")) {
                toast("Category created successfully");
                refreshUI();

            } else
                showAlert(response);
        });
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("name",name);
        reader.setUrl("functions.php?newschoolcategory=true");
        // Unlike the list load, this request shows a progress indicator with the message below.
        reader.setShowProgress(true);
        reader.setProgressMessage("Creating new category");
        reader.start();
        reader.setOnErrorListener(error -> toast("Could not connect"));
    }


    private void setUpUI() {

        RecyclerView recyclerView = findViewById(R.id.recycler);
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);

        TextView topView = findViewById(R.id.empty_top);
        TextView bottomView = findViewById(R.id.empty_bottom);

        // These texts fill the empty view that showEmptyView reveals when no categories are
        // loaded.
        topView.setText("No lesson category found");
        bottomView.setText("Tap to refresh");

        // Tapping signupx retries the load.
        findViewById(R.id.signupx).setOnClickListener(v -> refreshUI());

        // The adapter reads departmentArrayList directly, so each row binds the Department at its
        // position, and tapping a row opens the edit sheet for that category.
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, departmentArrayList) {
            @Override
            public void getView(int position, Object object, View v) {

                final TextView name = v.findViewById(R.id.name);

                // The cast holds because the list is only filled from Department.parse.
                final Department category = (Department) object;

                name.setText(category.getName());

                v.setOnClickListener(v1 -> {
                    showOptions(category);
                });
            }

            @Override
            public boolean isFiltered(Object object, String query) {
                // The adapter's filter lowercases the query, so this compares lowercase text.
                return ((Department) object).getName().toLowerCase().contains(query);
            }

            @Override
            public int getLayout() {
                return R.layout.category_app_item;
            }
        };

        RecyclerView.LayoutManager layoutManager = dynamicRecyclerAdapter.getVerticalLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(dynamicRecyclerAdapter);

        // The first load starts here, after the adapter is attached, so parsed rows have somewhere
        // to appear.
        refreshUI();

    }



    /**
     * Both actions capture the tapped Department, so later requests use its id even if the list
     * reloads in the meantime.
     */
    private void showOptions(Department category) {

        final ArrayList<DynamicMenuButton> list = new ArrayList<>();
        list.add(new DynamicMenuButton("Rename Category", () -> {


            // The dialog is prefilled with the current name, and the entered text goes to
            // updateCategoryName, which rejects an empty string.
            showTextProviderDialog("Name of category", category.getName(),
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                    new StringSelectionListener() {
                        @Override
                        public void onSelection(String s) {
                            updateCategoryName(category, s);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "Save", "Cancel");
        }));

        list.add(new DynamicMenuButton("Remove Category", () -> {

            // Removal goes ahead only through REMOVE; CANCEL does nothing.
            showAlert("This cannot be undone", "REMOVE",
                    "CANCEL", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            deleteCategory(category);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }));

        showBottomSheet("Edit Category", list, R.drawable.def_logo);
    }


    /**
     * Only the category id is sent; a failed connection shows a toast and leaves the list as it
     * was.
     */
    final void deleteCategory(Department category) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?removeschoolcategory=true");
        reader.addParams("id", category.getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Removing category");
        reader.setOnInternetCompleteListener(s -> {

            if (s.equalsIgnoreCase("OK")) {
                // The list reloads when the success alert is confirmed or dismissed.
                showAlert("Category deleted successfully", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        refreshUI();
                    }

                    @Override
                    public void onCancel() {
                        refreshUI();
                    }
                }, "OK");

            } else
                showAlert(s);

        });
        reader.setOnErrorListener(s -> toast("Could not connect"));
        reader.start();

    }

    final void updateCategoryName(Department category, String name) {
        // An empty name is refused locally with a toast and no request; a name made only of spaces
        // is not empty and is still sent.
        if (name.isEmpty()) {
            toast("Please enter a valid name");
        } else {
            InternetReader reader = new InternetReader(this);
            reader.setUrl("functions.php?editschoolcategoryname=true");
            reader.addParams("name", name);
            reader.addParams("id", category.getId());
            reader.setShowProgress(true);
            reader.setProgressMessage("Editing category name");
            reader.setOnInternetCompleteListener(response -> {

                if (response.equalsIgnoreCase("OK")) {
                    // Only pressing OK reloads; dismissing the alert leaves the old name on screen
                    // until the next refresh.
                    showAlert("Category updated successfully", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            refreshUI();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "OK");

                } else
                    showAlert(response);

            });
            reader.setOnErrorListener(error -> toast("Could not connect"));
            reader.start();


        }
    }


    @Override
    public void refreshUI() {
        // The spinner and the request start together in a runnable posted to the layout, so both
        // run on the UI thread after the current work finishes.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadSchoolCategories();
        });
    }

    private void loadSchoolCategories() {
        InternetReader reader = new InternetReader(this);
        reader.setOnInternetCompleteListener(s -> {

            // The list is cleared before parsing. If the body is not a JSON array, the list stays
            // empty, the empty view appears and the server's message is shown.
            departmentArrayList.clear();

            try {
                departmentArrayList.addAll(Department.parse(new JSONArray(s)));
            } catch (JSONException e) {
                toast(s);
            }

            dynamicRecyclerAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            showEmptyView();

        });
        // A connection error does not clear the list, so rows from the last successful load stay
        // visible while the error text is toasted.
        reader.setOnErrorListener(s -> {
            toast(s);
            swipeRefreshLayout.setRefreshing(false);
            showEmptyView();
        });
        final Map<String, String> params = new HashMap<>();
        // The request is keyed by the current school's fixedDesktopID.
        params.put("id", getCurrentSchoolSingleton().fixedDesktopID(this));

        reader.setParams(params);
        reader.setUrl("functions.php?getschoolcategories=true");
        reader.setProgressMessage("Loading all admins");
        // No progress dialog appears here; the swipe spinner is the only loading indicator.
        reader.setShowProgress(false);
        reader.start();
    }


    /**
     * The empty layout is visible exactly when departmentArrayList has no rows, whether after a
     * load or after an error.
     */
    private void showEmptyView() {
        if (departmentArrayList.size() > 0)
            findViewById(R.id.empty_Layout).setVisibility(View.GONE);
        else
            findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
    }
}
