/*
 * Loads the comments for the card named by the intent and posts new ones. Both requests send the
 * same class, term and studentid pairs, built by card. A successful post clears the box and
 * reloads the list.
 */
package com.norvivia.newlms.Timeline;

import android.os.Bundle;

import com.norvivia.newlms.Utils.ListScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.stream.Stream;

/** The comments on one report card (extras class, term, studentid), with a box to post one. */
public class CommentActivity extends ListScreenActivity<JSONObject> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp("Comments", "No comments yet");
        showInput("Write a comment");
        showAction("Post", v -> postComment());
        loadComments();
    }

    @Override
    protected String title(JSONObject comment) {
        return comment.optString("text");
    }

    @Override
    protected String subtitle(int position, JSONObject comment) {
        return comment.optString("name");
    }

    @Override
    protected void parse(String reply) {
        try {
            JSONArray array = new JSONArray(reply);
            // A reply that is not a JSON array, or an entry that is not an object, stops parsing;
            // items added before that point stay.
            for (int i = 0; i < array.length(); i++) items.add(array.getJSONObject(i));
        } catch (Exception ignored) {
        }
    }

    /** The card's extras, then more key, value pairs. */
    Object[] card(Object... more) {
        // Pairs are flattened as key, value, key, value. For example, card("text", "Hi") gives
        // class, c, term, t, studentid, s, text, Hi.
        return Stream.concat(Stream.of("class", getIntent().getStringExtra("class"), "term", getIntent().getStringExtra("term"),
                "studentid", getIntent().getStringExtra("studentid")), Stream.of(more)).toArray();
    }

    void loadComments() {
        load("functions.php?getcomments=true", null, card());
    }

    void postComment() {
        String text = input.getText().toString().trim();
        // An empty comment is dropped without any message.
        if (text.length() < 1) return;
        // The box is cleared and the list reloaded only inside the callback passed to send, so the
        // typed text stays in place until that callback runs.
        send("functions.php?postcomment=true", "Posting", ok(() -> {
            input.setText("");
            loadComments();
        }), card("myid", getMyAccountSingleton().getId(), "text", text));
    }
}
