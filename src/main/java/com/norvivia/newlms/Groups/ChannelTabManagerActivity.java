/*
 * Shows the sections of one channel and lets the user add a new one by name. The channel comes in
 * as JSON in the launching intent. Adding a section posts to the server, then fetches the channel
 * again and rebuilds the list from that fresh Group.
 */
package com.norvivia.newlms.Groups;

import android.os.Bundle;
import android.text.InputType;

import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.GroupTab;
import com.norvivia.newlms.Utils.ListScreenActivity;
import com.norvivia.newlms.Utils.StringSelectionListener;

import org.json.JSONObject;

/**
 * Lists the sections of the channel in the extra "data" (Group JSON) and adds new ones. The
 * result is RESULT_OK once a section was added, so the channel screen reloads.
 */
public class ChannelTabManagerActivity extends ListScreenActivity<GroupTab> {

    Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or malformed "data" extra falls back to an empty Group instead of failing, so
        // the screen opens with no sections.
        try {
            group = new Group(new JSONObject(getIntent().getStringExtra("data")));
        } catch (Exception e) {
            group = new Group();
        }
        setUp(group.getName(), "This channel has no sections yet");
        showAction("Add section", v -> askSectionName());
        showTabs();
    }

    @Override
    protected String title(GroupTab tab) {
        return tab.getName();
    }

    @Override
    protected String subtitle(int position, GroupTab tab) {
        return "Section " + (position + 1);
    }

    void showTabs() {
        // The list is cleared before refilling, so a reload replaces the rows instead of appending
        // duplicates.
        items.clear();
        items.addAll(group.getGroupTabs());
        refresh();
    }

    void askSectionName() {
        showTextProviderDialog("Name of the new section", "", InputType.TYPE_CLASS_TEXT, new StringSelectionListener() {
            @Override
            public void onSelection(String name) {
                // Blank names are dropped, and the name is trimmed before it is sent, so "  Maths
                // " is sent as "Maths".
                if (name.trim().length() > 0) addSection(name.trim());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    void addSection(String name) {
        send("functions.php?addtab=true", "Adding section", ok(() -> {
            // The result is set as soon as the server accepts the section, whether or not the
            // reload that follows succeeds.
            setResult(RESULT_OK);
            reloadGroup();
        }), "groupid", group.getId(), "name", name);
    }

    void reloadGroup() {
        new ActionUtil(this).getGroup(group.getId(), loaded -> {
            // The held Group is replaced with the fetched one, so showTabs then lists the server's
            // current sections.
            group = (Group) loaded;
            showTabs();
        }, false, false);
    }
}
