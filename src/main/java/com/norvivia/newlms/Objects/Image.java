package com.norvivia.newlms.Objects;

public class Image {
    /** True when the value is a whole URL rather than a file name on the server. */
    public static boolean isFullUrlPath(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }
}
