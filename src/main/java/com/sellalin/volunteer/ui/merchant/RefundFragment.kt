/*
 * Shows refund orders filtered to one calendar day of payment time and lets the user approve or
 * reject each one. The view model starts with today's date as a full-day payTimeStart/payTimeEnd
 * range. Picking another date in the time picker rewrites that range and reloads the list from the
 * start. The consent and refuse buttons in each row call auditRefundOrder, and every result from
 * observeRefund shows a success dialog and refreshes the list. The adapter loads its dictionary
 * asynchronously and redraws once it arrives.
 */
package com.sellalin.volunteer.ui.merchant

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.ui.merchant.adapter.RefundAdapter
import com.sellalin.volunteer.ui.merchant.model.OrderList
import com.sellalin.volunteer.ui.merchant.model.RefundModel
import com.sellalin.volunteer.util.DateUtil
import com.sellalin.volunteer.util.getDict
import com.gyf.immersionbar.ImmersionBar
import com.mx.draberex.ext.color
import com.mx.draberex.ext.drawable
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.list.BaseListFragment
import com.mx.draberex.ui.list.SimpleDividerItemDecoration
import com.uber.autodispose.AutoDispose

import kotlinx.android.synthetic.main.fragment_refund.*

class RefundFragment : BaseListFragment<OrderList, RefundModel>(), CustomListener {

    override fun getLayoutId() = R.layout.fragment_refund

    // This writes to selectTimeTv, so the fragment's view must already be inflated when the base
    // class calls this method. Both bounds reuse the label's text, giving a range from 00:00:00 to
    // 23:59:59 of the same day.
    override fun obtainViewModel(): RefundModel = ViewModelProvider(this).get(RefundModel::class.java).apply {
        renderMultiState()
        renderDialogState()

        //默认搜索当天订单
        selectTimeTv.text = DateUtil.getNowDateText(DateUtil.YMD_BREAK)
        putParams(
            "payTimeStart" to selectTimeTv.text.toString() + " 00:00:00",
            "payTimeEnd" to selectTimeTv.text.toString()+ " 23:59:59"
        )
    }


    override fun initView(parentView: View) {
        super.initView(parentView)
        fake_status_bar.layoutParams.height = ImmersionBar.getStatusBarHeight(requireActivity())

        selectTimeTv.setOnClickListener {
            selectTime(selectTimeTv)
        }

        // The subscription is tied to scopeProvider through AutoDispose and observed on the main
        // thread because it touches the UI. Each emission reloads with refreshData(true), so the
        // audited order's new state is shown.
        mViewModel.observeRefund().toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                showSuccessDialog("处理成功")
                mViewModel.refreshData(true)
            }
    }

    override fun obtainRecyclerView(): RecyclerView {
        val itemDecoration = SimpleDividerItemDecoration(context, LinearLayoutManager.VERTICAL, true)
        // The !! throws if the divider drawable cannot be resolved.
        itemDecoration.setDrawable(R.drawable.recycleview_divider.drawable()!!)
        recycler_view.addItemDecoration(itemDecoration)
        return recycler_view
    }

    override fun obtainAdapter(): BaseQuickAdapter<OrderList, out BaseViewHolder> = RefundAdapter().apply {
        // Rows may first bind before the dictionary arrives, so notifyDataSetChanged redraws them
        // once setDict has run.
        getDict(DictValue.TWELVE.type, scopeProvider){
            this.setDict(it)
            notifyDataSetChanged()
        }

        setOnItemClickListener { _, _, _ ->
        }

        // The two buttons send the same audit call and differ only in the flag: consentTv sends
        // "1" and refuseTv sends "0".
        setOnItemChildClickListener { _, view, position ->
            with(mAdapter.getItem(position)) {
                when (view.id) {
                    R.id.consentTv -> {
                        mViewModel.auditRefundOrder(this.id, "1")
                    }
                    R.id.refuseTv -> {
                        mViewModel.auditRefundOrder(this.id, "0")
                    }
                }
            }
        }
    }

    // This holds the latest picker so the buttons wired in customLayout can act on it. A new
    // picker is built on every tap of the date label.
    private var pvTime: TimePickerView? = null

    private fun selectTime(textView: TextView){
        //时间选择器
        pvTime = TimePickerBuilder(context, OnTimeSelectListener { date, _ ->//选中事件回调
            textView.text = DateUtil.getDateText(date, DateUtil.YMD_BREAK)
            // The range is read back from selectTimeTv, which matches the text just set only
            // because selectTime is called with that view.
            mViewModel.putParams(
                "payTimeStart" to selectTimeTv.text.toString() + " 00:00:00",
                "payTimeEnd" to selectTimeTv.text.toString()+ " 23:59:59"
            )
            mViewModel.refreshData(true)
        })
            .setContentTextSize(20)
            .setLineSpacingMultiplier(3f)
            .setDividerColor("#eeeeee".color())
            .setTextColorCenter("#000000".color())
            .setTextColorOut("#cccccc".color())
            .setItemVisibleCount(4)
            .setLayoutRes(R.layout.pickerview_custom_time,this)
            .build()
        pvTime?.show()
    }

    override fun customLayout(v: View?) {
        val topBar = v?.findViewById<RelativeLayout>(R.id.topBar)
        // tv_finish applies the selection and iv_cancel only closes.
        val tvFinish = v?.findViewById<TextView>(R.id.tv_finish)
        val ivCancel = v?.findViewById<TextView>(R.id.iv_cancel)
        val llBtnBox = v?.findViewById<LinearLayout>(R.id.optionspicker)
        //确定
        tvFinish?.setOnClickListener {
            // returnData passes the wheel's current date to the OnTimeSelectListener above, and
            // only then is the picker closed.
            pvTime?.returnData()
            pvTime?.dismiss()
        }
        //隐藏
        ivCancel?.setOnClickListener { pvTime?.dismiss() }

        // The empty listeners consume taps on these areas so they do not reach the views beneath.
        llBtnBox?.setOnClickListener {}
        topBar?.setOnClickListener {}
    }
}
