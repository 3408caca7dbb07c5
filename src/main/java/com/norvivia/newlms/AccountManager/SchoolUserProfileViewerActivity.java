/*
 * Shows one school user's profile, built from JSON passed in the "data" intent extra, and offers
 * actions on that user. The parsed user is kept in currentUser, which onCreate fills before any
 * click listener or menu callback reads it. Tapping the bottom view opens that user's report
 * cards, and tapping the text view takes a camera photo and uploads it as the profile picture. The
 * menu can call the user, set a new password, or load the full profile from the server for
 * editing.
 */
package com.norvivia.newlms.AccountManager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringRequestSuccessFailListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolUserProfileViewerActivity extends ManagedActivity {
    /**
     * Parsed once in onCreate. Every listener and menu handler reads this same object.
     */
    User currentUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_user_profile_viewer);
        try {
            currentUser = new User(new JSONObject(getIntent().getStringExtra("data")));
        } catch (JSONException e) {

        }
        setTitle(currentUser.getFullName());
        findViewById(R.id.bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (new ActionUtil(SchoolUserProfileViewerActivity.this)).viewReportCards(currentUser);
            }
        });
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        global.loadWebImage(imageView, currentUser.getImageUrl(), R.drawable.user, this);
        findViewById(R.id.textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured photo's absolute file path is uploaded for currentUser. Only a
                // successful upload is reported, with a toast.
                openMyCamera(false, (File result, Bitmap bitmap, String tag) ->
                        (new ActionUtil(SchoolUserProfileViewerActivity.this)).uploadProfilePicture(currentUser, result.getAbsolutePath(), new StringRequestSuccessFailListener() {
                            @Override
                            public void onSuccess(String response) {
                                toast("Profile picture updated");
                            }

                            @Override
                            public void onFail(String message) {

                            }
                        }));
            }
        });
        TextView fullname = (TextView) findViewById(R.id.fullname);
        TextView phone = (TextView) findViewById(R.id.phone);
        TextView sex = (TextView) findViewById(R.id.sex);
        TextView arm = (TextView) findViewById(R.id.arm);
        TextView currentClass = (TextView) findViewById(R.id.current_class);
        fullname.setText(currentUser.getFullName());
        phone.setText(currentUser.getPhoneNumber());
        // getSex is read as an index into User.sexArray, so "1" picks the second label.
        sex.setText(User.sexArray[Global.getIntegerValue(currentUser.getSex())]);
        // Class and arm are held as ids here, unlike the index form that NewUserActivity edits, so
        // they are resolved by id to display names.
        currentClass.setText(getCurrentSchoolSingleton().findClassById(currentUser.getCurrentSchoolSettings().getCurrentClass()));
        arm.setText(getCurrentSchoolSingleton().findArmById(currentUser.getCurrentSchoolSettings().getArm()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_view_profile, menu);
        MenuItem call = menu.findItem(R.id.action_call);
        // The item is labelled "Call " followed by the user's first name.
        call.setTitle("Call "+currentUser.getFirstname());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         int id = item.getItemId();
        if (id == R.id.action_call) {
            call(currentUser.getPhone());
            return true;
        }
        else if (id == R.id.action_password) {
            // Whatever text the dialog returns, including an empty entry, is passed unchanged to
            // FunctionCaller.changePassword for this user.
            showTextProviderDialog("Enter password", "", InputType.TYPE_TEXT_VARIATION_PASSWORD, new StringSelectionListener() {
                @Override
                public void onSelection(String result) {
                    FunctionCaller caller=new FunctionCaller(SchoolUserProfileViewerActivity.this);
                    caller.changePassword(currentUser, result);
                }

                @Override
                public void onCancel() {

                }
            });
            return true;
        }
        else if (id == R.id.action_edit) {
            (new ActionUtil(SchoolUserProfileViewerActivity.this)).getUser(currentUser.getId(), "Loading user profile", new OnActionCompleteListener() {
                @Override
                public void onComplete(Object object) {
                    User user = (User) object;
                    user.editProfile(SchoolUserProfileViewerActivity.this);
                }
            }, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
