package com.norvivia.newlms.AccountManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

/** Lists the users I referred and shares my referral link. */
public class ReferAndEarnActivity extends ManagedActivity {

    final ArrayList<User> users = new ArrayList<>();
    DynamicRecyclerAdapter adapter;
    TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle("Refer and Earn");
        empty = findViewById(R.id.empty);
        RecyclerView recycler = findViewById(R.id.recycler);
        adapter = new DynamicRecyclerAdapter(this, users) {
            @Override
            public void getView(int position, Object item, View rowView) {
                User user = (User) item;
                ((TextView) rowView.findViewById(R.id.title)).setText(user.getFullName());
                ((TextView) rowView.findViewById(R.id.subtitle)).setText(user.getPhone());
            }

            @Override
            public int getLayout() {
                return R.layout.simple_row;
            }

            @Override
            public boolean isFiltered(Object item, String query) {
                return ((User) item).getFullName().toLowerCase().contains(query);
            }
        };
        recycler.setLayoutManager(adapter.getVerticalLayoutManager());
        recycler.setAdapter(adapter);
        Button share = findViewById(R.id.action);
        share.setVisibility(View.VISIBLE);
        share.setText("Share my referral link");
        share.setOnClickListener(v -> shareLink());
        loadReferrals();
    }

    void loadReferrals() {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?getreferrals=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading referrals");
        reader.setOnInternetCompleteListener(s -> {
            users.clear();
            User.parseUsers(s, users);
            adapter.notifyDataSetChanged();
            empty.setText("You haven't referred anyone yet");
            empty.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        });
        reader.setOnErrorListener(this::showalert);
        reader.start();
    }

    void shareLink() {
        String link = global.readrec("refurl");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Join me on " + getString(R.string.app_name) + ": "
                + (link.length() > 0 ? link : "use my referral code " + getMyAccountSingleton().getMD5userID()));
        startActivity(Intent.createChooser(intent, "Share referral link"));
    }
}
