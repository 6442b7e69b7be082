/*
 * Binds each order to a row of the merchant order layout, showing labelled user name, order id,
 * payment time and the amount as a plus figure.
 */
package com.sellalin.volunteer.ui.merchant.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.merchant.model.OrderList

class OrderAdapter : BaseQuickAdapter<OrderList, BaseViewHolder>(R.layout.item_merchant_order) {
    override fun convert(holder: BaseViewHolder, item: OrderList) {
        holder.setText(R.id.nameTv, "用户名：${item.userName}")
        holder.setText(R.id.orderNumberTv, "订单编号：${item.id}")
        holder.setText(R.id.timeTv, "支付时间：${item.createTime}")
        holder.setText(R.id.amountTv, "+${item.amount}元")
        // Only a payStatus of "2" shows the same amount again with a minus sign; the else branch
        // hides that line so a recycled row never keeps one.
        if (item.payStatus == "2") {
            holder.setVisible(R.id.minusAmountTv, true)
            holder.setText(R.id.minusAmountTv, "-${item.amount}元")
        } else {
            holder.setVisible(R.id.minusAmountTv, false)
        }
    }
}
