/*
 * Loads the channels of the logged-in account and lists them. Tapping one asks the server to link
 * it to a school. getTargetSchoolId chooses that school: the session's current school by default,
 * while a subclass can override it to add to another school.
 */
package com.norvivia.newlms.Groups.SetUp;

import android.os.Bundle;

import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Utils.ListScreenActivity;

/** Lists all my channels; tapping one adds it to the current school. */
public class AllChannelOrganiser extends ListScreenActivity<Group> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp("Add a channel", "You have no channels yet");
        load("functions.php?getgroups=true", "Loading channels", "myid", getMyAccountSingleton().getId());
    }

    @Override
    protected String title(Group group) {
        return group.getName();
    }

    @Override
    protected String subtitle(int position, Group group) {
        return "Tap to add";
    }

    @Override
    protected void parse(String reply) {
        items.addAll(Group.parse(reply));
    }

    /** The school the channels are added to. */
    String getTargetSchoolId() {
        return getCurrentSchoolSingleton().getId();
    }

    @Override
    protected void onRowTap(Group group) {
        // On success the screen only shows a toast; the list is not reloaded, so the added channel
        // stays listed and can be tapped again.
        send("functions.php?addschoolchannel=true", "Adding " + group.getName(), ok(() -> toast(group.getName() + " added")),
                "school_id", getTargetSchoolId(), "groupid", group.getId());
    }
}
