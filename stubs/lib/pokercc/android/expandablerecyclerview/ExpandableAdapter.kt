// Stand-in for ExpandableRecyclerView (pokercc.android.expandablerecyclerview), not served by any registry: only the
// members this app calls.
package pokercc.android.expandablerecyclerview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter of groups, each followed by its children while it is expanded (all start collapsed).
 * Subclasses supply the counts and the group/child view holders; expanding or collapsing a group inserts or
 * removes its children and tells the group's holder through onGroupViewHolderExpandChange.
 */
abstract class ExpandableAdapter<VH : ExpandableAdapter.ViewHolder> : RecyclerView.Adapter<VH>() {

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private val expandedGroups = HashSet<Int>()
    private var recyclerView: RecyclerView? = null

    /** Whether expanding and collapsing animate (the holders get a non-zero duration). */
    var enableAnimation = true

    abstract fun getGroupCount(): Int

    abstract fun getChildCount(groupPosition: Int): Int

    abstract fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun onBindGroupViewHolder(holder: VH, groupPosition: Int, expand: Boolean, payloads: MutableList<Any>)

    abstract fun onBindChildViewHolder(holder: VH, groupPosition: Int, childPosition: Int, payloads: MutableList<Any>)

    abstract fun onGroupViewHolderExpandChange(holder: VH, groupPosition: Int, animDuration: Long, expand: Boolean)

    fun isExpand(groupPosition: Int) = groupPosition in expandedGroups

    fun expandGroup(groupPosition: Int, anim: Boolean) {
        if (!expandedGroups.add(groupPosition)) return
        val groupAdapterPosition = adapterPositionOf(groupPosition)
        notifyExpandChange(groupPosition, groupAdapterPosition, anim, true)
        notifyItemRangeInserted(groupAdapterPosition + 1, getChildCount(groupPosition))
    }

    fun collapseGroup(groupPosition: Int, anim: Boolean) {
        if (!expandedGroups.remove(groupPosition)) return
        val groupAdapterPosition = adapterPositionOf(groupPosition)
        notifyExpandChange(groupPosition, groupAdapterPosition, anim, false)
        notifyItemRangeRemoved(groupAdapterPosition + 1, getChildCount(groupPosition))
    }

    private fun notifyExpandChange(groupPosition: Int, adapterPosition: Int, anim: Boolean, expand: Boolean) {
        @Suppress("UNCHECKED_CAST")
        val holder = recyclerView?.findViewHolderForAdapterPosition(adapterPosition) as VH?
        if (holder != null) {
            onGroupViewHolderExpandChange(holder, groupPosition, if (anim && enableAnimation) ANIM_DURATION else 0, expand)
        }
    }

    private fun adapterPositionOf(groupPosition: Int): Int {
        var position = 0
        for (group in 0 until groupPosition) position += 1 + if (isExpand(group)) getChildCount(group) else 0
        return position
    }

    /** The group and child (-1 for the group row itself) at an adapter position. */
    private fun locate(position: Int): Pair<Int, Int> {
        var remaining = position
        for (group in 0 until getGroupCount()) {
            if (remaining == 0) return group to -1
            remaining--
            val children = if (isExpand(group)) getChildCount(group) else 0
            if (remaining < children) return group to remaining
            remaining -= children
        }
        throw IndexOutOfBoundsException("No item at $position")
    }

    override fun getItemCount(): Int =
        (0 until getGroupCount()).sumOf { 1 + if (isExpand(it)) getChildCount(it) else 0 }

    override fun getItemViewType(position: Int) = if (locate(position).second < 0) TYPE_GROUP else TYPE_CHILD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        if (viewType == TYPE_GROUP) onCreateGroupViewHolder(parent, viewType) else onCreateChildViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) {
        onBindViewHolder(holder, position, mutableListOf())
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        val (group, child) = locate(position)
        if (child < 0) {
            onBindGroupViewHolder(holder, group, isExpand(group), payloads)
            if (payloads.isEmpty()) onGroupViewHolderExpandChange(holder, group, 0, isExpand(group))
        } else {
            onBindChildViewHolder(holder, group, child, payloads)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    private companion object {
        const val TYPE_GROUP = 1
        const val TYPE_CHILD = 2
        const val ANIM_DURATION = 300L
    }
}
