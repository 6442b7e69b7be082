/*
 * Vertical LinearLayout that keeps the items list parallel to its child views, so child i is the
 * view built by items[i]. Every add or remove updates both together, and each item builds its own
 * view from its position.
 */
package com.sellalin.volunteer.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.sellalin.volunteer.app.CreateItem

class CreateItemLinearLayout : LinearLayout {

    /**
     * The list is public, but changing it directly would break its match with the child views.
     */
    val items = mutableListOf<CreateItem<*>>()

    constructor(context: Context?) : super(context) {
        orientation = VERTICAL
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
    }

    fun setUpItems(datas: List<CreateItem<*>>) {
        // removeAllViewsInLayout does not request a layout itself, which is why requestLayout is
        // called once at the end.
        removeAllViewsInLayout()
        items.clear()
        items.addAll(datas)

        for ((index, data) in items.withIndex()) {
            val view = data.createView(context, this, index)
            addView(view)
        }
        requestLayout()
    }

    fun addUpItem(item: CreateItem<*>) {
        items.add(item)
        // The index is taken after the add, so a third item is built with index 2.
        val view = item.createView(context, this, items.size - 1)
        addView(view)
        requestLayout()
    }

    fun removeItem(pos: Int) {
        if (pos >= items.size) {
            return
        }
        items.removeAt(pos)
        // Later views shift down one place, but the index each of them was built with is not
        // updated.
        removeViewAt(pos)
    }

    fun removeItem(data: CreateItem<*>) {
        items.remove(data)
        // This relies on data.view being the view that the item itself created.
        removeView(data.view)
    }
}
