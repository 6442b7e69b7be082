/*
 * Lists the user's orders in its own layout with no toolbar title, using the base list activity.
 * Long-pressing a row confirms and then deletes the order. The row button either opens payment for
 * an unpaid order or asks for a refund reason. Two result streams from the view model update the
 * list. A refund result reloads the whole list. A delete result removes only the emitted row from
 * the adapter. A dictionary is fetched asynchronously and pushed into the adapter, which is then
 * redrawn.
 */
package com.sellalin.volunteer.ui.volunteer.mine

import androidx.lifecycle.ViewModelProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.ui.volunteer.mine.adapter.OrderPayAdapter
import com.sellalin.volunteer.ui.volunteer.mine.model.Order
import com.sellalin.volunteer.ui.volunteer.mine.model.OrderPayViewModel
import com.sellalin.volunteer.ui.volunteer.store.PayActivity
import com.sellalin.volunteer.util.getDict
import com.sellalin.volunteer.util.showInputDialog
import com.sellalin.volunteer.util.showTipDialog
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.list.BaseListActivity
import com.uber.autodispose.AutoDispose

class OrderPayActivity : BaseListActivity<Order, OrderPayViewModel>() {


    override fun getLayoutId(): Int =
        R.layout.activity_orderpay

    override fun getToolbarTitle(): String? =
        null

    override fun obtainViewModel(): OrderPayViewModel {
        val model = ViewModelProvider(this).get(OrderPayViewModel::class.java)
        renderMultiState(model)
        renderDialogState(model)
        return model
    }

    override fun obtainAdapter(): BaseQuickAdapter<Order, out BaseViewHolder> {
        val orderAdapter = OrderPayAdapter()
        getDict(DictValue.TWELVE.type, scopeProvider) {
            orderAdapter.setDict(it)
            orderAdapter.notifyDataSetChanged()
        }
        // The row position captured at long-press time is passed to deleteUserOrder along with the
        // id. The listener returns false, so the long click is reported as not consumed.
        orderAdapter.setOnItemLongClickListener { adapter, view, position ->
            this@OrderPayActivity.showTipDialog("是否要删除此订单？", okEvent = {
                val item = mAdapter.getItem(position)
                mViewModel.deleteUserOrder(item.id,position)
            })
            false
        }
        orderAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            when (view.id) {
                R.id.btn -> {
                    // Only payStatus "0" counts as unpaid and opens payment with shop name, amount
                    // and id. Any other status takes the refund branch. That branch acts only when
                    // refund is "1". For example, payStatus "1" with refund "0" makes the tap do
                    // nothing.
                    if (item.payStatus == "0") {
                        PayActivity.start(this@OrderPayActivity,item.shopName,item.amount,item.id)
                    }else{//申请退款
                        if(item.refund == "1"){
                            // The text the user types becomes the refund reason sent with the
                            // order id.
                            this@OrderPayActivity.showInputDialog("请输入退款理由", okEvent = {
                                mViewModel.applyRefundOrder(item.id,it)
                            })
                        }
                    }
                }
            }
        }
        return orderAdapter
    }

    override fun initData() {
        super.initData()
        // A refund changes the row's status, so the whole list is reloaded from the first page
        // rather than patched in place.
        mViewModel.observeRefund().toMain().`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                mViewModel.refreshData(true)
            }
        // The emitted value is used as an adapter position. For example, an emission of 2 removes
        // the third row without reloading.
        mViewModel.observeDelete().toMain().`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                mAdapter.removeAt(it)
            }
    }
}
