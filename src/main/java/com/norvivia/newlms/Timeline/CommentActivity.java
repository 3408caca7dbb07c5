package com.norvivia.newlms.Timeline;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The comments on one report card (extras class, term, studentid), with a box to post one. */
public class CommentActivity extends ManagedActivity {

    final ArrayList<JSONObject> comments = new ArrayList<>();
    DynamicRecyclerAdapter adapter;
    TextView empty;
    EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle("Comments");
        empty = findViewById(R.id.empty);
        input = findViewById(R.id.input);
        input.setVisibility(View.VISIBLE);
        input.setHint("Write a comment");
        Button post = findViewById(R.id.action);
        post.setVisibility(View.VISIBLE);
        post.setText("Post");
        post.setOnClickListener(v -> postComment());
        RecyclerView recycler = findViewById(R.id.recycler);
        adapter = new DynamicRecyclerAdapter(this, comments) {
            @Override
            public void getView(int position, Object item, View rowView) {
                JSONObject comment = (JSONObject) item;
                ((TextView) rowView.findViewById(R.id.title)).setText(comment.optString("text"));
                ((TextView) rowView.findViewById(R.id.subtitle)).setText(comment.optString("name"));
            }

            @Override
            public int getLayout() {
                return R.layout.simple_row;
            }

            @Override
            public boolean isFiltered(Object item, String query) {
                return ((JSONObject) item).optString("text").toLowerCase().contains(query);
            }
        };
        recycler.setLayoutManager(adapter.getVerticalLayoutManager());
        recycler.setAdapter(adapter);
        loadComments();
    }

    InternetReader reader(String url) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl(url);
        reader.addParams("class", getIntent().getStringExtra("class"));
        reader.addParams("term", getIntent().getStringExtra("term"));
        reader.addParams("studentid", getIntent().getStringExtra("studentid"));
        reader.setOnErrorListener(this::showalert);
        return reader;
    }

    void loadComments() {
        InternetReader reader = reader("functions.php?getcomments=true");
        reader.setShowProgress(false);
        reader.setProgressMessage("Loading comments");
        reader.setOnInternetCompleteListener(s -> {
            comments.clear();
            try {
                JSONArray array = new JSONArray(s);
                for (int i = 0; i < array.length(); i++) comments.add(array.getJSONObject(i));
            } catch (Exception ignored) {
            }
            adapter.notifyDataSetChanged();
            empty.setText("No comments yet");
            empty.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
        });
        reader.start();
    }

    void postComment() {
        String text = input.getText().toString().trim();
        if (text.length() < 1) return;
        InternetReader reader = reader("functions.php?postcomment=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("text", text);
        reader.setShowProgress(true);
        reader.setProgressMessage("Posting");
        reader.setOnInternetCompleteListener(s -> {
            if (s.equalsIgnoreCase("OK")) {
                input.setText("");
                loadComments();
            } else showalert(s);
        });
        reader.start();
    }
}
