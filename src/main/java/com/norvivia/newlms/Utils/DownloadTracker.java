package com.norvivia.newlms.Utils;

import android.content.Context;

import java.io.File;

/**
 * Knows the files downloaded into the app's "downloads/" folder, one per url, named after the
 * file name part of the url.
 */
public class DownloadTracker {

    private static DownloadTracker instance;
    private final File folder;

    private DownloadTracker(Context context) {
        folder = new File(context.getFilesDir(), "downloads");
    }

    public static synchronized DownloadTracker getInstance(Context context) {
        if (instance == null)
            instance = new DownloadTracker(context.getApplicationContext());
        return instance;
    }

    public File getFolder() {
        return folder;
    }

    public File getDownloadedFile(String url) {
        return new File(folder, Attachment.fileName(url));
    }
}
