/*
 * Lets the user report a circle item by choosing a complaint type from a radio group and sending
 * it. The selected button's text is kept in content, and the confirm button checks it first. It
 * then posts the item id from the launching intent, maps any non-"200" reply to an error, and
 * closes on success. start is the entry point that puts that id in the intent.
 */
package com.sellalin.volunteer.ui.volunteer.circle

import android.content.Context
import android.view.View
import android.widget.RadioButton
import com.sellalin.volunteer.R
import com.sellalin.volunteer.net.Api
import com.mx.draberex.ext.click
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseActivity
import com.uber.autodispose.AutoDispose
import io.reactivex.Single
import kotlinx.android.synthetic.main.activity_report.*
import org.jetbrains.anko.internals.AnkoInternals

class ReportActivity : BaseActivity() {
    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_report
    }

    override fun getMultiStateReplaceView(): View? {
        return null
    }

    /**
     * Empty until a radio button is checked; the empty value blocks submission.
     */
    var content = ""

    override fun initView() {
        group.setOnCheckedChangeListener { _, checkedId ->
            content = findViewById<RadioButton>(checkedId).text.toString()
        }
        btn_affirm.click(scopeProvider) {
            if (content.isEmpty()){
                showToast("请选择举报类型")
                return@click
            }

            Api.systemComplaints(hashMapOf(
                "businessId" to intent.getStringExtra("id"),
                "businessType" to "1",
                "content" to content))
                .flatMap { resp ->
                    if (resp.body()?.code == "200") {
                        // Single.just cannot take null, so a missing data field is replaced by a
                        // new Any; the success handler ignores the value.
                        Single.just(resp.body()?.data ?: Any::class.java.newInstance())
                    } else {
                        // A missing body leaves code null, which also lands here, with the server
                        // msg or a fallback text as the message.
                        Single.error<Any>(MxHttpException(resp.body()?.msg ?: "出错了"))
                    }
                }
                .toMain()
                .doOnSubscribe { showLoadingDialog() }
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({
                    // The loading dialog is dismissed before finish so it is not left attached to
                    // the closing activity.
                    dismissDialog()
                    finish()
                    showToast("举报成功")
                },{
                    showErrorDialog(handlerErrorInfo(it))
                })
        }
    }

    override fun getToolbarTitle(): String? {
        return "举报"
    }

    companion object {
        /**
         * The id becomes the "id" extra that initView sends as businessId.
         */
        fun start(context: Context, id: String) {
            AnkoInternals.internalStartActivity(context, ReportActivity::class.java, arrayOf("id" to id))
        }
    }
}
