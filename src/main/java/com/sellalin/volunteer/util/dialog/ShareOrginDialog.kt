/*
 * Shows a shareable card built from nine display strings passed to the constructor. After the
 * layout is inflated, onViewCreated loads the image with Glide, fills the text views with labelled
 * values and wires two share buttons. Both buttons pass the same shareLayout to
 * ShareHelper.shareImg, so what gets shared is the card as rendered, and they differ only in the
 * target constant.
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
import com.mxit.mxui.roundview.RCImageView

/**
 * Each value is shown exactly as passed, with no number formatting, so numeric fields arrive
 * already converted to strings.
 */
class ShareOrginDialog(val img: String, val name: String, val time: String, val next: String, val people: String,
                       val type: String, val address: String, val linkman: String, val phone: String) : BaseDialog() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false, which leaves attaching the view to the dialog machinery.
        return inflater.inflate(R.layout.dialog_create_share_orgin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same drawable serves as placeholder and error image, so a failed load looks the same
        // as one still in progress.
        Glide.with(this).load(img).error(R.drawable.img_placeholder_square).placeholder(R.drawable.img_placeholder_square)
                .into(requireView().findViewById<RCImageView>(R.id.imgIv))
        requireView().findViewById<TextView>(R.id.nameTv).setText(name)
        // For example, a time of "3" displays the label followed by "3小时".
        requireView().findViewById<TextView>(R.id.timeTv).setText("服务时长：${time}小时")
        requireView().findViewById<TextView>(R.id.nextTv).setText("活动次数：${next}次")
        requireView().findViewById<TextView>(R.id.peopleTv).setText("组织人数：${people}人")
        requireView().findViewById<TextView>(R.id.typeTv).setText("组织类型：${type}")
        // The address is shown bare, without the label prefix the other fields get.
        requireView().findViewById<TextView>(R.id.addressTv).setText(address)
        requireView().findViewById<TextView>(R.id.linkmanTv).setText("联  系  人：${linkman}")
        requireView().findViewById<TextView>(R.id.phoneTv).setText("联系电话：${phone}")

        requireView().findViewById<ImageView>(R.id.wechatIv).setOnClickListener {
            // shareLayout is looked up when the button is clicked, so it captures the text already
            // set above.
            ShareHelper.shareImg(requireView().findViewById<LinearLayout>(R.id.shareLayout), ShareHelper.CHAT)
        }

        requireView().findViewById<ImageView>(R.id.circleIv).setOnClickListener {
            ShareHelper.shareImg(requireView().findViewById<LinearLayout>(R.id.shareLayout), ShareHelper.CIRCLE)
        }
    }

}
