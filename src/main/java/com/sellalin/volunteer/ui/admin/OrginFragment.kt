/*
 * Organisation home screen. initView sizes a placeholder view to the status bar height and wires
 * the settings and help rows. initData fetches the organisation's data once, and initInfo fills
 * the header and detail fields from it. The organisation type label comes from a separate
 * dictionary lookup that sets typeTv in its own callback, so it may arrive after the other fields.
 * The edit row gets its click handler only after a successful load, because it needs the
 * organisation id. onResume asks AppHolder to refresh the user info each time the fragment
 * resumes.
 */
package com.sellalin.volunteer.ui.admin

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.ui.admin.model.OrgDataInfo
import com.sellalin.volunteer.ui.volunteer.mine.HelpActivity
import com.sellalin.volunteer.ui.volunteer.mine.SettingActivity
import com.sellalin.volunteer.util.getDict
import com.gyf.immersionbar.ImmersionBar
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseFragment
import com.mxit.mxui.roundview.RCImageView
import com.uber.autodispose.AutoDispose
import io.reactivex.Single

class OrginFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_orgin

    override fun getMultiStateReplaceView(): View? = view?.findViewById<NestedScrollView>(R.id.scroll_view)

    override fun initView(parentView: View) {
        // This view occupies the status bar area, so its height is set to the real status bar
        // height to keep the content below it.
        view?.findViewById<View>(R.id.fake_status_bar)?.layoutParams?.height =
            ImmersionBar.getStatusBarHeight(requireActivity())

        view?.findViewById<RelativeLayout>(R.id.settingLayout)?.setOnClickListener {
            startActivity(Intent(activity!!,SettingActivity::class.java))
        }

        view?.findViewById<RelativeLayout>(R.id.helpLayout)?.setOnClickListener {
            startActivity(Intent(activity!!,HelpActivity::class.java))
        }
    }

    override fun initData() {
        Api.orgDataInfo()
            .flatMap {
                if (it.body()?.code == "200") {
                    // A "200" response without data yields an empty OrgDataInfo built by
                    // reflection rather than an error, so the fields then show its defaults.
                    Single.just(it.body()?.data?: OrgDataInfo::class.java.newInstance())
                } else {
                    Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
                }
            }
            .toMain()
            .doOnSubscribe {
                showLoading()
            }
            .`as`(AutoDispose.autoDisposable(getScopeProvider()))
            .subscribe({
                restoreView()
                initInfo(it)
            },{
                showError(handlerErrorInfo(it))
            })
    }

    override fun onResume() {
        super.onResume()
        AppHolder.refreshUserInfo()
    }

    private fun initInfo(orgDataInfo: OrgDataInfo){
        getDict(DictValue.TWODAY.type,getScopeProvider(),{
            // Every dictionary entry whose value equals orgType writes its label. If several
            // match, the last one in the list wins. If none match, typeTv keeps whatever text it
            // already had.
            for (dict in it){
                if (dict.dictValue == orgDataInfo.orgType){
                    view?.findViewById<TextView>(R.id.typeTv)?.text = dict.dictLabel
                }
            }

        })

        view?.findViewById<TextView>(R.id.titleTv)?.text = orgDataInfo.orgName
        Glide.with(this).load(orgDataInfo.orgLogo).error(R.drawable.img_placeholder_square).placeholder(R.drawable.img_placeholder_square).into(view!!.findViewById<RCImageView>(R.id.headIv))
        // Province and city are joined with no separator, so province "A" and city "B" display as
        // "AB".
        view?.findViewById<TextView>(R.id.locationTv)?.text = "${orgDataInfo.province}${orgDataInfo.city}"
        view?.findViewById<TextView>(R.id.phoneTv)?.text = "${orgDataInfo.contactPeople}  ${orgDataInfo.contactPhone}"
        view?.findViewById<TextView>(R.id.timeTv)?.text = orgDataInfo.createTime
        view?.findViewById<TextView>(R.id.introduceContentTv)?.text = orgDataInfo.orgDesc

        view?.findViewById<RelativeLayout>(R.id.editLayout)?.setOnClickListener {
            EditOrginActivity.start(context!!,orgDataInfo.id)
        }
    }
}
