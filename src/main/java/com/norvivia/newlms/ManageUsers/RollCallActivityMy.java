package com.norvivia.newlms.ManageUsers;

import android.os.Bundle;

import com.norvivia.newlms.Utils.User;

import org.json.JSONArray;

import java.util.HashSet;

/**
 * Roll call of a class: extras class and subclass (else the class last chosen in the student list).
 * Tapping a student toggles present; Submit sends the present ones.
 */
public class RollCallActivityMy extends ClassStudentsActivity {

    final HashSet<String> present = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpClass("Roll Call");
        showAction("Submit", v -> submit());
    }

    @Override
    protected String subtitle(int position, User user) {
        return present.contains(user.getId()) ? "Present" : "Absent";
    }

    @Override
    protected void onRowTap(User user) {
        if (!present.remove(user.getId())) present.add(user.getId());
        adapter.notifyDataSetChanged();
    }

    void submit() {
        JSONArray ids = new JSONArray();
        for (User user : items) if (present.contains(user.getId())) ids.put(user.getId());
        send("schoolfunctions.php?rollcall=true", "Submitting roll call",
                ok(() -> toast("Roll call submitted: " + ids.length() + " of " + items.size() + " present")),
                "school_id", getCurrentSchoolSingleton().getId(), "class", currentClass, "subclass", currentSubClass,
                "myid", getMyAccountSingleton().getId(), "present", ids.toString());
    }
}
