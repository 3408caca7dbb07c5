package com.norvivia.newlms.Messenger;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

/**
 * My messages, or those of one channel when the intent has "groupid". A message goes to that
 * channel, else to the other side of the conversation last tapped.
 */
public class Messages extends ManagedActivity {

    final ArrayList<Message> messages = new ArrayList<>();
    DynamicRecyclerAdapter adapter;
    TextView empty;
    EditText input;
    String groupId, recipientId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle("Messenger");
        groupId = getIntent().getStringExtra("groupid") != null ? getIntent().getStringExtra("groupid") : "";
        empty = findViewById(R.id.empty);
        input = findViewById(R.id.input);
        input.setVisibility(View.VISIBLE);
        input.setHint(groupId.length() > 0 ? "Type a message" : "Tap a message to reply");
        Button send = findViewById(R.id.action);
        send.setVisibility(View.VISIBLE);
        send.setText("Send");
        send.setOnClickListener(v -> sendMessage());
        RecyclerView recycler = findViewById(R.id.recycler);
        adapter = new DynamicRecyclerAdapter(this, messages) {
            @Override
            public void getView(int position, Object item, View rowView) {
                Message message = (Message) item;
                ((TextView) rowView.findViewById(R.id.title)).setText(message.getText());
                ((TextView) rowView.findViewById(R.id.subtitle)).setText(message.getUser().getFullName());
                rowView.setOnClickListener(v -> {
                    recipientId = message.getCounterPart().getId();
                    input.setHint("Reply to " + message.getCounterPart().getFullName());
                });
            }

            @Override
            public int getLayout() {
                return R.layout.simple_row;
            }

            @Override
            public boolean isFiltered(Object item, String query) {
                return ((Message) item).getText().toLowerCase().contains(query);
            }
        };
        recycler.setLayoutManager(adapter.getVerticalLayoutManager());
        recycler.setAdapter(adapter);
        loadMessages();
    }

    void loadMessages() {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?getmessages=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("groupid", groupId);
        reader.setShowProgress(false);
        reader.setProgressMessage("Loading messages");
        reader.setOnInternetCompleteListener(s -> {
            messages.clear();
            messages.addAll(Message.parse(s));
            adapter.notifyDataSetChanged();
            empty.setText("No messages yet");
            empty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        });
        reader.setOnErrorListener(this::showalert);
        reader.start();
    }

    void sendMessage() {
        String text = input.getText().toString().trim();
        if (text.length() < 1) return;
        if (groupId.length() < 1 && recipientId.length() < 1) {
            toast("Tap a message to reply to it");
            return;
        }
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?sendmessage=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("groupid", groupId);
        reader.addParams("to", recipientId);
        reader.addParams("text", text);
        reader.setShowProgress(true);
        reader.setProgressMessage("Sending");
        reader.setOnInternetCompleteListener(s -> {
            if (s.equalsIgnoreCase("OK")) {
                input.setText("");
                loadMessages();
            } else showalert(s);
        });
        reader.setOnErrorListener(this::showalert);
        reader.start();
    }
}
