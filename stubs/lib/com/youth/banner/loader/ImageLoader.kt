// Stand-in for Banner 1.x (com.youth.banner), not served by any registry: only the members this app calls.
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

/** Makes and fills the view of one banner page. */
abstract class ImageLoader {

    /** Loads [path] (one element of the banner's list) into [imageView]. */
    abstract fun displayImage(context: Context, path: Any, imageView: ImageView)

    open fun createImageView(context: Context): ImageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
}
