// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.bigkoo.pickerview.configure.PickerOptions
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * One wheel of a picker: the items scroll vertically under a fixed centre row; dragging moves them and
 * lifting the finger snaps to the nearest item, which becomes [currentItem].
 */
@SuppressLint("ViewConstructor")
internal class WheelView(context: Context, private val options: PickerOptions) : View(context) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, options.textSizeContent.toFloat(), context.resources.displayMetrics
        )
    }
    private val dividerPaint = Paint().apply {
        color = options.dividerColor
        strokeWidth = context.resources.displayMetrics.density
    }
    private val itemHeight = textPaint.textSize * options.lineSpacingMultiplier.coerceAtLeast(1f)

    /** Offset of the items from [currentItem], in px; positive moves later items up. */
    private var scrollOffset = 0f
    private var lastY = 0f

    var onItemSelected: ((Int) -> Unit)? = null

    var items: List<String> = emptyList()
        set(value) {
            field = value
            currentItem = 0
        }

    var currentItem = 0
        set(value) {
            field = value.coerceIn(0, (items.size - 1).coerceAtLeast(0))
            scrollOffset = 0f
            invalidate()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (itemHeight * options.itemsVisibleCount.coerceAtLeast(1)).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val center = height / 2f
        val position = currentItem + scrollOffset / itemHeight
        val textMiddle = (textPaint.descent() + textPaint.ascent()) / 2
        // Items are drawn flat and evenly spaced around the centre row, whereas the library's
        // wheel curves them like a turning cylinder.
        items.forEachIndexed { index, text ->
            val y = center + (index - position) * itemHeight
            if (y < -itemHeight || y > height + itemHeight) return@forEachIndexed
            textPaint.color = if (abs(y - center) < itemHeight / 2) options.textColorCenter else options.textColorOut
            canvas.drawText(text, width / 2f, y - textMiddle, textPaint)
        }
        canvas.drawLine(0f, center - itemHeight / 2, width.toFloat(), center - itemHeight / 2, dividerPaint)
        canvas.drawLine(0f, center + itemHeight / 2, width.toFloat(), center + itemHeight / 2, dividerPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = event.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                scrollOffset = (scrollOffset + lastY - event.y).coerceIn(
                    -currentItem * itemHeight, (items.size - 1 - currentItem).coerceAtLeast(0) * itemHeight
                )
                lastY = event.y
                invalidate()
            }
            // Lifting the finger snaps to the nearest item with no inertia, so items move only
            // while dragged; the library's wheel also flings and keeps scrolling after a fast
            // swipe.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val selected = (currentItem + scrollOffset / itemHeight).roundToInt()
                val changed = selected != currentItem
                currentItem = selected
                if (changed) onItemSelected?.invoke(currentItem)
            }
        }
        return true
    }
}
