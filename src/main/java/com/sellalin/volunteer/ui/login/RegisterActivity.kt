/*
 * Hosts registration as two fragments in a ViewPager whose current page follows the step number
 * emitted by RegisterViewModel. Both fragments receive the pager itself, and the pager's height is
 * reset for whichever page is selected. Pressing back on a later step returns to the first step
 * instead of leaving the screen.
 */
package com.sellalin.volunteer.ui.login

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.login.fragment.RegisterFinishFragment
import com.sellalin.volunteer.ui.login.fragment.RegisterSelectFragment
import com.sellalin.volunteer.ui.login.model.RegisterViewModel
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.ui.BaseFragment
import com.mx.draberex.utils.SimpleFragmentPagerAdapter
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.activity_register.*
import org.jetbrains.anko.startActivity

class RegisterActivity : BaseActivity() {

    private lateinit var mViewModel: RegisterViewModel


    override fun getLayoutId() = R.layout.activity_register
    override fun getMultiStateReplaceView(): View? = null
    override fun getToolbarTitle() = "注册"

    override fun initView() {
        mViewModel = ViewModelProvider(this).get(RegisterViewModel::class.java)
        renderMultiState(mViewModel)
        renderDialogState(mViewModel)
        view_pager.setScrollble(false)
        view_pager.setAdapter(
            SimpleFragmentPagerAdapter(
                supportFragmentManager,
                listOf<BaseFragment>(RegisterSelectFragment(view_pager), RegisterFinishFragment(view_pager))
            )
        )
        // A limit of 2 keeps both pages alive, so input on the first page survives the move to the
        // second.
        view_pager.offscreenPageLimit = 2
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                view_pager.resetHeight(position)
            }
        })
        // onPageSelected does not fire for the initial page, so the height for page 0 is set here
        // directly.
        view_pager.resetHeight(0)

        loginLayout.setOnClickListener {
            // This screen is not finished, so it stays on the back stack beneath the login screen.
            startActivity<LoginPassWordActivity>()
        }

    }

    override fun initData() {
        mViewModel.observeCreateStep().toMain()
            .`as`(AutoDispose.autoDisposable<Int>(scopeProvider))
            .subscribe {
                // Each emitted step number becomes the page index: 0 shows the select page and 1
                // shows the finish page.
                view_pager.currentItem = it
            }
    }

    override fun onBackPressed() {
        if (view_pager.currentItem == 0) {
            super.onBackPressed()
        } else {
            mViewModel.firstStep()
        }
    }
}
