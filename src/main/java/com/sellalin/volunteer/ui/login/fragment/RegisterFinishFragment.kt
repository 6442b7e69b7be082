/*
 * Collects a phone number, SMS code and password for registration, checks them locally and hands
 * them to a RegisterViewModel shared at activity scope. initView wires the click handlers and asks
 * for the first captcha image. initData subscribes to three view-model streams on the main thread,
 * each bound by AutoDispose to scopeProvider. Each captcha emission redraws the image and rebinds
 * the send-code button so the request carries that captcha's uuid. The countdown stream toggles
 * that button, and a successful login state opens a main activity chosen by
 * AppHolder.userIdentity, then finishes the host activity.
 */
package com.sellalin.volunteer.ui.login.fragment

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.net.WebConstants
import com.sellalin.volunteer.ui.admin.MainAdminActivity
import com.sellalin.volunteer.ui.login.model.CaptchaImage
import com.sellalin.volunteer.ui.login.model.LoginState
import com.sellalin.volunteer.ui.login.model.RegisterViewModel
import com.sellalin.volunteer.ui.merchant.MainMerChantActivity
import com.sellalin.volunteer.ui.volunteer.MainVolunteerActivity
import com.sellalin.volunteer.ui.web.SimpleWebActivity
import com.sellalin.volunteer.widget.WrapContentHeightViewPager
import com.mx.draberex.ext.click
import com.mx.draberex.ext.color
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseFragment
import com.mxit.mxui.image.ImageUtil
import com.uber.autodispose.AutoDispose

class RegisterFinishFragment(private val viewPage: WrapContentHeightViewPager) : BaseFragment() {
    private lateinit var mViewModel: RegisterViewModel

    override fun getMultiStateReplaceView(): View? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_register_finish
    }

    override fun initView(parentView: View) {
        // Passes this page's root view to the pager together with index 1.
        viewPage.setObjectForPosition(parentView, 1)
        // Scoping to requireActivity() gives every fragment of the host activity that asks for
        // RegisterViewModel this same instance.
        mViewModel = ViewModelProvider(requireActivity()).get(RegisterViewModel::class.java)
        // Checks run in order and stop at the first failure with a toast. For example, a valid
        // phone, code "1234", password "a" and confirmation "b" passes three checks, fails the
        // mismatch check, and register is never called.
        requireView().findViewById<TextView>(R.id.registerBtn).setOnClickListener {
            val phone = requireView().findViewById<EditText>(R.id.phoneEt).text.toString()
            if (!RegexUtils.isMobileSimple(phone)) {
                ToastUtils.showShort("请输入正确手机号")
                return@setOnClickListener
            }
            val code = requireView().findViewById<EditText>(R.id.codeEt).text.toString()
            if (code.isEmpty()) {
                ToastUtils.showShort("请输入验证码")
                return@setOnClickListener
            }

            val password = requireView().findViewById<EditText>(R.id.passwordEt).text.toString()
            if (password.isEmpty()) {
                ToastUtils.showShort("请输入密码")
                return@setOnClickListener
            }
            val affirmPassword =
                requireView().findViewById<EditText>(R.id.affirmPasswordEt).text.toString()
            if (affirmPassword.isEmpty()) {
                ToastUtils.showShort("请再次输入密码")
                return@setOnClickListener
            }
            if (password != affirmPassword) {
                ToastUtils.showShort("两次输入密码不一致")
                return@setOnClickListener
            }

            // The phone number is sent both as phoneNumber and as userName.
            mViewModel.putParams(
                "code" to code,
                "password" to password,
                "phoneNumber" to phone,
                "userName" to phone
            )
            // The outcome comes back through observeLoginState and is handled in renderLoginState.
            mViewModel.register()
        }

        requireView().findViewById<TextView>(R.id.userAgreementTv).setOnClickListener {
            SimpleWebActivity.start(context!!, WebConstants.protocalRegister)
        }

        // Tapping the captcha image fetches a new one
        requireView().findViewById<ImageView>(R.id.verifyIv).click(scopeProvider) {
            mViewModel.getCaptchaImage()
        }
        // This loads the first captcha during setup. Until it arrives, sendTv has no click
        // listener, because only setCodeVerifyIv attaches one.
        mViewModel.getCaptchaImage()
    }

    /**
     * These subscriptions read mViewModel, which is lateinit and assigned only in initView.
     * initView must therefore have run first, or the access throws.
     */
    override fun initData() {
        mViewModel.observeCreateCaptchaImageState().toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                setCodeVerifyIv(it)
            }

        mViewModel.observeCountDown().toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                renderCountDown(it)
            }

        mViewModel.observeLoginState().toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                renderLoginState(it)
            }
    }

    /**
     * The sendTv listener is replaced on every new captcha. Each lambda captures its own
     * captchaImage, so requestCode always sends the uuid of the image currently shown.
     */
    private fun setCodeVerifyIv(captchaImage: CaptchaImage) {
        requireView().findViewById<ImageView>(R.id.verifyIv)
            .setImageBitmap(ImageUtil.base64ToBitmap(captchaImage.img))
        requireView().findViewById<TextView>(R.id.sendTv).setOnClickListener {
            val phone = requireView().findViewById<EditText>(R.id.phoneEt).text.toString()
            if (!RegexUtils.isMobileSimple(phone)) {
                ToastUtils.showShort("请输入正确手机号")
                return@setOnClickListener
            }
            val verifyCode = requireView().findViewById<EditText>(R.id.verifyCodeEt).text.toString()
            if (verifyCode.isEmpty()) {
                ToastUtils.showShort("请输入图形码")
                return@setOnClickListener
            }
            mViewModel.requestCode(phone, verifyCode, captchaImage.uuid)
        }
    }

    /**
     * A positive value, such as 45, shows "45s" in grey and disables the button. Zero or a
     * negative value restores white text and re-enables it.
     */
    private fun renderCountDown(second: Int) {
        if (second > 0) {
            requireView().findViewById<TextView>(R.id.sendTv).setTextColor(color(R.color.black_99))
            requireView().findViewById<TextView>(R.id.sendTv).text = "${second}s"
            requireView().findViewById<TextView>(R.id.sendTv).isEnabled = false
        } else {
            requireView().findViewById<TextView>(R.id.sendTv).setTextColor(color(R.color.white))
            requireView().findViewById<TextView>(R.id.sendTv).text = "重新获取"
            requireView().findViewById<TextView>(R.id.sendTv).isEnabled = true
        }
    }

    private fun renderLoginState(state: LoginState) {
        // Comparing with true treats a null loginSuccess the same as false.
        if (state.loginSuccess == true) {
            // An identity other than "1", "2" or "3" starts no activity, yet the host activity is
            // still finished below.
            when (AppHolder.userIdentity) {
                "1" -> startActivity(Intent(activity!!, MainVolunteerActivity::class.java))
                "2" -> startActivity(Intent(activity!!, MainAdminActivity::class.java))
                "3" -> startActivity(Intent(activity!!, MainMerChantActivity::class.java))
            }
            activity?.finish()
        }
    }
}
