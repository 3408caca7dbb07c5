package com.norvivia.newlms.Groups.SetUp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

/** Lists all my channels; tapping one adds it to the current school. */
public class AllChannelOrganiser extends ManagedActivity {

    final ArrayList<Group> groups = new ArrayList<>();
    DynamicRecyclerAdapter adapter;
    TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle("Add a channel");
        empty = findViewById(R.id.empty);
        RecyclerView recycler = findViewById(R.id.recycler);
        adapter = new DynamicRecyclerAdapter(this, groups) {
            @Override
            public void getView(int position, Object item, View rowView) {
                Group group = (Group) item;
                ((TextView) rowView.findViewById(R.id.title)).setText(group.getName());
                ((TextView) rowView.findViewById(R.id.subtitle)).setText("Tap to add");
                rowView.setOnClickListener(v -> addChannel(group));
            }

            @Override
            public int getLayout() {
                return R.layout.simple_row;
            }

            @Override
            public boolean isFiltered(Object item, String query) {
                return ((Group) item).getName().toLowerCase().contains(query);
            }
        };
        recycler.setLayoutManager(adapter.getVerticalLayoutManager());
        recycler.setAdapter(adapter);
        loadChannels();
    }

    /** The school the channels are added to. */
    String getTargetSchoolId() {
        return getCurrentSchoolSingleton().getId();
    }

    void loadChannels() {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?getgroups=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading channels");
        reader.setOnInternetCompleteListener(s -> {
            groups.clear();
            groups.addAll(Group.parse(s));
            adapter.notifyDataSetChanged();
            empty.setText("You have no channels yet");
            empty.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        });
        reader.setOnErrorListener(this::showalert);
        reader.start();
    }

    void addChannel(Group group) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?addschoolchannel=true");
        reader.addParams("school_id", getTargetSchoolId());
        reader.addParams("groupid", group.getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Adding " + group.getName());
        reader.setOnInternetCompleteListener(s -> {
            if (s.equalsIgnoreCase("OK")) toast(group.getName() + " added");
            else showalert(s);
        });
        reader.setOnErrorListener(this::showalert);
        reader.start();
    }
}
