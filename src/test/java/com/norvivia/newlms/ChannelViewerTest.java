package com.norvivia.newlms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvivia.newlms.Groups.ChannelViewerActivity;
import com.norvivia.newlms.Objects.Group;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ChannelViewerTest extends AppTest {

    ChannelViewerActivity open(String id) throws Exception {
        ManagedActivity host = Robolectric.buildActivity(ManagedActivity.class).setup().get();
        new Group(new JSONObject(call("functions.php?getgroup=true", "id", id))).viewGroup(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ChannelViewerActivity.class, intent).setup().get();
    }

    @Test
    public void smoke() throws Exception {
        signIn("08000000003", "1234");
        ChannelViewerActivity a = open("1");
        System.out.println("NAME " + ((TextView) a.findViewById(R.id.c_name)).getText() + " | " + ((TextView) a.findViewById(R.id.c_subtitle)).getText());
        System.out.println("PAGES " + a.viewPager.getAdapter().getCount());
        for (int i = 0; i < a.viewPager.getAdapter().getCount(); i++) System.out.println(a.viewPager.getAdapter().getPageTitle(i));
        System.out.println(a.getSupportFragmentManager().getFragments());
        waitFor("x", () -> false);
    }
}
