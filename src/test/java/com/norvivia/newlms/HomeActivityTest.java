package com.norvivia.newlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.DashBoard.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends AppTest {

    @Test
    public void signsInThenShowsTheHomePage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        typeAndOk("08000000001");
        typeAndOk("secret");
        waitFor("the course row", () -> count(home, R.id.recycler2) > 1);
        assertTrue(count(home, R.id.recycler1) > 1);
        assertTrue(count(home, R.id.recycler4) > 1);
        assertEquals("08000000001", home.global.getLoginPhone());
    }

    @Test
    public void aWrongPasswordShowsTheRefusalAndStaysOnSignIn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        typeAndOk("08000000001");
        typeAndOk("wrong");
        AlertDialog refusal = waitForAlert("Wrong phone number or password");
        press(refusal, AlertDialog.BUTTON_POSITIVE);
        assertEquals("", home.global.getLoginPhone());
        assertTrue(home.findViewById(R.id.pager) == null);
    }

    static int count(HomeActivity home, int recycler) {
        View v = home.findViewById(recycler);
        return v == null || ((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount();
    }
}
