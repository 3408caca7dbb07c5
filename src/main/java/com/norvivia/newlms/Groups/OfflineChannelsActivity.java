package com.norvivia.newlms.Groups;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.OfflineStudy.OfflineVideoActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

/** Lists the channels on the memory card (<root>appdata_3.json); tapping one opens its videos. */
public class OfflineChannelsActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle("Offline Channels");
        String data = "";
        try (Scanner scanner = new Scanner(new File(global.getroot(), "appdata_3.json"), "UTF-8")) {
            data = scanner.useDelimiter("\\A").next();
        } catch (Exception ignored) {
        }
        ArrayList<Group> groups = Group.parse(data);
        TextView empty = findViewById(R.id.empty);
        empty.setText("No channels found on the memory card");
        empty.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recycler = findViewById(R.id.recycler);
        DynamicRecyclerAdapter adapter = new DynamicRecyclerAdapter(this, groups) {
            @Override
            public void getView(int position, Object item, View rowView) {
                Group group = (Group) item;
                ((TextView) rowView.findViewById(R.id.title)).setText(group.getName());
                ((TextView) rowView.findViewById(R.id.subtitle)).setText("Tap to start lessons");
                rowView.setOnClickListener(v -> {
                    Intent intent = new Intent(OfflineChannelsActivity.this, OfflineVideoActivity.class);
                    intent.putExtra("key", "");
                    intent.putExtra("name", group.getName());
                    intent.putExtra("projectid", group.getId());
                    intent.putExtra("id", group.getId());
                    startActivity(intent);
                });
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
    }
}
