package com.norvivia.newlms.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shrinks the image at the given path so that its long side is at most 1024 pixels and writes it
 * as a JPEG (quality 80) to the cache folder. The result is that file, or null on failure;
 * subclasses take it in onPostExecute.
 */
public class ImageCompressionAsyncTask extends AsyncTask<String, Void, File> {

    @Override
    protected File doInBackground(String... paths) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(paths[0]);
            if (bitmap == null)
                return null;
            int w = bitmap.getWidth(), h = bitmap.getHeight(), longSide = Math.max(w, h);
            if (longSide > 1024) {
                float scale = 1024f / longSide;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            }
            // java.io.tmpdir is the app's cache folder on Android
            File out = File.createTempFile("compressed", ".jpg");
            try (FileOutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
