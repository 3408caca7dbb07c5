/*
 * Shows the lessons of one section in a recycler and reacts to taps on them. loadPosts fetches the
 * posts for the groupid and tabid arguments into the shared posts list, which the adapter draws.
 * Each row's look depends on playingPost (bold title) and selectedPosts (highlight), so
 * notifyList, toggleSelection and clearSelection change that state and redraw the list. The host
 * ChannelViewerActivity is told about scrolling, the lesson count and the lesson that was opened.
 * Subclasses change only the row layout and the layout manager.
 */
package com.norvivia.newlms.Groups;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The lessons of one channel section (arguments tabid, tabname, groupid, position), from
 * functions.php?getposts=true. A tap opens the lesson in ChannelViewerActivity; a long press
 * selects lessons; a lesson's Download saves its attachment for the Downloads screen.
 */
public class ChannelViewFragment extends BaseFragment {
    /**
     * While true, a tap toggles a row's selection instead of opening the lesson. A long press sets
     * it, and it is cleared when the last selected lesson is deselected.
     */
    boolean selectMode = false;
    /**
     * Found through contains and remove, so Post equality decides which rows are highlighted.
     */
    final ArrayList<Post> selectedPosts = new ArrayList<>();
    final ArrayList<Post> posts = new ArrayList<>();
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    /**
     * getView compares it by reference (==), so only the exact Post object passed to notifyList is
     * drawn in bold, not an equal copy.
     */
    Post playingPost;
    TextView empty;

    @Override
    public int getLayout() {
        return R.layout.fragment_channel_view;
    }

    @Override
    public void setUpView(View view) {
        RecyclerView recycler = view.findViewById(R.id.recycler);
        empty = view.findViewById(R.id.empty);
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(managedActivity, posts) {
            @Override
            public void getView(int position, Object item, View row) {
                Post post = (Post) item;
                TextView title = row.findViewById(R.id.title);
                title.setText(post.getTitle());
                // The typeface is set in both cases because rows are recycled; without the NORMAL
                // branch a reused row could stay bold.
                title.setTypeface(null, post == playingPost ? Typeface.BOLD : Typeface.NORMAL);
                ImageView picture = row.findViewById(R.id.picture);
                // findViewById returns null when the row layout has no picture view, and image
                // loading is then skipped for that row.
                if (picture != null)
                    managedActivity.global.loadWebImage(picture, post.getFirstAttachmentURL(), android.R.color.darker_gray, managedActivity);
                // The background is set in both cases so that a recycled row loses an old
                // highlight.
                row.setBackgroundColor(selectedPosts.contains(post) ? Color.parseColor("#BBDEFB") : Color.TRANSPARENT);
                row.setOnClickListener(v -> {
                    if (selectMode) toggleSelection(post);
                    else openPost(post);
                });
                // Returning true consumes the long press, so the click listener does not also fire
                // for the same touch.
                row.setOnLongClickListener(v -> {
                    selectMode = true;
                    toggleSelection(post);
                    return true;
                });
                View download = row.findViewById(R.id.download);
                // This view is used without a null check, so every row layout must contain a
                // download view. The view is hidden when the post has no attachment URL.
                download.setVisibility(post.getFirstAttachmentURL().isEmpty() ? View.GONE : View.VISIBLE);
                download.setOnClickListener(v -> download(post));
            }

            @Override
            public int getLayout() {
                return getRowLayout();
            }
        };
        // This runs after the adapter is created because the default getLayoutManager asks the
        // adapter for its vertical layout manager.
        recycler.setLayoutManager(getLayoutManager());
        recycler.setAdapter(dynamicRecyclerAdapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only ChannelViewerActivity has a top image. Scrolling down (dy > 0) hides it,
                // scrolling up shows it, and dy of 0 leaves it as it is.
                if (!(getActivity() instanceof ChannelViewerActivity)) return;
                if (dy > 0) ((ChannelViewerActivity) getActivity()).hideTopImage();
                else if (dy < 0) ((ChannelViewerActivity) getActivity()).showTopImage();
            }
        });
        loadPosts();
    }

    /** One lesson's row; a row with a picture view shows the post's picture in it. */
    int getRowLayout() {
        return R.layout.post_item;
    }

    RecyclerView.LayoutManager getLayoutManager() {
        return dynamicRecyclerAdapter.getVerticalLayoutManager();
    }

    void loadPosts() {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("functions.php?getposts=true");
        // getArguments is expected to be non-null here; the fragment must be created with groupid,
        // tabid, tabname and position.
        reader.addParams("groupid", getArguments().getString("groupid"));
        reader.addParams("tabid", getArguments().getString("tabid"));
        reader.setOnInternetCompleteListener(response -> {
            // The list is cleared only when the load succeeds, so a failed reload keeps the old
            // lessons on screen.
            posts.clear();
            posts.addAll(Post.parse(response));
            dynamicRecyclerAdapter.notifyDataSetChanged();
            showEmpty("No lessons in " + getArguments().getString("tabname") + " yet");
            // the lessons found count towards the admin's "first content" set-up step
            if (getActivity() instanceof ChannelViewerActivity)
                ((ChannelViewerActivity) getActivity()).setUpChannelHelp(posts.size());
        });
        reader.setOnErrorListener(error -> showEmpty("Could not connect"));
        reader.start();
    }

    private void showEmpty(String text) {
        empty.setText(text);
        // The text is always set but shown only when there are no posts. For example, an error
        // after a successful load leaves the lessons visible and the message hidden.
        empty.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openPost(Post post) {
        // This cast is unchecked, so tapping a lesson works only inside ChannelViewerActivity.
        // setUpPost gets this section's position argument before the post is made current.
        ChannelViewerActivity activity = (ChannelViewerActivity) getActivity();
        activity.setUpPost(post, getArguments().getInt("position"));
        activity.setCurrentPost(post);
    }

    /**
     * Saves the lesson's first attachment into DownloadTracker's folder in the background; a
     * failed download leaves no file.
     */
    private void download(Post post) {
        // The file path comes from the post. This runs only from the download button, which is
        // hidden when the attachment URL is empty.
        File file = post.getFirstAttachmentFile();
        new Thread(() -> {
            // The result of mkdirs is ignored; if the folder cannot be made, FileOutputStream
            // throws and the catch branch runs.
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(post.getFirstAttachmentURL()).openStream(); OutputStream out = new FileOutputStream(file)) {
                InternetReader.copy(in, out);
                // Toasts must be shown on the UI thread, so this worker thread posts them with
                // runOnUiThread.
                managedActivity.runOnUiThread(() -> managedActivity.toast("Downloaded " + file.getName()));
            } catch (Exception e) {
                // A partly written file is deleted, so a broken download is not left looking like
                // a finished one.
                file.delete();
                managedActivity.runOnUiThread(() -> managedActivity.toast("Could not download " + post.getTitle()));
            }
        }).start();
    }

    private void toggleSelection(Post post) {
        // remove returns false when the post was not selected, so this one line both deselects and
        // selects: a selected row is removed, any other row is added.
        if (!selectedPosts.remove(post)) selectedPosts.add(post);
        // Select mode ends once nothing is selected, so the next tap opens a lesson again.
        if (selectedPosts.isEmpty()) selectMode = false;
        dynamicRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the lesson that is now playing.
     */
    void notifyList(Post post) {
        playingPost = post;
        // The adapter is null before setUpView has run; the playing post is still stored and used
        // once the adapter is built.
        if (dynamicRecyclerAdapter != null) dynamicRecyclerAdapter.notifyDataSetChanged();
    }

    void clearSelection() {
        selectedPosts.clear();
        selectMode = false;
        if (dynamicRecyclerAdapter != null) dynamicRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshFragment() {
        // Skipped until the view is set up, because loadPosts needs the adapter and the empty
        // view.
        if (dynamicRecyclerAdapter != null) loadPosts();
    }
}
