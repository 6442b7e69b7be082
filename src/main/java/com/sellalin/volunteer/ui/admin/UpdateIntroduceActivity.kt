/*
 * An edit screen for an organisation introduction: it opens with the text passed under
 * KEY_INTRODUCE in the edit field, and on commit returns the edited text under that same key with
 * RESULT_OK, then finishes. Callers launch it through start with REQ_UPDATE_INTRODUCE and read the
 * text back from the result Intent.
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

class UpdateIntroduceActivity:BaseActivity() {
    override fun initView() {
        // When start was given a null defaultName, the extra is null and the field starts empty.
        var introduceContent = intent.getStringExtra(KEY_INTRODUCE)
        et_content.setText(introduceContent)

        btn_commit.click(scopeProvider) {
            var content = et_content.text.toString()
            // Empty input only shows a toast; no result is set and the screen stays open.
            if (content.isEmpty()) {
                ToastUtils.showShort("请输入组织介绍")
                return@click
            }
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra(KEY_INTRODUCE,content)
            })
            finish()
        }
    }

    override fun initData() {

    }

    override fun getLayoutId() = R.layout.activity_update_activity

    override fun getToolbarTitle() = "组织介绍"

    override fun getMultiStateReplaceView() = null

    companion object {
        const val KEY_INTRODUCE = "introduce_content"
        /**
         * UpdatePutActivity uses the same value, 235, so a caller opening both tells the results
         * apart by the extra key.
         */
        const val REQ_UPDATE_INTRODUCE = 235
        fun start(activity: BaseActivity, defaultName: String?) {
            activity.startActivityForResult<UpdateIntroduceActivity>(REQ_UPDATE_INTRODUCE, KEY_INTRODUCE to defaultName)
        }
    }
}
