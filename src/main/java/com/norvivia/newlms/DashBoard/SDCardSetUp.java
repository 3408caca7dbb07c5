/*
 * Drives a dashboard tile (the root view) that reports whether the e-Learning memory card content
 * is present and reacts to taps on it. setUpSDCardColors paints the tile's label, subtitle, status
 * icon and progress bar from managedActivity.global.rootispresent(). start wires the tap handler,
 * which checks that same flag again at tap time: if it is true, the handler opens an offline study
 * screen; otherwise it offers scan, locate and buy actions through showSDCardOptions. startNew
 * switches the non-detailed-library route to the channel list.
 */
package com.norvivia.newlms.DashBoard;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvivia.newlms.Groups.OfflineChannelsActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.OfflineStudy.InstallationGuide;
import com.norvivia.newlms.OfflineStudy.OfflineVideoActivity;
import com.norvivia.newlms.OfflineStudy.xtendedClassroomVideosActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.SDCardScanner;

import java.util.ArrayList;

public class SDCardSetUp {
    /**
     * Only startNew sets this, and nothing resets it. It is read inside the click handler at tap
     * time, so it chooses OfflineChannelsActivity over OfflineVideoActivity, but only when the
     * school is not a detailed library.
     */
    private boolean isNewSDCard = false;
    ManagedActivity managedActivity;
    View root;

    public SDCardSetUp(ManagedActivity managedActivity, View root){
        this.root =root;
        this.managedActivity = managedActivity;
    }

    /**
     * Uses "1" as the default project id passed to the offline video screens.
     */
    public void start() {
        start("1");
    }

    /**
     * Paints the tile once now; the listener then decides on each tap, so a card detected after
     * start still routes correctly.
     */
    public void start(final String projectid) {
        setUpSDCardColors();
        root.setOnClickListener(v -> {
            if (managedActivity.global.rootispresent()){

                // The detailed-library check wins over isNewSDCard, so startNew has no effect for
                // such schools.
                if (managedActivity.getCurrentSchoolSingleton().isDetailedeLibrary(managedActivity)){
                    // "key" and "name" are sent empty; only projectid carries a value.
                    Intent intent = new Intent(managedActivity, xtendedClassroomVideosActivity.class);
                    intent.putExtra("key", "");
                    intent.putExtra("name", "");
                    intent.putExtra("projectid", projectid);
                    managedActivity.startActivity(intent);

                }else{

                    if (isNewSDCard) {
                        managedActivity.startActivity(OfflineChannelsActivity.class);

                    } else {
                        Intent intent = new Intent(managedActivity, OfflineVideoActivity.class);
                        intent.putExtra("key", "");
                        intent.putExtra("name", "");
                        intent.putExtra("projectid", projectid);
                        managedActivity.startActivity(intent);

                    }
                }

            }else{
                showSDCardOptions();
            }
        });
    }

    /**
     * Looks the tile's views up on every call and builds a fresh three-button bottom sheet each
     * time it is shown.
     */
    public void showSDCardOptions() {
        final TextView sdcard = root.findViewById(R.id.sdcard);
        final TextView subtitleText = root.findViewById(R.id.subtitler);
        final ProgressBar progress = root.findViewById(R.id.progress);
        final ImageView signal = root.findViewById(R.id.signal);

        ArrayList<DynamicMenuButton> list =new ArrayList<>();

        list.add(new DynamicMenuButton("Scan Device", () -> {
            progress.setVisibility(View.VISIBLE);
            sdcard.setText("Scanning device for e-Learning Memory Card...");
            subtitleText.setText("Please wait");
            sdcard.setTextColor(managedActivity.getRealColor(R.color.black));
            // onYes does not write text itself; it calls setUpSDCardColors, which reads
            // rootispresent() again, so the tile shows whatever state the scan left.
            new SDCardScanner(managedActivity).verifyFolders(-1,false , new yesListener() {
                @Override
                public void onYes() {
                    progress.setVisibility(View.GONE);
                    setUpSDCardColors();

                }

                @Override
                public void onNo() {
                    // The progress bar shown at scan start must be hidden here too, or it would
                    // keep spinning after a failed scan.
                    progress.setVisibility(View.GONE);
                    sdcard.setText("e-Learning Memory Card Not Detected");
                    sdcard.setTextColor(managedActivity.getRealColor(R.color.red));
                    subtitleText.setText("Tap to scan again");
                    try {
                        signal.setImageResource(R.drawable.ic_status_dnd_18dp);
                    } catch (Exception ignored) {
                    }
                }
            });
        }));

        list.add(new DynamicMenuButton("Select SDCard Location", () -> {
                managedActivity.startActivity(InstallationGuide.class);
        }));

        // Hands the purchase flow to ActionUtil.
        list.add(new DynamicMenuButton("Buy One Now!", () -> new ActionUtil(managedActivity).buyMemoryCards()));

        managedActivity.showBottomSheet("Select Action", list, R.drawable.def_logo);


    }

    /**
     * Always hides the progress bar first, which clears the spinner that the scan button turns on.
     * After that it applies one of two states: detected, with black text and "Tap to study
     * offline", or not detected, with red text and "Tap to scan again".
     */
    public void setUpSDCardColors() {
        final TextView sdcard = (TextView) root.findViewById(R.id.sdcard);
        final ProgressBar progress = (ProgressBar) root.findViewById(R.id.progress);
        final TextView subtitleText =  root.findViewById(R.id.subtitler);
        final ImageView signal =  root.findViewById(R.id.signal);
        progress.setVisibility(View.GONE);
        if (managedActivity.global.rootispresent()) {
            sdcard.setText("e-Learning Memory Card Detected");
            try {
                signal.setImageResource(R.drawable.ic_status_available_18dp);
            } catch (Exception ignored) {
            }
            subtitleText.setText("Tap to study offline");
            sdcard.setTextColor(managedActivity.getRealColor(R.color.black));
        } else {
            sdcard.setText("e-Learning Memory Card Not Detected in Device");
            sdcard.setTextColor(managedActivity.getRealColor(R.color.red));
            try {
                signal.setImageResource(R.drawable.ic_status_dnd_18dp);
            } catch (Exception ignored) {
            }

            subtitleText.setText("Tap to scan again");
        }
    }

    /**
     * Sets the flag before wiring the tile through start(), which uses the default project id "1".
     */
    public void startNew() {
        isNewSDCard = true;
        start();


    }
}
