// Stand-in for the private com.mxit.mxui UI library, not served by any registry: only the members this app calls.
package com.mxit.mxui.roundview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.sellalin.volunteer.R

/**
 * An ImageView whose content is clipped to a circle (round as circle) or to rounded corners. In XML:
 * app:rc_round_as_circle="true" or app:rc_round_corner="8dp".
 */
class RCImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var roundAsCircle = false
    private var roundCorner = 0f
    private val clipPath = Path()
    private val bounds = RectF()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RCImageView)
        roundAsCircle = a.getBoolean(R.styleable.RCImageView_rc_round_as_circle, false)
        roundCorner = a.getDimension(R.styleable.RCImageView_rc_round_corner, 0f)
        a.recycle()
    }

    fun setRoundAsCircle(roundAsCircle: Boolean) {
        this.roundAsCircle = roundAsCircle
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (!roundAsCircle && roundCorner <= 0f) {
            super.onDraw(canvas)
            return
        }
        clipPath.reset()
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        if (roundAsCircle) {
            clipPath.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        } else {
            clipPath.addRoundRect(bounds, roundCorner, roundCorner, Path.Direction.CW)
        }
        val save = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }
}
