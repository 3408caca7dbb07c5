package com.norvivia.newlms.Utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Lists the files downloaded into the app's "downloads/" folder; a tap opens one in an app that
 * can view it.
 */
public class DownloadManagerActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        setTitle("Downloads");
        ArrayList<File> files = new ArrayList<>();
        File[] found = DownloadTracker.getInstance(this).getFolder().listFiles(File::isFile);
        if (found != null)
            files.addAll(Arrays.asList(found));
        findViewById(R.id.empty_text).setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);

        DynamicRecyclerAdapter adapter = new DynamicRecyclerAdapter(this, files) {
            @Override
            public void getView(int position, Object item, View rowView) {
                File file = (File) item;
                ((TextView) rowView.findViewById(R.id.file_name)).setText(file.getName());
                rowView.setOnClickListener(v -> open(file));
            }

            @Override
            public int getLayout() {
                return R.layout.download_item;
            }

            @Override
            public boolean isFiltered(Object item, String query) {
                return ((File) item).getName().toLowerCase(Locale.US).contains(query);
            }
        };
        RecyclerView list = findViewById(R.id.download_list);
        list.setLayoutManager(adapter.getVerticalLayoutManager());
        list.setAdapter(adapter);
    }

    private void open(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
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
