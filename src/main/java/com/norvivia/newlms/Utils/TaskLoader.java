package com.norvivia.newlms.Utils;

import android.app.Activity;

/**
 * Runs a task off the UI thread: onPreExecute at start(), runTask on a background thread after
 * the optional delay (in seconds), then onComplete with its result on the UI thread.
 */
public class TaskLoader {

    public interface OnTaskActionCompleteListener {
        void onPreExecute();

        Object runTask();

        void onComplete(Object result);

        void onProgress(int progress);
    }

    private final int delaySeconds;
    private final Activity activity;
    private final OnTaskActionCompleteListener listener;

    public TaskLoader(Activity activity, OnTaskActionCompleteListener listener) {
        this(0, activity, listener);
    }

    public TaskLoader(int delaySeconds, Activity activity, OnTaskActionCompleteListener listener) {
        this.delaySeconds = delaySeconds;
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        listener.onPreExecute();
        new Thread(() -> {
            if (delaySeconds > 0) {
                try {
                    Thread.sleep(delaySeconds * 1000L);
                } catch (InterruptedException ignored) {
                }
            }
            Object result = listener.runTask();
            activity.runOnUiThread(() -> listener.onComplete(result));
        }).start();
    }
}
