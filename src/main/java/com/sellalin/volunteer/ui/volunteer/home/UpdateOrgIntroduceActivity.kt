/*
 * Edits an organization introduction and returns it to the caller. start opens the screen for
 * result with the existing text under KEY_ORG. Commit sends back the non-empty text under the same
 * key with RESULT_OK and then finishes.
 */
package com.sellalin.volunteer.ui.volunteer.home

import android.app.Activity
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.sellalin.volunteer.R
import com.mx.draberex.ext.click
import com.mx.draberex.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_update_orgintroduce.*
import org.jetbrains.anko.startActivityForResult

class UpdateOrgIntroduceActivity:BaseActivity(){
    override fun initView() {
        val org = intent.getStringExtra(KEY_ORG)
        et_content.setText(org)
        btn_commit.click(scopeProvider) {
            val org = et_content.text.toString()
            // Empty input shows a toast and keeps the screen open; text of only spaces passes this
            // check.
            if (org.isEmpty()){
                ToastUtils.showShort("请输入组织介绍")
                return@click
            }
            val data = Intent()
            data.putExtra(KEY_ORG,org)
            // The caller receives data only through this path; pressing back yields
            // RESULT_CANCELED.
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int = R.layout.activity_update_orgintroduce

    override fun getMultiStateReplaceView(): View? = null

    override fun getToolbarTitle(): String = "组织介绍"
    companion object{
        const val KEY_ORG = "org_content"
        /**
         * Callers match request code 400 before reading KEY_ORG from the returned intent.
         */
        const val REQ_UPDATE_ORG = 400
        fun start(activity:BaseActivity,defaultName:String?){
            // UpdateCauseActivity uses the same key, so results are told apart only by request
            // code 400.
            activity.startActivityForResult<UpdateOrgIntroduceActivity>(REQ_UPDATE_ORG,KEY_ORG to defaultName)
        }
    }
}
