// Stand-in for tcking.github.com.giraffeplayer2.VideoInfo (what to play and how), see VideoView.
package tcking.github.com.giraffeplayer2;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class VideoInfo {
    private final Uri uri;
    private String title = "";
    private int aspectRatio;
    private final List<Option> options = new ArrayList<>();

    public VideoInfo(Uri uri) {
        this.uri = uri;
    }

    public VideoInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public VideoInfo setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }

    /** A later option of the same category and name replaces the earlier one. */
    public VideoInfo addOption(Option option) {
        for (int i = 0; i < options.size(); i++) {
            Option o = options.get(i);
            if (o.getCategory() == option.getCategory() && o.getName().equals(option.getName())) {
                options.set(i, option);
                return this;
            }
        }
        options.add(option);
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public int getAspectRatio() {
        return aspectRatio;
    }

    public List<Option> getOptions() {
        return options;
    }
}
