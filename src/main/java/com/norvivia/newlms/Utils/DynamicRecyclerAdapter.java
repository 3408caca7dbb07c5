package com.norvivia.newlms.Utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A RecyclerView adapter over a list the caller keeps: each row inflates getLayout() and is bound
 * by getView. The filter shows the items for which isFiltered(item, lowercased query) is true; an
 * empty query shows the whole list again.
 */
public abstract class DynamicRecyclerAdapter extends RecyclerView.Adapter<DynamicRecyclerAdapter.Holder> implements Filterable, ItemFilter.Filtered {

    private final Activity activity;
    private final ArrayList<?> items;
    private ArrayList<?> filtered;

    public DynamicRecyclerAdapter(Activity activity, ArrayList<?> items) {
        this.activity = activity;
        this.items = items;
    }

    public abstract void getView(int position, Object item, View view);

    public abstract int getLayout();

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private ArrayList<?> shown() {
        return filtered != null ? filtered : items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        getView(position, shown().get(position), holder.itemView);
    }

    @Override
    public int getItemCount() {
        return shown().size();
    }

    public RecyclerView.LayoutManager getHorizontalLayoutManager() {
        return new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
    }

    public RecyclerView.LayoutManager getVerticalLayoutManager() {
        return new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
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
