/*
 * An edit screen for activity details, built on the same layout as the introduction editor. The
 * text passed under KEY_ACTIVITY fills the field; commit returns the non-empty text under that key
 * with RESULT_OK and finishes. It is launched through start with REQ_UPDATE_ACTIVITY, and the text
 * comes back in the result Intent.
 */
package com.sellalin.volunteer.ui.admin

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.ToastUtils
import com.sellalin.volunteer.R
import com.mx.draberex.ext.click
import com.mx.draberex.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_update_activity.*
import org.jetbrains.anko.startActivityForResult

class UpdatePutActivity:BaseActivity() {
    override fun initView() {
        et_content.setText(intent.getStringExtra(KEY_ACTIVITY))

        btn_commit.click(scopeProvider) {
            var content = et_content.text.toString()
            // Blank input keeps the screen open with a toast and sets no result.
            if (content.isEmpty()) {
                ToastUtils.showShort("请输入活动详情")
                return@click
            }
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra(KEY_ACTIVITY,content)
            })
            finish()
        }
    }

    override fun initData() {

    }

    override fun getLayoutId() = R.layout.activity_update_activity

    override fun getToolbarTitle() = "活动详情"

    override fun getMultiStateReplaceView() = null

    companion object {
        const val KEY_ACTIVITY = "activity_content"
        const val REQ_UPDATE_ACTIVITY = 235
        fun start(activity: BaseActivity, defaultName: String?) {
            activity.startActivityForResult<UpdatePutActivity>(REQ_UPDATE_ACTIVITY, KEY_ACTIVITY to defaultName)
        }
    }
}
