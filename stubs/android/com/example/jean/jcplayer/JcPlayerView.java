// Stand-in for com.example.jean.jcplayer.JcPlayerView, an audio player view. A player is a
// device this build can't drive, so this plain view only shows the title and path of the audio it
// is asked to play; kill() clears it.
package com.example.jean.jcplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class JcPlayerView extends TextView {

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(24, 24, 24, 24);
        setTextSize(15);
    }

    public void playAudio(String title, String path) {
        setText("Playing: " + title + "\n" + path);
    }

    public void kill() {
        setText("");
    }
}
