/*
 * Binds each Order to an item_orderpay row: shop logo and name, order time, paid amount, a
 * pay-status label looked up in the dictionary, and one action button. The button's text and
 * visibility follow the payment and refund fields.
 */
package com.sellalin.volunteer.ui.volunteer.mine.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.model.DictBean
import com.sellalin.volunteer.ui.volunteer.mine.model.Order

class OrderPayAdapter(private var dictList: List<DictBean> = emptyList()) :
    BaseQuickAdapter<Order, BaseViewHolder>(R.layout.item_orderpay) {
    init {
            // Clicks on btn go to the adapter's item-child-click listener.
            addChildClickViewIds(R.id.btn)
    }
    override fun convert(holder: BaseViewHolder, item: Order) {
        Glide.with(context)
            .load(item.shopLogo)
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(holder.getView<ImageView>(R.id.img))

        holder.setText(R.id.shopNameTv, item.shopName)
        holder.setText(R.id.serverTimeTv, "下单时间：${item.createTime}")
        holder.setText(R.id.priceBottomTv, "实付：¥${item.amount}")
        dictList.forEach {
            if (it.dictValue == item.payStatus) {
                holder.setText(R.id.payStatus, it.dictLabel)
            }
        }
        // payStatus "0" shows the button as "go pay". Any other status shows "apply for refund"
        // only when refund is "1"; for example, status "1" with refund "0" hides the button.
        when(item.payStatus) {
            "0" -> {
                holder.setGone(R.id.btn, false)
                holder.setText(R.id.btn, "去支付")
            }
            else -> {
                if(item.refund == "1") {
                    holder.setGone(R.id.btn, false)
                    holder.setText(R.id.btn, "申请退款")
                } else {
                    holder.setGone(R.id.btn, true)
                }
            }
        }
    }

    /**
     * Does not redraw by itself.
     */
    fun setDict(dictList: List<DictBean>) {
        this.dictList = dictList
    }
}
