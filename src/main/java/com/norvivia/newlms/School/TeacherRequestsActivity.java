/*
 * Fetches the pending teacher requests for the current school and shows each one as the person's
 * full name over their phone number.
 */
package com.norvivia.newlms.School;

import android.os.Bundle;

import com.norvivia.newlms.Utils.ListScreenActivity;
import com.norvivia.newlms.Utils.User;

/** Lists the teachers who asked to join this school. */
public class TeacherRequestsActivity extends ListScreenActivity<User> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp("Teacher Requests", "No pending teacher requests");
        // The current school's id goes in the school_id parameter, and parse fills items with the
        // users found in the reply.
        load("functions.php?getteacherrequests=true", "Loading requests", "school_id", getCurrentSchoolSingleton().getId());
    }

    @Override
    protected String title(User request) {
        return request.getFullName();
    }

    @Override
    protected String subtitle(int position, User request) {
        return request.getPhone();
    }

    @Override
    protected void parse(String reply) {
        User.parseUsers(reply, items);
    }
}
