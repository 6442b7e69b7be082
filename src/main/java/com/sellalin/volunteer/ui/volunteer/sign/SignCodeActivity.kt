/*
 * Lets a user sign in to an activity by entering a sign-in code. The start method passes the id,
 * name and time extras, and initView shows the name and time and copies the typed code into four
 * digit boxes. The apply button checks that the code is not empty, gets the location, then posts
 * the activity id, the code and the place text. A "200" reply opens a success popup that finishes
 * the activity. Any other reply, or a failure, shows an error dialog.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.sellalin.volunteer.ui.volunteer.sign

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.ui.volunteer.sign.dialog.DialogSignSuccess
import com.sellalin.volunteer.util.DateUtil
import com.sellalin.volunteer.util.PermissionUtil
import com.jakewharton.rxbinding3.widget.textChanges
import com.valrivel.driver.util.location.LocationListener
import com.valrivel.driver.util.location.LocationUtils
import com.mx.draberex.ext.click
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.utils.setViewVisible
import com.mxit.mxui.roundview.RCImageView
import com.uber.autodispose.autoDisposable
import io.reactivex.Single
import kotlinx.android.synthetic.main.activity_signcode.*
import org.jetbrains.anko.startActivity

/**
 * 签到码签到
 */

class SignCodeActivity : BaseActivity() {

    companion object {
        /**
         * The extra keys "id", "name" and "time" are read back in initView and codeSignIn, so a
         * renamed key must be renamed there too.
         */
        fun start(context: Context, id: String, name: String, time: String) {
            context.startActivity<SignCodeActivity>("id" to id, "name" to name, "time" to time)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_signcode
    }

    override fun getToolbarTitle(): String? {
        return null
    }

    override fun getMultiStateReplaceView(): View? {
        return null
    }

    override fun initData() {
    }

    override fun initView() {
        initToolbar {
            // The toolbar view is cast to both RCImageView and ImageView, so the layout must
            // supply that type or the cast throws.
            right0 {
                (this as RCImageView).setRoundAsCircle(true)
                Glide.with(context).load(AppHolder.user?.avatar).error(R.drawable.img_placeholder_square)
                    .placeholder(R.drawable.img_placeholder_square).into(this as ImageView)
                setViewVisible()
            }
        }
        nameTv.text = intent.getStringExtra("name")
        timeTv.text = intent.getStringExtra("time")
        // skipInitialValue ignores the emission made at subscription. After that, box i shows
        // character i or is cleared by null, so "12" fills two boxes and empties two. Characters
        // past the fourth are never shown.
        et_number.textChanges().skipInitialValue().map {
            it.toList()
        }.autoDisposable(scopeProvider).subscribe { it ->
            listOf<TextView>(tvNum1, tvNum2, tvNum3, tvNum4).forEachIndexed { index, numTv ->
                numTv.text = it.getOrNull(index)?.toString()
            }
        }
        applyBtn.click(scopeProvider) {
            val code = et_number.text.toString()
            if (code.isEmpty()) {
                showToast("请输入签到码")
                return@click
            }
            // Only the place text (third) is sent. Latitude and longitude are dropped.
            location {
                codeSignIn(intent.getStringExtra("id"), code, it.third)
            }
        }
    }


    /**
     * 定位获取位置信息(经、纬度、位置)
     */
    fun location(locationResult: (Triple<Double, Double, String>) -> Unit) {
        PermissionUtil.requestLocation(this, {
            // If instance is null, the ?. call skips the request and nothing is shown to the user.
            LocationUtils.instance?.initLocation(this, object : LocationListener {
                override fun onPlaceListener(isSucceed: Boolean, place: String, lats: Double, lons: Double) {
                    // On failure only a toast appears, and no sign-in request is made.
                    if (isSucceed) {
                        locationResult.invoke(Triple(lats, lons, place))
                    } else {
                        showToast("获取位置信息失败")
                    }
                }
            })
        })

    }


    /**
     * 签到码签到
     */
    private fun codeSignIn(activityId: String, code: String, signAddress: String) {
        Api.codeSignIn(hashMapOf<String, String>("activityId" to activityId, "code" to code, "signAddress" to signAddress))
            .flatMap {
                // A missing body or any code other than "200" becomes an MxHttpException with the
                // server message or fallback text. Null data is replaced by Any() because a Single
                // cannot emit null.
                if (it.body()?.code == "200")
                    Single.just(it.body()?.data ?: Any())
                else Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }.toMain().doOnSubscribe {
                showLoadingDialog()
            }.autoDisposable(scopeProvider).subscribe({
                dismissDialog()
                // The !! throws if DateUtil returns null.
                val signTime = DateUtil.getNowDateText(DateUtil.YMDHMS_BREAK)!!
                val title = intent.getStringExtra("name")
                DialogSignSuccess(this, signTime, title) {
                    finish()
                }.setOutSideDismiss(false).setOutSideTouchable(false).setBackPressEnable(false)
                    .showPopupWindow()
            }) {
                showErrorDialog(handlerErrorInfo(it))
            }

    }
}
