// Stand-in for the private com.mxit.mxui UI library, not served by any registry: only the members this app calls.
package com.mxit.mxui.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

object ImageUtil {

    /**
     * Decodes a base64 image, with or without a "data:image/...;base64," prefix. Returns null when the
     * text is not a decodable image.
     */
    fun base64ToBitmap(base64: String): Bitmap? {
        val data = base64.substringAfter("base64,")
        return try {
            val bytes = Base64.decode(data, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
