package com.norvivia.newlms.Groups;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;

/**
 * Base of the channel screen: the sliding panel, the audio player and the post and comment hooks,
 * which ChannelViewerActivity fills.
 */
public abstract class AudioPlayerActivity extends ManagedActivity {

    SlidingUpPanelLayout mLayout;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pd = new ProgressDialog(this);
    }

    void setUpAudioView() {
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        if (mLayout != null)
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    void hideSlideUpLayout() {
        if (mLayout != null)
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    private JcPlayerView audioPlayer() {
        return (JcPlayerView) findViewById(R.id.jcplayer);
    }

    void hideAudioPlayer() {
        if (audioPlayer() != null) audioPlayer().setVisibility(View.GONE);
    }

    void showAudioPlayer() {
        setUpAudioView();
        if (audioPlayer() != null) audioPlayer().setVisibility(View.VISIBLE);
    }

    /**
     * Stops any audio and hides its controls, e.g. before a video starts.
     */
    void stopAudioPlayer() {
        if (audioPlayer() == null) return;
        audioPlayer().kill();
        hideAudioPlayer();
    }

    void setUpPlayerView(Post post) {
    }

    /**
     * A downloaded attachment plays from the file, otherwise from its URL.
     */
    void playAudio(Post post) {
        if (audioPlayer() == null) return;
        File file = post.getFirstAttachmentFile();
        String path = file != null && file.exists() ? file.getAbsolutePath() : post.getFirstAttachmentURL();
        showAudioPlayer();
        audioPlayer().playAudio(post.getTitle(), path);
    }

    /** Shows the lesson's title and text in the panel. */
    void setUpCommentView(Post post) {
        ((TextView) findViewById(R.id.lesson)).setText(post.getTitle() + "\n" + post.getContent());
        setUpAudioView();
    }

    public abstract Group getCurrentGroup();

    public abstract void openVoiceRecorder();

    public abstract boolean canPostComments();

    public abstract boolean isDetailedView();

    public abstract boolean isSinglePostView();
}
