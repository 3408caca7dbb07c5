package com.norvivia.newlms.ManageUsers;

import com.norvivia.newlms.Utils.ListScreenActivity;
import com.norvivia.newlms.Utils.User;

/** A list of the students of a class: extras class and subclass, else the class last chosen in the student list. */
public abstract class ClassStudentsActivity extends ListScreenActivity<User> {

    protected String currentClass, currentSubClass;

    /** Sets the screen up under this title and loads the students. */
    protected void setUpClass(String title) {
        setUp(title, "No students in this class");
        currentClass = extraOrSetting("class");
        currentSubClass = extraOrSetting("subclass");
        load("schoolfunctions.php?getstudents=true", "Loading students", "school_id", getCurrentSchoolSingleton().getId(),
                "class", currentClass, "subclass", currentSubClass);
    }

    private String extraOrSetting(String key) {
        return getIntent().hasExtra(key) ? getIntent().getStringExtra(key) : getSettings(key);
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
