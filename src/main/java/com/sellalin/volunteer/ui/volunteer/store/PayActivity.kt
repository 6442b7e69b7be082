/*
 * Lets the user pay an order through a WeChat mini program or through an Alipay pay code, then
 * opens a screen based on the result. The order's shop name, amount and id come in as intent
 * extras set by start. The view model supplies a countdown, the pay info and the final pay status
 * as streams, which initData subscribes to. After leaving for either payment app, onResume asks
 * for the pay status, and the reply decides the next screen.
 */
package com.sellalin.volunteer.ui.volunteer.store

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.AppUtils
import com.sellalin.volunteer.R
import com.sellalin.volunteer.net.WebConstants
import com.sellalin.volunteer.ui.volunteer.mine.OrderPayActivity
import com.sellalin.volunteer.ui.volunteer.store.model.PayViewModel
import com.mx.draberex.ext.click
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uber.autodispose.AutoDispose
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_pay.*
import org.jetbrains.anko.startActivity

class PayActivity : BaseActivity() {

    /**
     * Created in initView. initData subscribes through it, so initView must run before initData.
     */
    private lateinit var mViewModel: PayViewModel
    /**
     * Filled from the pay info reply. Once it is non-empty, every onResume asks the view model for
     * the pay status by this id.
     */
    var merOrderId = ""
    /**
     * Set when the mini program request is sent and cleared in onResume, so the status is queried
     * by order id only once per launch.
     */
    var isWechatPay = false
    override fun getToolbarTitle(): String {
        return "支付订单"
    }

    override fun getLayoutId() = R.layout.activity_pay

    override fun getMultiStateReplaceView(): View? = null

    override fun initView() {
        mViewModel = ViewModelProvider(this).get(PayViewModel::class.java).apply {
            renderMultiState(this)
            renderDialogState(this)
        }

        moneyTv.text = "￥" + intent.getStringExtra("money")
        nameTv.text = intent.getStringExtra("shopNmae")

        // The two boxes act as a pair: after a click, only the tapped one stays checked.
        wechatCb.setOnClickListener {
            wechatCb.isChecked = true
            aliCb.isChecked = false
        }

        aliCb.setOnClickListener {
            wechatCb.isChecked = false
            aliCb.isChecked = true
        }

        btn_affirm.click(getScopeProvider()) {
            if (wechatCb.isChecked) {
                // The mini program is launched only when the WeChat package is installed.
                // Otherwise a toast is shown and no request is sent.
                if (AppUtils.isAppInstalled("com.tencent.mm")) {
                    val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
                    val req = WXLaunchMiniProgram.Req()
                    req.userName = "YOUR_MINI_PROGRAM_ID" // 填小程序原始id
                    // The page path carries the orderId and money extras, so the mini program
                    // opens on this order.
                    req.path = WebConstants.getMiniProgram(
                        intent.getStringExtra("orderId"),
                        intent.getStringExtra("money")
                    )   //拉起小程序页面的可带参路径
                    req.miniprogramType =
                        WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE// 可选打开 开发版，体验版和正式版
                    api.sendReq(req)
                    isWechatPay = true
                } else {
                    showToast("请安装微信")
                }
            } else {
                // This branch runs only when WeChat is unchecked. Its pay info reply reaches the
                // observePayInfo subscriber in initData.
                mViewModel.payOrder(
                    intent.getStringExtra("orderId"),
                    if (wechatCb.isChecked) "WX_MINI" else "ALI_H5"
                )
            }

        }

        mViewModel.startPayCountDown()
    }

    override fun initData() {
        mViewModel.observePayCountDown().toMain().`as`(AutoDispose.autoDisposable(getScopeProvider()))
            .subscribe {
                // The value is a number of seconds. For example, 125 gives m = 2 and s = 5, shown
                // as 02:05. The % 60 keeps minutes below 60.
                val m = it / 60 % 60
                val s = it % 60
                val df = DecimalFormat("00")
                timeTv.text = "支付剩余时间 ${df.format(m)}:${df.format(s)}"
            }

        mViewModel.observePayInfo().toMain().`as`(AutoDispose.autoDisposable(getScopeProvider()))
            .subscribe {
                merOrderId = it.merOrderId
                if (aliCb.isChecked) {
                    val intentFullUrl = "alipays://platformapi/startapp?saId=10000007&qrcode=${it.payCode}"
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(intentFullUrl)
                    startActivity(intent)
                } else {
                    showToast("暂不支持")
                }
            }

        mViewModel.observePayFinish()
            .toMain().`as`(AutoDispose.autoDisposable(getScopeProvider())).subscribe {
                // Status "1" opens the success screen with the returned amount and score, and "0"
                // opens OrderPayActivity. Both close this screen. Any other value keeps it open
                // and shows an error dialog.
                when (it.status) {
                    "1" -> {
                        PaySuccessActivity.start(this, it.amount, it.score)
                        finish()
                    }
                    "0" -> {
                        startActivity<OrderPayActivity>()
                        finish()
                    }
                    else -> {
                        showErrorDialog("支付失败")
                    }
                }
            }
    }

    override fun onResume() {
        super.onResume()
        if (merOrderId.length > 0) {
            mViewModel.getOrderPayStatus(merOrderId)
        }
        if(isWechatPay){
            // The flag is cleared before the query, so a later resume without a new launch does
            // not repeat it.
            isWechatPay = false
            mViewModel.getOrderPayStatusByOrderId(intent.getStringExtra("orderId"))

        }
    }

    companion object {
        /**
         * These keys must match the getStringExtra reads in initView and in the confirm button
         * handler.
         */
        fun start(context: Context, shopNmae: String, money: String, orderId: String) {
            context.startActivity<PayActivity>(
                "shopNmae" to shopNmae,
                "money" to money,
                "orderId" to orderId
            )
        }
    }
}
