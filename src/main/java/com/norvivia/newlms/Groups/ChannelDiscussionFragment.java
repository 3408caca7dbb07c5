package com.norvivia.newlms.Groups;

import com.norvivia.newlms.Messenger.P2PFragment;

/**
 * The discussion page of one channel: the shared discussion page bound to the channel in the
 * "groupid" argument, or to the host's channel when it was created without arguments.
 */
public class ChannelDiscussionFragment extends P2PFragment {

    @Override
    protected String getGroupId() {
        return getArguments() != null ? getArguments().getString("groupid")
                : ((AudioPlayerActivity) managedActivity).getCurrentGroup().getId();
    }
}
