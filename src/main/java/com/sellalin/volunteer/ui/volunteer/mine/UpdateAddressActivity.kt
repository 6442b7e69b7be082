/*
 * Lets the user edit a detailed address and passes it back to the caller as an activity result.
 * start launches this screen for result with request code 235 and the current text as an extra.
 * initView fills the field from that extra. On submit it refuses empty input, or returns the text
 * under KEY_ADDRESS with RESULT_OK and finishes.
 */
package com.sellalin.volunteer.ui.volunteer.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.mx.draberex.ext.click
import com.mx.draberex.ui.BaseActivity
import com.sellalin.volunteer.R
import kotlinx.android.synthetic.main.activity_update_address.*
import org.jetbrains.anko.startActivityForResult

class UpdateAddressActivity : BaseActivity() {

    companion object {
        const val REQ_UPDATE_ADDRESS = 235
        const val KEY_ADDRESS = "address_content"

        fun start(activity: BaseActivity, defaultName: String?) {
            // The literal key here must stay equal to KEY_ADDRESS, because initView reads the
            // prefill through that constant; a null defaultName leaves the field empty.
            activity.startActivityForResult<UpdateAddressActivity>(
                REQ_UPDATE_ADDRESS,
                "address_content" to defaultName
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update_address
    }

    override fun getMultiStateReplaceView(): View? {
        return null
    }

    override fun getToolbarTitle(): String {
        return "详细地址"
    }

    override fun initView() {
        //初始化内容
        val content = intent.getStringExtra(KEY_ADDRESS)
        et_content.setText(content)

        btn_commit.click(disposableHolder = scopeProvider) {
            val mContent = et_content.text.toString()
            // Only a truly empty string is refused; whitespace-only text such as "  " passes and
            // is returned unchanged.
            if (mContent.isEmpty()) {
                ToastUtils.showShort("请输入详细地址")
                return@click
            }
            val intent = Intent()
            // The result uses the same KEY_ADDRESS as the prefill, so one constant covers both
            // directions.
            intent.putExtra(KEY_ADDRESS, mContent)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun initData() {

    }
}
