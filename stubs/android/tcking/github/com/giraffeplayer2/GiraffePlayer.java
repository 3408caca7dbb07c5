// Stand-in for tcking.github.com.giraffeplayer2.GiraffePlayer, a video player (a renderer this
// build can't have). It records the video it is handed (with the default options merged in) and
// its play / full-screen / aspect-ratio state, and shows the state on its VideoView.
package tcking.github.com.giraffeplayer2;

public class GiraffePlayer {
    private final VideoView videoView;
    private VideoInfo videoInfo;
    private boolean playing;
    private boolean fullScreen;

    GiraffePlayer(VideoView videoView, VideoInfo info) {
        this.videoView = videoView;
        this.videoInfo = new VideoInfo(info.getUri()).setTitle(info.getTitle()).setAspectRatio(info.getAspectRatio());
        for (Option o : PlayerManager.getInstance().getDefaultVideoInfo().getOptions())
            videoInfo.addOption(o);
        for (Option o : info.getOptions())
            videoInfo.addOption(o);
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
        videoInfo.setAspectRatio(aspectRatio);
        return this;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }
}
