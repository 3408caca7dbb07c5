/*
 * Lists the users this account referred, fetched from the server with the account id sent as
 * "myid" and parsed into ListScreenActivity's items. Each row shows a full name and a phone
 * number. A button sends a plain-text share with the app name and the account's getMD5userID value
 * as the referral code.
 */
package com.norvivia.newlms.AccountManager;

import android.content.Intent;
import android.os.Bundle;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.ListScreenActivity;
import com.norvivia.newlms.Utils.User;

/** Lists the users I referred and shares my referral link. */
public class ReferAndEarnActivity extends ListScreenActivity<User> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp("Refer and Earn", "You haven't referred anyone yet");
        showAction("Share my referral link", v -> shareLink());
        load("functions.php?getreferrals=true", "Loading referrals", "myid", getMyAccountSingleton().getId());
    }

    @Override
    protected String title(User user) {
        return user.getFullName();
    }

    @Override
    protected String subtitle(int position, User user) {
        return user.getPhone();
    }

    @Override
    protected void parse(String reply) {
        User.parseUsers(reply, items);
    }

    void shareLink() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Join me on " + getString(R.string.app_name) + ": use my referral code "
                + getMyAccountSingleton().getMD5userID());
        // The chooser lets the user pick which app sends the text.
        startActivity(Intent.createChooser(intent, "Share referral link"));
    }
}
