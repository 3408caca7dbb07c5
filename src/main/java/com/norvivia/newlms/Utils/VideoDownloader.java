package com.norvivia.newlms.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares a stored lesson file for the player: copies it in the background to a temporary file
 * (our lesson files are stored unencrypted) and hands that path on.
 */
public class VideoDownloader {

    private static VideoDownloader instance;
    // Shared by all instances: the screen prepares through a new instance and deletes through getInstance().
    private static File tempFile;

    public static synchronized VideoDownloader getInstance() {
        if (instance == null)
            instance = new VideoDownloader();
        return instance;
    }

    /**
     * Calls back from the background thread. If the copy fails, the stored file's own path is
     * handed on.
     */
    public void decryptFile(File file, OnActionCompleteListener listener, OnStreamProgressChangedListener progress) {
        new Thread(() -> {
            String path = file.getAbsolutePath();
            File out = null;
            try (InputStream in = new FileInputStream(file)) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                // java.io.tmpdir is the app's cache folder on Android
                out = File.createTempFile("lesson", dot < 0 ? ".tmp" : name.substring(dot));
                long total = Math.max(1, file.length()), done = 0;
                int last = -1;
                try (OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                        done += n;
                        int percent = (int) (done * 100 / total);
                        if (percent != last)
                            progress.onProgressChanged(last = percent);
                    }
                }
                deleteFile();
                tempFile = out;
                path = out.getAbsolutePath();
            } catch (Exception e) {
                if (out != null)
                    out.delete();
            }
            progress.onProgressCompleted();
            listener.onComplete(path);
        }).start();
    }

    public void deleteFile() {
        File file = tempFile;
        tempFile = null;
        if (file != null)
            file.delete();
    }
}
