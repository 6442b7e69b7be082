// Stand-in for Banner 1.x (com.youth.banner), not served by any registry: only the members this app calls.
package com.youth.banner

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.youth.banner.loader.ImageLoader

/**
 * A pager of images: each page's view comes from the ImageLoader, which also loads the page's element of the
 * list given to update(). With more than one page it turns every 2.5 s (paused while touched), wrapping to the
 * first. Banner style 1 shows a row of dots for the pages at the bottom; 0 shows none.
 */
class Banner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val images = ArrayList<Any>()
    private var imageLoader: ImageLoader? = null
    private var bannerStyle = 1
    private val density = context.resources.displayMetrics.density
    private val viewPager = ViewPager(context)
    private val indicator = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }

    private val turnPage = object : Runnable {
        override fun run() {
            if (images.size > 1) {
                // Past the last page this smooth-scrolls back across the whole list to the first,
                // whereas the real Banner loops without a visible jump by padding the pager with
                // extra pages.
                viewPager.setCurrentItem((viewPager.currentItem + 1) % images.size, true)
                postDelayed(this, DELAY)
            }
        }
    }

    private val adapter = object : PagerAdapter() {
        override fun getCount() = images.size

        override fun isViewFromObject(view: View, any: Any) = view === any

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val loader = requireNotNull(imageLoader) { "Banner needs an ImageLoader" }
            val imageView = loader.createImageView(context)
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            loader.displayImage(context, images[position], imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }

        override fun getItemPosition(any: Any) = POSITION_NONE
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            bottomMargin = (10 * density).toInt()
        })
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = selectDot(position)
        })
    }

    fun setBannerStyle(bannerStyle: Int): Banner {
        this.bannerStyle = bannerStyle
        return this
    }

    fun setImageLoader(imageLoader: ImageLoader): Banner {
        this.imageLoader = imageLoader
        return this
    }

    /** Shows [imageUrls] from the first page on and starts turning the pages. */
    fun update(imageUrls: List<*>) {
        stopAutoPlay()
        images.clear()
        imageUrls.filterNotNullTo(images)
        adapter.notifyDataSetChanged()
        viewPager.setCurrentItem(0, false)
        indicator.removeAllViews()
        // Only style 1 gets dots here and every other value shows nothing; the real Banner 1.x
        // also has number and title indicator styles.
        indicator.visibility = if (bannerStyle == 1 && images.size > 1) View.VISIBLE else View.GONE
        val size = (6 * density).toInt()
        repeat(images.size) {
            indicator.addView(View(context), LinearLayout.LayoutParams(size, size).apply {
                leftMargin = size / 2
                rightMargin = size / 2
            })
        }
        selectDot(0)
        startAutoPlay()
    }

    private fun selectDot(position: Int) {
        for (i in 0 until indicator.childCount) {
            indicator.getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == position) 0xFFFFFFFF.toInt() else 0x88FFFFFF.toInt())
            }
        }
    }

    private fun startAutoPlay() {
        removeCallbacks(turnPage)
        if (images.size > 1) postDelayed(turnPage, DELAY)
    }

    private fun stopAutoPlay() {
        removeCallbacks(turnPage)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> stopAutoPlay()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> startAutoPlay()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAutoPlay()
    }

    override fun onDetachedFromWindow() {
        stopAutoPlay()
        super.onDetachedFromWindow()
    }

    private companion object {
        /**
         * The page interval is fixed at 2.5 s in this stub, while the real Banner takes it from
         * setDelayTime.
         */
        const val DELAY = 2500L
    }
}
