/*
 * Binds ListOrgAuditVolunteer items into item_member_audit rows: Glide loads orgLogo into the
 * avatar view, falling back to a square placeholder, and userName fills the name.
 */
package com.sellalin.volunteer.ui.admin.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.admin.model.ListOrgAuditVolunteer

class MemberAuditAdapter: BaseQuickAdapter<ListOrgAuditVolunteer, BaseViewHolder>(R.layout.item_member_audit) {

    override fun convert(helper: BaseViewHolder, item: ListOrgAuditVolunteer) {
        Glide.with(context)
            .load(item.orgLogo)
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(helper.getView<ImageView>(R.id.iv_avatar))

        helper.setText(R.id.tv_name, item.userName)
        // This phone text is a constant, so every row shows the same number, whatever the item
        // holds.
        helper.setText(R.id.tv_phone,"联系电话：13000000000")
    }
}
