/*
 * Hosts one NewSchoolFragment, passing it type, department and calling_id from the intent. Missing
 * extras fall back to "school", no department and the current school's id. The title comes from
 * the intent, or else falls back to the school's channel name.
 */
package com.norvivia.newlms.DashBoard;

import android.os.Bundle;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.School.NewSchoolFragment;

/**
 * Shows one school's channels (NewSchoolFragment), for a department when the intent names one
 * (extras type, department, calling_id, title, viewdepts), else all of them.
 */
public class DepartmentChannelsActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        String title = getIntent().getStringExtra("title");
        setTitle(title != null ? title : getCurrentSchoolSingleton().getChannelName(this));
        // After a re-creation the fragment manager restores the fragment with its arguments, so
        // adding it again would stack a second one.
        if (savedInstanceState != null) return;
        Bundle bundle = new Bundle();
        bundle.putString("type", extra("type", "school"));
        bundle.putString("department", extra("department", ""));
        bundle.putString("calling_id", extra("calling_id", getCurrentSchoolSingleton().getId()));
        NewSchoolFragment fragment = new NewSchoolFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Returns the intent's string extra, or defaultValue when it is absent.
     */
    private String extra(String key, String defaultValue) {
        String value = getIntent().getStringExtra(key);
        return value != null ? value : defaultValue;
    }
}
