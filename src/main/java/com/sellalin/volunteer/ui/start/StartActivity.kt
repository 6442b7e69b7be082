/*
 * Start screen that initialises JPush, waits 2000 ms on a main-thread Handler, then opens the main
 * screen that matches AppHolder.userIdentity and finishes. A logged-in path requests a start ad
 * through Api.getStartAd and turns a non-200 code into an MxHttpException. showSpImage shows an ad
 * image with a skip button and a countdown, and both lead to the main screen. The Handler and the
 * CountDownTimer are the shared state that onRelease cancels. The dialog listeners in this package
 * call startDelay, startUpdate and finish from outside.
 */
package com.sellalin.volunteer.ui.start

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.AppUtils
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.model.StartAd
import com.sellalin.volunteer.model.VersionConfig
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.ui.admin.MainAdminActivity
import com.sellalin.volunteer.ui.merchant.MainMerChantActivity
import com.sellalin.volunteer.ui.volunteer.MainVolunteerActivity
import com.sellalin.volunteer.ui.web.SimpleWebActivity
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.ui.BaseActivity
import com.uber.autodispose.AutoDispose

import io.reactivex.Single

import kotlinx.android.synthetic.main.activity_start.*

import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_start

    override fun getMultiStateReplaceView(): View? = null

    override fun getToolbarTitle(): String? = null

    override fun initView() {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
    }

    override fun initData() {
        startDelay()
    }

    /**
     * Parses data_version_number as an Int inside a try, so a non-numeric version is swallowed and
     * loadSpImg still runs.
     */
    private fun versionControl(versionConfig: VersionConfig) {
        val giteeVersion = versionConfig.data_version_number
        versionConfig.data_download_url
        try {
            AppUtils.getAppVersionCode()
            giteeVersion.toInt()
        } catch (numberFormatException: NumberFormatException) {
        }
        loadSpImg()
    }

    /**
     * Opens url with an ACTION_VIEW intent; a malformed URL, or no app to handle it, is caught and
     * only logged, so the screen stays where it is.
     */
    internal fun startUpdate(url: String) {
        try {
            val uri = Uri.parse(url)
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = uri
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @SuppressLint("CheckResult")
    private fun loadSpImg() {
        // Without a login no ad is requested, and the plain 2000 ms routing is scheduled instead.
        if(AppHolder.isLogin()){
            // The result is observed on the main thread and disposed with scopeProvider's scope.
            Api.getStartAd().flatMap {
                if (it.body()?.code == "200") {
                    // A 200 reply with null data still yields a StartAd made through newInstance,
                    // so the stream emits a value instead of an error.
                    val data: StartAd = if (it.body()?.data == null) {
                        StartAd::class.java.newInstance()
                    } else {
                        it.body()?.data!!
                    }
                    Single.just(data)
                } else {
                    // Any other code becomes an error that carries the server msg, or the fixed
                    // fallback text when msg is null.
                    Single.error<StartAd>(MxHttpException(it.body()?.msg ?: "出错了"))
                }
            }
                .toMain().`as`(AutoDispose.autoDisposable<StartAd>(scopeProvider)).subscribe({
                }) {
                }
        }else{
            startDelay()
        }


    }

    /**
     * Created on the first showSpImage call and reused afterwards, so a repeat call restarts the
     * same timer instead of adding another.
     */
    private var countDownTimer: CountDownTimer? = null

    private fun showSpImage(startAd: StartAd) {
        Glide.with(this).load(startAd.data_image_url).into(sp_bg)
        // Tapping the ad opens the main screen for the identity and then the ad's data_item_value
        // in SimpleWebActivity.
        sp_bg.setOnClickListener { startWithWeb(startAd.data_item_value) }
        if (countDownTimer == null) {
            // With 5200 ms and 1000 ms ticks, integer division in onTick gives labels from 5s down
            // to 1s, and onFinish writes 0s before routing.
            countDownTimer = object : CountDownTimer(5200, 1000) {
                override fun onFinish() {
                    sp_jump_btn.text = "跳过(0s)"
                    jumpToMain()
                }

                override fun onTick(millisUntilFinished: Long) {
                    sp_jump_btn.text = "跳过(" + millisUntilFinished / 1000 + "s)"
                }
            }
        }
        sp_jump_btn.setOnClickListener { jumpToMain() }
        sp_jump_btn.visibility = View.VISIBLE
        countDownTimer?.start()
    }

    /**
     * Cancelling here keeps onFinish and the delayed start from routing after the screen is
     * released.
     */
    override fun onRelease() {
        super.onRelease()
        countDownTimer?.cancel()
        // Passing null clears every pending runnable and message on this Handler, including any
        // delayed startToMain.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Handler() binds to the looper of the creating thread, the main thread here, because the
     * field is set up with the activity.
     */
    private val handler = Handler()

    /**
     * Calls are not merged: each call posts its own startToMain.
     */
    internal fun startDelay() {
        // Routes after a fixed 2000 ms, on the main looper.
        handler.postDelayed(
            { startToMain() },
            2000
        )
    }

    private fun startToMain() {
        // Identities 1, 2 and 3 open the volunteer, admin and merchant screens; any other value
        // falls back to the volunteer screen.
        when (AppHolder.userIdentity) {
            "1" -> {
                startActivity<MainVolunteerActivity>()
            }
            "2" -> {
                startActivity<MainAdminActivity>()
            }
            "3" -> {
                startActivity<MainMerChantActivity>()
            }
            else->startActivity<MainVolunteerActivity>()
        }
        finish()
    }

    private fun startWithWeb(url: String) {
        // There is no fallback here, so an unrecognised identity opens only the web page.
        when (AppHolder.userIdentity) {
            "1" -> {
                startActivity<MainVolunteerActivity>()
            }
            "2" -> {
                startActivity<MainAdminActivity>()
            }
            "3" -> {
                startActivity<MainMerChantActivity>()
            }
        }
        // Started after the main screen so that the web page sits above it on the back stack.
        SimpleWebActivity.start(this, url)
        finish()
    }

    private fun jumpToMain() {
        // Same identity mapping as startWithWeb, with no fallback; finish runs whichever branch
        // matched.
        when (AppHolder.userIdentity) {
            "1" -> {
                startActivity<MainVolunteerActivity>()
            }
            "2" -> {
                startActivity<MainAdminActivity>()
            }
            "3" -> {
                startActivity<MainMerChantActivity>()
            }
        }
        finish()
    }
}
