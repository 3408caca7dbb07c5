package com.norvivia.newlms.Utils;

import android.widget.Filter;

import java.util.ArrayList;

/**
 * The filter of DynamicListAdapter and DynamicRecyclerAdapter: shows the items for which
 * isFiltered(item, lowercased query) is true; an empty query shows the whole list again.
 */
class ItemFilter extends Filter {

    /** An adapter that this filter serves. */
    interface Filtered {
        /** By default no item matches: the lists that are searched override it. */
        default boolean isFiltered(Object item, String query) {
            return false;
        }

        /** Shows these items, or the whole list for null. */
        void setShown(ArrayList<?> shown);
    }

    private final ArrayList<?> items;
    private final Filtered adapter;

    ItemFilter(ArrayList<?> items, Filtered adapter) {
        this.items = items;
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        String query = constraint == null ? "" : constraint.toString().toLowerCase();
        if (query.length() == 0) return results;
        ArrayList<Object> matches = new ArrayList<>();
        for (Object item : new ArrayList<>(items))
            if (adapter.isFiltered(item, query)) matches.add(item);
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.setShown((ArrayList<?>) results.values);
    }
}
