/*
 * Lists the videos for one class tab and plays them from the memory card. TaskLoader builds the
 * list in the background, either from the activity's database for the current category and the
 * "pos" class code, or, in detailed eLibrary mode, from posts parsed out of the "data" argument
 * with files under the "groupid" folder. onComplete then binds rows through setUpVideos or
 * setUpeLibraryVideos. Their tap handlers play files that are found and hold trial mode to the
 * first two rows. For a missing regular video they start a memory card rescan, whose result comes
 * back through SdScanListener.
 */
package com.norvivia.newlms.OfflineStudy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.Utils.SDCardScanner;
import com.norvivia.newlms.Utils.TaskLoader;
import com.norvivia.newlms.VideoPlayers.SimpleVideoPlayer;
import com.norvivia.newlms.VideoPlayers.Video;

import java.io.File;
import java.util.ArrayList;

public class OfflineVideoFragment extends Fragment {
    public ViewGroup root;
    /**
     * Replaced, not appended, by runTask; rows index into it by adapter position.
     */
    ArrayList<Video> videos = new ArrayList<>();
    ArrayList<Post> posts = new ArrayList<>();
    OfflineVideoActivity activity;
    DynamicRecyclerAdapter videoAdapter;
    /**
     * Folder name under Videos on the memory card where eLibrary attachments are looked up; set
     * only in eLibrary mode.
     */
    String groupid = "";

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        root = (ViewGroup) inflater.inflate(R.layout.video_list_fragment,
                container, false);
        // The cast ties this fragment to OfflineVideoActivity, whose database and
        // currentVideoCategory it reads.
        activity = (OfflineVideoActivity) getActivity();
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler);
        String currentClass = getArguments().getString("pos");

        TaskLoader taskLoader = new TaskLoader(activity, new TaskLoader.OnTaskActionCompleteListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object runTask() {
                // Fills a field and returns null; onComplete reads that field rather than the
                // result.
                if (!activity.getCurrentSchoolSingleton().isDetailedeLibrary(activity)) {
                    videos = activity.database.getVideosByClass(activity.currentVideoCategory, currentClass);
                } else {
                    String data = getArguments().getString("data");
                    groupid = getArguments().getString("groupid");
                    posts.addAll(Post.parse(data));
                }
                Log.d("xxxxxx", "returning count " + videos.size());
                return null;
            }

            @Override
            public void onComplete(Object result) {
                // The mode check here must match the one in runTask, or the adapter would wrap the
                // list that was never filled.
                videoAdapter = new DynamicRecyclerAdapter(activity, activity.getCurrentSchoolSingleton().isDetailedeLibrary(activity) ? posts : videos) {
                    @Override
                    public void getView(int position, Object object, View view) {
                        if (activity.getCurrentSchoolSingleton().isDetailedeLibrary(activity)) {
                            setUpeLibraryVideos(view, position);
                        } else {
                            setUpVideos(view, position);
                        }
                    }

                    @Override
                    public int getLayout() {
                        return R.layout.offline_video_item;
                    }

                    @Override
                    public boolean isFiltered(Object object, String s) {
                        return false;
                    }


                };
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(videoAdapter);
            }

            @Override
            public void onProgress(int progress) {

            }
        });
        taskLoader.start();


        return root;
    }

    private void setUpeLibraryVideos(View root, int position) {
        TextView name = (TextView) root.findViewById(R.id.name);
        TextView need = (TextView) root.findViewById(R.id.need);
        Post post = posts.get(position);
        name.setText(post.getTitle());
        // Only the first attachment is used to locate the file. Existence is checked once at bind
        // time, so a card inserted later shows up only after the row is rebound.
        String extractedFileName = post.getAttachments().get(0).getExtractedFileName();
        File videoFile = new File(activity.global.getroot() + "/Videos/" + groupid + "/" + extractedFileName);
        boolean isFound = videoFile.exists();
        Log.d("adfasdfasdfasfasf", "file path si >>" + videoFile.getAbsolutePath());
        need.setText(isFound ? "Tap to play lesson" : "Not found in memory card.");
        need.setVisibility(View.VISIBLE);

        root.setOnClickListener(v -> {
            // A missing file is still handed to the player in demo mode; otherwise the tap does
            // nothing.
            if (!isFound) {
                if (activity.getCurrentSchoolSingleton().isDemoMode(activity)) {

                    playOffline(activity, videoFile);
                }

                return;
            }
            // Positions are zero-based, so rows 0 and 1 play in trial mode and row 2 onward shows
            // the alert.
            if (Application.isProductTrialMode)
                if (position > 1) {
                    activity.showAlert("Only the first 2 videos can play in trial mode. Please activate the product");
                    return;
                }

            playOffline(activity, videoFile);


        });
    }

    /**
     * Reading the file needs the file permission. On grant, the File is wrapped in a Video whose
     * toString form goes to SimpleVideoPlayer as the "data" extra, and the start is posted to the
     * UI thread.
     */
    private void playOffline(OfflineVideoActivity activity, File videoFile) {
        activity.getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onDenied() {
                activity.toast("Could not read your files");
            }

            @Override
            public void onGranted() {
                activity.runOnUiThread(() -> {
                    Video video = new Video();
                    video.setOfflineFileToBePlayed(videoFile);
                    Intent intent = new Intent(activity, SimpleVideoPlayer.class);
                    intent.putExtra("data", video.toString());
                    activity.startActivity(intent);
                });
            }
        });
    }

    private void setUpVideos(View root, int position) {
        // Any binding failure is swallowed, leaving the row partly filled.
        try {
            TextView name = (TextView) root.findViewById(R.id.name);
            TextView need = (TextView) root.findViewById(R.id.need);
            Video video = videos.get(position);
            name.setText(video.getVideoName());
            boolean isFound = video.isAvailableOffline(activity.global);
            need.setText(isFound ? "" : "Not found in memory card. Tap to scan memory card again");
            need.setVisibility(video.isAvailableOffline(activity.global) ? View.GONE : View.VISIBLE);

            root.setOnClickListener(v -> {
                // For a missing video, demo mode still plays it; otherwise the memory card is
                // rescanned and SdScanListener refreshes the list and reports whether this video
                // turned up.
                if (!isFound) {
                    if (activity.getCurrentSchoolSingleton().isDemoMode(activity)) {
                        video.playOffline(activity);
                        return;
                    }
                    SDCardScanner sdCardScanner = new SDCardScanner(activity);
                    sdCardScanner.verifyFolders(-1, false, new SdScanListener(this, video));

                    return;
                }
                if (Application.isProductTrialMode)
                    if (position > 1) {
                        activity.showAlert("Only the first 2 videos can play in trial mode. Please activate the product");
                        return;
                    }
                video.playOffline(activity);


            });
        } catch (Exception e) {

        }
    }
}
