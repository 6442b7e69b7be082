/*
 * Builds the profile page: a header with avatar, name, rating, status label and three counters,
 * plus rows and links that open other screens. initView only wires click listeners. onResume picks
 * the state on every return to the page: when logged in it asks for fresh user info and shows the
 * rating, otherwise it resets every header field and removes the volunteer-number click. lazyLoad
 * subscribes to the user-info stream and, for each emission, fills the same views on the main
 * thread and installs the number-card listener; the logged-out branch of onResume overwrites
 * whatever an earlier emission wrote.
 */
package com.sellalin.volunteer.ui.volunteer.mine

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.ui.login.StartLoginActivity
import com.sellalin.volunteer.util.DateUtil
import com.sellalin.volunteer.util.dialog.LecDialog
import com.gyf.immersionbar.ImmersionBar
import com.idlestar.ratingstar.RatingStarView
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.ui.BaseFragment
import com.mx.draberex.utils.setViewInvisible
import com.mx.draberex.utils.setViewVisible
import com.mxit.mxui.roundview.RCImageView
import com.bumptech.glide.Glide
import com.uber.autodispose.AutoDispose
import java.util.Date

class MineFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_mine

    override fun getMultiStateReplaceView(): View? = null

    override fun initView(parentView: View) {
        // The placeholder view is sized to the system status bar height so the header content
        // starts below the status bar rather than under it.
        requireView().findViewById<View>(R.id.fake_status_bar).apply {
            layoutParams.height = ImmersionBar.getStatusBarHeight(requireActivity())
        }
        requireView().findViewById<RelativeLayout>(R.id.settingLayout).setOnClickListener {
            startActivity(Intent(requireActivity(), SettingActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(R.id.helpLayout).setOnClickListener {
            startActivity(Intent(requireActivity(), HelpActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.orderPayTv).setOnClickListener {
            startActivity(Intent(requireActivity(), OrderPayActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.applyRecordTv).setOnClickListener {
            startActivity(Intent(requireActivity(), ApplyRecordActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.collectTv).setOnClickListener {
            startActivity(Intent(requireActivity(), MyCollectActivity::class.java))
        }
        // Login state is checked when the user clicks, not when the listener is set up, so logging
        // in later changes where this row leads without rebuilding the view.
        requireView().findViewById<ConstraintLayout>(R.id.infoLayout).setOnClickListener {
            if (AppHolder.isLogin()) startActivity(
                Intent(
                    requireActivity(),
                    InfoActivity::class.java
                )
            )
            else startActivity(Intent(requireActivity(), StartLoginActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.myOrgTv).setOnClickListener {
            startActivity(Intent(requireActivity(), MyOrginActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so coming back from login or settings re-evaluates the state. This
        // branch only requests a refresh; the shown values are written by the lazyLoad
        // subscription.
        if (AppHolder.isLogin()) {
            AppHolder.refreshUserInfo()
            setViewVisible(requireView().findViewById(R.id.rsv_rating))
            requireView().findViewById<TextView>(R.id.nameTv).textSize = 24f
        } else {
            // Every field that lazyLoad fills is reset here, and the counters fall back to "0", so
            // no previous user's data stays visible after logout.
            setViewInvisible(requireView().findViewById(R.id.rsv_rating))
            requireView().findViewById<TextView>(R.id.nameTv).textSize = 18f
            requireView().findViewById<TextView>(R.id.nameTv).text = "登录注册"
            requireView().findViewById<TextView>(R.id.statusTv).text = ""
            requireView().findViewById<RCImageView>(R.id.headIv).setImageResource(R.mipmap.ic_launcher)
            requireView().findViewById<TextView>(R.id.numTv).text = ""
            requireView().findViewById<TextView>(R.id.eventTimeTv).text = "0"
            requireView().findViewById<TextView>(R.id.eventNextTv).text = "0"
            requireView().findViewById<TextView>(R.id.eventIntegralTv).text = "0"
            // Clearing the listener stops the number dialog from opening with details captured
            // from an earlier emission.
            requireView().findViewById<LinearLayout>(R.id.numberLayout).setOnClickListener(null)
        }
    }

    override fun lazyLoad() {
        // The subscription is bound to scopeProvider, so it is disposed with the fragment. toMain
        // delivers emissions on the main thread, which the view writes below need.
        AppHolder.observeUserInfo()
            .toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // Glide is tied to this fragment's lifecycle, and placeholder and error use the
                // same image, so a loading avatar and a failed one look the same.
                Glide.with(this)
                    .load(it.avatar)
                    .error(R.drawable.img_placeholder_square)
                    .placeholder(R.drawable.img_placeholder_square)
                    .into(requireView().findViewById<RCImageView>(R.id.headIv))
                requireView().findViewById<TextView>(R.id.nameTv).text = it.realName
                requireView().findViewById<RatingStarView>(R.id.rsv_rating)
                    .setRating(it.score.toFloat())
                requireView().findViewById<TextView>(R.id.statusTv).text =
                    it.score.toFloat().run {
                        // Score thresholds: at most 2 gives the first label, above 2 up to 4 the
                        // second, above 4 the third; for example 4.0 gives the second and 4.5 the
                        // third.
                        when {
                            this <= 2 -> "信誉较低"
                            this <= 4 -> "信誉良好"
                            else -> "优秀"
                        }
                    }
                requireView().findViewById<TextView>(R.id.eventTimeTv).text = it.serviceTime
                requireView().findViewById<TextView>(R.id.eventNextTv).text = it.activityNum
                // A null or empty reward value shows "0", matching the logged-out default;
                // serviceTime and activityNum are written without such a fallback.
                requireView().findViewById<TextView>(R.id.eventIntegralTv).text =
                    if (it.rewardPoints.isNullOrEmpty()) "0" else it.rewardPoints
                requireView().findViewById<TextView>(R.id.numTv).text = it.volunteerNo
                // The listener is replaced on each emission and captures that emission's data, so
                // the dialog always shows the latest values.
                requireView().findViewById<LinearLayout>(R.id.numberLayout).setOnClickListener { _ ->
                    var dialog = LecDialog(
                        requireActivity() as BaseActivity,
                        it.volunteerNo,
                        it.realName,
                        it.organization,
                        it.activityNum,
                        it.serviceTime,
                        DateUtil.getDateText(Date(), DateUtil.YMD_BREAK),
                        it.sex,
                        it.avatar
                    )
                    dialog.show(requireActivity().supportFragmentManager, "num")
                }
            }
    }

    /**
     * Left empty because all user data arrives through the lazyLoad subscription.
     */
    override fun initData() {
    }

}
