/*
 * A dialog that lays out a volunteer event as a shareable card with a cover image, name, status
 * badge, time, site, organiser, contact and phone. Two icons pass the same shareLayout view to
 * ShareHelper.shareImg, and they differ only in the CHAT or CIRCLE target constant.
 */
package com.sellalin.volunteer.util.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.util.ShareHelper
import com.mx.draberex.ui.BaseDialog
import com.mx.draberex.utils.setViewGone
import com.mxit.mxui.roundview.RCImageView

//分享志愿活动的弹窗
class ShareEventDialog(
    val img: String,
    val name: String,
    val status: String,  //进行中，未开始，已结束
    val time: String,
    val site: String,
    val orgin: String,
    val contactPerson: String,
    val phone: String
) : BaseDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_create_share_event, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Glide.with(this) ties the load to this fragment's lifecycle, so the request ends when
        // the dialog is destroyed.
        Glide.with(this)
            .load(img)   //图片url地址
            .error(R.drawable.img_placeholder_square)             //图片加载失败显示
            .placeholder(R.drawable.img_placeholder_square)            //图片加载中显示图片
            .into(requireView().findViewById<RCImageView>(R.id.imgIv))
        requireView().findViewById<TextView>(R.id.nameTv).text = name
        // The status must equal one of three exact strings. Any other value, including a
        // differently worded one, hides the badge instead of leaving a stale image. The badge is
        // set as a background, not as the image source.
        requireView().findViewById<ImageView>(R.id.shareStatusIv).run {
            when (status) {
                "进行中" -> setBackgroundResource(R.drawable.ic_new_eventdetail_status)
                "未开始" -> setBackgroundResource(R.drawable.ic_new_eventdetail_status_a)
                "已结束" -> setBackgroundResource(R.drawable.ic_new_eventdetail_status_b)
                else -> setViewGone(this)
            }
        }
        requireView().findViewById<TextView>(R.id.timeTv).text = time
        requireView().findViewById<TextView>(R.id.siteTv).text = site
        requireView().findViewById<TextView>(R.id.orginTv).text = orgin
        requireView().findViewById<TextView>(R.id.linkmanTv).text = contactPerson
        requireView().findViewById<TextView>(R.id.phoneTv).text = phone
        // shareLayout is looked up at click time, so whatever the card shows at that moment is
        // passed to ShareHelper.
        requireView().findViewById<ImageView>(R.id.wechatIv).setOnClickListener {   //转发到微信好友
            ShareHelper.shareImg(requireView().findViewById<LinearLayout>(R.id.shareLayout), ShareHelper.CHAT)
        }
        requireView().findViewById<ImageView>(R.id.circleIv).setOnClickListener {   //转发到微信朋友圈
            ShareHelper.shareImg(requireView().findViewById<LinearLayout>(R.id.shareLayout), ShareHelper.CIRCLE)
        }
    }
}
