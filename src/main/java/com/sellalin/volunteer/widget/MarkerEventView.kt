/*
 * Fills and animates the map's event detail panel, keeping one panel at a time in the shared
 * fields. showView binds an EventDetail to the child views of the panel it is given, wires its
 * buttons and, if asked, slides it up from below. hideView slides the tracked panel down; when the
 * slide ends it hides the panel and forgets it. hideView does nothing until showView has stored a
 * panel, and it returns at once once a slide-out has finished.
 */
package com.sellalin.volunteer.widget

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.model.DictBean
import com.sellalin.volunteer.ui.volunteer.home.EventDetailActivity
import com.sellalin.volunteer.ui.volunteer.home.model.EventDetail
import com.sellalin.volunteer.util.dialog.ShareEventDialog
import com.sellalin.volunteer.util.getDict
import com.sellalin.volunteer.util.getNoMoreThanTwoDigits
import com.mx.draberex.ui.BaseActivity

/***活动标点view*/
object MarkerEventView {
    /**
     * The last slide animation built by showView or hideView, replaced on each call.
     */
    var translate: TranslateAnimation? = null
    /**
     * The panel currently shown. showView sets it, and hideView clears it when its slide-out ends.
     */
    var view: View? = null

    fun showView(
        activity: BaseActivity,
        view: View,
        activityBean: EventDetail,
        dictList: List<DictBean>,
        closeClick: () -> Unit,
        collectClick: (String) -> Unit,
        isShowAnim: Boolean
    ) {
        // Hide the earlier panel before tracking the new one, because once this field is
        // overwritten that panel can no longer be hidden here.
        // A slide-out still running ends here, so its end cannot hide the new panel later.
        this.view?.clearAnimation()
        this.view?.visibility = View.GONE
        // The panel is bound and tracked even when isShowAnim is false.
        this.view = view
        val closeIv = view.findViewById<ImageView>(R.id.closeIv)
        val collectIv = view.findViewById<ImageView>(R.id.collectIv)
        val shareIv = view.findViewById<ImageView>(R.id.shareIv)
        val logoIv = view.findViewById<ImageView>(R.id.logoIv)
        val nameTv = view.findViewById<TextView>(R.id.nameTv)
        val distanceTv = view.findViewById<TextView>(R.id.distanceTv)
        val typeTv = view.findViewById<TextView>(R.id.typeTv)
        val descTv = view.findViewById<TextView>(R.id.descTv)
        val introTitleTv = view.findViewById<TextView>(R.id.introTitleTv)
        val lockDetailIv = view.findViewById<ImageView>(R.id.lockDetailIv)
        Glide.with(activity).load(activityBean.logo).placeholder(R.drawable.img_placeholder_square)
            .error(R.drawable.img_placeholder_square).into(logoIv)
        nameTv.text = activityBean.activityName
        // The text is the distance prefix, the formatted distance, the unit, two spaces and the
        // site, in that order.
        distanceTv.text =
            "距您${getNoMoreThanTwoDigits(activityBean.distance.toDouble())}公里" + "  ${activityBean.activitySite}"
        // When several entries match, the last one's label wins. When none matches, typeTv keeps
        // whatever text it already had.
        for (bean in dictList) {
            if (bean.dictValue == activityBean.activityType)
                typeTv.text = bean.dictLabel
        }

        descTv.text = activityBean.activityDesc
        introTitleTv.text = "活动介绍:"
        closeIv.setOnClickListener { closeClick() }
        lockDetailIv.setOnClickListener { EventDetailActivity.start(activity, activityBean.id) }
        // A collect value of "1" shows the already-collected icon; any other value, null included,
        // shows the plain one.
        collectIv.setImageResource(if (activityBean.collect == "1") R.drawable.ic_map_yetcollect_iv else R.drawable.ic_map_collect_iv)
        // activityBean.collect is read when the click happens, not when the panel is bound.
        collectIv.setOnClickListener { collectClick(activityBean.collect) }
        shareIv.setOnClickListener {
            // The dictionary is fetched again on every click, and the dialog opens in the
            // callback, tied to the activity's scope.
            getDict(DictValue.ONEDAY.type, activity.scopeProvider) { dictList ->
                for (bean in dictList) {
                    if (bean.dictValue == activityBean.status)
                        // One dialog opens for each entry whose value equals the event status, so
                        // no match means no dialog.
                        ShareEventDialog(
                            img = activityBean.picture,
                            name = activityBean.activityName,
                            status = bean.dictLabel,
                            time = activityBean.startTime + "\n" + activityBean.endTime,
                            site = activityBean.activitySite,
                            orgin = activityBean.orgName,
                            contactPerson = activityBean.contactPerson,
                            phone = activityBean.contactPhone
                        ).show(
                            activity.supportFragmentManager,
                            "share"
                        )
                }
            }
        }
        if (isShowAnim) {
            // The panel starts one full height below its place (1f relative to itself) and moves
            // up to 0 over 300 ms.
            translate = TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1f,
                Animation.RELATIVE_TO_SELF,
                0f
            )
            translate?.duration = 300
            view.startAnimation(translate)
        }
        // The panel is made visible right after the slide starts, or at once when there is no
        // slide.
        view.visibility = View.VISIBLE

    }

    fun hideView() {
        // With no tracked panel, for example after a finished slide-out, there is nothing to hide.
        if (view == null)
            return
        // Moves from the panel's own place down by one full height, the reverse of the slide-in.
        translate = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            1f
        )
        translate?.duration = 300
        translate?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                // The animation does not keep its end state, so without GONE here the panel would
                // jump back into place. Clearing the field makes a later hideView return early.
                view!!.visibility = View.GONE
                view = null
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        view?.startAnimation(translate)
    }

}
