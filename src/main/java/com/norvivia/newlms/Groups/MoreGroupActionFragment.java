/*
 * Builds a plain ListView of actions for the host's current channel. Row 0 shows the about text.
 * Row 1, offered only to admins, fetches the school's categories and lists them in a bottom sheet;
 * picking one posts a sticky ChannelRecategorizationEvent carrying that category's id.
 */
package com.norvivia.newlms.Groups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norvivia.newlms.Objects.Department;
import com.norvivia.newlms.Objects.Events.ChannelRecategorizationEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The "More" page of a channel: About shows the channel's about text, and for an admin Change
 * Category picks one of the school's categories for the channel.
 */
public class MoreGroupActionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AudioPlayerActivity host = (AudioPlayerActivity) getActivity();
        ListView listView = new ListView(host);
        // Admins get two rows and other users get one, so position 1 can be tapped only by an
        // admin.
        listView.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, host.getCurrentGroup().isAdmin(host)
                ? new String[]{"About", "Change Category"} : new String[]{"About"}));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            AudioPlayerActivity activity = (AudioPlayerActivity) getActivity();
            // The group is read at tap time, so the host's current group at that moment is used.
            Group group = activity.getCurrentGroup();
            if (position == 1) {
                selectCategory(activity);
            } else {
                // An empty about text shows "No description yet" instead of a blank alert.
                activity.showAlert(group.getAbout().length() > 0 ? group.getAbout() : "No description yet");
            }
        });
        return listView;
    }

    /** Lists the school's categories; the one picked moves the channel (ChannelRecategorizationEvent). */
    void selectCategory(AudioPlayerActivity activity) {
        InternetReader reader = new InternetReader(activity);
        reader.setUrl("functions.php?getschoolcategories=true");
        reader.addParams("id", activity.getCurrentSchoolSingleton().fixedDesktopID(activity));
        reader.setOnErrorListener(activity::showalert);
        reader.setOnInternetCompleteListener(reply -> {
            ArrayList<DynamicMenuButton> options = new ArrayList<>();
            try {
                // Each option's lambda captures its own category, so tapping an option posts the
                // id of that category.
                for (Department category : Department.parse(new JSONArray(reply)))
                    options.add(new DynamicMenuButton(category.getName(),
                            () -> EventBus.getDefault().postSticky(new ChannelRecategorizationEvent(category.getId()))));
            } catch (JSONException e) {
                // A reply that does not parse as JSON, for example an error text from the server,
                // is shown to the user as it is, and no sheet opens.
                activity.showalert(reply);
                return;
            }
            activity.showBottomSheet("Select Category", options, R.drawable.def_logo);
        });
        reader.start();
    }
}
