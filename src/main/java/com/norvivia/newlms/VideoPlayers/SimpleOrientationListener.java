/*
 * Classifies raw orientation angles into landscape or portrait and calls the subclass only when
 * that class changes. Angles in the gaps between the bands leave the last reported orientation as
 * it was.
 */
package com.norvivia.newlms.VideoPlayers;

import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

/**
 * Turns the sensor's degrees into Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT and
 * reports only changes. Angles between the two bands are ignored.
 */
public abstract class SimpleOrientationListener extends OrientationEventListener {
    /**
     * Starts undefined, so the first angle that falls inside a band is always reported.
     */
    private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

    public SimpleOrientationListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) return;
        int orientation;
        // Landscape covers 60 to 120 and 240 to 300, and portrait covers within 30 of 0 or 180.
        // For example, 45 is in neither band and returns without a report, while 90 reports
        // landscape once and a later 100 reports nothing.
        if ((degrees >= 60 && degrees <= 120) || (degrees >= 240 && degrees <= 300))
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        else if (degrees <= 30 || degrees >= 330 || (degrees >= 150 && degrees <= 210))
            orientation = Configuration.ORIENTATION_PORTRAIT;
        else
            return;
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            onSimpleOrientationChanged(orientation);
        }
    }

    public abstract void onSimpleOrientationChanged(int orientation);
}
