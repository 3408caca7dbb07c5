/*
 * A list screen for the messenger. onCreate reads the optional "groupid", sets the input hint and
 * send action, then loads the list. The list is filled through parse. Tapping a row stores that
 * message's counterpart as the reply target. sendMessage needs non-empty text and either a channel
 * or a tapped recipient. After a successful send it clears the input and reloads the list.
 */
package com.norvivia.newlms.Messenger;

import android.os.Bundle;

import com.norvivia.newlms.Utils.ListScreenActivity;

/**
 * My messages, or those of one channel when the intent has "groupid". A message goes to that
 * channel, else to the other side of the conversation last tapped.
 */
public class Messages extends ListScreenActivity<Message> {

    /**
     * An empty groupId means the user's own conversations. recipientId stays empty until a row is
     * tapped.
     */
    String groupId, recipientId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp("Messenger", "No messages yet");
        // A missing extra becomes "", so the length checks below never meet null.
        groupId = getIntent().getStringExtra("groupid") != null ? getIntent().getStringExtra("groupid") : "";
        showInput(groupId.length() > 0 ? "Type a message" : "Tap a message to reply");
        showAction("Send", v -> sendMessage());
        loadMessages();
    }

    @Override
    protected String title(Message message) {
        return message.getText();
    }

    @Override
    protected String subtitle(int position, Message message) {
        return message.getUser().getFullName();
    }

    @Override
    protected void onRowTap(Message message) {
        // The reply goes to the counterpart, not to the sender, so tapping a message you sent
        // still targets the other person.
        recipientId = message.getCounterPart().getId();
        input.setHint("Reply to " + message.getCounterPart().getFullName());
    }

    @Override
    protected void parse(String reply) {
        items.addAll(Message.parse(reply));
    }

    void loadMessages() {
        // The arguments after the null are key/value pairs. With no channel, groupid is sent as
        // "".
        load("functions.php?getmessages=true", null, "myid", getMyAccountSingleton().getId(), "groupid", groupId);
    }

    void sendMessage() {
        String text = input.getText().toString().trim();
        if (text.length() < 1) return;
        // A direct message needs a recipient, and one only comes from a tapped row.
        if (groupId.length() < 1 && recipientId.length() < 1) {
            toast("Tap a message to reply to it");
            return;
        }
        // Both groupid and to are always sent; one of them may be "". On success the input is
        // cleared and the list is fetched again so the new message shows.
        send("functions.php?sendmessage=true", "Sending", ok(() -> {
            input.setText("");
            loadMessages();
        }), "myid", getMyAccountSingleton().getId(), "groupid", groupId, "to", recipientId, "text", text);
    }
}
