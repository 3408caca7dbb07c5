// Stand-in for tcking.github.com.giraffeplayer2.Option (one player option). The video player is a
// renderer this build can't have (see VideoView), so options are taken and not kept; the app's
// CATEGORY_* names exist in no release.
package tcking.github.com.giraffeplayer2;

public class Option {
    public static final int CATEGORY_FORMAT = 1;
    public static final int CATEGORY_PLAYER = 4;

    public static Option create(int category, String name, Long value) {
        return new Option();
    }

    public static Option create(int category, String name, String value) {
        return new Option();
    }
}
