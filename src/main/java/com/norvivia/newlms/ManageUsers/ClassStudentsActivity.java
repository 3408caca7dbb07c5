package com.norvivia.newlms.ManageUsers;

import com.norvivia.newlms.Utils.ListScreenActivity;
import com.norvivia.newlms.Utils.User;

/** A list of the students of the class in the extras class and subclass; without them, every student of the school. */
public abstract class ClassStudentsActivity extends ListScreenActivity<User> {

    protected String currentClass, currentSubClass;

    /** Sets the screen up under this title and loads the students. */
    protected void setUpClass(String title) {
        setUp(title, "No students in this class");
        currentClass = getIntent().getStringExtra("class");
        currentSubClass = getIntent().getStringExtra("subclass");
        load("schoolfunctions.php?getstudents=true", "Loading students", "school_id", getCurrentSchoolSingleton().getId(),
                "class", currentClass, "subclass", currentSubClass);
    }

    @Override
    protected String title(User user) {
        return user.getFullName();
    }

    @Override
    protected void parse(String reply) {
        User.parseUsers(reply, items);
    }
}
