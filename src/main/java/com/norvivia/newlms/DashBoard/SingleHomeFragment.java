/*
 * Builds the home dashboard from sections the server returns for the current user and school. The
 * first load starts from setUpView and goes through loadPage. On success, parseData refills
 * featuredArrayList from a JSON array and setUpNewView then turns each entry into a title and a
 * list, keyed by its data type. The list is shared between those two methods, so parsing must
 * finish before the views are built.
 */
package com.norvivia.newlms.DashBoard;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.Objects.Department;
import com.norvivia.newlms.Objects.FeaturedData;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.QuizCategory;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleHomeFragment extends BaseFragment {

    /**
     * Holds the sections from the latest response only, because parseData clears it before filling
     * it again.
     */
    final ArrayList<FeaturedData> featuredArrayList = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void setUpView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);



        // The first fetch is posted to the refresh layout's queue, so the spinner is turned on
        // after the view is attached rather than during setup.
        swipeRefreshLayout.post(() -> {
            // showing refresh animation before making http call
            swipeRefreshLayout.setRefreshing(true);
            loadPage(false);
        });


        // A pull-to-refresh passes true, which makes loadPage call start() instead of going
        // through the cache.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadPage(true);
        });

        // recycler2 does not scroll on its own, so its content moves with the surrounding scroll
        // parent.
        ViewCompat.setNestedScrollingEnabled(root.findViewById(R.id.recycler2), false);

        // The departments and past-questions blocks are shown or hidden from the current school's
        // settings, not from what the server sends.
        view.findViewById(R.id.departments).setVisibility(managedActivity.getCurrentSchoolSingleton().hasDepartments(managedActivity)?View.VISIBLE:View.GONE);

        view.findViewById(R.id.pqs).setVisibility(managedActivity.getCurrentSchoolSingleton().showPastQuestions(managedActivity) ?View.VISIBLE:View.GONE);

    }

    void loadPage(boolean reload) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("functions.php?singleapphome=true");

        internetReader.addParams("myid", managedActivity.getCurrentUser().getId());

        internetReader.addParams("school_id", managedActivity.getCurrentSchoolSingleton().getFixedId(managedActivity));

        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Loading account details");

        // The data is parsed before the spinner stops, and the views are built only after the list
        // holds the new data.
        internetReader.setOnInternetCompleteListener((successMessage) -> {
            parseData(successMessage);
            swipeRefreshLayout.setRefreshing(false);
            setUpNewView();
        });

        // called when an error occurs
        internetReader.setOnErrorListener((errorMessage) -> {
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });

        // first load goes through the cache, a pull-to-refresh fetches fresh data
        if (!reload) {
            internetReader.loadFromCache("postszz", false, true);
        } else {
            internetReader.start();
        }
    }

    private void parseData(String successMessage) {
        // If the reply is not a JSON array, the list stays empty and no section is redrawn. If it
        // fails partway, the entries read before the failure are kept.
        featuredArrayList.clear();
        JSONArray response = null;
        try {
            response = new JSONArray(successMessage);


            JSONObject jsonObject;

            for (int loop = 0; loop < response.length(); loop++) {
                jsonObject = response.getJSONObject(loop);
                featuredArrayList.add(new FeaturedData(jsonObject));
            }

        } catch (Exception jsonException) {
        }
    }

    private void setUpNewView() {
        for (FeaturedData data : featuredArrayList) {

            // Each known type fills a fixed pair: course goes to title2/recycler2, departments to
            // title1/recycler1, question to title4/recycler4. Other types are skipped, and a
            // repeated type overwrites the earlier one. Each title is set inside its own try, so a
            // failure there still lets the list be set up.
            switch (data.getDataType()) {
                case "course":
                    try {
                        ((TextView) root.findViewById(R.id.title2)).setText(data.getTitle());
                    } catch (Exception e) {

                    }
                    new ViewGenerator(managedActivity).setUpChannels(Group.parse(data.getDataArray()), root.findViewById(R.id.recycler2), false);
                    break;
                case "departments":
                    try {
                        ((TextView) root.findViewById(R.id.title1)).setText(data.getTitle());
                    } catch (Exception e) {

                    }
                    new ViewGenerator(managedActivity).setUpDepartments(Department.parse(data.getDataArray()), root.findViewById(R.id.recycler1));

                    break;
                case "question":
                    try {
                        ((TextView) root.findViewById(R.id.title4)).setText(data.getTitle());
                    } catch (Exception e) {

                    }
                    new ViewGenerator(managedActivity).setUpQuizCategories(QuizCategory.parse(data.getDataArray()), root.findViewById(R.id.recycler4));
                    break;

            }
        }

    }

    @Override
    public void refreshFragment() {

    }

    @Override
    public int getLayout() {
        return R.layout.singlehomefragment;
    }
}
