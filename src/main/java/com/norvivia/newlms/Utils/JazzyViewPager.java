package com.norvivia.newlms.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The app's ViewPager; only the standard slide transition exists. */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect { Standard }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Standard, the only effect, is always in use. */
    public void setTransitionEffect(TransitionEffect effect) {
    }
}
