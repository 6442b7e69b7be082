// Stand-in for the private com.mxit.mxui UI library, not served by any registry: only the members this app calls.
package com.mxit.mxui.album

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader

/**
 * Loads the album's thumbnails with Glide: a picked file by its path, anything else by its url or path.
 */
class MxuiAlbumLoader : AlbumLoader {

    override fun load(imageView: ImageView, albumFile: AlbumFile) {
        load(imageView, albumFile.path)
    }

    override fun load(imageView: ImageView, url: String) {
        Glide.with(imageView.context).load(url).into(imageView)
    }
}
