package com.sellalin.volunteer.util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.annotation.LayoutRes

/**
 * A ListView adapter over a fixed list: every row uses layoutId, and subclasses bind one item in
 * convert through a recycled ViewHolder.
 */
abstract class CustomBaseAdapter<T>(
    protected val mContext: Context,
    protected val mDatas: List<T>,
    @LayoutRes private val layoutId: Int
) : BaseAdapter() {

    abstract fun convert(holder: ViewHolder, t: T, position: Int)

    override fun getCount(): Int = mDatas.size

    override fun getItem(position: Int): T = mDatas[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder = ViewHolder.get(mContext, convertView, parent, layoutId, position)
        convert(holder, getItem(position), position)
        return holder.convertView
    }
}
