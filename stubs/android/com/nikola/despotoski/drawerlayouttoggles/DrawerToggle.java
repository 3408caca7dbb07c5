// Stand-in for com.nikola.despotoski.drawerlayouttoggles.DrawerToggle (a drawer toggle library
// that no registry serves). Only the two members the app calls; both are handed on to the
// AndroidX ActionBarDrawerToggle it wraps.
package com.nikola.despotoski.drawerlayouttoggles;

import android.content.res.Configuration;

import androidx.appcompat.app.ActionBarDrawerToggle;

public class DrawerToggle {
    private final ActionBarDrawerToggle toggle;

    public DrawerToggle(ActionBarDrawerToggle toggle) {
        this.toggle = toggle;
    }

    public void syncState() {
        toggle.syncState();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        toggle.onConfigurationChanged(newConfig);
    }
}
