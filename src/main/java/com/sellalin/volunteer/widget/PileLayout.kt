/*
 * Lays out the visible children in one row and centres them vertically; each child after the first
 * is pulled left by a third of its own measured width. onMeasure and onLayout apply the same
 * overlap rule, so the measured width matches the placement, and GONE children take no room. Both
 * passes cast children's params to MarginLayoutParams, which the generate and check overrides make
 * sure they have.
 */
package com.sellalin.volunteer.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * Lays its children (avatars) in one row from the left, each overlapping the one before by a
 * third of its width, centred vertically.
 */
class PileLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            // The first child counts whole and every later one loses a third: three 90 px children
            // without margins give 90 + 60 + 60 = 210.
            width += if (width == 0) childWidth else childWidth - child.measuredWidth / 3
            // The height is that of the tallest child plus its vertical margins.
            height = maxOf(height, child.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
        // resolveSize keeps the wanted size within what the parent's spec allows.
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = paddingLeft
        val contentHeight = b - t - paddingTop - paddingBottom
        var first = true
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            // The overlap is measured back from the previous child's right edge plus its right
            // margin.
            if (!first) left -= child.measuredWidth / 3
            first = false
            val childLeft = left + lp.leftMargin
            // Top margins play no part in centring; a child taller than the content area gets a
            // negative offset and sticks out at both top and bottom.
            val childTop = paddingTop + (contentHeight - child.measuredHeight) / 2
            child.layout(childLeft, childTop, childLeft + child.measuredWidth, childTop + child.measuredHeight)
            left = childLeft + child.measuredWidth + lp.rightMargin
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    /**
     * Rejecting other params makes ViewGroup convert them through generateLayoutParams(p) when a
     * child is added.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
