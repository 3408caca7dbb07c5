package com.norvivia.newlms.ManageUsers;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.User;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Roll call of a class: extras class and subclass (else the class last chosen in the student list).
 * Tapping a student toggles present; Submit sends the present ones.
 */
public class RollCallActivityMy extends ManagedActivity {

    final ArrayList<User> students = new ArrayList<>();
    final HashSet<String> present = new HashSet<>();
    DynamicRecyclerAdapter adapter;
    String currentClass, currentSubClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle("Roll Call");
        currentClass = getIntent().hasExtra("class") ? getIntent().getStringExtra("class") : getSettings("class");
        currentSubClass = getIntent().hasExtra("subclass") ? getIntent().getStringExtra("subclass") : getSettings("subclass");
        RecyclerView recycler = findViewById(R.id.recycler);
        adapter = new DynamicRecyclerAdapter(this, students) {
            @Override
            public void getView(int position, Object item, View rowView) {
                User user = (User) item;
                ((TextView) rowView.findViewById(R.id.title)).setText(user.getFullName());
                ((TextView) rowView.findViewById(R.id.subtitle)).setText(present.contains(user.getId()) ? "Present" : "Absent");
                rowView.setOnClickListener(v -> {
                    if (!present.remove(user.getId())) present.add(user.getId());
                    notifyDataSetChanged();
                });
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
        Button submit = findViewById(R.id.action);
        submit.setVisibility(View.VISIBLE);
        submit.setText("Submit");
        submit.setOnClickListener(v -> submit());
        loadStudents();
    }

    void loadStudents() {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("schoolfunctions.php?getstudents=true");
        reader.addParams("school_id", getCurrentSchoolSingleton().getId());
        reader.addParams("class", currentClass);
        reader.addParams("subclass", currentSubClass);
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading students");
        reader.setOnInternetCompleteListener(s -> {
            students.clear();
            User.parseUsers(s, students);
            adapter.notifyDataSetChanged();
            TextView empty = findViewById(R.id.empty);
            empty.setText("No students in this class");
            empty.setVisibility(students.isEmpty() ? View.VISIBLE : View.GONE);
        });
        reader.setOnErrorListener(this::showalert);
        reader.start();
    }

    void submit() {
        JSONArray ids = new JSONArray();
        for (User user : students) if (present.contains(user.getId())) ids.put(user.getId());
        InternetReader reader = new InternetReader(this);
        reader.setUrl("schoolfunctions.php?rollcall=true");
        reader.addParams("school_id", getCurrentSchoolSingleton().getId());
        reader.addParams("class", currentClass);
        reader.addParams("subclass", currentSubClass);
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("present", ids.toString());
        reader.setShowProgress(true);
        reader.setProgressMessage("Submitting roll call");
        reader.setOnInternetCompleteListener(s -> {
            if (s.equalsIgnoreCase("OK")) toast("Roll call submitted: " + ids.length() + " of " + students.size() + " present");
            else showalert(s);
        });
        reader.setOnErrorListener(this::showalert);
        reader.start();
    }
}
