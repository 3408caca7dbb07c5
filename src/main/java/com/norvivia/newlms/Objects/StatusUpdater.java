package com.norvivia.newlms.Objects;

import com.norvivia.newlms.ManagedActivity;

/** The plainest new-lesson composer: asks for the lesson title and saves it as a "Note" in the tab. */
public class StatusUpdater {
    /** The plain composer needs none of these. */
    public StatusUpdater(ManagedActivity activity, boolean isComment, boolean isReply, String text) {
    }

    public void setUp(ManagedActivity host, Group group, GroupTab tab) {
        Post.createNewPost(host, group.getId(), tab.getId(), true, "Note");
    }
}
