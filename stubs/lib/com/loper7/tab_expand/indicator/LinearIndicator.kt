// Stand-in for tab_expand (com.loper7.tab_expand), not served by any registry: only the members this app calls.
package com.loper7.tab_expand.indicator

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.google.android.material.tabs.TabLayout

/**
 * A selected-tab indicator of fixed width and height (px), centred under the selected tab, with round ends. It
 * takes the TabLayout's indicator colour.
 */
class LinearIndicator {
    private var tabLayout: TabLayout? = null
    private var width = 0
    private var height = 0

    fun bindTabLayout(tabLayout: TabLayout): LinearIndicator {
        this.tabLayout = tabLayout
        return this
    }

    fun setWidth(width: Int): LinearIndicator {
        this.width = width
        return this
    }

    fun setHeight(height: Int): LinearIndicator {
        this.height = height
        return this
    }

    /** Puts the indicator on the bound TabLayout. */
    @Suppress("DEPRECATION")
    fun bind() {
        val tabLayout = requireNotNull(tabLayout) { "bindTabLayout first" }
        tabLayout.setSelectedTabIndicator(LineDrawable(width, height))
        tabLayout.setSelectedTabIndicatorHeight(height)
    }

    private class LineDrawable(private val lineWidth: Int, private val lineHeight: Int) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF000000.toInt() }
        private val rect = RectF()

        override fun draw(canvas: Canvas) {
            val centerX = bounds.exactCenterX()
            rect.set(centerX - lineWidth / 2f, bounds.bottom - lineHeight.toFloat(), centerX + lineWidth / 2f, bounds.bottom.toFloat())
            canvas.drawRoundRect(rect, lineHeight / 2f, lineHeight / 2f, paint)
        }

        override fun getIntrinsicWidth() = lineWidth

        override fun getIntrinsicHeight() = lineHeight

        override fun setTintList(tint: ColorStateList?) {
            tint?.let { paint.color = it.getColorForState(state, it.defaultColor) }
            invalidateSelf()
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
