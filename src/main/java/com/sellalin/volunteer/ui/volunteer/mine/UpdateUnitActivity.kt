/*
 * Edits a work-unit name for a calling screen. start opens it with REQ_UPDATE_UNIT and the current
 * name under KEY_UNIT, and the field is prefilled from that extra. Committing non-empty text
 * returns it under the same key with RESULT_OK.
 */
package com.sellalin.volunteer.ui.volunteer.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.sellalin.volunteer.R
import com.mx.draberex.ext.click
import com.mx.draberex.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_update_unit.*
import org.jetbrains.anko.startActivityForResult

class UpdateUnitActivity: BaseActivity() {
    companion object {
        /**
         * Callers match this code in their result handling to pick up the edited name.
         */
        const val REQ_UPDATE_UNIT = 236

        const val KEY_UNIT = "UNIT_content"

        fun start(activity: BaseActivity, defaultName: String?) {
            activity.startActivityForResult<UpdateUnitActivity>(REQ_UPDATE_UNIT, KEY_UNIT to defaultName)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_update_unit

    override fun getToolbarTitle(): String {
        return "工作单位"
    }

    override fun initData() {

    }

    override fun getMultiStateReplaceView(): View? = null

    override fun initView() {
        // When start was given a null defaultName, this extra is null and the field starts empty.
        val content = intent.getStringExtra(KEY_UNIT)
        et_content.setText(content)

        btn_commit.click(scopeProvider) {
            val text = et_content.text.toString()
            // Only fully empty text is rejected; whitespace-only input is returned unchanged.
            if (text.isEmpty()) {
                ToastUtils.showShort("请输入工作单位")
                return@click
            }

            val intent = Intent()
            intent.putExtra(KEY_UNIT, text)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
