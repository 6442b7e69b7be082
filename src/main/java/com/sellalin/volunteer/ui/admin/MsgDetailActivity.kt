/*
 * Shows one notice in detail: the "id" and "type" extras set by start choose which notice endpoint
 * to call, the response body is unwrapped into an InfoDetail, and the four text views are filled
 * once it arrives. showLoading runs as the request is subscribed. On success, restoreView brings
 * back the scroll view before the fields are set. On failure, showError shows the handled error
 * message instead.
 */
package com.sellalin.volunteer.ui.admin

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.sellalin.volunteer.R
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.ui.admin.model.InfoDetail
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseActivity
import com.uber.autodispose.AutoDispose
import io.reactivex.Single
import org.jetbrains.anko.internals.AnkoInternals

class MsgDetailActivity: BaseActivity() {
    override fun initView() {

    }

    override fun getLayoutId(): Int = R.layout.activity_msgdetail

    override fun getToolbarTitle(): String = "通知详情"

    override fun getMultiStateReplaceView(): View? = findViewById<NestedScrollView>(R.id.scroll_view)

    override fun initData() {
        val id = intent.getStringExtra("id")
        val type = intent.getStringExtra("type")
        // Type "4" goes to the activity notice endpoint. Any other value, including a missing
        // extra, falls through to the organisation notice endpoint.
        if (type == "4"){
            Api.activityNotice(id)
        }else{
            Api.orgNotice(id)
        }
            .flatMap {
                if (it.body()?.code == "200") {
                    // A "200" code with no data still counts as success and yields a reflectively
                    // created empty InfoDetail, so the screen shows that object's default field
                    // values rather than an error.
                    Single.just(it.body()?.data ?: InfoDetail::class.java.newInstance())
                } else {
                    Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
                }
            }
            .toMain()
            .doOnSubscribe {
                showLoading()
            }
            .`as`(AutoDispose.autoDisposable(getScopeProvider()))
            .subscribe({
                restoreView()
                findViewById<TextView>(R.id.titleTv).text = it.title
                findViewById<TextView>(R.id.notifierTv).text = "通知人：${it.releaseName}"
                findViewById<TextView>(R.id.notifierTimeTv).text = "通知时间：${it.releaseTime}"
                findViewById<TextView>(R.id.contentTv).text = it.content
            }, {
                showError(handlerErrorInfo(it))
            })

    }

    companion object {
        fun start(context: Context, id: String, type: String) {
            AnkoInternals.internalStartActivity(
                context,
                MsgDetailActivity::class.java,
                arrayOf("id" to id, "type" to type)
            )

        }
    }
}
