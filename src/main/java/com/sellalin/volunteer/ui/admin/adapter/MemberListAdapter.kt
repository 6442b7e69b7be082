/*
 * Shows organization members as an expandable list: each member is a group row with avatar, name
 * and phone, and each group has one child row of action buttons. Group position indexes the items
 * list directly, so the group and child rows for a position read the same member. Deleting a
 * member, changing admin status and the time action are passed to the constructor callbacks. The
 * info action opens MemInfoActivity directly. Only the arrow icon toggles expansion, and the arrow
 * rotates when the group's state changes.
 */
package com.sellalin.volunteer.ui.admin.adapter

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.admin.MemInfoActivity
import com.sellalin.volunteer.ui.admin.model.ListOrgVolunteer
import com.sellalin.volunteer.util.showTipDialog
import com.mx.draberex.ui.BaseFragment

import pokercc.android.expandablerecyclerview.ExpandableAdapter

class MemberListAdapter(
    val baseFragment: BaseFragment,
    private var items: ArrayList<ListOrgVolunteer> = arrayListOf(),
    private val deleteEvent: ((id: String, orgId: String) -> Unit),
    private val adminEvent: ((id: String, admin: String, orgId: String) -> Unit),
    private val timeEvent: ((id: String) -> Unit)
) :
    ExpandableAdapter<ExpandableAdapter.ViewHolder>() {

    /**
     * Stores the caller's list reference without copying it, so later addData calls append into
     * that same list; the whole list then redraws.
     */
    fun setData(items: ArrayList<ListOrgVolunteer>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Appends, then signals a full data change rather than an inserted range, so every visible row
     * rebinds.
     */
    fun addData(items: List<ListOrgVolunteer>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getGroupCount(): Int {
        return items.size
    }

    /**
     * Every member has exactly one child row, which holds its four action buttons.
     */
    override fun getChildCount(groupPosition: Int): Int {
        return 1
    }

    override fun onBindChildViewHolder(
        holder: ViewHolder,
        groupPosition: Int,
        childPosition: Int,
        payloads: MutableList<Any>
    ) {
        // Binds only on a full bind; a bind that carries payloads leaves the row unchanged.
        if (holder is ChildViewHolder && payloads.isEmpty()) {
            val item = items[groupPosition]
            holder.deleteTv.setOnClickListener {
                // Removing a member needs confirmation: deleteEvent runs only from the dialog's OK
                // action, with the id and orgId captured when the row was bound.
                baseFragment.showTipDialog(
                    content = "确定要将该成员踢出组织吗？",
                    okEvent = {
                        deleteEvent.invoke(item.id, item.orgId)
                    }
                )
            }
            holder.lockTv.setOnClickListener {
                MemInfoActivity.start(baseFragment.requireContext(), item.id, item.userName)

            }
            holder.adminTv.setOnClickListener {
                // Passes the current admin flag so the receiver can choose to grant or revoke; the
                // button label changes only after the row rebinds, for example after setData.
                adminEvent.invoke(item.id, item.admin, item.orgId)

            }
            // An admin value of "1" shows the revoke label; any other value, including an empty
            // one, shows the grant label.
            holder.adminTv.text = if (item.admin == "1") "取消管理员" else "授权管理员"
            holder.timeTv.setOnClickListener {
                timeEvent.invoke(item.id)
            }


        }
    }

    override fun onBindGroupViewHolder(
        holder: ViewHolder,
        groupPosition: Int,
        expand: Boolean,
        payloads: MutableList<Any>
    ) {
        if (holder is GroupViewHolder && payloads.isEmpty()) {
            val item = items[groupPosition]
            // Uses the fragment as Glide's lifecycle owner; the square placeholder shows while
            // loading and if loading fails.
            Glide.with(baseFragment).load(item.avatar)
                .error(R.drawable.img_placeholder_square)
                .placeholder(R.drawable.img_placeholder_square)
                .into(holder.headIv)
            holder.nameTv.text = item.realName
            holder.phoneTv.text = "联系电话："+item.phoneNUmber
            // Reads the adapter's expand state for this position, so a click collapses an open
            // group and expands a closed one.
            holder.unfoldIv.setOnClickListener {
                if (isExpand(groupPosition)) {
                    collapseGroup(groupPosition, enableAnimation)
                } else {
                    expandGroup(groupPosition, enableAnimation)
                }
            }
            // Consumes clicks on the row so only the arrow toggles expansion
            holder.itemView.setOnClickListener {
            }
        }
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ChildViewHolder(getItemView(parent, R.layout.item_memberlist_childview))
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return GroupViewHolder(getItemView(parent, R.layout.item_memberlist_groupview))
    }

    /**
     * Rotates the arrow from its current angle to -90 degrees on expand and back to 0 on collapse,
     * over animDuration.
     */
    override fun onGroupViewHolderExpandChange(
        holder: ViewHolder,
        groupPosition: Int,
        animDuration: Long,
        expand: Boolean
    ) {
        if (holder is GroupViewHolder) {
            val unfoldIv = holder.unfoldIv
            if (unfoldIv != null) {
                if (expand) {
                    ObjectAnimator.ofFloat(unfoldIv, View.ROTATION, -90f)
                        .setDuration(animDuration)
                        .start()
                } else {
                    ObjectAnimator.ofFloat(unfoldIv, View.ROTATION, 0f)
                        .setDuration(animDuration)
                        .start()
                }
            }
        }
    }

    /**
     * Inflates with attachToRoot false so the RecyclerView attaches the view itself, while layout
     * params still come from parent.
     */
    private fun getItemView(parent: ViewGroup, layoutRes: Int): View {
        return LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
    }

    class GroupViewHolder(itemView: View) : ViewHolder(itemView) {
        val headIv = itemView.findViewById<ImageView>(R.id.headIv)
        val nameTv = itemView.findViewById<TextView>(R.id.nameTv)
        val unfoldIv = itemView.findViewById<ImageView>(R.id.unfoldIv)
        val phoneTv = itemView.findViewById<TextView>(R.id.phoneTv)
    }

    class ChildViewHolder(itemView: View) : ViewHolder(itemView) {
        val lockTv = itemView.findViewById<TextView>(R.id.lockTv)
        val timeTv = itemView.findViewById<TextView>(R.id.timeTv)
        val adminTv = itemView.findViewById<TextView>(R.id.adminTv)
        val deleteTv = itemView.findViewById<TextView>(R.id.deleteTv)
    }
}
