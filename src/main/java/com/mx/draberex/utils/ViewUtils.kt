/*
 * Receiver extensions need a non-null View; the top-level forms accept null and then do nothing,
 * and their JvmName gives Java callers setVisible, setGone and setInvisible.
 */
package com.mx.draberex.utils

import android.view.View

fun View.setViewVisible() {
    visibility = View.VISIBLE
}

fun View.setViewGone() {
    visibility = View.GONE
}

fun View.setViewInvisible() {
    visibility = View.INVISIBLE
}

@JvmName("setVisible")
fun setViewVisible(view: View?) {
    view?.visibility = View.VISIBLE
}

@JvmName("setGone")
fun setViewGone(view: View?) {
    view?.visibility = View.GONE
}

@JvmName("setInvisible")
fun setViewInvisible(view: View?) {
    view?.visibility = View.INVISIBLE
}
