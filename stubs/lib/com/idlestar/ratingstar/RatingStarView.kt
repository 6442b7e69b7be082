// Stand-in for RatingStarView (com.idlestar.ratingstar), not served by any registry: only the members this app calls.
package com.idlestar.ratingstar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/** Five stars in a row, filled from the left up to the rating (0..5, fractions fill part of a star). */
class RatingStarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var rating = 0f
    private val density = context.resources.displayMetrics.density
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFB400.toInt() }
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFE0E0E0.toInt() }
    private val star = Path()

    fun setRating(rating: Float) {
        this.rating = rating.coerceIn(0f, STARS.toFloat())
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val starSize = 16 * density
        val spacing = 4 * density
        setMeasuredDimension(
            resolveSize((STARS * starSize + (STARS - 1) * spacing).toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(starSize.toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val innerWidth = (width - paddingLeft - paddingRight).toFloat()
        val size = min((height - paddingTop - paddingBottom).toFloat(), innerWidth / STARS)
        if (size <= 0) return
        val spacing = if (STARS > 1) (innerWidth - STARS * size) / (STARS - 1) else 0f
        for (i in 0 until STARS) {
            val left = paddingLeft + i * (size + spacing)
            buildStar(left + size / 2, paddingTop + size / 2, size / 2)
            canvas.drawPath(star, emptyPaint)
            val fill = (rating - i).coerceIn(0f, 1f)
            if (fill > 0) {
                canvas.save()
                canvas.clipRect(left, paddingTop.toFloat(), left + size * fill, paddingTop + size)
                canvas.drawPath(star, fillPaint)
                canvas.restore()
            }
        }
    }

    private fun buildStar(cx: Float, cy: Float, radius: Float) {
        star.reset()
        for (point in 0 until 10) {
            val r = if (point % 2 == 0) radius else radius * 0.45f
            val angle = Math.PI / 5 * point - Math.PI / 2
            val x = cx + (r * cos(angle)).toFloat()
            val y = cy + (r * sin(angle)).toFloat()
            if (point == 0) star.moveTo(x, y) else star.lineTo(x, y)
        }
        star.close()
    }

    private companion object {
        /**
         * The star count is fixed at five and the constructor's attributes are never read, whereas
         * the library's view takes its star count and colours from XML attributes.
         */
        const val STARS = 5
    }
}
