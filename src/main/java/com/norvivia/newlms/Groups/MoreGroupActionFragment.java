package com.norvivia.newlms.Groups;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norvivia.newlms.Objects.Group;

/**
 * The "More" page of a channel: About shows the channel's about text, Share sends its name.
 */
public class MoreGroupActionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new String[]{"About", "Share"}));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            AudioPlayerActivity activity = (AudioPlayerActivity) getActivity();
            Group group = activity.getCurrentGroup();
            if (position == 0) {
                activity.showAlert(group.getAbout().length() > 0 ? group.getAbout() : "No description yet");
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "Join the channel \"" + group.getName() + "\"");
                startActivity(Intent.createChooser(intent, "Share channel"));
            }
        });
        return listView;
    }
}
