/*
 * Changes the user's password. The confirm button checks that both fields are non-empty and then
 * calls Api.updatePwd. Any body code other than "200" is treated as an MxHttpException. A loading
 * dialog covers the request; success shows a toast and finishes the screen, and failure shows an
 * error dialog. The lock icons toggle their field between masked and plain text.
 */
package com.sellalin.volunteer.ui.volunteer.mine

import android.text.Selection
import android.text.Spannable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import com.sellalin.volunteer.R
import com.sellalin.volunteer.net.Api
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseActivity
import com.uber.autodispose.AutoDispose
import io.reactivex.Single
import kotlinx.android.synthetic.main.activity_updatepassword.*

class UpdatePasswordActivity: BaseActivity() {

    override fun initView() {
        confirmBtn.setOnClickListener {
            val oldPwd = oldPasswordEt.text.toString()
            // The old password is checked first, so with both fields empty only the old-password
            // prompt appears.
            if (oldPwd.isEmpty()) {
                showToast("请输入原密码")
                return@setOnClickListener
            }

            val newPwd = newPasswordEt.text.toString()
            if (newPwd.isEmpty()) {
                showToast("请输入新密码")
                return@setOnClickListener
            }


            Api
                    .updatePwd(oldPwd, newPwd)
                    .flatMap {
                        val body = it.body()
                        if (body != null && body.code == "200") {
                            // An RxJava Single cannot emit null, so a missing data field is
                            // replaced by a fresh Any instance; the success handler never reads
                            // the value.
                            Single.just(body.data ?: Any::class.java.newInstance())
                        } else {
                            // A null body or a non-"200" code fails the chain, using the server
                            // message or a generic fallback text.
                            Single.error(MxHttpException(body?.msg ?: "出错了"))
                        }
                    }
                    .toMain()
                    .doOnSubscribe { showLoadingDialog() }
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe({
                        dismissDialog()
                        showToast("密码修改成功")
                        finish()
                    }, {
                        showErrorDialog(handlerErrorInfo(it))
                    })
        }

        //绑定点击效果
        lockOldIv.setOnClickListener {
            initEditext(oldPasswordEt)
        }
        lockNewIv.setOnClickListener {
            initEditext(newPasswordEt)
        }
    }

    fun initEditext(editText: EditText) {
        // Only the plain-text method counts as visible, so a field with any other transformation
        // or none is revealed on the first tap and masked on the next.
        if (editText.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }

        val info = editText.text
        // Puts the cursor after the last character once the display changes, for example at offset
        // 6 for a six-character password.
        if (info is Spannable) {
            Selection.setSelection(info, info.length)
        }
    }

    override fun getLayoutId() = R.layout.activity_updatepassword

    override fun initData() {

    }

    override fun getToolbarTitle(): String = "修改密码"

    override fun getMultiStateReplaceView(): View? = null

}
