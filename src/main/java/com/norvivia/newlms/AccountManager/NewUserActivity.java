/*
 * Collects one or more new school accounts, or a single existing account to edit, on tabbed form
 * pages and sends them to the school server in one request. Each tab is a NewAccountFragment
 * created with only its position as argument and remembered in newAccountFragmentMap by that
 * position. Saving goes through saveData and then upload: upload checks a lone entry, builds a
 * JSON array in which every new account gets a random eight-digit password, and posts it
 * Base64-encoded. parseResponse then writes each returned status onto the user at the same index
 * and rebuilds the tabs. The user list can also be replaced from a CSV file or extended with blank
 * entries from the menu.
 */
package com.norvivia.newlms.AccountManager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import au.com.bytecode.opencsv.CSVReader;

import com.astuetz.PagerSlidingTabStrip;
import com.github.clans.fab.FloatingActionButton;
import com.norvivia.newlms.ManageUsers.ActivityViewUsersMy;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.AccountCreationEvent;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.JazzyViewPager;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewUserActivity extends ManagedActivity {
    /**
     * Accounts being entered, one per tab in tab order. upload sends them in this order and
     * parseResponse matches the server's reply to them by index, so the order must not change
     * between the two. In edit mode the list starts with one copy of the user being edited.
     */
    final ArrayList<User> users = new ArrayList<>();
    // the password each new account of the last upload was given, by tab
    final ArrayList<String> passwords = new ArrayList<>();
    /**
     * Set from the "edit" intent extra. It sends upload to the edit endpoint with flat parameters,
     * makes parseResponse show a single confirmation, and hides the multi-add, view and CSV menu
     * items.
     */
    public boolean isEdit = false;
    /**
     * Fragments created by the adapter, keyed by tab position. A later getItem call for the same
     * position replaces the entry.
     */
    Map<Integer, NewAccountFragment> newAccountFragmentMap = new ArrayMap<>();
    /**
     * Reference copy parsed from the same "user" extra as users.get(0). upload compares its image
     * with the edited copy, and parseResponse compares its id with the signed-in account.
     */
    User currentUserBeingEdited;
    private DynamicTabAdapter mAdapter;
    private PagerSlidingTabStrip myTabs;
    public JazzyViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user);
        isEdit = getIntent().getBooleanExtra("edit", false);
        // When the school has no classes, the alert's only button finishes the activity. The rest
        // of onCreate still runs behind the alert.
        if (getCurrentSchoolSingleton().getSchoolClassArrayList().size() < 1) {
            showAlert("This school has not been completely set up. Please contact the admin",
                    new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "OK");
        }
        if (isEdit) {
            // Parsed twice so that the reference copy and the editable copy are separate objects.
            // With one shared object, the image comparison in upload would always find the images
            // equal.
            currentUserBeingEdited = new User().fromJSONObject(getIntent().getStringExtra("user"));
            users.add(new User().fromJSONObject(getIntent().getStringExtra("user")));
        } else {
            users.add(new User());
        }
        // The result is stored in the static ActionUtil.states, so it is visible outside this
        // activity.
        ActionUtil.states = (new ActionUtil(this)).getStates(true);
        // The "type" extra, such as "STUDENT", also chooses roles, tab titles and menu labels.
        // onCreate, upload, isStudent and onCreateOptionsMenu all dereference it, so it must be
        // present.
        setTitle("Add New " + Application.toSentenceCase(getIntent().getStringExtra("type")));
        loadTabPager();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabbuttonplay);
        fab.setOnClickListener(v -> {

        });
        fab.setColorNormal(Color.parseColor(getCurrentSchoolSingleton().getDarkerTheme()));
        if (isEdit) {
            setTitle("Edit User Account");
            getSupportActionBar().setSubtitle("");

        }
    }

    void saveData() {
        // With several tabs the user confirms before one combined upload. A single tab uploads
        // straight away.
        if (users.size() > 1) {
            showAlert("Do you want to save all data now?", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    upload();
                }

                @Override
                public void onCancel() {

                }
            }, "Save", "Cancel");
        } else
            upload();

    }

    private void upload() {
        InternetReader reader = new InternetReader(this);
        // The name and class checks run only when there is exactly one entry. With several tabs
        // every user is sent as it stands, and each user's problems come back as a per-user status
        // from the server.
        if (users.size() == 1) {
            User user = users.get(0);
            if (user.getFirstname().length() < 1) {
                toast("Please add a first name");
                return;
            }
            if (user.getLastname().length() < 1) {
                toast("Please add a surname");
                return;
            }

            if (isStudent()) {
                // The stored class is an index into the class-name list, and the chosen name is
                // then mapped to a class id. For example, index "2" picks the third name. An empty
                // id means no real class was selected.
                String sClass = getCurrentSchoolSingleton().getSchoolClassList(true)[Application.getIntegerValue(user.getCurrentSchoolSettings().getCurrentClass())];
                String classId = getCurrentSchoolSingleton().findClassId(sClass);
                if (classId.length() < 1) {
                    toast("Please select a class");
                    return;
                }
            }
        }
        JSONArray array = new JSONArray();

        // An edit sends the single user as flat parameters rather than inside the JSON array. The
        // "data" parameter added below therefore carries an empty array.
        if (isEdit) {
            User user = users.get(0);
            reader.addParams("id", user.getId());
            reader.addParams("firstname", user.getFirstname());
            reader.addParams("lastname", user.getLastname());
            reader.addParams("email", user.getEmail());
            reader.addParams("dob", user.getDateOfBirth());
            reader.addParams("address", user.getAddress());
            reader.addParams("phone", user.getPhone());
            reader.addParams("parent_name", user.getParentName());
            reader.addParams("parent_phone", user.getParentPhone());
            reader.addParams("parent_email", user.getParentEmail());
            reader.addParams("religion", user.getReligion());
            reader.addParams("state", user.getState());
            reader.addParams("sex", user.getSex());
            // Class and arm are stored as list indices here too. They are converted to ids by name
            // in the same way as the class check above.
            reader.addParams("class", getCurrentSchoolSingleton().findClassId(
                    getCurrentSchoolSingleton().getSchoolClassList(true)[Application.getIntegerValue(user.getCurrentSchoolSettings().getCurrentClass())]));
            reader.addParams("arm", getCurrentSchoolSingleton().findArmId(
                    getCurrentSchoolSingleton().getSchoolArmsList(true)[Application.getIntegerValue(user.getCurrentSchoolSettings().getArm())]));
            reader.addParams("matric_num", user.getCurrentSchoolSettings().getMatricNumber());
            reader.addParams("role", user.getCurrentSchoolSettings().getRole());
            reader.addParams("school_id", getCurrentSchoolSingleton().getId());
            // When the image is unchanged from the copy that was loaded, an empty photo value is
            // sent. Only a changed image is sent in full.
            if (user.getImage().equalsIgnoreCase(currentUserBeingEdited.getImage())) {
                reader.addParams("photo", "");
            } else
                reader.addParams("photo", user.getImage());
        } else
            try {
                // Cleared so that passwords stays index-aligned with users for this upload.
                // parseResponse reads passwords.get(0) for the single-account message.
                passwords.clear();
                SecureRandom random = new SecureRandom();
                for (int index = 0; index < users.size(); index++) {
                    User user = users.get(index);
                    // This check ignores case, unlike isStudent. Students get role "3" and every
                    // other type gets role "2".
                    if (getIntent().getStringExtra("type").equalsIgnoreCase("STUDENT"))
                        user.getCurrentSchoolSettings().setRole("3");
                    else
                        user.getCurrentSchoolSettings().setRole("2");
                    // Ids are overwritten with the tab index, so objects in the array are numbered
                    // by their position, starting at "0".
                    user.setId(String.valueOf(index));
                    // Send the arm and class names instead of the selected indices, then restore the indices
                    String sArm = getCurrentSchoolSingleton().getSchoolArmsList(true)[Application.getIntegerValue(user.getCurrentSchoolSettings().getArm())];
                    String armId = user.getCurrentSchoolSettings().getArm();
                    String sClass = getCurrentSchoolSingleton().getSchoolClassList(true)[Application.getIntegerValue(user.getCurrentSchoolSettings().getCurrentClass())];
                    String classId = user.getCurrentSchoolSettings().getCurrentClass();
                    user.getCurrentSchoolSettings().setArm(sArm);
                    user.getCurrentSchoolSettings().setCurrentClass(sClass);
                    // user.toString() is parsed as JSON, so it must return the text of a JSON
                    // object. Status carries the result of any earlier upload of the same user.
                    JSONObject object = new JSONObject(user.toString());
                    object.put("Status", user.getAccountCreationStatus());
                    object.put("school_id", getCurrentSchoolSingleton().getId());
                    // nextInt(100000000) gives a value from 0 to 99,999,999, and %08d zero-pads
                    // it. For example, 4521 becomes "00004521", so every password is exactly eight
                    // digits.
                    passwords.add(String.format(Locale.ROOT, "%08d", random.nextInt(100000000)));
                    object.put("password", passwords.get(index));
                    object.put("myid", getMyAccountSingleton().getId());
                    array.put(object);
                    // Restoring the indices matters because a second upload indexes the class and
                    // arm lists with these same fields again.
                    user.getCurrentSchoolSettings().setArm(armId);
                    user.getCurrentSchoolSettings().setCurrentClass(classId);
                }
            } catch (Exception e) {
                toast(e.toString());
                return;
            }
        // The create URL is set first and replaced for edits.
        reader.setUrl("schoolfunctions.php?newstudents=true");
        if (isEdit)
            reader.setUrl("schoolfunctions.php?editstudent=true");
        MyBase64 base64 = new MyBase64();
        // The whole array travels Base64-encoded in "data", and "encoded" marks it as being in
        // that form.
        reader.addParams("data", base64.encode(array.toString().getBytes()));
        reader.addParams("encoded", "true");
        reader.setShowProgress(true);
        reader.setProgressMessage("Uploading Data");
        // Both outcomes arrive through callbacks: a reply goes to parseResponse and an error goes
        // to showalert.
        reader.setOnInternetCompleteListener(this::parseResponse);
        reader.setOnErrorListener(this::showalert);
        reader.uploadAllData();
    }

    private boolean isStudent() {
        // This comparison is case-sensitive, so "student" in lower case does not count here, even
        // though the role choice in upload accepts it.
        return getIntent().getStringExtra("type").equals("STUDENT");
    }

    void parseResponse(String response) {
        Log.d("ghghghghghg", response);
        // An edit only confirms the update. If the edited account is the signed-in one, pressing
        // OK logs in again with the stored login phone and password.
        if (isEdit) {
            showAlert("Account updated successfully", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    if (currentUserBeingEdited.getId().equalsIgnoreCase(NewUserActivity.this.getMyAccountSingleton().getId()))
                        NewUserActivity.this.Login(global.getLoginPhone(), global.getLoginPassword(), new LoginListener() {
                            @Override
                            public void onFail(String error) {

                            }

                            @Override
                            public void onLoggedIn() {

                            }
                        }, true);
                }

                @Override
                public void onCancel() {

                }
            }, "OK");
            return;
        }
        try {
            int success = 0;
            int failed = 0;
            // Every "[]" in the reply is removed before parsing, so "[][{...}]" becomes "[{...}]".
            // What remains must be a single JSON array.
            response = response.replace("[]", "").trim();
            JSONArray array = new JSONArray(response);
            for (int index = 0; index < array.length(); index++) {
                JSONObject object = array.getJSONObject(index);
                // Reply entries are matched to users by position, so the server must answer in the
                // order the users were sent.
                User user = users.get(index);
                user.setAccountCreationStatus(object.getString("status"));
                // Only a status of exactly "1", ignoring case, counts as created. Any other text
                // stays on the user and is shown as the reason when a single account fails.
                if (!object.getString("status").equalsIgnoreCase("1"))
                    failed++;
                else
                    success++;

            }
            // The pager is rebuilt from the updated users before any alert is shown.
            loadTabPager();
            if (users.size() == 1) {
                if (success > 0) {
                    showAlert("Account created successfully. Password: " + passwords.get(0), new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            // Posted as sticky, so a subscriber that registers later still
                            // receives the creation event.
                            EventBus.getDefault().postSticky(new AccountCreationEvent());
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "CLOSE");
                } else {
                    showalert("Could not create account. " + users.get(0).getAccountCreationStatus());
                }
            } else {
                // With several accounts the event is posted whether or not any account succeeded.
                // Each new password stays in passwords at its tab's index.
                EventBus.getDefault().postSticky(new AccountCreationEvent());
                showalert(success + " accounts created successfully. " + failed + " accounts could not be created. View the tabs to see why, and each new password");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a new adapter sized to users every time it runs. That is why it is called again
     * whenever the list is replaced or statuses change. The tab strip is shown only for two or
     * more users.
     */
    private void loadTabPager() {
        viewPager = (JazzyViewPager) findViewById(R.id.pager);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        mAdapter = new
                DynamicTabAdapter(NewUserActivity.this, NewUserActivity.this.getSupportFragmentManager(), NewUserActivity.this.viewPager, users.size()) {
                    @Override
                    public Fragment getItem(int position) {
                        NewAccountFragment f = new NewAccountFragment();
                        Bundle b = new Bundle();

                        b.putInt("pos", position);
                        f.setArguments(b);
                        newAccountFragmentMap.put(position, f);
                        return f;
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        // A user with a blank name gets a title such as "STUDENT 2" for position
                        // 1.
                        if (users.get(position).getFullName().length() < 1)
                            return getIntent().getStringExtra("type") + " " + ((position + 1));
                        else return users.get(position).getFullName();
                    }
                };

        viewPager.setAdapter(mAdapter);
        // 4dp is converted to pixels for the current screen; for example, it becomes 8px at a
        // density of 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        mAdapter.notifyDataSetChanged(users.size());
        myTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        myTabs.setShouldExpand(true);
        myTabs.setViewPager(viewPager);
        myTabs.setTextColor(Color.parseColor(getCurrentSchoolSingleton().getTheme()));
        myTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int currentPosition) {
                new Thread(() -> {
                }).run();

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        myTabs.setVisibility(users.size() < 2 ? View.GONE : View.VISIBLE);
        getSupportActionBar().setSubtitle(Post.formatText(users.size(), " account"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_student_registration, menu);
        // Staff lists relabel the view item as "View Staff". The type match ignores case.
        if (getIntent().getStringExtra("type").equalsIgnoreCase("TEACHER"))
            menu.findItem(R.id.action_view).setTitle("View Staff");
        if (isEdit) {
            menu.findItem(R.id.action_multiple).setVisible(false);
            menu.findItem(R.id.action_view).setVisible(false);
            menu.findItem(R.id.action_upload).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.save) {
            saveData();
            return true;
        } else if (id == R.id.action_multiple) {
            // Appends blank users after the existing ones; for example, entering 3 with one tab
            // gives four tabs. An empty answer is ignored, and text that is not an integer makes
            // parseInt throw NumberFormatException.
            showTextProviderDialog("Number of students", "1", InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
                @Override
                public void onSelection(String result) {
                    if (result.length() < 1) return;
                    int numberToAdd = Integer.parseInt(result);
                    for (int temp = 0; temp < numberToAdd; temp++) {
                        users.add(new User());
                    }
                    // Only the count grows here, so the existing adapter is told the new size
                    // instead of the pager being rebuilt.
                    if (users.size() > 1) myTabs.setVisibility(View.VISIBLE);
                    toast(result + " new tabs added");
                    mAdapter.notifyDataSetChanged(users.size());
                    myTabs.notifyDataSetChanged();
                }

                @Override
                public void onCancel() {

                }
            });
            return true;
        } else if (id == R.id.action_view) {
            Intent intent = new Intent(this, ActivityViewUsersMy.class);
            intent.putExtra("type", getIntent().getStringExtra("type"));
            startActivity(intent);
            return true;
        } else if (id == R.id.action_upload) {
            // "Download" fetches the template file. "Continue" is wired as the cancel button and
            // opens the file picker, passing the chosen file to parseAttachment.
            showAlert("Do you have the template for the CSV file? If NO, click download to download it", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    (new ActionUtil(NewUserActivity.this)).downloadFile("https://school-portal.example/newaccount/StudentBulkUploadTemplate.csv", "StudentBulkUploadTemplate.csv", "CSV Bulk Upload Template", "StudentBulkUploadTemplate.csv", new OnActionCompleteListener() {
                        @Override
                        public void onComplete(Object object) {

                        }
                    });
                }

                @Override
                public void onCancel() {
                    NewUserActivity.this.selectFileFromPhone(attachment -> parseAttachment(attachment), false);
                }
            }, "Download", "Continue");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A CSV row counts as a user only if it has more than ten fields. A row with eleven columns
     * passes; a row with ten does not.
     */
    boolean isValidLine(String[] parts) {
        try {
            return parts.length > 10;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only attachments whose type is CSV are read. Rows that pass isValidLine each become a User
     * built with the current school. When at least one row passes, these users replace the list
     * and the pager is rebuilt.
     */
    private void parseAttachment(Attachment attachment) {
        if (!attachment.getType().equalsIgnoreCase("CSV")) {
            showalert("Only CSV files allowed");
            return;
        }
        // try-with-resources closes the stream on every path, including the early return and any
        // exception.
        try (InputStream input = attachment.getInputStream(this)) {
            InputStreamReader r = new InputStreamReader(input);
            CSVReader reader = new CSVReader(r, ',');
            // skip the header row
            reader.readNext();
            // the tabs change only when the file holds users
            ArrayList<User> rows = new ArrayList<>();
            for (String[] nextLine : reader.readAll()) {
                if (nextLine != null) {
                    if (isValidLine(nextLine)) {
                        rows.add(new User(nextLine, getCurrentSchoolSingleton()));
                    }
                }
            }
            if (rows.size() < 1) {
                showalert("The file seems not to contain any user data");
                return;
            }
            users.clear();
            users.addAll(rows);
            loadTabPager();
        } catch (Exception e) {
            toast(e.toString());
            showalert("The file seems not to be a valid csv file");
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed to double_press_back instead of the default behaviour.
        double_press_back();
    }
}
