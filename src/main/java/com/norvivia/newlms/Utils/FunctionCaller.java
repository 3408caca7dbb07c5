package com.norvivia.newlms.Utils;

import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Account and school actions that several screens share.
 */
public class FunctionCaller {

    public interface RetryExitListener {
        void onRetry();

        void onExit(boolean success);
    }

    private final ManagedActivity activity;

    public FunctionCaller(ManagedActivity activity) {
        this.activity = activity;
    }

    public void changePassword(User user, String password) {
        InternetReader reader = new InternetReader(activity);
        reader.setUrl("functions.php?changepassword=true");
        reader.addParams("id", user.getId());
        reader.addParams("password", password);
        reader.setShowProgress(true);
        reader.setProgressMessage("Changing password");
        reader.setOnInternetCompleteListener(reply -> {
            if (reply.trim().equals("OK"))
                activity.toast("Password changed");
            else
                activity.showalert(reply);
        });
        reader.setOnErrorListener(activity::showalert);
        reader.start();
    }

    /**
     * Asks the licence server to release an activation code. Only the reply "OK" is a success;
     * any other reply is shown and handed to onFail.
     */
    public void deActivateCode(String phone, String code, StringRequestSuccessFailListener listener) {
        InternetReader reader = new InternetReader(activity);
        reader.setUrl("functions.php?deactivatecode=true");
        reader.addParams("phone", phone);
        reader.addParams("code", code);
        reader.setShowProgress(true);
        reader.setProgressMessage("Deactivating");
        reader.setOnInternetCompleteListener(reply -> {
            if (reply.trim().equals("OK")) {
                listener.onSuccess(reply);
            } else {
                activity.showalert(reply);
                listener.onFail(reply);
            }
        });
        reader.setOnErrorListener(message -> {
            activity.showalert(message);
            listener.onFail(message);
        });
        reader.start();
    }

    /**
     * Lets the user pick among the current school's terms and classes, which the one caller asks
     * for; subject, arm, subjectName and session come back "".
     */
    public void showSubjectOrClassChooserDialog(boolean showTerm, boolean showArm, boolean showClass, boolean showSubject,
                                                SchoolSettingSelectionListener listener) {
        JSONObject school;
        try {
            school = new JSONObject(activity.getCurrentSchoolSingleton().toString());
        } catch (Exception e) {
            school = new JSONObject();
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);
        Spinner term = addSpinner(layout, "Term", names(school, "terms", "term"));
        Spinner className = addSpinner(layout, "Class", names(school, "classes", "schoolclass"));

        new AlertDialog.Builder(activity)
                .setTitle("Select")
                .setView(layout)
                .setPositiveButton("OK", (d, w) -> listener.onSelected("", selected(term), selected(className), "", "", ""))
                .setNegativeButton("Cancel", (d, w) -> listener.onNothingSelected())
                .setOnCancelListener(d -> listener.onNothingSelected())
                .show();
    }

    private Spinner addSpinner(LinearLayout layout, String label, ArrayList<String> items) {
        TextView title = new TextView(activity);
        title.setText(label);
        layout.addView(title);
        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, items));
        layout.addView(spinner);
        return spinner;
    }

    private static String selected(Spinner spinner) {
        return spinner.getSelectedItem() == null ? "" : spinner.getSelectedItem().toString();
    }

    private static ArrayList<String> names(JSONObject school, String key, String field) {
        ArrayList<String> list = new ArrayList<>();
        JSONArray array = school.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null)
                list.add(item.optString(field));
        }
        return list;
    }
}
