// Stand-in for tcking.github.com.giraffeplayer2.PlayerManager: holds the default video info the
// app adds its default options to (see VideoView).
package tcking.github.com.giraffeplayer2;

public class PlayerManager {
    private static final PlayerManager instance = new PlayerManager();
    private final VideoInfo defaultVideoInfo = new VideoInfo(null);

    public static PlayerManager getInstance() {
        return instance;
    }

    public VideoInfo getDefaultVideoInfo() {
        return defaultVideoInfo;
    }
}
