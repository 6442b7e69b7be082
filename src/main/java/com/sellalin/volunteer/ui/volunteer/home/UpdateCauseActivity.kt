/*
 * Edits an application reason and hands it back to the caller. start opens the screen for result
 * with the current text under KEY_CAUSE. On commit, non-empty text is returned under the same key
 * with RESULT_OK and the screen closes.
 */
package com.sellalin.volunteer.ui.volunteer.home

import android.app.Activity
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.sellalin.volunteer.R
import com.mx.draberex.ext.click
import com.mx.draberex.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_update_cause.*
import org.jetbrains.anko.startActivityForResult

class UpdateCauseActivity:BaseActivity(){
    override fun initView() {
        val org = intent.getStringExtra(KEY_CAUSE)
        et_content.setText(org)
        btn_commit.click(scopeProvider) {
            val org = et_content.text.toString()
            // Only an empty field is rejected, so text of just spaces is still returned.
            if (org.isEmpty()){
                ToastUtils.showShort("请输入申请原因")
                return@click
            }
            val data = Intent()
            data.putExtra(KEY_CAUSE,org)
            // The result is set only here, so leaving by back gives the caller RESULT_CANCELED and
            // no data.
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int = R.layout.activity_update_cause

    override fun getMultiStateReplaceView(): View? = null

    override fun getToolbarTitle(): String = "申请原因"
    companion object{
        /**
         * Callers compare this code, 401, in onActivityResult before reading KEY_CAUSE.
         */
        const val REQ_UPDATE_CAUSE = 401
        const val KEY_CAUSE = "org_content"
        fun start(activity:BaseActivity,defaultName:String?){
            // The key is the same as KEY_ORG, so callers tell results apart by request code.
            activity.startActivityForResult<UpdateCauseActivity>(REQ_UPDATE_CAUSE,KEY_CAUSE to defaultName)
        }
    }
}
