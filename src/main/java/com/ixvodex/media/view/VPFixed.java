package com.ixvodex.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that survives the "pointerIndex out of range" error a multi-touch gesture can raise
 * inside the support pager: the touch is dropped instead of crashing the screen.
 */
public class VPFixed extends ViewPager {

    public VPFixed(Context context) {
        super(context);
    }

    public VPFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // IllegalArgumentException is the type the pager raises for a pointer index out of range.
        // Returning false drops this event instead of letting it crash.
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On the same error, false means the pager does not take the gesture, so its children
        // still receive it.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
