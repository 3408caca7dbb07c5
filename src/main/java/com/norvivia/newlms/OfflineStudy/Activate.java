/*
 * Reuses the simple list layout as a form: the list is hidden, and the message, code box and
 * button are shown. Tapping the button sends the trimmed code, with the intent's key and
 * projectid, to the server. The reply text alone decides the outcome.
 */
package com.norvivia.newlms.OfflineStudy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;

/**
 * Activates an offline product (extras key, name, projectid) with a code the licence server
 * checks. Only an "OK" reply keeps the code, as "actpin_" + key, one of the three records
 * OfflineVideoActivity's activation check reads.
 */
public class Activate extends ManagedActivity {

    EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle("Activate " + getIntent().getStringExtra("name"));
        // Hiding the list leaves only the prompt, code box and button on screen.
        findViewById(R.id.recycler).setVisibility(View.GONE);
        TextView text = findViewById(R.id.empty);
        text.setVisibility(View.VISIBLE);
        text.setText("Enter the activation code that came with your e-Learning Memory Card.");
        code = findViewById(R.id.input);
        code.setVisibility(View.VISIBLE);
        code.setHint("Activation code");
        Button activate = findViewById(R.id.action);
        activate.setVisibility(View.VISIBLE);
        activate.setText("ACTIVATE");
        activate.setOnClickListener(v -> activate());
    }

    void activate() {
        String pin = code.getText().toString().trim();
        // An empty or all-space code is refused locally, before any request is made.
        if (pin.length() < 1) {
            toast("Enter your activation code");
            return;
        }
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?activate=true");
        reader.addParams("code", pin);
        reader.addParams("key", getIntent().getStringExtra("key"));
        reader.addParams("projectid", getIntent().getStringExtra("projectid"));
        reader.setShowProgress(true);
        reader.setProgressMessage("Activating");
        reader.setOnInternetCompleteListener(s -> {
            // The reply is compared with "OK" ignoring case. Any other reply is shown as the
            // reason and nothing is saved, so the user can retry.
            if (s.equalsIgnoreCase("OK")) {
                // The pin saved is the trimmed text read before the request, so edits made while
                // the request runs do not change it.
                global.saverec("actpin_" + getIntent().getStringExtra("key"), pin);
                toast("Product activated");
                finish();
            } else showalert(s);
        });
        // Network failures show the error text and also save nothing.
        reader.setOnErrorListener(this::showalert);
        reader.start();
    }
}
