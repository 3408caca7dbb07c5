package com.norvivia.newlms.Utils;

import com.norvivia.newlms.ManagedActivity;

/**
 * A screen about one shared object (a report card, a post...): each subclass names the object,
 * its title, the event it stands for and its owner.
 */
public abstract class SocialActivity extends ManagedActivity {

    public abstract String getObjectId();

    public abstract String getPageTitle();

    public abstract void shareText();

    public abstract String getEvent();

    public abstract String getOwnerId();
}
