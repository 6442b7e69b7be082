/*
 * Shows a merchant's orders filtered by pay time, with summary totals above the list. initView
 * sets the default filter to today and wires a month shortcut and a date picker. Each path writes
 * payTimeStart and payTimeEnd into the view model, refreshes the list, then asks for order totals.
 * Those totals arrive on a stream that fills four summary text views. The picker's custom layout
 * buttons are wired in customLayout and act on the pvTime field.
 */
package com.sellalin.volunteer.ui.merchant

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.merchant.adapter.OrderAdapter
import com.sellalin.volunteer.ui.merchant.model.OrderList
import com.sellalin.volunteer.ui.merchant.model.OrderModel
import com.sellalin.volunteer.util.DateUtil
import com.gyf.immersionbar.ImmersionBar
import com.mx.draberex.ext.color
import com.mx.draberex.ext.drawable
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.list.BaseListFragment
import com.mx.draberex.ui.list.SimpleDividerItemDecoration
import com.uber.autodispose.AutoDispose

class OrderFragment :BaseListFragment<OrderList, OrderModel>(),CustomListener {

    /**
     * Re-requests only the summary totals, using whatever pay-time params were stored last.
     */
    override fun onPullRefresh() {
        mViewModel.orderData()
    }

    override fun initView(parentView: View) {
        super.initView(parentView)
        requireView().findViewById<View>(R.id.fake_status_bar).layoutParams.height = ImmersionBar.getStatusBarHeight(requireActivity())
        requireView().findViewById<TextView>(R.id.selectTimeTv).setOnClickListener {
            selectTime(requireView().findViewById(R.id.selectTimeTv))
        }

        requireView().findViewById<TextView>(R.id.monthTv).setOnClickListener {
            // The helper's result is a comma-separated first and last day, so a value "a,b" is
            // shown as "a - b". The same value is split so each half gets a start or end time that
            // covers whole days.
            requireView().findViewById<TextView>(R.id.selectTimeTv).text = DateUtil.getFirstDayAndLastDayOfMonth().replace(",", " - ")
            val split = DateUtil.getFirstDayAndLastDayOfMonth().split(",")
            mViewModel.putParams("payTimeStart" to split[0] + " 00:00:00","payTimeEnd" to split[1] + " 23:59:59")
            // The new params are stored before the list refresh and the totals request, so both
            // use the month range.
            mViewModel.refreshData(true)
            mViewModel.orderData()
        }
        // Defaults to today. The params are then read back from this text, so the label and the
        // filter always match.
        requireView().findViewById<TextView>(R.id.selectTimeTv).text = DateUtil.getNowDateText(DateUtil.YMD_BREAK)
        mViewModel.putParams("payTimeStart" to requireView().findViewById<TextView>(R.id.selectTimeTv).text.toString() + " 00:00:00",
                "payTimeEnd" to requireView().findViewById<TextView>(R.id.selectTimeTv).text.toString() + " 23:59:59")
        mViewModel.orderData()
        // Results are delivered on the main thread and disposed with this fragment's scope. allTv
        // is the sum of orders and refunds, so 5 orders and 2 refunds show 7.
        mViewModel.observeOrderData().toMain().`as`(AutoDispose.autoDisposable(this.scopeProvider)).subscribe {
            requireView().findViewById<TextView>(R.id.allMoneyTv).text = it.totalIncome.toString()
            requireView().findViewById<TextView>(R.id.consumerOrdersTv).text = it.orderNumber.toString()
            requireView().findViewById<TextView>(R.id.refundTv).text = it.refundNumber.toString()
            requireView().findViewById<TextView>(R.id.allTv).text = (it.orderNumber + it.refundNumber).toString()
        }
    }

    override fun obtainViewModel(): OrderModel {
        val model = ViewModelProvider(this).get(OrderModel::class.java)
        renderMultiState(model)
        renderDialogState(model)
        return model
    }

    override fun obtainRecyclerView(): RecyclerView {
        val decoration = SimpleDividerItemDecoration(context, RecyclerView.VERTICAL, true)
        // The !! throws if the divider drawable cannot be loaded.
        decoration.setDrawable(drawable(R.drawable.recycleview_divider)!!)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(decoration)
        return requireView().findViewById(R.id.recycler_view)
    }

    override fun obtainAdapter(): BaseQuickAdapter<OrderList, out BaseViewHolder> = OrderAdapter().apply {
        setOnItemClickListener { _, _, _ ->

        }
    }

    /**
     * Holds the picker that is currently open, so the finish and cancel buttons in customLayout
     * can reach it.
     */
    private var pvTime: TimePickerView? = null
    private fun selectTime(textView: TextView) {
        // A new picker is built on every tap. Its callback writes the chosen day to the label,
        // then rebuilds the day-long range from that label.
        pvTime = TimePickerBuilder(context, OnTimeSelectListener { date, _ ->
            textView.text = DateUtil.getDateText(date,DateUtil.YMD_BREAK)
            mViewModel.putParams("payTimeStart" to requireView().findViewById<TextView>(R.id.selectTimeTv).text.toString() + " 00:00:00",
                    "payTimeEnd" to requireView().findViewById<TextView>(R.id.selectTimeTv).text.toString() + " 23:59:59")
            // The list is refreshed before totals are requested, matching the month shortcut's
            // order.
            mViewModel.refreshData(true)
            mViewModel.orderData()
        })
                .setContentTextSize(20)
                .setLineSpacingMultiplier(3.0f)
                .setDividerColor(color("#eeeeee"))
                .setTextColorCenter(color("#000000"))
                .setTextColorOut(color("#cccccc"))
                .setItemVisibleCount(4)
                .setLayoutRes(R.layout.pickerview_custom_time, this)
                .build()
        pvTime?.show()
    }

    override fun customLayout(v: View?) {
        val tv_finish: TextView? = v?.findViewById(R.id.tv_finish)
        val iv_cancel: TextView? = v?.findViewById(R.id.iv_cancel)

        val optionspicker: LinearLayout? = v?.findViewById(R.id.optionspicker)

        val topbar = v?.findViewById<RelativeLayout>(R.id.topBar)
        tv_finish?.setOnClickListener {
            // returnData hands the current wheel selection to the OnTimeSelectListener, which
            // applies the filter. Only then is the picker dismissed.
            pvTime?.returnData()
            pvTime?.dismiss()
        }

        // Cancel closes the picker without calling returnData, so the filter stays unchanged.
        iv_cancel?.setOnClickListener { pvTime?.dismiss() }

        // Empty listeners keep taps on these areas from passing through
        optionspicker?.setOnClickListener {}

        topbar?.setOnClickListener {}

    }

    override fun getLayoutId() = R.layout.fragment_order

}
