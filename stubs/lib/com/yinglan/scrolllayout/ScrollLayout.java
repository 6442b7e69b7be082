// Stand-in for ScrollLayout (com.yinglan.scrolllayout), not served by any registry: only the members this app calls.
// Java, so that callers can use both setAllowHorizontalScroll(..) and the isAllowHorizontalScroll property.
package com.yinglan.scrolllayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A panel that is dragged up and down over what lies behind it. Its content's top rests at minOffset px from the
 * layout's top when opened, at maxOffset when closed, and (when exit is supported) at height - exitOffset when
 * exited. A release settles on the nearest of these. The layout's own background stays in place (it has a
 * transparent one if none is set), and touches above the content pass through.
 * Progress is 0 when opened and 1 when closed (above 1 on the way to exit).
 */
public class ScrollLayout extends FrameLayout {

    public enum Status { EXIT, OPENED, CLOSED }

    public interface OnScrollChangedListener {
        void onScrollProgressChanged(float currentProgress);

        void onScrollFinished(Status currentStatus);

        /** The content's top, in px from the layout's top. */
        void onChildScroll(int top);
    }

    private int minOffset;
    private int maxOffset;
    private int exitOffset;
    private boolean isSupportExit;
    private boolean allowHorizontalScroll;
    private OnScrollChangedListener listener;
    private Status currentStatus = Status.OPENED;
    private final int touchSlop;
    private float downX, downY, lastY;
    private boolean dragging;
    private ValueAnimator animator;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (getBackground() == null) {
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            getBackground().mutate();
        }
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setExitOffset(int exitOffset) {
        this.exitOffset = exitOffset;
    }

    public void setIsSupportExit(boolean isSupportExit) {
        this.isSupportExit = isSupportExit;
    }

    /** Whether horizontal drags go to the children (true) or are blocked by the panel (false). */
    public boolean isAllowHorizontalScroll() {
        return allowHorizontalScroll;
    }

    public void setAllowHorizontalScroll(boolean allowHorizontalScroll) {
        this.allowHorizontalScroll = allowHorizontalScroll;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public Status getCurrentStatus() {
        return currentStatus;
    }

    /** Moves the content to the opened position. */
    public void setToOpen() {
        smoothScrollTo(minOffset, Status.OPENED);
    }

    private int contentTop() {
        return -getScrollY();
    }

    private int exitTop() {
        return getHeight() - exitOffset;
    }

    private void moveContentTo(int top) {
        scrollTo(0, -top);
        if (listener != null) {
            float range = maxOffset - minOffset;
            listener.onScrollProgressChanged(range == 0 ? 0 : (top - minOffset) / range);
            listener.onChildScroll(top);
        }
    }

    private void smoothScrollTo(int top, final Status status) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(contentTop(), top);
        animator.setDuration(250);
        animator.addUpdateListener(a -> moveContentTo((Integer) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                currentStatus = status;
                if (listener != null) listener.onScrollFinished(status);
            }
        });
        animator.start();
    }

    /** Whether the view under (x, y), or one of its descendants there, can scroll in [direction]. */
    private boolean canChildScroll(View view, float x, float y, int direction) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft();
                float cy = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && canChildScroll(child, cx, cy, direction)) {
                    return true;
                }
            }
        }
        return view != this && view.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                if (animator != null) animator.cancel();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = ev.getY() - downY;
                if (dx > touchSlop && dx > Math.abs(dy)) {
                    return !allowHorizontalScroll;
                }
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > dx) {
                    // At the top position the content's own scrolling comes first.
                    boolean atTop = contentTop() <= minOffset;
                    if (atTop && (dy < 0 || canChildScroll(this, ev.getX(), ev.getY(), -1))) return false;
                    dragging = true;
                    lastY = ev.getY();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch above the content goes to whatever lies behind the panel.
                if (event.getY() < contentTop()) return false;
                lastY = event.getY();
                if (animator != null) animator.cancel();
                return true;
            case MotionEvent.ACTION_MOVE:
                int lowest = isSupportExit ? exitTop() : maxOffset;
                int top = (int) Math.max(minOffset, Math.min(lowest, contentTop() + event.getY() - lastY));
                lastY = event.getY();
                dragging = true;
                moveContentTo(top);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) settle();
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void settle() {
        int top = contentTop();
        if (isSupportExit && top > maxOffset) {
            if (top - maxOffset < exitTop() - top) {
                smoothScrollTo(maxOffset, Status.CLOSED);
            } else {
                smoothScrollTo(exitTop(), Status.EXIT);
            }
        } else if (top - minOffset < maxOffset - top) {
            smoothScrollTo(minOffset, Status.OPENED);
        } else {
            smoothScrollTo(maxOffset, Status.CLOSED);
        }
    }
}
