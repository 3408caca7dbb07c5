/*
 * Adapts the drawer's entry list for a ListView, using each entry's position as its id. Rows are
 * recycled: a passed-in view is reused, and only its text is reset.
 */
package com.norvivia.newlms.OfflineStudy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Entry;

import java.util.List;

/**
 * Drawer list of the offline video screens: one row per entry, showing its text.
 */
public class VideoSideListAdapter extends BaseAdapter {
    /**
     * The adapter shows whatever list it holds. After that list is changed, notifyDataSetChanged
     * must be called before the ListView redraws.
     */
    public List<Entry> entries;
    private final Activity activity;

    public VideoSideListAdapter(Activity activity, List<Entry> entries) {
        this.activity = activity;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a row for every item. Because only the text is set,
        // each row must get its text here.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.side_item, parent, false);
        ((TextView) row.findViewById(R.id.side_text)).setText(entries.get(position).getText());
        return row;
    }
}
