package com.norvivia.newlms.Objects;

import android.text.InputType;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Utils.StringSelectionListener;

/** The plainest new-lesson composer: asks for the lesson title and saves it as a "Note" in the tab. */
public class StatusUpdater {
    /** The plain composer needs none of these. */
    public StatusUpdater(ManagedActivity activity, boolean isComment, boolean isReply, String text) {
    }

    public void setUp(ManagedActivity host, Group group, GroupTab tab) {
        host.showTextProviderDialog("Lesson title", "", InputType.TYPE_CLASS_TEXT, new StringSelectionListener() {
            @Override
            public void onSelection(String title) {
                Post.sendNewPost(host, group.getId(), tab.getId(), title, "Note", "Lesson added");
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
