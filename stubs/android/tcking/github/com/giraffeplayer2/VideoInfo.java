// Stand-in for tcking.github.com.giraffeplayer2.VideoInfo (what to play), see VideoView. Title,
// aspect ratio and options are taken and not kept: nothing reads them.
package tcking.github.com.giraffeplayer2;

import android.net.Uri;

public class VideoInfo {
    private final Uri uri;

    public VideoInfo(Uri uri) {
        this.uri = uri;
    }

    public VideoInfo setTitle(String title) {
        return this;
    }

    public VideoInfo setAspectRatio(int aspectRatio) {
        return this;
    }

    public VideoInfo addOption(Option option) {
        return this;
    }

    public Uri getUri() {
        return uri;
    }
}
