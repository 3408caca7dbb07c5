/*
 * Reads a JSON file from the app's storage root once, when the screen is created, and lists the
 * channels it holds. A tap opens OfflineVideoActivity for that channel.
 */
package com.norvivia.newlms.Groups;

import android.content.Intent;
import android.os.Bundle;

import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.OfflineStudy.OfflineVideoActivity;
import com.norvivia.newlms.Utils.ListScreenActivity;

import java.io.File;
import java.util.Scanner;

/** Lists the channels on the memory card (<root>appdata_3.json); tapping one opens its videos. */
public class OfflineChannelsActivity extends ListScreenActivity<Group> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp("Offline Channels", "No channels found on the memory card");
        String data = "";
        // With the "\\A" delimiter, next() returns the whole file as one token. A missing,
        // unreadable or empty file throws, the exception is ignored, and data stays empty.
        try (Scanner scanner = new Scanner(new File(global.getroot(), "appdata_3.json"), "UTF-8")) {
            data = scanner.useDelimiter("\\A").next();
        } catch (Exception ignored) {
        }
        items.addAll(Group.parse(data));
        refresh();
    }

    @Override
    protected String title(Group group) {
        return group.getName();
    }

    @Override
    protected String subtitle(int position, Group group) {
        return "Tap to start lessons";
    }

    @Override
    protected void onRowTap(Group group) {
        Intent intent = new Intent(this, OfflineVideoActivity.class);
        // The key extra is passed empty, and the channel id is passed as both projectid and id.
        intent.putExtra("key", "");
        intent.putExtra("name", group.getName());
        intent.putExtra("projectid", group.getId());
        intent.putExtra("id", group.getId());
        startActivity(intent);
    }
}
