package com.norvivia.newlms.Groups;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.R;

/**
 * A gallery channel section: the same lessons as ChannelViewFragment, laid out in a grid, each
 * with its picture (the post's first attachment).
 */
public class ChannelGalleryFragment extends ChannelViewFragment {

    @Override
    RecyclerView.LayoutManager getLayoutManager() {
        return new GridLayoutManager(getActivity(), 3);
    }

    @Override
    int getRowLayout() {
        return R.layout.gallery_item;
    }
}
