// Stand-in for com.otaliastudios.cameraview.VideoResult. The app uses nothing of that camera
// library but this static setting, which no published release has: whether recorded audio is
// noise-filtered (set from the saved "filternoise" preference).
package com.otaliastudios.cameraview;

public class VideoResult {
    public static boolean isNoiseFiltered = true;
}
