/*
 * Shows two tabs of ApplyListFragment for the id passed in by start(): the first tab is built with
 * an empty status, the second with status "0". The pager adapter pairs each fragment with its
 * title, and the tab layout follows the pager. An indicator and a text styler are then attached to
 * the tabs.
 */
package com.sellalin.volunteer.ui.admin

import android.content.Context
import android.view.View
import com.sellalin.volunteer.R
import com.loper7.tab_expand.ext.toPx
import com.loper7.tab_expand.indicator.LinearIndicator
import com.loper7.tab_expand.text.BaseText
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.utils.SimpleFragmentPagerAdapter
import kotlinx.android.synthetic.main.activity_applylist.*
import org.jetbrains.anko.internals.AnkoInternals

class ApplyListActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_applylist
    }

    override fun getMultiStateReplaceView(): View? {
        return null
    }

    override fun getToolbarTitle(): String? {
        return null
    }

    override fun initData() {

    }

    override fun initView() {
        initIndicator()
    }

    private fun initIndicator() {
        val tabs = listOf("报名列表", "待审核")
        val id = intent.getStringExtra("id")

        val list = listOf(
            ApplyListFragment(id, status = ""),
            ApplyListFragment(id, status = "0")
        )

        //添加数据
        view_pager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager, list, tabs)
        // Runs after the adapter is set so the tabs are created from its titles.
        tabLayout.setupWithViewPager(view_pager)

        //设置指示器
        LinearIndicator::class.java.newInstance().apply {
            // Each helper is bound to the tab layout first, then configured, and only then does
            // bind() apply it.
            bindTabLayout(tabLayout)
        }.apply {
            setWidth(20.toPx())
            setHeight(4.toPx())
            bind()
        }
        //设置文字提示器
        BaseText::class.java.newInstance().apply {
            bindTabLayout(tabLayout)
        }.apply {
            setNormalTextBold(false)
            setSelectTextBold(false)
            setNormalTextSize(16f)
            setSelectTextSize(16f)
            bind()
        }
    }

    companion object {
        /**
         * The id goes in as the "id" extra that initIndicator reads back.
         */
        fun start(context: Context, id: String) {
            val params = arrayOf("id" to id)
            AnkoInternals.internalStartActivity(context, ApplyListActivity::class.java, params)
        }
    }
}
