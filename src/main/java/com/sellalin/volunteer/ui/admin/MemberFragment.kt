/*
 * Hosts two tabbed pages, the member list and the pending-review list, below a spacer sized to the
 * status bar. initView sizes the spacer first and then builds the pager, the tabs and the tab
 * styling in one pass, with titles and fragments paired by index.
 */
package com.sellalin.volunteer.ui.admin

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.loper7.tab_expand.ext.toPx
import com.loper7.tab_expand.indicator.LinearIndicator
import com.loper7.tab_expand.text.BaseText
import com.mx.draberex.ui.BaseFragment
import com.mx.draberex.utils.SimpleFragmentPagerAdapter
import com.sellalin.volunteer.R

class MemberFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_member

    override fun initView(parentView: View) {
        // The spacer takes the status bar's height so the page content starts below the status
        // bar.
        requireView().findViewById<View>(R.id.fake_status_bar).layoutParams.height =
            ImmersionBar.getStatusBarHeight(requireActivity())
        initIndicator()
    }

    override fun initData() {
    }
    private fun initIndicator(){
        // Titles and fragments must keep the same order and length: index 0 is the member list and
        // index 1 the review list.
        val titles= listOf("成员列表","待审核列表")
        val fragments = listOf(MemberListFragment(), MemberAuditFragment())
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter =
            SimpleFragmentPagerAdapter(childFragmentManager, fragments, titles)
        // The tabs are built from the pager's adapter, so the adapter is set just before this
        // call.
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .setupWithViewPager(requireView().findViewById(R.id.view_pager))

        // Adds a line indicator under the selected tab, 20 wide and 4 high, with both sizes
        // converted by toPx.
        LinearIndicator::class.java.newInstance()
            .apply { bindTabLayout(requireView().findViewById<TabLayout>(R.id.tabLayout)) }
            .setWidth(20.toPx())
            .setHeight(4.toPx())
            .bind()

        // Keeps tab text at size 16 and not bold whether selected or not, so switching tabs
        // changes neither text size nor weight.
        BaseText::class.java.newInstance()
            .apply { bindTabLayout(requireView().findViewById<TabLayout>(R.id.tabLayout)) }
            .setNormalTextBold(false)
            .setSelectTextBold(false)
            .setNormalTextSize(16f)
            .setSelectTextSize(16f)
            .bind()
    }
    override fun getMultiStateReplaceView(): View? = null
}
