/*
 * Stretches the header (the first view inside the scroll content) while the user drags down with
 * the page already at the top, then animates it back on release. onTouchEvent turns finger travel
 * into an extra width and passes it to setZoom. springBack runs that width back to zero through
 * the same setZoom. firstY and zooming carry one gesture across touch events.
 */
package com.sellalin.volunteer.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

/**
 * A ScrollView whose header (the first view inside its content) grows while the page is pulled
 * down at the top, and springs back on release.
 */
class HeadZoomScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    /**
     * Stays null when the content is not a ViewGroup or has no children; every touch then goes
     * straight to ScrollView.
     */
    private var zoomView: View? = null
    /**
     * Natural header size; setZoom does nothing while either value is still zero.
     */
    private var zoomViewWidth = 0
    private var zoomViewHeight = 0
    private var firstY: Float? = null
    /**
     * Once set, moves stay in zoom mode even if scrollY leaves zero, until the pull falls to zero
     * or the finger lifts.
     */
    private var zooming = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        overScrollMode = View.OVER_SCROLL_NEVER
        val content = getChildAt(0)
        if (content is ViewGroup && content.childCount > 0) {
            zoomView = content.getChildAt(0)
        }
    }

    /**
     * Down events reach ScrollView untouched; only move, up and cancel are examined here.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val header = zoomView ?: return super.onTouchEvent(ev)
        // Measured sizes are zero before the first layout, so they are read again on each touch
        // until both are set.
        if (zoomViewWidth <= 0 || zoomViewHeight <= 0) {
            zoomViewWidth = header.measuredWidth
            zoomViewHeight = header.measuredHeight
        }
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                // Scrolled down and not stretching: a normal scroll, and the start point is
                // dropped so that reaching the top later begins a new pull.
                if (!zooming && scrollY != 0) {
                    firstY = null
                    return super.onTouchEvent(ev)
                }
                // The pull is measured from where the finger was when the page reached the top.
                val startY = firstY ?: ev.y.also { firstY = it }
                // Only 40% of finger travel counts: a 100 px drag adds 40 px of width.
                val distance = ((ev.y - startY) * 0.4f).toInt()
                if (distance <= 0) {
                    if (zooming) setZoom(0)
                    zooming = false
                    return super.onTouchEvent(ev)
                }
                zooming = true
                setZoom(distance)
                // Consuming the move keeps ScrollView from scrolling while the header stretches.
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                firstY = null
                if (zooming) {
                    zooming = false
                    springBack(header)
                    return true
                }
            }
        }
        return super.onTouchEvent(ev)
    }

    private fun setZoom(distance: Int) {
        val header = zoomView ?: return
        if (zoomViewWidth <= 0 || zoomViewHeight <= 0) return
        val lp = header.layoutParams
        lp.width = zoomViewWidth + distance
        // Keeps the aspect ratio: a 1080×600 header pulled 108 px becomes 1188 wide and 600 × 1188
        // / 1080 = 660 tall.
        lp.height = zoomViewHeight * (zoomViewWidth + distance) / zoomViewWidth
        (lp as? ViewGroup.MarginLayoutParams)?.setMargins(-distance / 2, 0, -distance / 2, 0)
        header.layoutParams = lp
    }

    private fun springBack(header: View) {
        val distance = header.layoutParams.width - zoomViewWidth
        // Allows 0.7 ms per extra pixel, with a minimum of 1 ms, so 200 px springs back in 140 ms.
        ValueAnimator.ofInt(distance, 0).setDuration((distance * 0.7).toLong().coerceAtLeast(1)).apply {
            // The last animated value, 0, restores the natural size and zero margins.
            addUpdateListener { setZoom(it.animatedValue as Int) }
            start()
        }
    }
}
