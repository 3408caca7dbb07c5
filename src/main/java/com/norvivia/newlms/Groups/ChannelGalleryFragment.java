package com.norvivia.newlms.Groups;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A gallery channel section: the same lessons as ChannelViewFragment, laid out in a grid.
 */
public class ChannelGalleryFragment extends ChannelViewFragment {

    @Override
    RecyclerView.LayoutManager getLayoutManager() {
        return new GridLayoutManager(getActivity(), 3);
    }
}
