/*
 * Shows a store's details in a card over a map and slides it in and out. showView fills the given
 * view from a StoreBean, wires its buttons to the caller's callbacks, the detail screen or a share
 * popup, and can slide the card up. hideView slides the current card down and hides it. Both
 * methods share the singleton's view and translate fields, so only one card is tracked at a time,
 * and hideView does nothing until showView has stored a view.
 */
package com.sellalin.volunteer.widget

import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.net.WebConstants
import com.sellalin.volunteer.ui.volunteer.store.StoreDetailActivity
import com.sellalin.volunteer.ui.volunteer.store.adapter.StoreMapFoodAdapter
import com.sellalin.volunteer.ui.volunteer.store.model.StoreBean
import com.sellalin.volunteer.util.ShareHelper
import com.sellalin.volunteer.util.getNoMoreThanTwoDigits
import com.mx.draberex.ui.BaseActivity
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig

object MarkerStoreView {
    /**
     * Most recent slide animation, replaced by every animated show and every hide.
     */
    var translate: TranslateAnimation? = null
    /**
     * Card currently tracked; set by showView and cleared when a hide animation ends.
     */
    var view:View? = null

    fun showView(
        activity: BaseActivity,
        view: View,
        bean: StoreBean,
        closeClick: () -> Unit,
        collectClick: (collect: String) -> Unit,
        isShowAnim: Boolean
    ) {
        // Hides the previously shown card before the reference is replaced, so two cards never
        // stay visible together. A slide-down still running ends here, so its end cannot hide
        // this card later.
        MarkerStoreView.view?.clearAnimation()
        MarkerStoreView.view?.visibility=View.GONE
        this.view = view
        val closeIv:ImageView = view.findViewById<ImageView>(R.id.closeIv)
        val collectIv: ImageView = view.findViewById(R.id.collectIv)
        val shopImageIv: ImageView = view.findViewById(R.id.shopImageIv)
        val shareIv: ImageView = view.findViewById(R.id.shareIv)
        val nameTv: TextView = view.findViewById(R.id.nameTv)
        val distanceTv: TextView = view.findViewById(R.id.distanceTv)
        val discountTv: TextView = view.findViewById(R.id.discountTv)
        val priceTv: TextView = view.findViewById(R.id.priceTv)
        val lockDetailIv: ImageView = view.findViewById(R.id.lockDetailIv)
        val foodRv: RecyclerView = view.findViewById(R.id.foodRv)

        Glide.with(activity)
            .load(bean.shopLogo)
            .placeholder(R.drawable.img_placeholder_square)
            .error(R.drawable.img_placeholder_square)
            .into(shopImageIv)

        nameTv.text = bean.shopName
        // Shows the distance in kilometres, formatted by getNoMoreThanTwoDigits, followed by the
        // store location.
        distanceTv.text = "距您" + getNoMoreThanTwoDigits(bean.distance.toDouble()) + "公里  " + bean.shopLocation
        discountTv.text = "折扣：" + bean.discount + "折"
        priceTv.text = "¥59/人"
        // A new adapter is made on every call, so pictures from an earlier store never linger;
        // with a null shopPicture the list stays empty.
        val adapter = StoreMapFoodAdapter()
        foodRv.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        foodRv.adapter = adapter
        bean.shopPicture?.let {
            // Each comma-separated entry becomes one item, so a.jpg,b.jpg gives two pictures,
            // while an empty string still gives one empty item.
            adapter.setNewInstance(it.split(",").toMutableList())
        }

        closeIv.setOnClickListener {
            closeClick()
        }
        lockDetailIv.setOnClickListener {
            StoreDetailActivity.start(activity, bean.id)
        }
        // Only a collect value of exactly 1 shows the collected icon; any other value, null
        // included, shows the uncollected one.
        collectIv.setImageResource(if (bean.collect=="1")R.drawable.ic_map_yetcollect_iv else R.drawable.ic_map_collect_iv)
        collectIv.setOnClickListener {
            // Passes the state as it was when the card was built, not the toggled state. A null
            // collect passes as uncollected.
            collectClick(bean.collect.orEmpty())
        }

        shareIv.setOnClickListener {
            QuickPopupBuilder.with(activity)
                .contentView(R.layout.dialog_create_share)
                .config(
                    QuickPopupConfig()
                        .withClick(R.id.wxmpsharetv, {
                            ShareHelper.shareUrl(
                                activity,
                                WebConstants.webSite,
                                bean.shopName,
                                bean.shopLocation,
                                bean.shopLogo,
                                ShareHelper.CHAT
                            )
                        }, true)
                        .withClick(R.id.wxsharetv, {
                            // Takes the same arguments as the chat share above; only the target
                            // constant differs.
                            ShareHelper.shareUrl(
                                activity,
                                WebConstants.webSite,
                                bean.shopName,
                                bean.shopLocation,
                                bean.shopLogo,
                                ShareHelper.CIRCLE
                            )
                        }, true)
                        .gravity(Gravity.BOTTOM)
                ).show()
        }

        if (isShowAnim) {
            // Y runs from 1 to 0 of the view's own height, so the card starts one full height
            // below its place and slides up into it over 300 ms.
            translate = TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0F,
                Animation.RELATIVE_TO_SELF,
                0F,
                Animation.RELATIVE_TO_SELF,
                1F,
                Animation.RELATIVE_TO_SELF,
                0F
            )
            translate!!.duration = 300
            view.startAnimation(translate)
        }
        // Set after the animation starts, so the card becomes visible either way; with isShowAnim
        // false it simply appears.
        view.visibility = View.VISIBLE
    }

    fun hideView() {
        // Returns early when nothing has been shown yet, or when the last hide has finished and
        // cleared the reference.
        if (view == null) return
        // Mirrors the show animation: Y goes from 0 to 1 of the view's height, sliding the card
        // down out of place.
        translate = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0F,
            Animation.RELATIVE_TO_SELF,
            0F,
            Animation.RELATIVE_TO_SELF,
            0F,
            Animation.RELATIVE_TO_SELF,
            1F
        )
        translate!!.duration = 300
        translate!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            // Hides the card only once the slide finishes, then drops the reference so the next
            // hideView returns early.
            override fun onAnimationEnd(animation: Animation) {
                view!!.visibility = View.GONE
                view=null
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

        })
        view!!.startAnimation(translate)
    }
}
