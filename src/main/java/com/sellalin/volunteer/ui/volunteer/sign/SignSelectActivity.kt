/*
 * Shows a layout-only screen whose init hooks do nothing, so the id, name and time extras that
 * start puts into the intent are never read here.
 */
package com.sellalin.volunteer.ui.volunteer.sign

import android.content.Context
import android.view.View
import com.sellalin.volunteer.R
import com.mx.draberex.ui.BaseActivity
import org.jetbrains.anko.internals.AnkoInternals

class SignSelectActivity : BaseActivity() {
    override fun getMultiStateReplaceView(): View? = null
    override fun getLayoutId(): Int = R.layout.activity_signselect
    override fun getToolbarTitle(): String? = null

    override fun initView() {
    }
    override fun initData() {
    }
    companion object {
        fun start(context: Context, id: String, name: String, time: String) =
                AnkoInternals.internalStartActivity(context, SignSelectActivity::class.java,
                        arrayOf("id" to id, "name" to name, "time" to time))
    }
}
