/*
 * Shows one user's progress report. onCreate builds a User from the JSON in the "data" intent
 * extra, then loadProfile fetches the full profile and parseUserData fills the text views and sets
 * the click handlers. Those handlers open bottom sheets that change the agent role or school role,
 * add plan days, or contact the user. Each server-side change ends by calling loadProfile again,
 * so the screen is rebuilt from fresh data. The shared currentUser field is read by loadProfile,
 * startUsageTimer and every handler, so it has to be set first.
 */
package com.norvivia.newlms.Groups;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.norvivia.newlms.DashBoard.ViewGenerator;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.TimerTickListener;
import com.norvivia.newlms.Utils.UsageTimer;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceViewActivity extends ManagedActivity {
    /**
     * Built from the intent extra; its role is overwritten by each parsed profile response.
     */
    User currentUser;
    TextView totalTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_view);
        setTitle("Progress Report");
        // The local timer's value is shown first; parseUserData later replaces it with the
        // server's "timeonline" figure.
        totalTime=findViewById(R.id.textView58);
        totalTime.setText(UsageTimer.getInstance().getFormattedTime());
        String data=getIntent().getStringExtra("data");
        // On a JSONException the catch leaves currentUser unset, and no profile is loaded or
        // subtitle set.
        try {
            JSONObject object=new JSONObject(data);
            currentUser=new User(object);
            loadProfile(currentUser.getId());
            getSupportActionBar().setSubtitle(currentUser.getFullName());
        } catch (JSONException e) {

        }

    }
    @Override
    public void startUsageTimer() {
        // Only track usage time when viewing one's own report
        if(!currentUser.getId().equalsIgnoreCase(getMyAccountSingleton().getId())){
            return;
        }
        UsageTimer.getInstance().start(this).setTimerTickListener(new TimerTickListener() {
            @Override
            public void onTick() {
                // The text update is posted to the UI thread, and any exception it throws is
                // ignored.
                runOnUiThread(()->{
                    try{
                        totalTime.setText(UsageTimer.getInstance().getFormattedTime());

                    }catch (Exception e){}
                });
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onStart() {

            }
        });
    }

    void loadProfile(String userid) {
        // The same currentUser id is sent as both userid and myid, because onCreate passes
        // currentUser.getId() as userid.
        this.getStringFromNet("functions.php?getuserprofile=true&userid=" + userid +"&myid="+currentUser.getId(), false, true, "Loading user profile", new OnActionCompleteListener() {
            @Override
            public void onComplete(Object result) {
                // A null result is treated as a connection failure; any other result is cast to
                // String, so the listener must deliver the raw response body.
                if(result==null){
                    toast("Could not connect");
                    return;
                }
                parseUserData((String) result);
            }
        });

    }
    private void showAdminOptions(){
        ArrayList<DynamicMenuButton> buttons=new ArrayList<>();
        // Admins get a toast and no sheet.
        if(currentUser.getRole().equalsIgnoreCase("ADMIN")){
            toast("Not available for admins");
            return;
        }
        // Label and action flip together: for role "agent" (case ignored) the button reads "Remove
        // Role" and passes false to makeSchoolAgent; for any other role it reads "Make Agent" and
        // passes true.
        buttons.add(new DynamicMenuButton(
                currentUser.getRole().equalsIgnoreCase("AGENT")? "Remove Role" :"Make Agent",()->{
            ActionUtil util=new ActionUtil(PerformanceViewActivity.this);
            util.makeSchoolAgent(currentUser, !currentUser.getRole().equalsIgnoreCase("AGENT"), result -> {
                loadProfile(currentUser.getId());
            });
        }));
        showBottomSheet("User Options",buttons,R.drawable.def_logo);
    }
    private void parseUserData(String json) {
        try {

            JSONObject object = new JSONObject(json);
            TextView phone = (TextView) findViewById(R.id.phone);
            // Storing the server's role here means showAdminOptions acts on the latest role, not
            // the one from the intent.
            currentUser.setRole(object.getString("approle"));
            TextView postsView = (TextView) findViewById(R.id.posts);
            TextView comments = (TextView) findViewById(R.id.comments);
            TextView replies = (TextView) findViewById(R.id.replies);
            // "posts", "comments", "approle", "timeonline" and "groups" are read outside inner try
            // blocks. A missing one jumps to the outer catch, which toasts the exception and
            // leaves every later field and click handler unset.
            postsView.setText(object.getString("posts"));
            comments.setText(object.getString("comments"));
            findViewById(R.id.rolelayout).setOnClickListener(v->showAdminOptions());
            // The "timeonline" string is turned into an integer by Global.getIntegerValue before
            // UsageTimer formats it.
            totalTime.setText(UsageTimer.formattedTime(Global.getIntegerValue(object.getString("timeonline"))));
            // Each optional field has its own try, so a missing key or view skips only that one
            // field.
            try {
                replies.setText(object.getString("replies"));
            } catch (Exception e) {

            }
            try {
                phone.setText(object.getString("phone"));
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.userid)).setText(currentUser.getId());
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.email)).setText(object.getString("email"));
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.lesson_seen)).setText(object.getString("seen"));
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.approle)).setText(object.getString("approle"));
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.profile)).setText(object.getString("profile"));
            } catch (Exception e) {

            }
            // Last seen and joined dates are shown relative to now via
            // Global.formatDateByDifference.
            try {
                ((TextView) findViewById(R.id.last_seen)).setText(
                        Global.formatDateByDifference(this,object.getString("lastseen"))
                );
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.app_name)).setText(
                        object.getString("app_name"));
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.dte_joined)).setText(
                        Global.formatDateByDifference(this,object.getString("joined")));
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.version)).setText(
                        object.getString("version"));
            } catch (Exception e) {

            }
            try {
                ((TextView) findViewById(R.id.plan)).setText(
                        object.getString("plan"));
            } catch (Exception e) {

            }
            // The class and arm ids are resolved against the current school and joined with a
            // space.
            try {
                ((TextView) findViewById(R.id.current_class)).setText(getCurrentSchoolSingleton().findClassById(object.getString("school_class"))+" "+
                        getCurrentSchoolSingleton().findArmById(object.getString("school_arm")));
            } catch (Exception e) {

            }

            try {
                ((TextView) findViewById(R.id.school_role)).setText(
                        User.findRole(object.getString("school_role")));
            } catch (Exception e) {

            }
            // The parsed groups supply both the channel count and the rows that ViewGenerator puts
            // in the recycler.
            ArrayList<Group> groups = Group.parse(object.getJSONArray("groups"));
            try{
                ((TextView) findViewById(R.id.channels)).setText("" + groups.size());

            }catch (Exception e){}
            ViewGenerator generator=new ViewGenerator(this);
            generator.setUpChannels(groups,findViewById(R.id.recycler),true,false);
            findViewById(R.id.add_days).setOnClickListener(v->{
                addDaysToPlan();
            });
            findViewById(R.id.phone).setOnClickListener(v->{
                try {
                    // The phone number is read from the parsed object at click time. If the key is
                    // absent, the click does nothing.
                    viewContactOptions(object.getString("phone"));
                } catch (JSONException e) {
                }
            });
            findViewById(R.id.edit_school_role).setOnClickListener(v->{
                ArrayList<DynamicMenuButton> items=new ArrayList<>();
                // The role codes are sent as strings: "2" for Staff and "3" for Student.
                items.add(new DynamicMenuButton("Staff",()->{
                    changeUserRole("2");
                }));
                items.add(new DynamicMenuButton("Student",()->{
                    changeUserRole("3");
                }));
                showBottomSheet("Select Role",items,R.drawable.def_logo);
            });
            findViewById(R.id.edit_school_class).setOnClickListener(v->{
            });

        } catch (Exception e) {
            toast(e.toString());
        }
    }
    /**
     * Sends the acting account's id, the target user's id, the role code and the current school
     * id. Success reloads the profile; an error only toasts.
     */
    private void changeUserRole(String role) {
        InternetReader reader = new InternetReader(getInstance());
        reader.setUrl("schoolfunctions.php?updateuserrole=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("id", currentUser.getId());
        reader.addParams("role", role);

        reader.addParams("school_id", getCurrentSchoolSingleton().getId());
        reader.setOnInternetCompleteListener(r -> {
            loadProfile(currentUser.getId());
        });
        reader.setProgressMessage("Updating role. Please wait");
        reader.setShowProgress(true);
        reader.setOnErrorListener(r -> {
            toast("Could not connect.");
        });
        reader.start();
    }
    private void viewContactOptions(String phone) {
        ArrayList<DynamicMenuButton> items=new ArrayList<>();
        // Both buttons use the same phone number. The WhatsApp button pre-fills a greeting with
        // the user's full name.
        items.add(new DynamicMenuButton("Call "+currentUser.getFullName(),()->{

            call(phone);

        }));
        items.add(new DynamicMenuButton("WhatsApp "+currentUser.getFullName(),()->{
            sendWhatsAppMessage(phone,"Hi "+currentUser.getFullName());
        }));
        showBottomSheet("Contact Options",items,R.drawable.def_logo);

    }

    private void addDaysToPlan() {
       // The plan response is parsed to an integer and turned back into a String as the amount.
       // For example, a response of "500" becomes 500 and then "500". The listener passed to
       // updateAccount reloads the profile.
       getSchoolPremiumPlan(result -> updateAccount(String.valueOf(Global.getIntegerValue((String)result)), result1 -> {
            loadProfile(currentUser.getId());
        }));
    }
    void getSchoolPremiumPlan(OnActionCompleteListener listener) {
        InternetReader reader = new InternetReader(getInstance());
        reader.setUrl("functions.php?getpremiumplan=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("school_id", getCurrentSchoolSingleton().getId());
        // The raw response is forwarded unchanged to the caller's listener.
        reader.setOnInternetCompleteListener(listener::onComplete);
        reader.setProgressMessage("Fetching activation plans. Please wait");
        reader.setShowProgress(true);
        reader.setOnErrorListener(r -> {
            toast("Could not connect.");
        });
        reader.start();
    }
    void updateAccount(String amount, OnActionCompleteListener listener){
        // The amount is shown through Global.formatCurrency inside the confirmation text.
        showAlert("To activate this student's account for 30days, your account will be debited with "+ Global.formatCurrency(amount)+". Continue?","CONTINUE","CANCEL",new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the negative button calls the listener, passing "error"; in addDaysToPlan
                // that listener reloads the profile.
                if(i== DialogInterface.BUTTON_NEGATIVE){
                    listener.onComplete("error");
                }
            }
        });
    }

}
