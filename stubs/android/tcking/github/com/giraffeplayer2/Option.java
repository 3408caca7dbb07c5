// Stand-in for tcking.github.com.giraffeplayer2.Option (one player option). The video player is a
// renderer this build can't have (see VideoView); the app's CATEGORY_* names exist in no release.
package tcking.github.com.giraffeplayer2;

public class Option {
    public static final int CATEGORY_FORMAT = 1;
    public static final int CATEGORY_PLAYER = 4;

    private final int category;
    private final String name;
    private final Object value;

    private Option(int category, String name, Object value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }

    public static Option create(int category, String name, Long value) {
        return new Option(category, name, value);
    }

    public static Option create(int category, String name, String value) {
        return new Option(category, name, value);
    }

    public int getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
