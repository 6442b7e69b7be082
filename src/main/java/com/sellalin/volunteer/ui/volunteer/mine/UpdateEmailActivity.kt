/*
 * Lets the user edit an email address and passes it back to the caller as an activity result.
 * start launches this screen for result with request code 234 and the current value as an extra.
 * initView fills the field from that extra. On submit it refuses empty input, or returns the text
 * under KEY_EMAIL with RESULT_OK and finishes.
 */
package com.sellalin.volunteer.ui.volunteer.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.mx.draberex.ext.click
import com.mx.draberex.ui.BaseActivity
import com.sellalin.volunteer.R
import kotlinx.android.synthetic.main.activity_update_email.*
import org.jetbrains.anko.startActivityForResult

class UpdateEmailActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_update_email
    }

    override fun getMultiStateReplaceView(): View? {
        return null
    }

    override fun getToolbarTitle(): String {
        return "邮箱地址"
    }

    companion object {
        const val REQ_UPDATE_EMAIL = 234
        const val KEY_EMAIL = "email_content"

        fun start(activity: BaseActivity, defaultName: String?) {
            // The literal key must stay equal to KEY_EMAIL, because initView reads the prefill
            // through that constant; a null defaultName leaves the field empty.
            activity.startActivityForResult<UpdateEmailActivity>(
                REQ_UPDATE_EMAIL,
                "email_content" to defaultName
            )
        }
    }


    override fun initView() {
        //初始化内容
        val content = intent.getStringExtra(KEY_EMAIL)
        et_content.setText(content)

        btn_commit.click(disposableHolder = scopeProvider) {
            val mContent = et_content.text.toString()
            // Only emptiness is checked, so any non-empty text, such as "abc", is returned without
            // any email format check.
            if (mContent.isEmpty()){
                ToastUtils.showShort("请输入邮箱地址")
                return@click
            }
            val intent = Intent()
            // The result reuses KEY_EMAIL, so the caller reads the edited value with the same key
            // it used to send the old one.
            intent.putExtra(KEY_EMAIL, mContent)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun initData() {

    }
}
