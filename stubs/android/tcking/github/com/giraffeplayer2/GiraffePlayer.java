// Stand-in for tcking.github.com.giraffeplayer2.GiraffePlayer, a video player (a renderer this
// build can't have). It records the video it is handed and its play / full-screen state, and
// shows the state on its VideoView.
package tcking.github.com.giraffeplayer2;

public class GiraffePlayer {
    private final VideoView videoView;
    private final VideoInfo videoInfo;
    private boolean playing;
    private boolean fullScreen;

    GiraffePlayer(VideoView videoView, VideoInfo info) {
        this.videoView = videoView;
        this.videoInfo = info;
    }

    public GiraffePlayer start() {
        playing = videoInfo.getUri() != null;
        videoView.showState();
        return this;
    }

    public void stop() {
        playing = false;
        videoView.showState();
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public GiraffePlayer toggleFullScreen() {
        fullScreen = !fullScreen;
        return this;
    }

    public GiraffePlayer aspectRatio(int aspectRatio) {
        return this;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }
}
