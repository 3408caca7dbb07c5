package com.norvivia.newlms.School;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

/** Lists the teachers who asked to join this school. */
public class TeacherRequestsActivity extends ManagedActivity {

    final ArrayList<User> requests = new ArrayList<>();
    DynamicRecyclerAdapter adapter;
    TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle("Teacher Requests");
        empty = findViewById(R.id.empty);
        RecyclerView recycler = findViewById(R.id.recycler);
        adapter = new DynamicRecyclerAdapter(this, requests) {
            @Override
            public void getView(int position, Object item, View rowView) {
                User request = (User) item;
                ((TextView) rowView.findViewById(R.id.title)).setText(request.getFullName());
                ((TextView) rowView.findViewById(R.id.subtitle)).setText(request.getPhone());
            }

            @Override
            public int getLayout() {
                return R.layout.simple_row;
            }

            @Override
            public boolean isFiltered(Object item, String query) {
                return ((User) item).getFullName().toLowerCase().contains(query);
            }
        };
        recycler.setLayoutManager(adapter.getVerticalLayoutManager());
        recycler.setAdapter(adapter);
        loadRequests();
    }

    void loadRequests() {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?getteacherrequests=true");
        reader.addParams("school_id", getCurrentSchoolSingleton().getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading requests");
        reader.setOnInternetCompleteListener(s -> {
            requests.clear();
            User.parseUsers(s, requests);
            adapter.notifyDataSetChanged();
            empty.setText("No pending teacher requests");
            empty.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
        });
        reader.setOnErrorListener(this::showalert);
        reader.start();
    }
}
