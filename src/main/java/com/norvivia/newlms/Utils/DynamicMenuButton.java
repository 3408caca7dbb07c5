package com.norvivia.newlms.Utils;

/** One action of a bottom sheet: a title and what it does. */
public class DynamicMenuButton {
    private final String title;
    private final Runnable action;

    public DynamicMenuButton(String title, Runnable action) {
        this.title = title;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void run() {
        action.run();
    }
}
