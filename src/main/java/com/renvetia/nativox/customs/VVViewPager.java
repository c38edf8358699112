/*
 * Lets a pager's swiping be switched off through the canSwipe attribute: when it is off, touch
 * events are neither intercepted nor handled, so they pass to the pages' own views. The same flag
 * decides whether setCurrentItem animates the move.
 */
package com.renvetia.nativox.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvetia.nativox.R;

public class VVViewPager extends ViewPager {

    /**
     * Defaults to true from the attribute but stays false when the one-argument constructor is
     * used.
     */
    private boolean canSwipe;

    public VVViewPager(Context context) {
        super(context);
    }

    public VVViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VVViewPager);
        try {
            canSwipe = a.getBoolean(R.styleable.VVViewPager_canSwipe, true);
        } finally {
            a.recycle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (canSwipe) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canSwipe) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Moves animate only while swiping is allowed; otherwise the pager jumps straight to the
        // page.
        super.setCurrentItem(item, canSwipe);
    }
}
