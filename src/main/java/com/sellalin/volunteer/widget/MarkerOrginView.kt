/*
 * Fills and animates the map's organization detail panel in the same way as the event panel, using
 * an OrginBean. The shared fields hold the panel shown and the last slide animation. showView
 * hides any earlier panel, binds the new one, wires its close, detail, collect and share buttons,
 * and can slide it up. hideView slides the tracked panel down, then hides and forgets it.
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
import com.sellalin.volunteer.ui.volunteer.home.OrganDetailActivity
import com.sellalin.volunteer.ui.volunteer.home.model.OrginBean
import com.sellalin.volunteer.util.dialog.ShareOrginDialog
import com.sellalin.volunteer.util.getDict
import com.sellalin.volunteer.util.getNoMoreThanTwoDigits
import com.mx.draberex.ui.BaseActivity

/***organ 点标点view*/
object MarkerOrginView {
    /**
     * Holds whichever slide animation was built last, for slide-in or slide-out.
     */
    var translate: TranslateAnimation? = null
    /**
     * Set by showView and cleared only when the hideView slide-out ends.
     */
    var view: View? = null

    fun showView(
        activity: BaseActivity,
        view: View,
        orginBean: OrginBean,
        dictList: List<DictBean>,
        closeClick: () -> Unit,
        collectClick: (String?) -> Unit,
        isShowAnim: Boolean
    ) {
        // The previous panel must be hidden now, since the reference to it is lost on the next
        // line.
        // A slide-out still running ends here, so its end cannot hide the new panel later.
        this.view?.clearAnimation()
        this.view?.visibility = View.GONE
        // Stores the new panel so that a later hideView slides this one down.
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
        Glide.with(activity).load(orginBean.orgLogo).placeholder(R.drawable.img_placeholder_square)
            .error(R.drawable.img_placeholder_square).into(logoIv)
        nameTv.text = orginBean.orgName
        // The distance prefix, the formatted distance and the unit are followed by two spaces and
        // the organization's location.
        distanceTv.text =
            "距您${getNoMoreThanTwoDigits(orginBean.distance.toDouble())}公里" + "  ${orginBean.orgLocation}"
        // The last entry whose value equals orgType sets the label. If none matches, the earlier
        // text stays.
        for (bean in dictList) {
            if (bean.dictValue == orginBean.orgType)
                typeTv.text = bean.dictLabel
        }

        descTv.text = orginBean.orgDesc
        introTitleTv.text = "组织介绍:"
        closeIv.setOnClickListener { closeClick() }
        lockDetailIv.setOnClickListener { OrganDetailActivity.start(activity, orginBean.id) }
        // Only a collect value of "1" picks the collected icon.
        collectIv.setImageResource(if (orginBean.collect == "1") R.drawable.ic_map_yetcollect_iv else R.drawable.ic_map_collect_iv)
        // collectClick gets the collect value current at click time, which may be null.
        collectIv.setOnClickListener { collectClick(orginBean.collect) }
        shareIv.setOnClickListener {
            // Each tap fetches the dictionary again. The dialog opens only from the callback,
            // within the activity's scope.
            getDict(DictValue.TWODAY.type, activity.scopeProvider) { list ->
                for (bean in list) {
                    // Entries here are matched by orgType, so each match opens a dialog and no
                    // match opens none.
                    if (bean.dictValue == orginBean.orgType)
                        ShareOrginDialog(
                            img = orginBean.orgLogo,
                            name = orginBean.orgName,
                            time = orginBean.serviceTime,
                            next = orginBean.activityNum,
                            people = orginBean.peopleNum,
                            type = bean.dictLabel,
                            address = orginBean.orgLocation,
                            linkman = orginBean.contactPeople,
                            phone = orginBean.contactPhone
                        ).show(activity.supportFragmentManager, "share")
                }
            }
        }


        if (isShowAnim) {
            // The slide starts one panel height below and ends in place, taking 300 ms.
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
        // Shown right away, whether or not the slide ran.
        view.visibility = View.VISIBLE
    }

    fun hideView() {
        // Returns early when no panel is tracked, as after a finished slide-out.
        if (view == null)
            return
        // Slides from the panel's place down by its own height.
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
                // Hiding at the end keeps the panel from jumping back once the animation stops.
                // Nulling the field makes the next hideView do nothing.
                view!!.visibility = View.GONE
                view = null
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        view?.startAnimation(translate)
    }
}
