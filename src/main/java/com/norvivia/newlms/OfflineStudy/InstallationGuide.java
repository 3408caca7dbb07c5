/*
 * Shows the card set-up steps and an editable card folder in the simple list layout, with its list
 * hidden.
 */
package com.norvivia.newlms.OfflineStudy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

/** How to insert the memory card, and the card folder setting ("sdcard_root") that getroot() reads. */
public class InstallationGuide extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle("Memory Card Set Up");
        findViewById(R.id.recycler).setVisibility(View.GONE);
        TextView guide = findViewById(R.id.empty);
        guide.setVisibility(View.VISIBLE);
        guide.setText("1. Switch off your device and insert the e-Learning Memory Card.\n"
                + "2. Switch the device on and wait for the card to be ready.\n"
                + "3. If the card is not found, enter the folder of the card below (the folder that holds "
                + "\"Videos\" and \"appdata_3.json\") and tap Save.");
        EditText folder = findViewById(R.id.input);
        folder.setVisibility(View.VISIBLE);
        // The box is prefilled with the folder now in use, so saving it unchanged keeps the same
        // value.
        folder.setText(global.getroot());
        Button save = findViewById(R.id.action);
        save.setVisibility(View.VISIBLE);
        save.setText("Save");
        save.setOnClickListener(v -> {
            // The typed folder is stored trimmed under the setting that getroot() reads; no check
            // is made that it exists, and an empty box saves "".
            global.saverec("sdcard_root", folder.getText().toString().trim());
            toast("Memory card folder saved");
            finish();
        });
    }
}
