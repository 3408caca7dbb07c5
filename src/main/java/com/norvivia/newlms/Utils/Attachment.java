package com.norvivia.newlms.Utils;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * A file attached to a post ({"url","name","type"}) or picked from the phone.
 */
public class Attachment {

    private final String url;
    private final String name;
    private Uri uri;

    public Attachment(JSONObject object) {
        url = object.optString("url");
        name = object.optString("name");
    }

    public Attachment(Uri uri, String name) {
        this.uri = uri;
        this.url = uri.toString();
        this.name = name == null ? "" : name;
    }

    /** The upper-case extension of the file name, e.g. "CSV". */
    public String getType() {
        String file = name.length() > 0 ? name : getExtractedFileName();
        int dot = file.lastIndexOf('.');
        return dot < 0 ? "" : file.substring(dot + 1).toUpperCase(Locale.US);
    }

    /** Of a picked file, the only kind read. */
    public InputStream getInputStream(Context context) throws IOException {
        return context.getContentResolver().openInputStream(uri);
    }

    /** The file name part of the url; for a picked file (or with no url), of its name. */
    public String getExtractedFileName() {
        boolean useName = (uri != null && name.length() > 0) || url.length() == 0;
        return fileName(useName ? name : url);
    }

    static String fileName(String path) {
        int query = path.indexOf('?');
        if (query >= 0)
            path = path.substring(0, query);
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
