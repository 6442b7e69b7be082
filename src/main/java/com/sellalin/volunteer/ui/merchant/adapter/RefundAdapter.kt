/*
 * Binds refund requests to rows showing user, order id, payment time, reason and a minus amount.
 * The state label is looked up in a dictionary list by matching payStatus against each entry's
 * dictValue. The consent and refuse buttons are registered as child click ids, so the host's child
 * click listener receives their taps. The operation layout holding these buttons is shown only
 * when payStatus is "3".
 */
package com.sellalin.volunteer.ui.merchant.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.model.DictBean
import com.sellalin.volunteer.ui.merchant.model.OrderList

/**
 * With the default empty list, no row gets a state label until setDict supplies entries.
 */
class RefundAdapter(private var dictList: List<DictBean> = emptyList()) : BaseQuickAdapter<OrderList, BaseViewHolder>(R.layout.item_merchant_refund) {
    init {
        addChildClickViewIds(R.id.consentTv, R.id.refuseTv)
    }

    override fun convert(holder: BaseViewHolder, item: OrderList) {
        holder.setText(R.id.nameTv, "用户名：${item.userName}")
        holder.setText(R.id.orderNumberTv, "订单编号：${item.id}")
        holder.setText(R.id.timeTv, "支付时间：${item.createTime}")
        holder.setText(R.id.reasonTv, "退款理由：${item.refundReason}")
        holder.setText(R.id.amountTv, "-${item.amount}元")
        // Every matching entry is applied in turn, so the last match wins; with none the label is
        // empty, not a recycled row's.
        holder.setText(R.id.stateTv, "")
        dictList.forEach {
            if (it.dictValue == item.payStatus) {
                holder.setText(R.id.stateTv, it.dictLabel)
            }
        }

        // setGone(true) hides the consent/refuse layout for any payStatus other than "3".
        holder.setGone(R.id.operationLayout, item.payStatus != "3")
    }

    /**
     * Only stores the new list; rows already bound keep their old labels until they are bound
     * again.
     */
    fun setDict(dictList: List<DictBean>) {
        this.dictList = dictList
    }

}
