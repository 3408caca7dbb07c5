package com.norvivia.newlms.Groups;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.GroupTab;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.StringSelectionListener;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the sections of the channel in the extra "data" (Group JSON) and adds new ones. The
 * result is RESULT_OK once a section was added, so the channel screen reloads.
 */
public class ChannelTabManagerActivity extends ManagedActivity {

    Group group;
    final ArrayList<GroupTab> tabs = new ArrayList<>();
    DynamicRecyclerAdapter adapter;
    TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        try {
            group = new Group(new JSONObject(getIntent().getStringExtra("data")));
        } catch (Exception e) {
            group = new Group();
        }
        setTitle(group.getName());
        empty = findViewById(R.id.empty);
        RecyclerView recycler = findViewById(R.id.recycler);
        adapter = new DynamicRecyclerAdapter(this, tabs) {
            @Override
            public void getView(int position, Object item, View rowView) {
                ((TextView) rowView.findViewById(R.id.title)).setText(((GroupTab) item).getName());
                ((TextView) rowView.findViewById(R.id.subtitle)).setText("Section " + (position + 1));
            }

            @Override
            public int getLayout() {
                return R.layout.simple_row;
            }

            @Override
            public boolean isFiltered(Object item, String query) {
                return ((GroupTab) item).getName().toLowerCase().contains(query);
            }
        };
        recycler.setLayoutManager(adapter.getVerticalLayoutManager());
        recycler.setAdapter(adapter);
        Button add = findViewById(R.id.action);
        add.setVisibility(View.VISIBLE);
        add.setText("Add section");
        add.setOnClickListener(v -> askSectionName());
        showTabs();
    }

    void showTabs() {
        tabs.clear();
        tabs.addAll(group.getGroupTabs());
        adapter.notifyDataSetChanged();
        empty.setText("This channel has no sections yet");
        empty.setVisibility(tabs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void askSectionName() {
        showTextProviderDialog("Name of the new section", "", InputType.TYPE_CLASS_TEXT, new StringSelectionListener() {
            @Override
            public void onSelection(String name) {
                if (name.trim().length() > 0) addSection(name.trim());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    void addSection(String name) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?addtab=true");
        reader.addParams("groupid", group.getId());
        reader.addParams("name", name);
        reader.setShowProgress(true);
        reader.setProgressMessage("Adding section");
        reader.setOnInternetCompleteListener(s -> {
            if (s.equalsIgnoreCase("OK")) {
                setResult(RESULT_OK);
                reloadGroup();
            } else showalert(s);
        });
        reader.setOnErrorListener(this::showalert);
        reader.start();
    }

    void reloadGroup() {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?getgroup=true");
        reader.addParams("id", group.getId());
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.setShowProgress(false);
        reader.setProgressMessage("Loading sections");
        reader.setOnInternetCompleteListener(s -> {
            try {
                group = new Group(new JSONObject(s));
                showTabs();
            } catch (Exception e) {
                showalert(s);
            }
        });
        reader.setOnErrorListener(this::showalert);
        reader.start();
    }
}
