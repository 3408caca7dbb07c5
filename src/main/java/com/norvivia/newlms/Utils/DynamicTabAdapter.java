package com.norvivia.newlms.Utils;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A pager adapter with a page count given by the caller; notifyDataSetChanged(int) changes it.
 * Every reload rebuilds the pages (getItemPosition answers POSITION_NONE).
 */
public abstract class DynamicTabAdapter extends FragmentStatePagerAdapter {

    private int count;

    public DynamicTabAdapter(Activity activity, FragmentManager fragmentManager, ViewPager pager, int count) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    public void notifyDataSetChanged(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
