package com.norvivia.newlms.OfflineStudy;

import android.view.Gravity;

import com.norvivia.newlms.Utils.Entry;

/**
 * One subject of the memory-card catalogue, shown as a drawer entry. Tapping it makes it the
 * current subject of the video screen and reloads the class tabs.
 */
public class VideoCategories extends Entry {
    private final String id, subject;
    private final VideoHomeActivityMy activity;

    public VideoCategories(String id, String subject, VideoHomeActivityMy activity) {
        super(subject, "", 0, null);
        this.id = id;
        this.subject = subject;
        this.activity = activity;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    @Override
    public void onSideClick() {
        activity.currentVideoCategory = this;
        activity.currentTitle = subject;
        activity.setTitle(subject);
        activity.setUpTabs(true);
        activity.mDrawerLayout.closeDrawer(Gravity.LEFT);
    }
}
