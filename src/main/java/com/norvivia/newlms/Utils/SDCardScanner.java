package com.norvivia.newlms.Utils;

import com.norvivia.newlms.ManagedActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Looks for the e-learning memory card: a folder holding "Videos/". Once found it is saved as the
 * preference "sdcard_root", which Global.getroot() returns.
 */
public class SDCardScanner {

    private final ManagedActivity activity;

    public SDCardScanner(ManagedActivity activity) {
        this.activity = activity;
    }

    /**
     * Searches in the background the current root, each app storage folder and the root of its
     * volume (depth and showProgress are not used: every caller passes -1, false). The listener
     * is called on the main thread.
     */
    public void verifyFolders(int depth, boolean showProgress, SuccessFailActionCompleteListener listener) {
        new Thread(() -> {
            File found = null;
            for (File candidate : candidates()) {
                if (new File(candidate, "Videos").isDirectory()) {
                    found = candidate;
                    break;
                }
            }
            final File root = found;
            activity.runOnUiThread(() -> {
                if (root != null) {
                    activity.global.saverec("sdcard_root", root.getAbsolutePath() + File.separator);
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            });
        }).start();
    }

    private ArrayList<File> candidates() {
        ArrayList<File> list = new ArrayList<>();
        list.add(new File(activity.global.getroot()));
        for (File dir : activity.getExternalFilesDirs(null)) {
            if (dir == null)
                continue;
            list.add(dir);
            // ".../Android/data/<package>/files" lies on a volume whose root is the part before "/Android/"
            String path = dir.getAbsolutePath();
            int cut = path.indexOf(File.separator + "Android" + File.separator);
            if (cut > 0)
                list.add(new File(path.substring(0, cut)));
        }
        return list;
    }
}
