/*
 * Holds one step of setting up a channel as fixed values: title, description, button text, a done
 * flag and the listener the button runs. Every field is final and is set only in the constructor,
 * so a step's state changes only by building a new SetupStatus.
 */
package com.norvivia.newlms.Groups;

import com.norvivia.newlms.Utils.OnActionCompleteListener;

/**
 * One step of setting up a channel: its texts, whether it is done and what its button does.
 */
public class SetupStatus {
    private final String title, description, action;
    private final boolean done;
    private final OnActionCompleteListener onActionCompleteListener;

    public SetupStatus(String title, String description, String action, boolean done, OnActionCompleteListener onActionCompleteListener) {
        this.title = title;
        this.description = description;
        this.action = action;
        this.done = done;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAction() {
        return action;
    }

    public boolean isDone() {
        return done;
    }

    public OnActionCompleteListener getOnActionCompleteListener() {
        return onActionCompleteListener;
    }
}
