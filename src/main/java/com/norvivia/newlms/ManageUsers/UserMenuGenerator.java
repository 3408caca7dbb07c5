package com.norvivia.newlms.ManageUsers;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

/**
 * The options offered for one user of a user list. Editing is for school admins and owners,
 * report cards for students, calling for users with a phone number.
 */
public class UserMenuGenerator {
    private final ManagedActivity activity;
    private final User me, user;
    private final School school;
    private final String userType;

    public UserMenuGenerator(ManagedActivity activity, User me, User user, School school, String userType) {
        this.activity = activity;
        this.me = me;
        this.user = user;
        this.school = school;
        this.userType = userType;
    }

    /**
     * The listener is told after an option that changes the user's data.
     */
    public ArrayList<DynamicMenuButton> getOptions(OnActionCompleteListener listener) {
        ArrayList<DynamicMenuButton> options = new ArrayList<>();
        options.add(new DynamicMenuButton("View Profile", () -> user.viewProfile(activity)));
        if (school.isAdmin() || me.isSchoolOwner())
            options.add(new DynamicMenuButton("Edit", () -> {
                user.editProfile(activity);
                listener.onComplete(user);
            }));
        if ("STUDENT".equalsIgnoreCase(userType))
            options.add(new DynamicMenuButton("Report Cards", () -> new ActionUtil(activity).viewReportCards(user)));
        if (user.getPhone().length() > 0)
            options.add(new DynamicMenuButton("Call", () -> activity.call(user.getPhone())));
        return options;
    }
}
