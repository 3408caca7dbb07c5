/*
 * Fills a navigation drawer with a profile header, a wallet, a referral count, a business
 * dashboard summary, an unread-message badge and a list of menu entries. setUpHeader is the entry
 * point: it calls setUpDashboard, which fetches stats through loadDashboardData, and it also calls
 * setUpReferrer and setUpWallet. It stores the school and walletbalance views in fields that
 * refreshPage and the transfer callback reuse later. setUpMsgCounter likewise stores the views
 * that refreshMsgCounter writes to, so each setup call must come before its refresh. getArray
 * rebuilds one shared entry list that lists the drawer's actions according to the user's role.
 */
package com.norvivia.newlms.DashBoard;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.otaliastudios.cameraview.VideoResult;
import com.norvivia.newlms.AccountManager.ReferAndEarnActivity;
import com.norvivia.newlms.DesktopManager.xtendedClassRoomSchoolsActivity;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManageUsers.ActivityViewUsersMy;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Messenger.Messages;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.MessageRefreshEvent;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.R;
import com.norvivia.newlms.School.TeacherRequestsActivity;
import com.norvivia.newlms.SchoolManager.SchoolManagerActivityMy;
import com.norvivia.newlms.Utils.DownloadManagerActivity;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.Entry;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.LoginListener;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SideBarLoader {
    public DrawerLayout mDrawerLayout;
    ManagedActivity managedActivity;
    /**
     * These views are assigned by setUpHeader and setUpMsgCounter and stay null until those run.
     */
    View counter_layout;
    TextView msgcounter;
    TextView walletbalance;
    TextView school;
    /**
     * True means the extra dashboard options are collapsed, so the next tap expands them.
     */
    boolean canViewMore = true;
    /**
     * Set when a wallet transfer or recharge is started from the drawer.
     */
    boolean shouldRefresh = false;
    /**
     * getArray clears and refills this one instance, so a list returned earlier changes on the
     * next call.
     */
    final ArrayList<Entry> itemArrayList = new ArrayList<>();

    public SideBarLoader(ManagedActivity managedActivity, DrawerLayout mDrawerLayout) {
        this.managedActivity = managedActivity;
        this.mDrawerLayout = mDrawerLayout;
    }

    /**
     * Some views (reff, userid, version, appoptions, instructor) come from the activity's own
     * layout, not from header. walletbalance is assigned before setUpWallet runs because
     * setUpWallet writes to it straight away.
     */
    public void setUpHeader(View header) {

        TextView reff = (TextView) managedActivity.findViewById(R.id.reff);
        TextView userid = (TextView) managedActivity.findViewById(R.id.userid);
        TextView version = (TextView) managedActivity.findViewById(R.id.version);

        setUpDashboard(false, header);
        setUpReferrer(header);
        // A manual refresh calls setUpDashboard with true, which shows the request's progress
        // message and rebinds the options toggle.
        header.findViewById(R.id.refreshbusiness).setOnClickListener(v -> setUpDashboard(true, header));
        header.findViewById(R.id.messenger).setOnClickListener(v -> managedActivity.startActivity(Messages.class));
        managedActivity.findViewById(R.id.appoptions).setOnClickListener(v -> new ActionUtil(managedActivity).showAppAdminOptions());
        // The app-admin options button is shown only to school owners.
        managedActivity.findViewById(R.id.appoptions).setVisibility(managedActivity.getMyAccountSingleton().isSchoolOwner() ? View.VISIBLE : View.GONE);
        header.findViewById(R.id.mywallet).setVisibility(managedActivity.getCurrentSchoolSingleton().showWallet(managedActivity) ? View.VISIBLE : View.GONE);

        reff.setText(managedActivity.global.readrec("refurl", "not set"));
        userid.setText("Your Profile ID - " + managedActivity.getMyAccountSingleton().getMD5userID());
        version.setText("Version: " + ManagedActivity.getInstance().getVersionName()
                + " | Build: " + ManagedActivity.getInstance().getVersionCode()
                + " | App: " + ManagedActivity.getInstance().getCurrentSchoolSingleton().getFixedSchoolID(ManagedActivity.getInstance()));

        TextView fullname = (TextView) header.findViewById(R.id.textView8);
        school = (TextView) header.findViewById(R.id.textView9);
        fullname.setText(managedActivity.getMyAccountSingleton().getFullName());
        // Falls back to "No Institution Selected" when the institution name is empty. For
        // non-aggregator schools the line is then replaced by the email, or, for desktop managers,
        // by "<desktop id> | <app name>".
        school.setText(managedActivity.getMyAccountSingleton().getInstitutionName().length() > 0 ? managedActivity.getMyAccountSingleton().getInstitutionName() : "No Institution Selected");
        if (!managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity)) {
            school.setText(managedActivity.getMyAccountSingleton().getEmail());
            if (managedActivity.getCurrentSchoolSingleton().isDesktopManager(managedActivity)) {
                school.setText(managedActivity.getMyAccountSingleton().getDesktopMD5ID() + " | " + managedActivity.getMyAccountSingleton().getDesktopAppName());
            }
        }
        final CircleImageView userImage = (CircleImageView) header.findViewById(R.id.imageView6);
        // Forwards taps on the overlay view to the avatar, so both open the same options sheet.
        header.findViewById(R.id.imageView6a).setOnClickListener(v -> userImage.performClick());
        managedActivity.global.loadWebImage(userImage, managedActivity.getMyAccountSingleton().getImageUrl(), R.drawable.user, managedActivity);
        userImage.setOnClickListener(view -> showUserOptions(userImage));
        header.findViewById(R.id.downloads).setOnClickListener(v -> {
            mDrawerLayout.closeDrawers();
            managedActivity.startActivity(DownloadManagerActivity.class);
        });
        // Visible when the school allows channel creation or the user is an app manager.
        managedActivity.findViewById(R.id.instructor).setVisibility(managedActivity.getCurrentSchoolSingleton().allowChannelCreation(managedActivity)
        || managedActivity.getMyAccountSingleton().isAppManager() ? View.VISIBLE : View.GONE);
        managedActivity.findViewById(R.id.instructor).setOnClickListener(v -> {
            mDrawerLayout.closeDrawers();
            new ActionUtil(managedActivity).createNewChannel(managedActivity);
        });
        walletbalance = (TextView) header.findViewById(R.id.walletbalance);
        final ImageView edituser = (ImageView) header.findViewById(R.id.edituser);
        edituser.setOnClickListener(view -> showUserOptions(userImage));
        header.findViewById(R.id.transfer).setOnClickListener(v -> {
            shouldRefresh = true;
            mDrawerLayout.closeDrawers();
            // The transfer callback's result is cast to String and shown as the new balance
            // without formatting.
            new ActionUtil(managedActivity).transferFromWallet(balance -> walletbalance.setText((String) balance));
        });
        setUpWallet(header, mDrawerLayout);
    }

    /**
     * "View Profile" is always present; the other entries depend on the user's role and the school
     * type.
     */
    private void showUserOptions(ImageView userImage) {
        ArrayList<DynamicMenuButton> list =new ArrayList<>();
        list.add(new DynamicMenuButton("View Profile", () -> managedActivity.getMyAccountSingleton().viewProfile(managedActivity)));
        // Account switching is offered to school owners or when more than one saved user exists.
        if (managedActivity.getMyAccountSingleton().isSchoolOwner()||managedActivity.getSavedUsers().size()>1)
            list.add(new DynamicMenuButton("Switch Account", () -> {
                mDrawerLayout.closeDrawers();
                new ActionUtil(managedActivity).selectUserAccount(phone -> {
                    // The events are posted as sticky so that subscribers registered after
                    // refreshActivity rebuilds the screen still receive them.
                    EventBus.getDefault().postSticky(new TimelineRefreshEvent());
                    EventBus.getDefault().postSticky(new MyCourseUpdateEvent());
                    EventBus.getDefault().postSticky(new MessageRefreshEvent());
                    managedActivity.refreshActivity();
                });
            }));

        if (managedActivity.getCurrentSchoolSingleton().isDesktopManager(managedActivity))
            list.add(new DynamicMenuButton("Change School", () ->{
                mDrawerLayout.closeDrawers();
                managedActivity.startActivity(xtendedClassRoomSchoolsActivity.class);
            }));
        if (managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity))
            list.add(new DynamicMenuButton("Update Institution", () -> {
                mDrawerLayout.closeDrawers();
                new ActionUtil(managedActivity).selectInstitution(returnData -> managedActivity.showAlert("Institution Updated successfully", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        managedActivity.refreshActivity();
                    }

                    @Override
                    public void onCancel() {
                    }
                }, "REFRESH"));
            }));
        // Reloads the static noise-filter flag from the "filternoise" record, defaulting to true,
        // each time this sheet is opened.
        VideoResult.isNoiseFiltered = Global.toBoolean(managedActivity.global.readrec("filternoise", "true"));

        // Requires both the switch-account condition and an aggregator school.
        if ((managedActivity.getMyAccountSingleton().isSchoolOwner()||managedActivity.getSavedUsers().size()>1) && managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity))
            list.add(new DynamicMenuButton("View Teacher Requests", () -> {
                mDrawerLayout.closeDrawers();
                managedActivity.startActivity(TeacherRequestsActivity.class);
            }));
        managedActivity.showBottomSheet("Update Account",list, R.drawable.def_logo);
    }

    private void setUpReferrer(View header) {
        // Shows the referrer count followed by a label; for example, a count of 3 gives "3
        // students referred".
        TextView reff = (TextView) header.findViewById(R.id.reftxt);
        reff.setText(managedActivity.getMyAccountSingleton().getReferrerCount() + " students referred");
        View refx = header.findViewById(R.id.refx);
        refx.setOnClickListener(view -> {
            managedActivity.startActivity(ReferAndEarnActivity.class);
        });
    }

    /**
     * The toggle listener is bound before the data loads, so it works with both outcomes.
     */
    private void setUpDashboard(final boolean userRequestedRefresh, View header) {
        ImageView caret = (ImageView) header.findViewById(R.id.caret);
        header.findViewById(R.id.view_options).setOnClickListener(v -> {
            if (canViewMore) {
                header.findViewById(R.id.other_options).setVisibility(View.VISIBLE);
                caret.setImageResource(R.drawable.ic_caret_up);
                canViewMore = false;
            } else {
                header.findViewById(R.id.other_options).setVisibility(View.GONE);
                caret.setImageResource(R.drawable.ic_caret_down);
                canViewMore = true;
            }
        });

        loadDashboardData(userRequestedRefresh, returnData -> {
            // With no data, the business block and the toggle are hidden and the extra options
            // stay open permanently.
            if (returnData == null) {
                //hide ui
                header.findViewById(R.id.view_options).setVisibility(View.GONE);
                header.findViewById(R.id.other_options).setVisibility(View.VISIBLE);
                header.findViewById(R.id.business).setVisibility(View.GONE);


            } else {


                header.findViewById(R.id.business).setVisibility(View.VISIBLE);
                header.findViewById(R.id.view_options).setVisibility(View.VISIBLE);
                header.findViewById(R.id.other_options).setVisibility(View.GONE);
                // Resets to collapsed so the toggle's state matches the other_options visibility
                // set just above.
                canViewMore = true;
                TextView totalstudents = (TextView) header.findViewById(R.id.totalstudents);
                TextView onlinetoday = (TextView) header.findViewById(R.id.onlinetoday);
                TextView registrationstoday = (TextView) header.findViewById(R.id.registrations_today);
                TextView nextpayout = (TextView) header.findViewById(R.id.nextpayout);
                JSONObject result = (JSONObject) returnData;
                // The fields are filled in order, and a missing key stops the rest. For example,
                // if "next_payout" is missing, total students and revenue are set but payout and
                // online-today keep their old text.
                try {
                    totalstudents.setText(result.getString("total_students"));
                    registrationstoday.setText(Global.formatCurrency(result.getString("revenue_today")));
                    nextpayout.setText(Global.formatCurrency(result.getString("next_payout")));
                    onlinetoday.setText(result.getString("online_today"));
                } catch (JSONException ignored) {
                }
            }

        });
    }

    /**
     * The listener receives a JSONObject or null. On a successful response, the raw text is cached
     * under "business_data" only after it parses, so an unparseable reply is never cached and
     * yields null. On a network error, the cached copy is used instead. If nothing is cached, the
     * listener is not called at all, and the header keeps its current state.
     */
    public void loadDashboardData(final boolean userRequestedRefresh, final OnActionCompleteListener onCompleteListener) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setOnInternetCompleteListener(returnData -> {
            try {
                JSONObject object = new JSONObject(returnData);
                managedActivity.global.saverec("business_data", returnData);
                onCompleteListener.onComplete(object);
            } catch (Exception ignored) {

                onCompleteListener.onComplete(null);
            }
        });
        internetReader.setOnErrorListener(returnData -> {
            String loadBusinessdata = managedActivity.global.readrec("business_data");
            if (loadBusinessdata.length() > 0) {
                try {
                    onCompleteListener.onComplete(new JSONObject(loadBusinessdata));
                } catch (Exception ignored) {

                    onCompleteListener.onComplete(null);
                }
            }
        });
        // The request identifies the school, the user and the user's institution.
        Map<String, String> map = new HashMap<>();
        map.put("id", managedActivity.getCurrentSchoolSingleton().getId());
        map.put("myid", managedActivity.getMyAccountSingleton().getId());
        map.put("institution", managedActivity.getMyAccountSingleton().getInstitution());
        internetReader.setParams(map);
        internetReader.setUrl("functions.php?getdashboard=true");
        internetReader.setProgressMessage("Refreshing dashboard");
        // Automatic loads run silently; only user-requested refreshes show progress.
        internetReader.setShowProgress(userRequestedRefresh);
        internetReader.start();
    }

    /**
     * Shows the stored balance at once, then re-fetches it through refreshPage after a recharge
     * completes.
     */
    private void setUpWallet(View header, final DrawerLayout mDrawerLayout) {
        walletbalance.setText(managedActivity.getMyAccountSingleton().getBalance());
        final View recharge = header.findViewById(R.id.rechargewallet);
        recharge.setOnClickListener(view -> {
            mDrawerLayout.closeDrawers();
            shouldRefresh = true;
            new ActionUtil(managedActivity).showWalletRechargeOptions(returnData -> refreshPage());

        });
    }

    /**
     * Logs in again, with false passed as the second argument, to reload account data, then
     * updates the balance and applies the same school-line rule as setUpHeader. A failed login
     * leaves the header unchanged.
     */
    void refreshPage() {
        managedActivity.Login(new LoginListener() {
            @Override
            public void onLoggedIn() {
                walletbalance.setText(managedActivity.getMyAccountSingleton().getBalance());
                if (!managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity)) {
                    school.setText(managedActivity.getMyAccountSingleton().getEmail());
                    if (managedActivity.getCurrentSchoolSingleton().isDesktopManager(managedActivity)) {
                        school.setText(managedActivity.getMyAccountSingleton().getDesktopMD5ID() + " | " + managedActivity.getMyAccountSingleton().getDesktopAppName());
                    }
                }
            }

            @Override
            public void onFail(String message) {
            }

        }, false);
    }

    /**
     * The badge stays hidden until a positive count arrives.
     */
    void setUpMsgCounter(View header) {
        msgcounter = (TextView) header.findViewById(R.id.msgcounter);
        counter_layout = header.findViewById(R.id.counter_layout);
        counter_layout.setVisibility(View.GONE);
        refreshMsgCounter();
    }

    public void refreshMsgCounter() {
        new ActionUtil(managedActivity).getUnreadMessageCount(pendingcount -> {
            try {

                int count = Global.getIntegerValue((String) pendingcount);
                // Counts above 99 are capped for display; for example, 150 shows "99+" and 7 shows
                // "7". A count of 0 hides the badge.
                msgcounter.setText("" + ((count > 99) ? "99+" : count));
                counter_layout.setVisibility((count > 0) ? View.VISIBLE : View.GONE);


            } catch (Exception ignored) {
            }
        });
    }
    /**
     * Messenger always comes first and Support, Share App and Log Out always come last. Portal
     * entries appear in between only when shouldShowPortal is true: All Staff and cPanel are for
     * school owners only, and Students is for staff or owners.
     */
    public ArrayList<Entry> getArray(){
        itemArrayList.clear();


        itemArrayList.add(new Entry("Messenger", "Tap to view all your students", R.drawable.ic_chat, () -> managedActivity.startActivity(Messages.class)));
        if (managedActivity.getCurrentSchoolSingleton().shouldShowPortal(managedActivity)) {


            if (managedActivity.getMyAccountSingleton().isSchoolOwner()) {
                itemArrayList.add(new Entry("All Staff", "Tap to update school settings", R.drawable.ic_history_, () -> {
                    Intent myIntent = new Intent(managedActivity, ActivityViewUsersMy.class);
                    myIntent.putExtra("type", "TEACHER");
                    managedActivity.startActivity(myIntent);

                }));
            }
            if (managedActivity.getCurrentSchoolSingleton().isStaff() || managedActivity.getMyAccountSingleton().isSchoolOwner()) {
                itemArrayList.add(new Entry("Students", "Tap to view all your students", R.drawable.ic_group, () -> {
                    Intent myIntent = new Intent(managedActivity, ActivityViewUsersMy.class);
                    myIntent.putExtra("type", "STUDENT");
                    managedActivity.startActivity(myIntent);

                }));
            }
            if (managedActivity.getMyAccountSingleton().isSchoolOwner()) {
                itemArrayList.add(new Entry("cPanel", "Tap to update school settings", R.drawable.ic_history_, () -> {

                    // The school settings are fetched first; the manager screen opens for result
                    // with request code 0 only once that fetch calls back.
                    new ActionUtil(managedActivity).getSchoolSettings(returnData -> managedActivity.startActivityForResult(new Intent(managedActivity, SchoolManagerActivityMy.class), 0), true, true);
                }));
            }
        }

        itemArrayList.add(new Entry("Support", "Tap to update school settings", R.drawable.ic_support, () -> new ActionUtil(managedActivity).contactSupportCenter()));
        itemArrayList.add(new Entry("Share App", "Tap to update school settings", R.drawable.ic_share, () -> managedActivity.shareApp()));
        itemArrayList.add(new Entry("Log Out", "Tap to update school settings", R.drawable.ic_log_out, () -> managedActivity.runLogOutSequence()));


        return  itemArrayList;
    }

}
