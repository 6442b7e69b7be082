/*
 * Binds each DynamicBean post of the volunteer circle feed to an item_circlelist row. A post whose
 * type is "1" shows its comma-separated images in a NineGridTestLayout. Any other type shows a
 * video preview that opens VideoDetailActivity when tapped. Clicks on the like count, avatar, tag
 * and more icon are not handled here; they are reported through the adapter's child-click
 * listener, which the caller sets.
 */
package com.sellalin.volunteer.ui.volunteer.circle.adapter

import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.circle.VideoDetailActivity
import com.sellalin.volunteer.ui.volunteer.circle.model.DynamicBean
import com.sellalin.volunteer.util.DateUtil
import com.sellalin.volunteer.widget.NineGridTestLayout
import com.mx.draberex.ext.drawable
import com.mx.draberex.utils.setViewGone
import com.mx.draberex.utils.setViewVisible
import com.mxit.mxui.roundview.RCImageView

/**
 * @Description: 志愿圈子
 */

class CircleListAdapter : BaseQuickAdapter<DynamicBean, BaseViewHolder>(R.layout.item_circlelist) {

    init {
        // Registering these ids sends their clicks to the adapter's item-child click listener, so
        // no per-row listeners are needed for them.
        addChildClickViewIds(R.id.likeTv, R.id.cicleIv, R.id.tagTv, R.id.moreIv)
    }

    override fun convert(holder: BaseViewHolder, item: DynamicBean) {
        Glide.with(context).load(item.avatar)
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(holder.getView<ImageView>(R.id.cicleIv))
        holder.setText(R.id.nameTv, item.realName)
        // When createTime is null or empty, timeTv stays empty, so a recycled row does not keep
        // another post's time.
        holder.setText(R.id.timeTv, "")
        item.createTime?.let {
            if (it.isNotEmpty()) {
                holder.setText(
                    R.id.timeTv,
                    DateUtil.showTimeText(
                        DateUtil.getDate(
                            item.createTime,
                            DateUtil.YMDHMS_BREAK_HALF
                        )
                    )
                )
            }
        }
        holder.setText(R.id.locationTv, item.location)
        holder.setText(R.id.contentTv, item.text)
        //type=1：图片 其他：视频
        val nineLayout = holder.getView<NineGridTestLayout>(R.id.layoutNine)
        val videoLayout = holder.getView<ConstraintLayout>(R.id.videoLayout)
        val videoIv = holder.getView<RCImageView>(R.id.videoIv)
        // Both branches set the visibility of both containers because rows are recycled. Without
        // this, a row first bound to a video post and then reused for an image post would keep the
        // video layout showing.
        if (item.type == "1") {
            setViewVisible(nineLayout)
            setViewGone(videoLayout)
            // For example "a.jpg,b.jpg" yields two URLs; a null imagesUrl passes null to
            // setUrlList.
            val urlList = item.imagesUrl?.split(",")
            nineLayout.setIsShowAll(false)
            nineLayout.setSpacing(5F)
            nineLayout.setUrlList(urlList)
        } else {
            setViewVisible(videoLayout)
            setViewGone(nineLayout)
            Glide
                .with(context)
                .load(item.videoUrl)
                .placeholder(R.drawable.img_placeholder_square) //设置图片加载时的预览地址
                .error(R.drawable.img_placeholder_square)       //设置图片加载错误需要显示的图片地址
                .into(videoIv)      //设置图片显示的ImageView

            //查看视频
            videoIv.setOnClickListener {
                // The listener is replaced on every bind, so it always captures the post the row
                // currently shows. An empty videoUrl makes start show a toast instead of opening
                // the player.
                VideoDetailActivity.start(context, item.videoUrl)
            }
        }
        holder.setText(R.id.tagTv, "#${item.activityName}")
        val commentTv = holder.getView<TextView>(R.id.commentTv)
        commentTv.text = "${item.comment}"
        val likeTv = holder.getView<TextView>(R.id.likeTv)
        likeTv.text = "${item.prised}"
        // The icon is set for both states so a recycled row never keeps the previous post's like
        // state.
        likeTv.setCompoundDrawablesWithIntrinsicBounds(
            drawable(if (item.userPrised) R.drawable.ic_circle_like else R.drawable.ic_circle_unlike),
            null, null, null
        )
    }
}
