/*
 * Sizes a ViewPager to the content height of one page. Pages hand their root view to
 * setObjectForPosition, and resetHeight chooses the position whose view drives measuring, asking
 * for a layout if that view is known. onMeasure measures that view with unbounded height and
 * passes its height on as an exact spec. The scrollable flag gates both touch methods.
 */
package com.sellalin.volunteer.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager as tall as the page it shows: pages register their root view with
 * setObjectForPosition, and resetHeight(position) re-measures for that page. Swiping can be
 * turned off with setScrollble(false).
 */
class WrapContentHeightViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    /**
     * A later registration for a position replaces the earlier one; entries are never removed.
     */
    private val pageViews = HashMap<Int, View>()
    /**
     * Starts at 0, so page 0's view drives the height until resetHeight is called.
     */
    private var currentPosition = 0
    private var scrollable = true

    fun setScrollble(scrollable: Boolean) {
        this.scrollable = scrollable
    }

    fun setObjectForPosition(view: View, position: Int) {
        pageViews[position] = view
    }

    fun resetHeight(position: Int) {
        currentPosition = position
        // The position is stored even when no view is known for it, so a view registered later is
        // used at the next layout pass.
        if (pageViews.containsKey(position)) {
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        val page = pageViews[currentPosition]
        if (page != null) {
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            heightSpec = MeasureSpec.makeMeasureSpec(page.measuredHeight, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // With swiping off, the pager neither intercepts nor handles touches, and onTouchEvent
        // returns false.
        return scrollable && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return scrollable && super.onTouchEvent(ev)
    }
}
