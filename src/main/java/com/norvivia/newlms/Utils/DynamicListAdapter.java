package com.norvivia.newlms.Utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

/**
 * A ListView adapter over a list the caller keeps: getLayout(position, item) gives the row layout,
 * setUpView binds it. The filter works as in DynamicRecyclerAdapter.
 */
public abstract class DynamicListAdapter extends BaseAdapter implements Filterable, ItemFilter.Filtered {

    private final ArrayList<?> items;
    private ArrayList<?> filtered;

    public DynamicListAdapter(ArrayList<?> items, Activity activity) {
        this.items = items;
    }

    public abstract View setUpView(View view, Object item, int position);

    /** The layout of the row at this position. */
    public abstract int getLayout(int position, Object item);

    private ArrayList<?> shown() {
        return filtered != null ? filtered : items;
    }

    @Override
    public int getCount() {
        return shown().size();
    }

    @Override
    public Object getItem(int position) {
        return shown().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        int layout = getLayout(position, item);
        View view = convertView;
        if (view == null || !Integer.valueOf(layout).equals(view.getTag(layout))) {
            view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            view.setTag(layout, layout);
        }
        return setUpView(view, item, position);
    }

    @Override
    public void setShown(ArrayList<?> shown) {
        filtered = shown;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new ItemFilter(items, this);
    }
}
