/*
 * Builds the list once in onCreate from one listing of the download folder. A tap hands the file
 * to another app through a content URI.
 */
package com.norvivia.newlms.Utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * Lists the files downloaded into the app's "downloads/" folder; a tap opens one in an app that
 * can view it.
 */
public class DownloadManagerActivity extends ListScreenActivity<File> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp("Downloads", "No downloaded files yet");
        // Only plain files are kept. listFiles returns null when the folder does not exist yet or
        // cannot be read, which leaves the list empty.
        File[] found = DownloadTracker.getInstance(this).getFolder().listFiles(File::isFile);
        if (found != null)
            items.addAll(Arrays.asList(found));
        refresh();
    }

    @Override
    protected String title(File file) {
        return file.getName();
    }

    @Override
    protected String subtitle(int position, File file) {
        return "";
    }

    @Override
    protected void onRowTap(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        // The file goes out through the app's FileProvider authority with read permission granted,
        // because recent Android versions refuse plain file URIs between apps.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            toast("No app on this phone can open " + file.getName());
        }
    }
}
