/*
 * Draws banner images with Glide and opens each banner's web link on tap.
 */
package com.sellalin.volunteer.ui.banner

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.web.SimpleWebActivity
import com.youth.banner.loader.ImageLoader

class HomeBannerImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        // Any path other than a BannerBean leaves the view unchanged.
        if(path is BannerBean) {
            // One placeholder shows both while loading and on failure.
            Glide.with(context).load(path.picUrl).placeholder(R.drawable.img_placeholder_large).error(R.drawable.img_placeholder_large).into(imageView)
            imageView.setOnClickListener {
                SimpleWebActivity.start(context, path.webUrl)
            }
        }
    }
}
