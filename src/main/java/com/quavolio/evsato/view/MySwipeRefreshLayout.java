/*
 * Lets touch interception be switched off. While setPaused(true) is in effect,
 * onInterceptTouchEvent returns false, so gestures go to the children instead of being taken for
 * pull-to-refresh. paused starts false, and setPaused(false) restores normal handling.
 */
package com.quavolio.evsato.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private boolean paused;

    public MySwipeRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (paused)
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    public void setPaused(boolean b) {
        paused = b;
    }
}
