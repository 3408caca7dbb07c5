/*
 * Turns server JSON into chat messages. The constructor reads "sender_id" and "text" with
 * optString, so a missing key leaves "". It then reads the two nested user objects in separate try
 * blocks, so either one can be missing or malformed and that field keeps its empty User. parse
 * builds the list from a JSON array string.
 */
package com.norvivia.newlms.Messenger;

import com.norvivia.newlms.Utils.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A chat message: {"id","sender_id","text","user":{User},"counterpart":{User}}. "user" is the
 * sender; "counterpart" the other side of the conversation.
 */
public class Message {
    private String senderId = "", text = "";
    private User user = new User(), counterPart = new User();

    public Message(JSONObject object) {
        // optString gives "" for a missing key, so the getters never return null from here.
        senderId = object.optString("sender_id");
        text = object.optString("text");
        try {
            user = new User(object.getJSONObject("user"));
        } catch (Exception ignored) {
        }
        // This has its own try so that a bad "user" object does not stop the counterpart from
        // being read.
        try {
            counterPart = new User(object.getJSONObject("counterpart"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads a JSON array of messages; anything unreadable is left out.
     */
    public static ArrayList<Message> parse(String json) {
        ArrayList<Message> messages = new ArrayList<>();
        // An unparseable string yields an empty list. An element that is not an object ends the
        // loop there, and only the messages read before it are returned.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++)
                messages.add(new Message(array.getJSONObject(i)));
        } catch (Exception ignored) {
        }
        return messages;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getText() {
        return text;
    }

    public User getUser() {
        return user;
    }

    public User getCounterPart() {
        return counterPart;
    }
}
