// Stand-in for the private com.mxit.mxui UI library, not served by any registry: only the members this app calls.
package com.mxit.mxui.crop

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.TypedValue
import com.yalantis.ucrop.UCrop
import java.io.File

object CropUtil {

    /**
     * A new file in the app's cache folder for each crop, so one result never overwrites another.
     */
    fun getDestUri(context: Context): Uri {
        val dir = File(context.cacheDir, "crop")
        dir.mkdirs()
        return Uri.fromFile(File(dir, "crop_${System.currentTimeMillis()}.jpg"))
    }

    /**
     * JPEG output at quality 90, the crop screen coloured with the theme's primary colours.
     */
    fun getDefaultOption(context: Context): UCrop.Options {
        val options = UCrop.Options()
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        options.setCompressionQuality(90)
        themeColor(context, android.R.attr.colorPrimary)?.let {
            options.setToolbarColor(it)
            options.setActiveWidgetColor(it)
        }
        themeColor(context, android.R.attr.colorPrimaryDark)?.let { options.setStatusBarColor(it) }
        return options
    }

    private fun themeColor(context: Context, attr: Int): Int? {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return null
        return if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) value.data else null
    }
}
