/*
 * Builds the circle screen: three tabbed post lists in a ViewPager and a publish button. A click
 * on the button first asks the server for the user's available list. The upload menu is offered
 * only when that list is non-empty, and the chosen item opens IssueCircleActivity in image or
 * video mode. initIndicator reads views through requireView, so it runs from initView once the
 * layout exists.
 */
package com.sellalin.volunteer.ui.volunteer.circle

import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.sellalin.volunteer.R
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parseAyHttp
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.kongzue.dialog.v3.BottomMenu
import com.loper7.tab_expand.ext.toPx
import com.loper7.tab_expand.indicator.LinearIndicator
import com.loper7.tab_expand.text.BaseText
import com.mx.draberex.ext.click
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseFragment
import com.mx.draberex.utils.SimpleFragmentPagerAdapter
import com.uber.autodispose.AutoDispose

/**
 * 圈子
 */
class CircleFragment : BaseFragment() {

    override fun initView(parentView: View) {
        // The placeholder view takes the status bar height from ImmersionBar, so the content below
        // starts under the status bar.
        requireView().findViewById<View>(R.id.fake_status_bar).layoutParams.height =
            ImmersionBar.getStatusBarHeight(requireActivity())
        initIndicator()

        val issueIv = requireView().findViewById<ImageView>(R.id.issueIv)
        issueIv.click(scopeProvider) {

            //先判断用户是否有可以发布动态的活动， 有才可以去
            Api.getUserAvailableList().parseAyHttp().toMain()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({
                    // An empty result means the user has no activity they may post to, so only a
                    // toast is shown.
                    if (it.isNotEmpty()) {
                        // The menu index picks the mode: 0 passes "img", 1 passes "video", and any
                        // other index does nothing.
                        BottomMenu.show(
                            context as AppCompatActivity,
                            listOf(
                                "上传图片", "上传视频"
                            )
                        ) { text: String?, index: Int ->
                            if (index == 0) {
                                IssueCircleActivity.start(context as AppCompatActivity, "img")
                            } else if (index == 1) {
                                IssueCircleActivity.start(context as AppCompatActivity, "video")
                            }
                        }
                    } else {
                        showToast("尚未发现有可以发布动态的活动")
                    }
                }, {
                    // A request or parse failure is turned into a message by handlerErrorInfo and
                    // shown in a dialog.
                    showErrorDialog(handlerErrorInfo(it))
                })
        }
    }

    /**
     * This screen has no data of its own to load here; each tab's list fragment loads its own.
     */
    override fun initData() {

    }

    private fun initIndicator() {
        // Titles and fragments pair by position: tab 0 is the all-posts list, tab 1 is the
        // city-filtered list and tab 2 is the user's own posts.
        val titles = listOf("全国", "同城", "我的")

        val fragments = listOf(
            CircleListFragment(isMy = false, isAll = true),
            CircleListFragment(isMy = false, isAll = false),
            CircleListFragment(isMy = true, isAll = false)
        )

        requireView().findViewById<ViewPager>(R.id.view_pager).adapter =
            SimpleFragmentPagerAdapter(
                childFragmentManager,
                fragments,
                titles
            )
        // A limit of 3 covers all three pages, so switching tabs keeps each list alive instead of
        // recreating it and reloading.
        requireView().findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 3
        //TabLayout 绑定 ViewPager
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(
            requireView().findViewById<ViewPager>(
                R.id.view_pager
            )
        )


        //指示器
        LinearIndicator::class.java.newInstance().run {
            // The indicator is bound after setupWithViewPager, so the TabLayout already has its
            // tabs.
            bindTabLayout(requireView().findViewById(R.id.tabLayout))
            setWidth(25.toPx())
                .setHeight(0.toPx())
                .bind()
        }
        //文字(选中\未选中 大小\加粗)
        BaseText::class.java.newInstance().run {
            bindTabLayout(requireView().findViewById(R.id.tabLayout))
            // Selected tabs use bold 18f text and unselected tabs plain 16f text.
            setNormalTextBold(false)
                .setSelectTextBold(true)
                .setNormalTextSize(16f)
                .setSelectTextSize(18f)
                .bind()
        }

    }

    override fun getLayoutId(): Int = R.layout.fragment_circle

    /**
     * Returning null means this screen has no view for the multi-state display to replace.
     */
    override fun getMultiStateReplaceView(): View? = null
}
