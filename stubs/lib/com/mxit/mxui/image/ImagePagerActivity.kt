// Stand-in for the private com.mxit.mxui UI library, not served by any registry: only the members this app calls.
package com.mxit.mxui.image

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R

/**
 * Full-screen preview of images (paths or urls), swiped with a ViewPager. Tapping an image closes it.
 */
class ImagePagerActivity : Activity() {

    companion object {
        private const val EXTRA_URLS = "image_urls"
        private const val EXTRA_POSITION = "image_position"

        fun startActivity(context: Context, urls: ArrayList<String>, position: Int) {
            val intent = Intent(context, ImagePagerActivity::class.java)
                .putStringArrayListExtra(EXTRA_URLS, urls)
                .putExtra(EXTRA_POSITION, position)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.mxui_activity_image_pager)

        val urls = intent.getStringArrayListExtra(EXTRA_URLS) ?: arrayListOf()
        val pager = findViewById<ViewPager>(R.id.mxui_image_pager)
        pager.adapter = ImageAdapter(urls)
        pager.currentItem = intent.getIntExtra(EXTRA_POSITION, 0)
    }

    private inner class ImageAdapter(private val urls: List<String>) : PagerAdapter() {

        override fun getCount() = urls.size

        override fun isViewFromObject(view: View, `object`: Any) = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.context)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            imageView.setOnClickListener { finish() }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            Glide.with(this@ImagePagerActivity).load(urls[position]).into(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
