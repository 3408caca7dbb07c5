package com.norvivia.newlms.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView (default font) whose clicks can be turned off, so that taps reach the row it sits in.
 */
public class RobotoTextView extends AppCompatTextView {

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableClicks(boolean disable) {
        setClickable(!disable);
        setFocusable(!disable);
    }
}
