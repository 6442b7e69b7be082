/*
 * Shows a list of image URLs as square cells, each an ImageView that Glide loads with a
 * placeholder. setUrlList drops blank URLs and keeps at most nine unless setIsShowAll(true) was
 * called before it; it then rebuilds the children. onMeasure sizes every cell as a third of the
 * content width, and onLayout places the children row by row, taking the column count from
 * columns().
 */
package com.sellalin.volunteer.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R

/**
 * The pictures of a post in a grid of three columns (two for four pictures); a single picture
 * takes two columns. At most nine are shown unless setIsShowAll(true).
 */
class NineGridTestLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Read only inside setUrlList, so changing it affects the next list, not the one already
     * shown.
     */
    private var showAll = false
    private var spacing = 0f
    private var urls: List<String> = emptyList()

    fun setIsShowAll(showAll: Boolean) {
        this.showAll = showAll
    }

    /**
     * The gap between pictures, in px.
     */
    fun setSpacing(spacing: Float) {
        this.spacing = spacing
        requestLayout()
    }

    fun setUrlList(urlList: List<String>?) {
        // Blanks are dropped before the cap: twelve URLs with one blank keep eleven, then the
        // first nine.
        urls = urlList.orEmpty().filter { it.isNotBlank() }.let { if (showAll) it else it.take(9) }
        removeAllViews()
        urls.forEach { url ->
            val imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(context).load(url)
                .placeholder(R.drawable.img_placeholder_square)
                .error(R.drawable.img_placeholder_square)
                .into(imageView)
            addView(imageView)
        }
        requestLayout()
    }

    /**
     * Four pictures form a 2×2 block of third-width cells, so that block is narrower than the
     * view.
     */
    private fun columns(): Int = if (urls.size == 4) 2 else 3

    /**
     * Three cells and two gaps fit across: content 1000 px with 20 px spacing gives (1000 - 40) /
     * 3 = 320.
     */
    private fun cellSize(width: Int): Int = ((width - 2 * spacing) / 3).toInt().coerceAtLeast(0)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val content = width - paddingLeft - paddingRight
        val cell = cellSize(content)
        val count = childCount
        val height = if (count == 0) {
            0
        } else if (count == 1) {
            // A single picture spans two cells and the gap between them: 2 × 320 + 20 = 660 px
            // square.
            val single = (cell * 2 + spacing).toInt()
            getChildAt(0).measure(exactly(single), exactly(single))
            single
        } else {
            for (i in 0 until count) getChildAt(i).measure(exactly(cell), exactly(cell))
            // Rows are rounded up: five pictures in three columns need two rows, 2 × 320 + 20 =
            // 660 px tall.
            val rows = (count + columns() - 1) / columns()
            (rows * cell + (rows - 1) * spacing).toInt()
        }
        // The width comes from the spec whatever its mode; only the height is computed.
        setMeasuredDimension(width, height + paddingTop + paddingBottom)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val columns = columns()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The size is read from the measured width, so a single picture keeps its two-cell
            // size.
            val size = child.measuredWidth
            // Column is i % columns and row is i / columns: the fifth picture (i = 4) in three
            // columns sits in column 1, row 1, 340 px from the left padding.
            val left = paddingLeft + ((i % columns) * (size + spacing)).toInt()
            val top = paddingTop + ((i / columns) * (size + spacing)).toInt()
            child.layout(left, top, left + size, top + size)
        }
    }

    private fun exactly(size: Int) = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
}
