/*
 * Holds a display name and an absolute file path. It serialises both as the JSON that
 * SimpleVideoPlayer reads, and passes that JSON as the "data" extra when it launches the player.
 */
package com.norvivia.newlms.VideoPlayers;

import android.content.Intent;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A video on the memory card. toString() gives {"name","file"}, the "data" extra of
 * SimpleVideoPlayer.
 */
public class Video {
    private String name = "";
    private String file = "";

    public Video() {
    }

    public Video(String name, File file) {
        this.name = name;
        setOfflineFileToBePlayed(file);
    }

    public void setOfflineFileToBePlayed(File file) {
        this.file = file.getAbsolutePath();
        // Uses the file's own name only when no name was set. So Video("Intro", f) keeps "Intro",
        // while Video("", f) for lesson1.mp4 is named "lesson1.mp4".
        if (name.length() < 1) name = file.getName();
    }

    public String getVideoName() {
        return name;
    }

    public boolean isAvailableOffline(Global global) {
        // An empty path is rejected before the file system is asked whether the file exists.
        return file.length() > 0 && new File(file).exists();
    }

    public void playOffline(ManagedActivity activity) {
        Intent intent = new Intent(activity, SimpleVideoPlayer.class);
        intent.putExtra("data", toString());
        activity.startActivity(intent);
    }

    @Override
    public String toString() {
        // The keys "name" and "file" are exactly the ones SimpleVideoPlayer reads back from the
        // extra.
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("file", file);
        } catch (JSONException ignored) {
        }
        return object.toString();
    }
}
