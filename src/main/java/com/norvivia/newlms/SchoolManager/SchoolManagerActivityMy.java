package com.norvivia.newlms.SchoolManager;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.SchoolClass;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;

import java.util.ArrayList;

/** The school's control panel: lists the classes of the current school. */
public class SchoolManagerActivityMy extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle(getCurrentSchoolSingleton().getName());
        ArrayList<SchoolClass> classes = getCurrentSchoolSingleton().getSchoolClassArrayList();
        TextView empty = findViewById(R.id.empty);
        empty.setText("This school has no classes yet");
        empty.setVisibility(classes.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recycler = findViewById(R.id.recycler);
        DynamicRecyclerAdapter adapter = new DynamicRecyclerAdapter(this, classes) {
            @Override
            public void getView(int position, Object item, View rowView) {
                ((TextView) rowView.findViewById(R.id.title)).setText(((SchoolClass) item).getSchoolclass());
                ((TextView) rowView.findViewById(R.id.subtitle)).setText("Class");
            }

            @Override
            public int getLayout() {
                return R.layout.simple_row;
            }

            @Override
            public boolean isFiltered(Object item, String query) {
                return ((SchoolClass) item).getSchoolclass().toLowerCase().contains(query);
            }
        };
        recycler.setLayoutManager(adapter.getVerticalLayoutManager());
        recycler.setAdapter(adapter);
    }
}
