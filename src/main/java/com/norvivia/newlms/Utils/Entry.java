package com.norvivia.newlms.Utils;

/** One drawer entry: its title and the action run when it is tapped (the drawer shows no subtitle or icon). */
public class Entry {
    private final String title;
    private final Runnable action;

    public Entry(String title, String subtitle, int icon, Runnable action) {
        this.title = title;
        this.action = action;
    }

    public String getText() {
        return title;
    }

    public void onSideClick() {
        action.run();
    }
}
