// Stand-in for com.example.jean.jcplayer.JcPlayerView, an audio player view. A player is a
// device this build can't drive, so this plain view only records the audio it is asked to play
// and shows its title and path; kill() stops it.
package com.example.jean.jcplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class JcPlayerView extends TextView {

    private String currentPath;

    public JcPlayerView(Context context) {
        this(context, null);
    }

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(24, 24, 24, 24);
        setTextSize(15);
    }

    public void playAudio(String title, String path) {
        currentPath = path;
        setText("Playing: " + title + "\n" + path);
    }

    public void kill() {
        currentPath = null;
        setText("");
    }

    public boolean isPlaying() {
        return currentPath != null;
    }
}
