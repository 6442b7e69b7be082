package com.mx.draberex.ext

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.Utils
import razerdp.basepopup.BasePopupWindow

/** A colour resource, resolved with the application context (usable from adapters and views). */
fun color(@ColorRes id: Int): Int = ContextCompat.getColor(Utils.getApp(), id)

/** A colour written as text, e.g. "#E0635F". */
fun color(hex: String): Int = Color.parseColor(hex)

@JvmName("colorOfHex")
fun String.color(): Int = color(this)

@JvmName("colorOfRes")
fun Int.color(): Int = color(this)

fun drawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(Utils.getApp(), id)

@JvmName("drawableOfRes")
fun Int.drawable(): Drawable? = drawable(this)

/** dp to pixels, as a Float (e.g. corner radii). */
fun px(dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Utils.getApp().resources.displayMetrics)

/** dp to whole pixels, for sizes and paddings. */
fun Context.px(dp: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()

fun Fragment.px(dp: Float): Int = requireContext().px(dp)

fun View.px(dp: Float): Int = context.px(dp)

fun BasePopupWindow.px(dp: Float): Int = context.px(dp)

@JvmName("pxOf")
fun Float.px(): Int = px(this).toInt()

val Float.px: Int
    get() = px(this).toInt()
