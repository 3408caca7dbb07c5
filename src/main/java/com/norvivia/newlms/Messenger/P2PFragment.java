/*
 * The discussion page as a fragment. setUpView binds a recycler adapter to the fragment's own
 * message list, wires the send button and starts the first load. loadMessages replaces the list
 * contents with the server's reply. sendMessage posts the text and reloads only after an "OK"
 * reply. Pushed messages are appended directly. Every path ends in showMessages, which refreshes
 * the adapter and the empty label. getGroupId is protected, so a subclass can point both calls at
 * one channel.
 */
package com.norvivia.newlms.Messenger;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

/**
 * The discussion page: lists the messages of getGroupId() ("" here: the user's own conversations)
 * and sends one; messages pushed to the app are appended as they arrive.
 */
public class P2PFragment extends BaseFragment {
    /**
     * The list is final and shared with the adapter. It is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing the current data.
     */
    final ArrayList<Message> messages = new ArrayList<>();
    DynamicRecyclerAdapter adapter;
    TextView empty;

    @Override
    public int getLayout() {
        return R.layout.fragment_discussion;
    }

    @Override
    public void setUpView(View view) {
        RecyclerView recycler = view.findViewById(R.id.recycler);
        empty = view.findViewById(R.id.empty);
        EditText input = view.findViewById(R.id.message_input);
        // Each row shows the sender's full name and the text. The item arrives as Object and is
        // cast back to Message.
        adapter = new DynamicRecyclerAdapter(managedActivity, messages) {
            @Override
            public void getView(int position, Object item, View row) {
                Message message = (Message) item;
                ((TextView) row.findViewById(R.id.name)).setText(message.getUser().getFullName());
                ((TextView) row.findViewById(R.id.text)).setText(message.getText());
            }

            @Override
            public int getLayout() {
                return R.layout.message_item;
            }
        };
        recycler.setLayoutManager(adapter.getVerticalLayoutManager());
        recycler.setAdapter(adapter);
        view.findViewById(R.id.send).setOnClickListener(v -> sendMessage(input));
        // The first load runs only after the adapter exists, so its reply can be shown.
        loadMessages();
    }

    protected String getGroupId() {
        return "";
    }

    void loadMessages() {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("functions.php?getmessages=true");
        reader.addParams("groupid", getGroupId());
        reader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        reader.setOnInternetCompleteListener(response -> {
            // Clearing first makes a reload replace the list instead of appending duplicates of
            // what was already shown.
            messages.clear();
            messages.addAll(Message.parse(response));
            showMessages("No messages yet");
        });
        // On a network error the current list stays. The label reads "Could not connect" and is
        // visible only if the list is empty.
        reader.setOnErrorListener(error -> showMessages("Could not connect"));
        reader.start();
    }

    void sendMessage(EditText input) {
        String text = input.getText().toString().trim();
        if (text.length() < 1) return;
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("functions.php?sendmessage=true");
        reader.addParams("groupid", getGroupId());
        reader.addParams("myid", managedActivity.getMyAccountSingleton().getId());
        reader.addParams("text", text);
        reader.setShowProgress(true);
        reader.setProgressMessage("Sending");
        reader.setOnInternetCompleteListener(response -> {
            // Only a trimmed, case-insensitive "OK" counts as success. Any other reply is treated
            // as an error text and toasted.
            if (!response.trim().equalsIgnoreCase("OK")) {
                managedActivity.toast(response);
                return;
            }
            // The input is cleared only after success, so a failed send keeps the typed text.
            input.setText("");
            loadMessages();
        });
        reader.setOnErrorListener(error -> managedActivity.toast("Could not connect"));
        reader.start();
    }

    private void showMessages(String emptyText) {
        // The adapter is null until setUpView has run. A push that arrives earlier only adds to
        // the list and is shown once the view is built.
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
        empty.setText(emptyText);
        // The label text is always set, but it is visible only when the list is empty.
        empty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onFirebaseMessageReceived(Message message) {
        // The pushed message goes at the end without being checked against those already listed.
        // The next reload replaces the list with the server's copy.
        messages.add(message);
        showMessages("No messages yet");
    }

    @Override
    public void refreshFragment() {
        // The guard skips reloading before setUpView, when there is no adapter to show the result.
        if (adapter != null) loadMessages();
    }
}
