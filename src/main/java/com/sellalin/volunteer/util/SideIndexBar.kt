/*
 * A vertical index strip that draws its labels evenly spaced and maps a touch's y position to one
 * of them. By default the labels are a first entry followed by A to Z. onSizeChanged computes the
 * row height and top margin, and both onDraw and onTouchEvent use them. A press or drag highlights
 * the touched row, shows its text in the optional overlay and notifies the listener. Lifting or
 * cancelling the touch clears the highlight and hides the overlay.
 */
package com.sellalin.volunteer.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils

import java.util.ArrayList
import java.util.Arrays

class SideIndexBar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {


  private var mIndexItems: MutableList<String>? = null
  private var mPaint: Paint? = null

  private var mTopMargin: Float = 0f
  private var mWidth: Int = 0
  private var mHeight: Int = 0
  /**
   * -1 means that no row is highlighted.
   */
  private var mCurrentIndex = -1
  private var mItemHeight: Float = 0f

  private var mTextColor: Int = 0
  private var mTextTouchedColor: Int = 0
  private var mTextSize: Int = 0
  private var mTouchedPaint: Paint? = null
  private var mOnIndexChangedListener: OnIndexTouchedChangedListener? = null
  private var mOverlayTextView: TextView? = null

  //解决底部有底部虚拟按键的高度
  private var navigationBarHeight = 0

  //解决底部有底部虚拟按键的高度
  fun setNavigationBarHeight(height: Int) {
    navigationBarHeight = height
  }

  init {
    init(context)
  }

  private fun init(context: Context) {
    mIndexItems = ArrayList()
    mIndexItems?.addAll(Arrays.asList(*DEFAULT_INDEX_ITEMS))

    mTextSize = SizeUtils.dp2px(11f)
    mTextColor = Color.parseColor("#FFA0A1A3")
    mTextTouchedColor = Color.parseColor("#FFF43737")

    mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      textSize = mTextSize.toFloat()
      color = mTextColor
    }

    mTouchedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      textSize = mTextSize.toFloat()
      color = mTextTouchedColor
    }
  }

  /**
   * The row height is not recalculated here, so a new item count keeps the old row height until
   * the next size change.
   */
  fun setIndexItems(indexItems: List<String>) {
    mIndexItems!!.clear()
    mIndexItems!!.addAll(indexItems)
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    for (i in 0 until mIndexItems!!.size) {
      val index = mIndexItems!![i]

      val fontMetrics = mPaint!!.fontMetrics
      // 计算x方向开始绘制的点坐标
      val x = (mWidth.toFloat() - mPaint!!.measureText(index)) / 2
      // 计算y方向开始绘制的点坐标
      val y = mItemHeight / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom + mItemHeight * i + mTopMargin

      val paint = if (i == mCurrentIndex) mTouchedPaint else mPaint
      canvas.drawText(index, x, y, paint!!)
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    mWidth = width
    // A height change that exactly equals navigationBarHeight is accepted as the new height. Any
    // other change keeps the larger of the two heights. For example, with a bar of 96, a change
    // from 1000 to 904 gives 904.
    mHeight = if (Math.abs(h - oldh) != navigationBarHeight) {
      Math.max(height, oldh)
    } else {
      //去掉底部虚拟按键的高度，却是是否有底部虚拟按键
      h
    }
    // Uses integer division, so 27 items in 1000 px give a row height of 37 and a margin of 0.5.
    // An empty list gives one full-height row and a margin of half the height.
    mItemHeight = (if (mIndexItems!!.size == 0) mHeight else mHeight / mIndexItems!!.size).toFloat()
    mTopMargin = (mHeight - mItemHeight * mIndexItems!!.size) / 2
  }

  override fun performClick(): Boolean {
    return super.performClick()
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    performClick()

    when (event.action) {
      MotionEvent.ACTION_DOWN,
      MotionEvent.ACTION_MOVE -> {
        val posY = event.y
        val size = mIndexItems!!.size
        // The top margin is not subtracted here, and the result is clamped to the last row. With
        // an empty list the clamp gives -1, which the range check below rejects.
        var index = (posY / mItemHeight).toInt()
        if (index < 0) {
          index = 0
        } else if (index >= size) {
          index = size - 1
        }

        // Nothing changes without a listener, and dragging within the same row does not notify
        // again.
        if (mOnIndexChangedListener != null && index in 0 until size && index != mCurrentIndex) {
          mCurrentIndex = index
          mOverlayTextView?.apply {
            visibility = View.VISIBLE
            text = mIndexItems!![index]
          }
          mOnIndexChangedListener!!.onIndexChanged(mIndexItems!![index], index)
          invalidate()
        }
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        mCurrentIndex = -1
        mOverlayTextView?.visibility = View.GONE
        invalidate()
      }
      else -> {
      }
    }
    // Returns true on every event so the view keeps receiving the move and up events.
    return true
  }

  /**
   * Returns this so the setters can be chained.
   */
  fun setOverlayTextView(overlay: TextView?): SideIndexBar {
    mOverlayTextView = overlay
    return this
  }

  fun setOnIndexChangedListener(listener: OnIndexTouchedChangedListener?): SideIndexBar {
    mOnIndexChangedListener = listener
    return this
  }

  interface OnIndexTouchedChangedListener {
    fun onIndexChanged(index: String?, position: Int)
  }

  companion object {
    private val DEFAULT_INDEX_ITEMS = arrayOf(
      "热门",
      "A",
      "B",
      "C",
      "D",
      "E",
      "F",
      "G",
      "H",
      "I",
      "J",
      "K",
      "L",
      "M",
      "N",
      "O",
      "P",
      "Q",
      "R",
      "S",
      "T",
      "U",
      "V",
      "W",
      "X",
      "Y",
      "Z"
    )
  }
}
