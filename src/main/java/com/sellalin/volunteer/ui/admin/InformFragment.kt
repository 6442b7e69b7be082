/*
 * Builds a two-tab notice-management screen: each tab is an InformListFragment for one type code,
 * paged by a ViewPager that drives the tab layout, with a custom indicator and tab text style.
 * initView first sizes the fake status bar to the real status bar height, then builds the tabs,
 * then wires the publish button. The button opens a bottom menu whose item index picks the key
 * passed to PutMsgActivity, in the same order as the tabs: event first, organization second.
 */
package com.sellalin.volunteer.ui.admin

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.sellalin.volunteer.R
import com.gyf.immersionbar.ImmersionBar
import com.kongzue.dialog.interfaces.OnMenuItemClickListener
import com.kongzue.dialog.v3.BottomMenu
import com.loper7.tab_expand.ext.toPx
import com.loper7.tab_expand.indicator.LinearIndicator
import com.loper7.tab_expand.text.BaseText
import com.mx.draberex.ui.BaseFragment
import com.mx.draberex.utils.SimpleFragmentPagerAdapter
import kotlinx.android.synthetic.main.fragment_inform.*

/**
 * @description  通知管理
 */
class InformFragment : BaseFragment() {

    companion object {
        const val TYPE_ORG = "3"   /*组织*/
        const val TYPE_EVENT = "4" /*活动*/
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_inform
    }


    override fun initView(parentView: View) {
        fake_status_bar.layoutParams.height = ImmersionBar.getStatusBarHeight(requireActivity())
        initIndicator()
        issueMsgTv.setOnClickListener {
            // Index 0 here maps to "msg_event" and index 1 to "msg_org" below, so reordering this
            // list means changing the when branches too.
            val arrayOf = listOf("活动通知", "组织通知")
            BottomMenu.show(activity as AppCompatActivity, arrayOf,
                object : OnMenuItemClickListener {
                    override fun onClick(text: String, index: Int) {
                        when (index) {
                            0 -> {
                                PutMsgActivity.start(context!!, "msg_event")
                            }
                            1 -> {
                                PutMsgActivity.start(context!!, "msg_org")
                            }
                        }
                    }
                })
        }
    }

    override fun initData() {

    }


    private fun initIndicator() {

        // Titles and fragments are paired by index, so both lists must keep the same order: event
        // tab first, then organization tab.
        val titles = listOf("活动通知", "组织通知")
        val fragments = listOf(
            InformListFragment(TYPE_EVENT),
            InformListFragment(TYPE_ORG)
        )
        // childFragmentManager makes the list fragments children of this fragment rather than of
        // the activity.
        view_pager.adapter =
            SimpleFragmentPagerAdapter(childFragmentManager, fragments, titles)
        // Done after the adapter is set, so the tabs are taken from the adapter's titles.
        tabLayout.setupWithViewPager(view_pager)
        // Created by reflection, so LinearIndicator needs a public no-arg constructor; it is bound
        // to the tab layout before it is sized and bind() applies it.
        val indicator = LinearIndicator::class.java.newInstance()
        indicator.bindTabLayout(tabLayout)
        indicator
            .setWidth(20.toPx())
            .setHeight(4.toPx())
            .bind()
        // Same sizes for normal and selected tabs with bold off on both, so switching tabs changes
        // no text style.
        val text = BaseText::class.java.newInstance()
        text.bindTabLayout(tabLayout)
        text
            .setNormalTextBold(false)
            .setSelectTextBold(false)
            .setNormalTextSize(16f)
            .setSelectTextSize(16f)
            .bind()
    }


    override fun getMultiStateReplaceView(): View? {
        return null
    }

}
