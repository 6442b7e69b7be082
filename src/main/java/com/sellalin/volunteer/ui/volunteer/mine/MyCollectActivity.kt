/*
 * Shows the user's saved items in three swipeable tabs, each backed by its own list fragment.
 * initView calls initIndicator, which sets the pager adapter, links the tab layout to the pager
 * and then adds the underline indicator and the tab text styling. The styling must come after the
 * tab layout is linked to the pager, since it binds to those tabs.
 */
package com.sellalin.volunteer.ui.volunteer.mine

import android.view.View
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.mine.fragment.EventCollectFragment
import com.sellalin.volunteer.ui.volunteer.mine.fragment.OrginCollectFragment
import com.sellalin.volunteer.ui.volunteer.mine.fragment.StoreCollectFragment
import com.loper7.tab_expand.ext.toPx
import com.loper7.tab_expand.indicator.LinearIndicator
import com.loper7.tab_expand.text.BaseText
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.ui.list.BaseListFragment
import com.mx.draberex.utils.SimpleFragmentPagerAdapter
import kotlinx.android.synthetic.main.activity_mycollect.*

class MyCollectActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_mycollect

    override fun getToolbarTitle() = "我的收藏"

    override fun getMultiStateReplaceView(): View? = null

    override fun initView() {

        initIndicator()
    }

    // Nothing is loaded at activity level; the lists live inside the three tab fragments.
    override fun initData() {

    }

    private fun initIndicator() {
        // Titles and fragments are paired by index, so both lists must stay the same length and
        // order.
        val titles = listOf("活动", "组织", "店铺")
        val fragments = listOf<BaseListFragment<*, *>>(
            EventCollectFragment(),
            OrginCollectFragment(),
            StoreCollectFragment()
        )
        view_pager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager, fragments, titles)

        // Called after the adapter is set, so the tabs are created from the adapter's titles.
        tabLayout.setupWithViewPager(view_pager)

        // Created by reflection, which needs a public no-argument constructor. bindTabLayout must
        // run before bind so the indicator attaches to these tabs.
        val indicator = LinearIndicator::class.java.newInstance()
        indicator.bindTabLayout(tabLayout)
        indicator.setWidth(toPx(20))
            .setHeight(toPx(4))
            .bind()

        val text = BaseText::class.java.newInstance()
        text.bindTabLayout(tabLayout)
        // Selected and unselected text share the same size and weight, so only the indicator marks
        // the current tab.
        text.setNormalTextBold(false)
            .setSelectTextBold(false)
            .setNormalTextSize(14f)
            .setSelectTextSize(14f)
            .bind()
    }
}
