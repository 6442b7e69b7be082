/*
 * Drives the captcha-and-SMS-code login screen. initView creates the activity-scoped
 * LoginViewModel, wires the links and the login button, and requests the first captcha image.
 * initData subscribes on the main thread to three streams: captcha images, the resend countdown
 * and login state. Each subscription is disposed through scopeProvider. Each new captcha both
 * replaces the shown image and rebinds the send-code button, so sending a code always uses the
 * newest captcha's uuid. A successful login opens a home screen chosen by AppHolder.userIdentity.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.sellalin.volunteer.ui.login

import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.net.WebConstants
import com.sellalin.volunteer.ui.admin.MainAdminActivity
import com.sellalin.volunteer.ui.login.model.CaptchaImage
import com.sellalin.volunteer.ui.login.model.LoginState
import com.sellalin.volunteer.ui.login.model.LoginViewModel
import com.sellalin.volunteer.ui.merchant.MainMerChantActivity
import com.sellalin.volunteer.ui.volunteer.MainVolunteerActivity
import com.sellalin.volunteer.ui.web.SimpleWebActivity
import com.mx.draberex.ext.click
import com.mx.draberex.ext.color
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mxit.mxui.image.ImageUtil
import com.uber.autodispose.autoDisposable

import kotlinx.android.synthetic.main.activity_logincode.*

import org.jetbrains.anko.startActivity

/**
 * 验证码登录
 */
class LoginCodeActivity : BaseActivity() {

    /**
     * Assigned in initView. Every later use, including the subscriptions in initData, depends on
     * that assignment having happened first.
     */
    private lateinit var mViewModel: LoginViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_logincode
    }

    override fun getToolbarTitle(): String? {
        return null
    }

    override fun getMultiStateReplaceView(): View? {
        return null
    }

    override fun initView() {
        // Obtaining it through ViewModelProvider scoped to this activity keeps the same instance
        // across configuration changes.
        mViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        renderMultiState(mViewModel)
        renderDialogState(mViewModel)

        pwLoginTv.setOnClickListener {
            startActivity<LoginPassWordActivity>()
            // Finishing removes this screen from the back stack, so Back from the password screen
            // does not return here.
            finish()
        }

        forgotTv.setOnClickListener {
            startActivity<ForgotPasswordActivity>()
        }

        registerLayout.setOnClickListener {
            startActivity<RegisterActivity>()
        }

        privacyTv.setOnClickListener {
            SimpleWebActivity.start(this, WebConstants.privacyPolicy)
        }

        userTv.setOnClickListener {
            SimpleWebActivity.start(this, WebConstants.protocalRegister)
        }

        // Tapping the image asks for a fresh captcha, which arrives through the stream subscribed
        // in initData.
        verifyIv.click(scopeProvider) {
            mViewModel.getCaptchaImage()
        }

        // The checks run in order: phone format, then a non-empty code, then the agreement box.
        // The first failure shows a toast and stops before any request is made.
        loginBtn.click(scopeProvider) {
            val phone = phoneEt.text.toString()
            if (!RegexUtils.isMobileSimple(phone)) {
                ToastUtils.showShort("请输入正确手机号")
                return@click
            }

            val code = codeEt.text.toString()
            if (code.isEmpty()) {
                ToastUtils.showShort("请输入验证码")
                return@click
            }

            if (!dealCb.isChecked) {
                ToastUtils.showShort("请勾选隐私政策")
                return@click
            }

            mViewModel.loginByCode(phone, code)
        }

        // The send-code button has no listener until the first captcha arrives here.
        mViewModel.getCaptchaImage()
    }

    override fun initData() {
        mViewModel.observeCreateCaptchaImageState()
            .toMain()
            .autoDisposable(scopeProvider)
            .subscribe {
                setCodeVerifyIv(it)
            }

        mViewModel.observeLoginCountDown()
            .toMain()
            .autoDisposable(scopeProvider)
            .subscribe {
                renderCountDown(it)
            }

        mViewModel.observeLoginState()
            .toMain()
            .autoDisposable(scopeProvider)
            .subscribe {
                renderLoginState(it)
            }
    }

    /**
     * Setting a new listener replaces the previous one, so the uuid captured here belongs to the
     * image currently shown.
     */
    private fun setCodeVerifyIv(captchaImage: CaptchaImage) {
        verifyIv.setImageBitmap(ImageUtil.base64ToBitmap(captchaImage.img))

        sendCodeTv.setOnClickListener {
            val phone = phoneEt.text.toString()
            if (!RegexUtils.isMobileSimple(phone)) {
                ToastUtils.showShort("请输入正确手机号")
                return@setOnClickListener
            }

            val code = verifyCodeEt.text.toString()
            if (code.isEmpty()) {
                ToastUtils.showShort("请输入图形码")
                return@setOnClickListener
            }
            mViewModel.sendAuthCode(phone, code, captchaImage.uuid)
        }
    }

    /**
     * A value of 30 shows "30s" with the button disabled. Zero or any negative value re-enables
     * the button for another request.
     */
    private fun renderCountDown(second: Int) {
        if (second > 0) {
            sendCodeTv.setTextColor(color(R.color.white))
            sendCodeTv.text = "${second}s"
            sendCodeTv.isEnabled = false
        } else {
            sendCodeTv.setTextColor(color(R.color.white))
            sendCodeTv.text = "重新获取"
            sendCodeTv.isEnabled = true
        }
    }

    private fun renderLoginState(state: LoginState) {
        // loginSuccess is compared with true, so a null value counts as not logged in.
        if (state.loginSuccess == true) {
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
            // The activity finishes even when the identity matches none of the listed values, in
            // which case no home screen is opened.
            finish()
        }
    }

}
