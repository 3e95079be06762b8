// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe): a row of two children, the
// first the actions hidden at the right edge, the second the surface on top. Swiping the surface
// to the left reveals the actions; a tap on a closed surface is an item click of the list holding
// the row, a tap on an open one closes it. Opening a row closes the other rows of the same list.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean dragging;
    private boolean open;
    private float downX;
    private float downY;
    private float startTranslation;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        // Layout attributes such as drag_edge and show_mode are not read in this stub, unlike the
        // library, which reads them; here the actions always sit at the right edge and are shown
        // by sliding the surface left.
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (!enabled) {
            close(false);
        }
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    /**
     * This stub has no swipe listeners, unlike the library's addSwipeListener, so callers learn of
     * nothing when a row opens or closes.
     */
    public void open() {
        if (getSurface() == null || getActions() == null) {
            return;
        }
        open = true;
        getActions().setVisibility(VISIBLE);
        getSurface().animate().translationX(-getActions().getWidth()).setDuration(200).start();
        // Here the row itself closes the other rows that have the same id in the enclosing
        // AdapterView, while in the library this single-open behaviour belongs to the adapter's
        // item manager.
        closeOtherRows();
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        open = false;
        View surface = getSurface();
        if (surface == null) {
            return;
        }
        surface.animate().cancel();
        if (smooth) {
            surface.animate().translationX(0).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    hideActions();
                }
            }).start();
        } else {
            surface.setTranslationX(0);
            hideActions();
        }
    }

    /** Hidden actions stay invisible so that a tap on the closed surface never reaches them. */
    private void hideActions() {
        if (!open && getActions() != null) {
            getActions().setVisibility(INVISIBLE);
        }
    }

    private View getActions() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getSurface() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View actions = getActions();
        if (actions != null) {
            // The actions sit at the right edge, under the surface.
            int width = right - left - getPaddingRight();
            actions.layout(width - actions.getMeasuredWidth(), actions.getTop(), width, actions.getBottom());
            if (open && !dragging) {
                getSurface().setTranslationX(-actions.getWidth());
            } else if (!open && !dragging && getSurface().getTranslationX() == 0 && actions.getVisibility() == VISIBLE) {
                actions.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = getSurface();
        View actions = getActions();
        if (surface == null || actions == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(ev)) {
                    float x = startTranslation + ev.getX() - downX;
                    surface.setTranslationX(Math.max(-actions.getWidth(), Math.min(0, x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    settle();
                } else if (open) {
                    close();
                } else {
                    itemClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
    }

    private boolean startDrag(MotionEvent ev) {
        if (!dragging && swipeEnabled && getActions() != null) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                dragging = true;
                downX = ev.getX();
                startTranslation = getSurface().getTranslationX();
                getSurface().animate().cancel();
                getActions().setVisibility(VISIBLE);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return dragging;
    }

    /** After a drag the row opens when more than half of the actions show, else it closes. */
    private void settle() {
        if (-getSurface().getTranslationX() > getActions().getWidth() / 2f) {
            open();
        } else {
            close();
        }
    }

    private void itemClick() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
    }

    private void closeOtherRows() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (!(parent instanceof AdapterView) || getId() == View.NO_ID) {
            return;
        }
        AdapterView<?> list = (AdapterView<?>) parent;
        for (int i = 0; i < list.getChildCount(); i++) {
            View other = list.getChildAt(i) == row ? null : list.getChildAt(i).findViewById(getId());
            if (other instanceof SwipeLayout) {
                ((SwipeLayout) other).close();
            }
        }
    }
}
