package com.sellalin.volunteer.util

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * This class use to hold view.
 * Do not create ViewHolder in the getView().Use method
 * get().
 *
 */
class ViewHolder(
    context: Context?,
    parent: ViewGroup?,
    layoutId: Int,
    private var mPosition: Int
) {
    private val mViews: SparseArray<View?> = SparseArray()
    val convertView: View

    companion object {
        /**
         * Reuses the holder stored in convertView's tag; the cast throws if the tag is not a
         * ViewHolder. Only the position changes.
         */
        @JvmStatic
        operator fun get(context: Context?, convertView: View?, parent: ViewGroup?, layoutId: Int, position: Int): ViewHolder {
            return if (convertView == null) {
                ViewHolder(context, parent, layoutId, position)
            } else {
                val holder: ViewHolder = convertView.tag as ViewHolder
                holder.mPosition = position
                holder
            }
        }
    }

    /**
     * Get the view that need the holder.
     * if the view do not exist, create it.
     * if the view already exist, return the existing view.
     *
     */
    fun <T : View?> getView(viewId: Int): T {
        var view: View? = mViews[viewId]
        // An id that is not found caches null, so it is searched again on every call.
        if (view == null) {
            view = convertView.findViewById(viewId)
            mViews.put(viewId, view)
        }
        // Unchecked cast; a wrong T fails where the result is used.
        return view as T
    }

    /**
     * Inflate the item view and set this holder as its tag.
     */
    init {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false)
        // The tag lets get() find this holder again when the row view is recycled.
        convertView.tag = this
    }
}
