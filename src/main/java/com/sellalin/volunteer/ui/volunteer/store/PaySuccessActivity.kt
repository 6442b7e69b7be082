/*
 * Shows a completed payment. The amount and earned score arrive as the "money" and "score" extras
 * set by start, and the finish button simply closes the screen.
 */
package com.sellalin.volunteer.ui.volunteer.store

import android.content.Context
import android.view.View
import com.sellalin.volunteer.R
import com.mx.draberex.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_paysuccess.*
import org.jetbrains.anko.startActivity

class PaySuccessActivity : BaseActivity() {

    override fun getToolbarTitle() = "订单详情"

    override fun getLayoutId() = R.layout.activity_paysuccess

    override fun statusBarDarkFont() = false
    override fun getMultiStateReplaceView(): View? = null

    override fun initData() {
    }

    override fun initView() {
        amountTv.text = "￥" + intent.getStringExtra("money")
        // The money extra appears twice, once as the amount line and again inside the sentence
        // with the score.
        scoreTv.text = "本次消费" + intent.getStringExtra("money") +"元，获得"+intent.getStringExtra("score")+"积分"
        btn_finish.setOnClickListener {
            finish()
        }
    }

    companion object {
        /**
         * Both values are passed as strings and shown exactly as given, with no number formatting.
         */
        fun start(context: Context, money: String,score:String) {
            context.startActivity<PaySuccessActivity>("money" to money,"score" to score)
        }
    }
}
