/*
 * Runs a phone-and-password login screen. The login button checks the phone number, a non-empty
 * password and the ticked policy checkbox before passing both values to LoginViewModel.loginPwd.
 * The outcome returns through the view model's login-state stream, which initData subscribes to,
 * and renderLoginState opens the home screen that matches AppHolder.userIdentity. initView must
 * run before initData because it assigns the lateinit view model.
 */
package com.sellalin.volunteer.ui.login

import android.text.Selection
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.net.WebConstants
import com.sellalin.volunteer.ui.admin.MainAdminActivity
import com.sellalin.volunteer.ui.login.model.LoginState
import com.sellalin.volunteer.ui.login.model.LoginViewModel
import com.sellalin.volunteer.ui.merchant.MainMerChantActivity
import com.sellalin.volunteer.ui.volunteer.MainVolunteerActivity
import com.sellalin.volunteer.ui.web.SimpleWebActivity
import com.mx.draberex.ext.click
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity
import kotlin.system.exitProcess

class LoginPassWordActivity : BaseActivity() {

    /**
     * Assigned in initView; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: LoginViewModel

    override fun getLayoutId() = R.layout.activity_login

    override fun getMultiStateReplaceView(): View? = null

    override fun getToolbarTitle() = ""


    override fun initView() {
        mViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        renderMultiState(mViewModel)
        renderDialogState(mViewModel)

        // The checks run in order and the first failure shows a toast and returns, so with an
        // invalid phone the password and checkbox are never examined and no request is sent.
        loginBtn.click(scopeProvider) {
            val phone = phoneEt.text.toString()
            if (!RegexUtils.isMobileSimple(phone)) {
                ToastUtils.showShort("请输入正确手机号")
                return@click
            }
            val pwd = passwordEt.text.toString()
            if (pwd.isEmpty()) {
                ToastUtils.showShort("请输入密码")
                return@click
            }
            if (!dealCb.isChecked) {
                ToastUtils.showShort("请勾选隐私政策")
                return@click
            }
            mViewModel.loginPwd(phone, pwd)
        }

        privacyTv.setOnClickListener {
            SimpleWebActivity.start(this@LoginPassWordActivity, WebConstants.privacyPolicy)
        }

        userTv.setOnClickListener {
            SimpleWebActivity.start(this@LoginPassWordActivity, WebConstants.protocalRegister)
        }

        // Toggle password visibility and keep the cursor at the end
        lockIv.setOnClickListener {
            // Identity comparison works because getInstance returns a shared instance; any other
            // method, including the field's initial one, leads to the reveal branch.
            if (passwordEt.transformationMethod === HideReturnsTransformationMethod.getInstance()) {
                passwordEt.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                passwordEt.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            passwordEt.text?.let {
                Selection.setSelection(it, it.length)
            }
        }

        forgotTv.setOnClickListener {
            startActivity<ForgotPasswordActivity>()
        }

        registerLayout.setOnClickListener {
            startActivity<RegisterActivity>()
        }

        phoneLoginTv.setOnClickListener {
            startActivity<LoginCodeActivity>()
            // Finishing here means going back from the code login screen does not return to this
            // one.
            finish()
        }

    }

    override fun initData() {
        // AutoDispose ties the subscription to scopeProvider, so it ends with the screen instead
        // of outliving it.
        mViewModel.observeLoginState().toMain()
            .`as`(AutoDispose.autoDisposable<LoginState>(scopeProvider))
            .subscribe {
                renderLoginState(it)
            }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, finishAffinity closes the task's activities and
        // exitProcess(0) ends the whole process, so back on this screen quits the app.
        finishAffinity()
        exitProcess(0)
    }

    private fun renderLoginState(state: LoginState) {
        state.apply {
            // Comparing with true treats null and false alike, so only a confirmed success
            // navigates.
            if (loginSuccess == true) {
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
                // Runs on every success, so an identity other than "1", "2" or "3" closes this
                // screen without opening another.
                finish()
            }
        }
    }
}
