/*
 * Drives a password-reset screen backed by a ForgotViewModel, which also feeds the BaseActivity
 * state renderers. A captcha image is requested at start, and the screen then updates from three
 * view model streams, each switched with toMain and disposed through scopeProvider. Every captcha
 * emission redraws the image and rebinds the send button to that captcha's uuid, while countdown
 * values lock the button. Confirm validates the form before calling foundPwd, and success closes
 * the activity.
 */
package com.sellalin.volunteer.ui.login

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.login.model.CaptchaImage
import com.sellalin.volunteer.ui.login.model.ForgotViewModel
import com.mx.draberex.ext.click
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mxit.mxui.image.ImageUtil
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.activity_forgotpassword.*

class ForgotPasswordActivity : BaseActivity() {

    // Assigned in initView; initData dereferences it, so initView must run first or the lateinit
    // access throws.
    private lateinit var mViewModel: ForgotViewModel

    override fun initView() {
        mViewModel = ViewModelProvider(this).get(ForgotViewModel::class.java).also {
            renderMultiState(it)
            renderDialogState(it)
        }

        // A fresh captcha arrives later through the captcha stream, not from this call.
        verifyIv.click(scopeProvider) {
            mViewModel.getCaptchaImage()
        }

        // Checks run in order and stop at the first failure, so at most one toast appears per tap.
        confirmBtn.click(scopeProvider) {
            val phone = phoneEt.text.toString()
            if(! RegexUtils.isMobileSimple(phone)){
                ToastUtils.showShort("请输入正确手机号")
                return@click
            }
            val verifyCode = codeEt.text.toString()
            if(verifyCode.isEmpty()){
                showToast("请输入验证码")
                return@click
            }
            val password = passwordEt.text.toString()
            if(password.isEmpty()){
                showToast("请输入新密码")
                return@click
            }
            val affirmPassword = affirmPasswordEt.text.toString()
            if(affirmPassword.isEmpty()){
                showToast("请再次输入新密码")
                return@click
            }

            if(password != affirmPassword){
                showToast("两次输入密码不一致")
                return@click
            }

            // affirmPassword equals password here, because a mismatch returned above.
            mViewModel.foundPwd(verifyCode, affirmPassword, phone)

        }

        // Initial fetch, so the image and the send button's listener are set up without a tap.
        mViewModel.getCaptchaImage()
    }

    override fun initData() {

        mViewModel.observeLoginCountDown()
            .toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                renderCountDown(it)
            }

        mViewModel.observeCreateCaptchaImageState()
            .toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                setCodeVerifyIv(it)
            }

        mViewModel.observeFoundPwdState()
            .toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                showToast("找回密码成功")
                finish()
            }

    }

    private fun setCodeVerifyIv(captchaImage: CaptchaImage){
        // 设置图形验证码图片
        verifyIv.setImageBitmap(ImageUtil.base64ToBitmap(captchaImage.img))
        // The listener is replaced on every captcha, so a send uses the newest uuid; until the
        // first emission, this code sets no listener.
        sendTv.setOnClickListener {
            val phone = phoneEt.text.toString()
            if(! RegexUtils.isMobileSimple(phone)){
                ToastUtils.showShort("请输入正确手机号")
                return@setOnClickListener
            }
            val verifyCode = verifyCodeEt.text.toString()
            if(verifyCode.isEmpty()){
                ToastUtils.showShort("请输入图形码")
                return@setOnClickListener
            }
            mViewModel.sendAuthCode(phone, verifyCode, captchaImage.uuid)
        }
    }

    // For example, 5 shows "5s" and disables the button, while 0 or any negative value re-enables
    // it.
    private fun renderCountDown(second: Int) {
        sendTv.run {
            if (second > 0) {
                text = "${second}s"
                isEnabled = false
            } else {
                text = "重新获取"
                isEnabled = true
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_forgotpassword

    override fun getToolbarTitle() = "找回密码"

    override fun getMultiStateReplaceView(): View? = null

}
