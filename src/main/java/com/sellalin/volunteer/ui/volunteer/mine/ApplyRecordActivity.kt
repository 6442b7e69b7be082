/*
 * Presents the user's activity records as four swipeable tabs. initView builds one MyEventFragment
 * per status code and puts them in a ViewPager with matching titles. It then links the tab layout
 * to the pager and styles the tabs with a line indicator and fixed text.
 */
package com.sellalin.volunteer.ui.volunteer.mine

import android.view.View
import androidx.viewpager.widget.ViewPager

import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.mine.fragment.MyEventFragment
import com.loper7.tab_expand.ext.toPx
import com.loper7.tab_expand.indicator.LinearIndicator
import com.loper7.tab_expand.text.BaseText
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.utils.SimpleFragmentPagerAdapter
import kotlinx.android.synthetic.main.activity_applyrecord.*

class ApplyRecordActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_applyrecord

    override fun getToolbarTitle(): String = "我的活动"

    override fun getMultiStateReplaceView(): View? = null

    override fun initView() {
        initIndicator()
    }

    override fun initData() {
    }

    private fun initIndicator() {
        val titles = listOf("待审核","已报名","未通过","已签到")
        // Order must match titles: position i pairs the i-th title with code "i", so the second
        // tab, titled 已报名, shows MyEventFragment("1").
        val fragments = listOf(
            MyEventFragment("0"),
            MyEventFragment("1"),
            MyEventFragment("2"),
            MyEventFragment("3"))
        findViewById<ViewPager>(R.id.view_pager).adapter = SimpleFragmentPagerAdapter(supportFragmentManager, fragments,titles)
        // setupWithViewPager creates tabs from the adapter's titles, so the adapter has to be set
        // on the pager first.
        tabLayout.setupWithViewPager(view_pager)
        // Indicator and text styling bind to the tab layout only after its tabs exist; the 20 by 4
        // size goes through toPx before use.
        val indicator = LinearIndicator::class.java.newInstance()
        indicator.bindTabLayout(tabLayout)
        indicator.setWidth(20.toPx())
            .setHeight(4.toPx())
            .bind()
        val text = BaseText::class.java.newInstance()
        text.bindTabLayout(tabLayout)
        // Both states use 14f and no bold, so selecting a tab changes neither text weight nor
        // size.
        text.setNormalTextBold(false)
            .setSelectTextBold(false)
            .setNormalTextSize(14f)
            .setSelectTextSize(14f)
            .bind()
    }
}
