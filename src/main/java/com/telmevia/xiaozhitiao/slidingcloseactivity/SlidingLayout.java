/*
 * Turns a mostly horizontal rightward drag on a screen into a swipe-to-close gesture.
 * replaceCurrentLayout must be called first: it stores the activity and moves the decor's first
 * child under this layout, and until then onTouchEvent falls back to the FrameLayout default.
 * onInterceptTouchEvent takes a gesture from the children once the finger has moved right past the
 * touch slop and more than twice as far horizontally as vertically. The same test in onTouchEvent
 * covers touches that no child consumed. onTouchEvent moves the content with the finger, and on
 * release either slides it out and finishes the activity or animates it back.
 */
package com.telmevia.xiaozhitiao.slidingcloseactivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's window content so that dragging it to the right slides it along with the
 * finger; let go past a third of the width (or flung to the right) the activity finishes, otherwise
 * the content slides back.
 */
public class SlidingLayout extends FrameLayout {

    /**
     * How far in pixels a finger may move before the move counts as a drag, scaled for the screen.
     */
    private final int touchSlop;
    /**
     * Minimum fling speed in pixels per second, scaled for the screen.
     */
    private final int minFlingVelocity;
    private Activity activity;
    private View content;
    /**
     * Raw screen position and time of the gesture's ACTION_DOWN; both handlers reset them, so
     * distances are measured from where the current gesture began.
     */
    private float downX, downY;
    private long downTime;
    /**
     * True once the current gesture has been recognised as a rightward drag.
     */
    private boolean dragging;

    public SlidingLayout(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * Moves the window's decor child into this layout and puts this layout in its place. It only
     * touches the decor, so the activity may still request window features and set its content.
     */
    public void replaceCurrentLayout(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child is removed before it is added here, because a view can have only
        // one parent.
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        // This layout takes the content's place in the decor at match-parent size.
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recording here as well as in onTouchEvent matters, because when a child consumes
                // the DOWN only this method sees it.
                downX = ev.getRawX();
                downY = ev.getRawY();
                downTime = ev.getEventTime();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Example with a slop of 16: dx 40 and dy 15 is intercepted (40 > 16 and 40 > 30);
                // dx 40 and dy 25 is not, since 40 < 50; a leftward move never is.
                if (dx > touchSlop && dx > Math.abs(dy) * 2) {
                    dragging = true;
                    // Returning true takes the gesture: the children get ACTION_CANCEL and later
                    // events come to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Before replaceCurrentLayout there is no content to move.
        if (content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                downTime = ev.getEventTime();
                dragging = false;
                // Returning true on DOWN keeps the later moves of an unclaimed touch coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = ev.getRawX() - downX;
                    // Same rule as interception; until the move passes it, the event is consumed
                    // but nothing moves.
                    if (dx <= touchSlop || dx <= Math.abs(ev.getRawY() - downY) * 2) {
                        return true;
                    }
                    dragging = true;
                }
                // Clamped at 0, so moving back past the starting point never shifts the content
                // left of its place.
                content.setTranslationX(Math.max(0, ev.getRawX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    float distance = Math.max(0, ev.getRawX() - downX);
                    // At least 1 ms, so the velocity below never divides by zero.
                    long time = Math.max(1, ev.getEventTime() - downTime);
                    // Average speed since the finger went down, in pixels per second, e.g. 300 px
                    // in 150 ms gives 2000.
                    float velocity = distance * 1000f / time;
                    // A cancelled gesture always springs back; on release the screen closes if the
                    // drag passed a third of the width (e.g. 360 px on a 1080 px layout) or the
                    // average speed beat eight times the minimum fling velocity.
                    boolean close = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (distance > getWidth() / 3f || velocity > minFlingVelocity * 8);
                    if (close) {
                        slideOut();
                    } else {
                        // setListener(null) drops the listener a previous slide-out set on this
                        // view's animator, so springing back cannot finish the activity.
                        content.animate().translationX(0).setDuration(200).setListener(null).start();
                    }
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void slideOut() {
        // Slides the content a full width to the right, then finishes the activity.
        content.animate().translationX(getWidth()).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                activity.finish();
                // Passing 0 for both removes the default exit animation, since the content has
                // already left the screen.
                activity.overridePendingTransition(0, 0);
            }
        }).start();
    }
}
