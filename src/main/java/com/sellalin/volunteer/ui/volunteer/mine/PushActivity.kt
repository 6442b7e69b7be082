/*
 * Push-notification settings screen with a single checkbox mirroring AppHolder.appPush. The
 * checkbox starts from that value, and each click writes the new checked state back. It loads no
 * data and has no multi-state view.
 */
package com.sellalin.volunteer.ui.volunteer.mine

import android.view.View
import android.widget.CheckBox
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.mx.draberex.ui.BaseActivity

class PushActivity:BaseActivity(){
    override fun getToolbarTitle(): String? =
        "推送设置"

    override fun getLayoutId(): Int =
        R.layout.activity_push

    override fun initView() {
        findViewById<CheckBox>(R.id.check_box).isChecked = AppHolder.appPush
        findViewById<CheckBox>(R.id.check_box).setOnClickListener {
            // CompoundButton toggles itself before invoking the click listener, so isChecked here
            // is already the new value.
            AppHolder.appPush = findViewById<CheckBox>(R.id.check_box).isChecked
        }
    }

    override fun initData() {

    }

    override fun getMultiStateReplaceView(): View? = null
}
