// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): a container around one
// list (RecyclerView, ListView, ScrollView...). Pulling the list down past its top calls
// onRefresh; reaching the end of the list, or pulling up there, calls onLoadMore. The list stays
// moved aside, with a line of text in the gap, until finishRefresh/finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Lets the first child be dragged down or up by half the finger's travel, capped at twice the gap
 * height. Released past one gap height, it starts a refresh or a load and stays moved until the
 * matching finish call; otherwise it slides back in 250 ms. Scrolling to the bottom of a list that
 * can also scroll up starts one load per arrival there. The library shows header and footer views
 * that can be swapped with setRefreshHeader and setRefreshFooter; this stub only draws a fixed
 * gray Chinese line in the gap, from dispatchDraw.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private View content;
    private boolean refreshing;
    private boolean loading;
    private boolean atEnd;
    private int drag = IDLE;
    private float downY;
    private final int touchSlop;
    private final int gapHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkEnd();
        }
    };

    private final Runnable endRefresh = new Runnable() {
        @Override
        public void run() {
            if (refreshing) {
                refreshing = false;
                moveTo(0);
            }
        }
    };

    private final Runnable endLoadMore = new Runnable() {
        @Override
        public void run() {
            if (loading) {
                loading = false;
                moveTo(0);
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        gapHeight = (int) (60 * density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        removeCallbacks(endRefresh);
        endRefresh.run();
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        removeCallbacks(endRefresh);
        postDelayed(endRefresh, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        removeCallbacks(endLoadMore);
        endLoadMore.run();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        removeCallbacks(endLoadMore);
        postDelayed(endLoadMore, delayed);
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContent();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        findContent();
        // Lists other than RecyclerView are followed through the window's scroll notifications.
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        removeCallbacks(endRefresh);
        removeCallbacks(endLoadMore);
        super.onDetachedFromWindow();
    }

    /** The first child is the list. */
    private void findContent() {
        if (content != null || getChildCount() == 0) {
            return;
        }
        content = getChildAt(0);
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    checkEnd();
                }
            });
        }
    }

    /** Calls onLoadMore once each time the list is scrolled to its end. */
    private void checkEnd() {
        if (content == null) {
            return;
        }
        boolean end = content.canScrollVertically(-1) && !content.canScrollVertically(1);
        if (end && !atEnd && !loading && !refreshing && loadMoreListener != null && drag == IDLE) {
            atEnd = true;
            startLoadMore();
        }
        atEnd = end;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev.getY());
                break;
            default:
                break;
        }
        return drag != IDLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = IDLE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drag == IDLE) {
                    startDrag(ev.getY());
                } else {
                    float dy = (ev.getY() - downY) / 2;
                    if (drag == PULL_DOWN) {
                        setOffset(Math.min(Math.max(0, dy), 2 * gapHeight));
                    } else {
                        setOffset(Math.max(Math.min(0, dy), -2 * gapHeight));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float offset = content.getTranslationY();
                int was = drag;
                drag = IDLE;
                if (was == PULL_DOWN && offset >= gapHeight) {
                    startRefresh();
                } else if (was == PULL_UP && -offset >= gapHeight) {
                    startLoadMore();
                } else if (was != IDLE) {
                    moveTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag(float y) {
        if (refreshing || loading) {
            return;
        }
        float dy = y - downY;
        if (dy > touchSlop && refreshListener != null && !content.canScrollVertically(-1)) {
            drag = PULL_DOWN;
            downY = y;
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (dy < -touchSlop && loadMoreListener != null && !content.canScrollVertically(1)) {
            drag = PULL_UP;
            downY = y;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void startRefresh() {
        refreshing = true;
        moveTo(gapHeight);
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        loading = true;
        moveTo(-gapHeight);
        loadMoreListener.onLoadMore(this);
    }

    private void moveTo(float offset) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(content.getTranslationY(), offset);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(float offset) {
        content.setTranslationY(offset);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (content == null) {
            return;
        }
        float offset = content.getTranslationY();
        float baseline = (textPaint.descent() + textPaint.ascent()) / 2;
        if (offset > 0) {
            String text = refreshing ? "正在刷新..." : offset >= gapHeight ? "释放立即刷新" : "下拉可以刷新";
            canvas.drawText(text, getWidth() / 2f, offset / 2 - baseline, textPaint);
        } else if (offset < 0) {
            String text = loading ? "正在加载..." : -offset >= gapHeight ? "释放立即加载" : "上拉加载更多";
            canvas.drawText(text, getWidth() / 2f, getHeight() + offset / 2 - baseline, textPaint);
        }
    }
}
