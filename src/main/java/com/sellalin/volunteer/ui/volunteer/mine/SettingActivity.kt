/*
 * Settings screen that wires each row either to another screen or to a confirm dialog, and handles
 * signing out. initView creates the SettingViewModel and the click handlers. initData then
 * subscribes to user info and to account-removal results, both disposed through scopeProvider. The
 * quit row and a successful removal both end in logout. logout opens a main screen chosen by user
 * identity and then clears the stored login.
 */
package com.sellalin.volunteer.ui.volunteer.mine

import android.content.Intent
import android.os.Handler
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.net.WebConstants
import com.sellalin.volunteer.ui.admin.MainAdminActivity
import com.sellalin.volunteer.ui.merchant.MainMerChantActivity
import com.sellalin.volunteer.ui.volunteer.MainVolunteerActivity
import com.sellalin.volunteer.ui.volunteer.mine.model.SettingViewModel
import com.sellalin.volunteer.ui.web.SimpleWebActivity
import com.sellalin.volunteer.ui.login.SelectLoginActivity
import com.sellalin.volunteer.util.showTipDialog
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.utils.setViewGone
import com.mx.draberex.utils.setViewVisible
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.activity_setting.*
import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity() {

    /**
     * Assigned in initView and read by the removal subscription in initData, so initData must run
     * after initView or this lateinit access throws.
     */
    private lateinit var mViewModel: SettingViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun getMultiStateReplaceView(): View? {
        return null
    }

    override fun getToolbarTitle(): String {
        return "设置"
    }

    override fun initView() {
        // ViewModelProvider scoped to this activity hands back the same SettingViewModel instance
        // across configuration changes.
        val viewModel = ViewModelProvider(this).get(SettingViewModel::class.java)
        renderMultiState(viewModel)
        renderDialogState(viewModel)
        mViewModel = viewModel

        quitTv.setOnClickListener {
            // Sign-out only runs from the dialog's okEvent, so nothing happens until the user
            // confirms.
            showTipDialog("确定退出登陆？",okEvent = {
                //退出登录.
                logout()
            })
        }
        //人脸有关.
        faceLayout.setOnClickListener {
            startActivity<FaceActivity>()
        }
        //修改密码
        passwordLayout.setOnClickListener {
            startActivity<UpdatePasswordActivity>()
        }
        //注销账户.
        logoutLayout.setOnClickListener {
            // This only sends the removal request; the toast and logout come later from the
            // observeRemove subscription in initData, not from this callback.
            showTipDialog("账号注销后，你的认证信息、相关活动与动态信息将永久删除，切无法恢复！",okEvent = {
                // 注销请求.
                mViewModel.removeAccount()
            })
        }
        //隐私政策.
        privacyLayout.setOnClickListener {
            SimpleWebActivity.start(context = this, url = WebConstants.privacyPolicy)
        }
        //用户协议.
        userAgreementLayout.setOnClickListener {
            SimpleWebActivity.start(context = this, url = WebConstants.protocalRegister)
        }
        //关于我们.
        aboutLayout.setOnClickListener {
            startActivity<AboutActivity>()
        }
        //清除缓存.
        clearLayout.setOnClickListener {
            //加载框
            showLoadingDialog()
            // The no-argument Handler binds to the current thread's looper, so after 2000 ms the
            // dialog is dismissed and the toast shown on that same thread.
            Handler().postDelayed({
                dismissDialog()
                showToast("清除缓存成功")
            },2000)
        }
        //推送设置
        pushLayout.setOnClickListener {
            startActivity<PushActivity>()
        }

    }

    override fun initData() {
        // Each user emission refreshes the phone number and the switch-identity row, and the
        // subscription ends with the activity's scope.
        AppHolder.observeUserInfo().toMain().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe{ user ->
            //当前手机号.
            phoneTv.text = user.phoneNumber

            //切换身份布局仅在登陆后显示.
            if (AppHolder.isLogin()) cutLayout.setViewVisible() else cutLayout.setViewGone()
            //切换身份进入.
            cutLayout.setOnClickListener {
                // The listener is replaced on each emission, so a click always passes the
                // panelList of the most recent user.
                SelectLoginActivity.start(this,user.panelList)
            }
        }

        //订阅注销账户.
        mViewModel.observeRemove().toMain().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe{
            // Runs on each removal event and reuses logout, so a removed account leaves this
            // screen the same way a manual sign-out does.
            showToast("注销成功")
            logout()
        }
    }

    fun logout() {
        // Identity "1" picks MainVolunteerActivity and "2" picks MainAdminActivity; any other
        // value, such as "3", falls through to MainMerChantActivity.
        val cls: Class<*> = if (AppHolder.userIdentity == "1") {//志愿者
            MainVolunteerActivity::class.java
        } else if (AppHolder.userIdentity == "2") {
            MainAdminActivity::class.java
        } else {
            MainMerChantActivity::class.java
        }
        val intent = Intent(this, cls)
        intent.putExtra("main_intent", "main_logout")
        startActivity(intent)
        // Clearing comes last: if it moved above the cls choice, userIdentity would be read after
        // the login data was already cleared.
        AppHolder.clearLoginInfo()
    }
}
