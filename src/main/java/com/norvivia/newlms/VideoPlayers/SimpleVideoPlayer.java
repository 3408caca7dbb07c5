/*
 * Fills the screen with a VideoView that has playback controls and starts the file named in the
 * intent's JSON extra. If that JSON cannot be read or has no "file", it shows a toast and closes
 * instead.
 */
package com.norvivia.newlms.VideoPlayers;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norvivia.newlms.ManagedActivity;

import org.json.JSONObject;

/** Plays the file of the Video JSON in the extra "data" ({"name","file"}). */
public class SimpleVideoPlayer extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        try {
            JSONObject video = new JSONObject(getIntent().getStringExtra("data"));
            // optString gives an empty title when "name" is absent, so only an unreadable extra or
            // a missing "file" reaches the catch.
            setTitle(video.optString("name"));
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoPath(video.getString("file"));
            videoView.start();
        } catch (Exception e) {
            toast("Could not play this video");
            finish();
        }
    }
}
