package com.norvivia.newlms.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The app's ViewPager; it keeps the chosen page transition (only the standard slide exists). */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect { Standard }

    private TransitionEffect transitionEffect = TransitionEffect.Standard;

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.transitionEffect = effect;
    }
}
