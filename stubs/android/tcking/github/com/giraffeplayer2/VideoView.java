// Stand-in for tcking.github.com.giraffeplayer2.VideoView, the view of a video player. A player is
// a renderer this build can't have, so this plain view holds a GiraffePlayer that records what it
// is asked to play, and shows "Playing <uri>" or "Stopped" instead of the picture.
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class VideoView extends FrameLayout {
    private final TextView stateView;
    private GiraffePlayer player;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stateView = new TextView(context);
        stateView.setTextColor(0xFFFFFFFF);
        stateView.setTextSize(14);
        stateView.setGravity(Gravity.CENTER);
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public VideoView videoInfo(VideoInfo info) {
        if (player != null)
            player.stop();
        player = new GiraffePlayer(this, info);
        showState();
        return this;
    }

    public VideoView setVideoPath(String path) {
        return videoInfo(new VideoInfo(Uri.parse(path)));
    }

    /** The player of the current video; before any video is set, one with nothing to play. */
    public GiraffePlayer getPlayer() {
        if (player == null)
            player = new GiraffePlayer(this, new VideoInfo(null));
        return player;
    }

    void showState() {
        GiraffePlayer p = player;
        stateView.setText(p == null || p.getVideoInfo().getUri() == null ? ""
                : (p.isPlaying() ? "Playing " : "Stopped ") + p.getVideoInfo().getUri());
    }
}
