package com.sellalin.volunteer.util

/**
 * An adapter whose rows can be dragged (onItemMove) or swiped away (onItemDismiss).
 */
interface ItemTouchHelperAdapter {

    fun onItemMove(fromPosition: Int, toPosition: Int)

    fun onItemDismiss(position: Int)
}
