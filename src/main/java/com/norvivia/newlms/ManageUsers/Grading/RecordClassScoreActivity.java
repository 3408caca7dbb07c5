package com.norvivia.newlms.ManageUsers.Grading;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Records scores for a class: extras class and subclass (else the class, term and subject last
 * chosen in the student list). Tapping a student asks for the score and sends it.
 */
public class RecordClassScoreActivity extends ManagedActivity {

    final ArrayList<User> students = new ArrayList<>();
    final HashMap<String, String> scores = new HashMap<>();
    DynamicRecyclerAdapter adapter;
    String currentClass, currentSubClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle("Record Scores");
        currentClass = getIntent().hasExtra("class") ? getIntent().getStringExtra("class") : getSettings("class");
        currentSubClass = getIntent().hasExtra("subclass") ? getIntent().getStringExtra("subclass") : getSettings("subclass");
        RecyclerView recycler = findViewById(R.id.recycler);
        adapter = new DynamicRecyclerAdapter(this, students) {
            @Override
            public void getView(int position, Object item, View rowView) {
                User user = (User) item;
                ((TextView) rowView.findViewById(R.id.title)).setText(user.getFullName());
                ((TextView) rowView.findViewById(R.id.subtitle)).setText(scores.containsKey(user.getId())
                        ? "Score: " + scores.get(user.getId()) : "Tap to record a score");
                rowView.setOnClickListener(v -> askScore(user));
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

    void askScore(User user) {
        showTextProviderDialog("Score of " + user.getFullName(), scores.containsKey(user.getId()) ? scores.get(user.getId()) : "",
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new StringSelectionListener() {
                    @Override
                    public void onSelection(String score) {
                        if (score.trim().length() > 0) recordScore(user, score.trim());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    void recordScore(User user, String score) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("schoolfunctions.php?recordscore=true");
        reader.addParams("student_id", user.getId());
        reader.addParams("class", currentClass);
        reader.addParams("term", getSettings("term"));
        reader.addParams("subject", getSettings("subject"));
        reader.addParams("score", score);
        reader.addParams("school_id", getCurrentSchoolSingleton().getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Saving score");
        reader.setOnInternetCompleteListener(s -> {
            if (s.equalsIgnoreCase("OK")) {
                scores.put(user.getId(), score);
                adapter.notifyDataSetChanged();
            } else showalert(s);
        });
        reader.setOnErrorListener(this::showalert);
        reader.start();
    }
}
