package com.norvivia.newlms.Utils;

/** One drawer entry: title, subtitle, icon and the action run when it is tapped. */
public class Entry {
    protected String title;
    protected String subtitle;
    protected int icon;
    protected Runnable action;

    public Entry(String title, String subtitle, int icon, Runnable action) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.action = action;
    }

    public String getText() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIcon() {
        return icon;
    }

    public void onSideClick() {
        if (action != null) action.run();
    }
}
