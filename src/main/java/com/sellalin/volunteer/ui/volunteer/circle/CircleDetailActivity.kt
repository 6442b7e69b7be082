/*
 * Shows a single circle post, loaded by the "id" extra, with its author, time, place, text, either
 * an image grid or a video cover, like and comment counts, and a two-tab pager for the likers and
 * comments lists. initView must run before initData, because it assigns the lateinit mViewModel
 * and circleId that the subscriptions use. initView also requests the first load and wires the
 * like and comment buttons. initData binds three view-model streams to the main thread and the
 * activity scope. Each detail emission goes through initDetail, while a comment or like result
 * triggers a refetch that feeds the same detail stream.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.sellalin.volunteer.ui.volunteer.circle

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.event.CircleList
import com.sellalin.volunteer.net.WebConstants
import com.sellalin.volunteer.ui.admin.MemInfoActivity
import com.sellalin.volunteer.ui.volunteer.circle.model.CircleDetailViewModel
import com.sellalin.volunteer.ui.volunteer.circle.model.DynamicDetailBean
import com.sellalin.volunteer.ui.volunteer.circle.model.ReqComment
import com.sellalin.volunteer.ui.volunteer.circle.model.ReqPrised
import com.sellalin.volunteer.util.DateUtil
import com.sellalin.volunteer.util.InputTextMsgDialog
import com.sellalin.volunteer.util.ShareHelper
import com.mx.draberex.app.MxGlobal
import com.mx.draberex.ext.click
import com.mx.draberex.ext.color
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.ui.BaseFragment
import com.mx.draberex.utils.SimpleFragmentPagerAdapter
import com.mx.draberex.utils.setViewGone
import com.mx.draberex.utils.setViewVisible
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.uber.autodispose.autoDisposable
import kotlinx.android.synthetic.main.activity_circledetail.*
import org.jetbrains.anko.startActivity
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig

class CircleDetailActivity : BaseActivity() {

    lateinit var mViewModel: CircleDetailViewModel
    internal var inputTextMsgDialog: InputTextMsgDialog? = null
    /**
     * Local like state. It starts from the "userPrised" extra, chooses between a like and a cancel
     * call, picks the heart icon, and is flipped on each prisedPut emission observed in initData.
     */
    private var userPrised = false

    override fun initView() {
        // ViewModelProvider keeps this view model for the activity's lifetime, so the same
        // instance serves every subscription in initData.
        mViewModel = ViewModelProvider(this).get(CircleDetailViewModel::class.java)
        renderMultiState(mViewModel)
        renderDialogState(mViewModel)
        inputTextMsgDialog = InputTextMsgDialog(this)
        // The toolbar's right icon gets the "more" drawable but is then hidden, so it takes no
        // clicks here.
        initToolbar {
            right0 {
                (this as ImageView).setImageResource(R.drawable.ic_circle_detail_more)
                setViewGone()
            }
        }
        // The property initializer for circleId runs at construction, before initView, so this
        // value is not overwritten by the "" default. It is reused for every refetch and like
        // call.
        circleId = intent.getStringExtra("id")
        // The first load passes false; the refreshes after a comment or like in initData pass
        // true.
        mViewModel.getCircleDetail(false, circleId)
        userPrised = intent.getBooleanExtra("userPrised", false)
        likeIv.setImageResource(if (userPrised) R.drawable.ic_circle_like else R.drawable.ic_circle_unlike)
        // Tapping the heart cancels when userPrised is true and likes otherwise. The like request
        // is built only when AppHolder.user is non-null, so with no user nothing is sent.
        likeIv.setOnClickListener {
            if (userPrised) {
                mViewModel.prisedCancelPut(circleId)
            } else {
                AppHolder.user?.run {
                    mViewModel.prisedPut(
                        ReqPrised(
                            circleId,
                            avatar,
                            realName,
                            DateUtil.getNowDateText(DateUtil.YMDHMS_BREAK)!!,
                            userName
                        )
                    )
                }
            }
        }
        // The input is cleared on each open. The send handler is only attached in initDetail, so
        // this file sets none until the first detail has arrived.
        comTv.setOnClickListener {
            inputTextMsgDialog?.setText("")
            inputTextMsgDialog?.show()
        }
        initIndicator()
    }
    /**
     * Default id used only until initView reads the intent.
     */
    private var circleId = ""
    /**
     * Multi-state views, such as loading or error, are swapped in over the view with id layout.
     */
    override fun getMultiStateReplaceView(): View =
        findViewById<ConstraintLayout>(R.id.layout)

    override fun initData() {
        mViewModel.observeCircleDetail()
            .toMain()
            .autoDisposable(getScopeProvider())
            .subscribe {
                initDetail(it)
            }
        // A successful comment is shown by reloading the whole post, which refreshes the comment
        // count and tab label through initDetail.
        mViewModel.observeCommentPut()
            .toMain()
            .autoDisposable(getScopeProvider()).subscribe {
                mViewModel.getCircleDetail(true, circleId)
            }
        // Each emission flips userPrised and redraws the icon locally before the refetch, so the
        // icon does not wait for the new detail.
        mViewModel.observePrisedPut()
            .toMain()
            .autoDisposable(getScopeProvider()).subscribe {
                userPrised = !userPrised
                likeIv.setImageResource(if (userPrised) R.drawable.ic_circle_like else R.drawable.ic_circle_unlike)
                mViewModel.getCircleDetail(true, circleId)
                // Tells the list screen which row changed, using the "pos" given to start() and
                // this post's id. If "pos" is missing, row 0 is used.
                MxGlobal.bus.post(CircleList(intent.getIntExtra("pos", 0), circleId))
            }
    }

    /**
     * Runs on every detail emission, so all click and send listeners set here are replaced and
     * capture the latest dynamicBean.
     */
    private fun initDetail(dynamicBean: DynamicDetailBean) {
        Glide
            .with(this)
            .load(dynamicBean.avatar)
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(iv_img)
        nameTv.text = dynamicBean.realName
        if (!dynamicBean.createTime.isNullOrEmpty()) {
            timeTv.text =
                DateUtil.showTimeText(
                    DateUtil.getDate(
                        dynamicBean.createTime,
                        DateUtil.YMDHMS_BREAK_HALF
                    )
                )
        }
        addressTv.text = dynamicBean.location
        contentTv.text = dynamicBean.text
        // Only type "1" is an image post. Any other value, null included, takes the video branch.
        // For example, imagesUrl "a.jpg,b.jpg" becomes a two-item list for the grid, and a null
        // imagesUrl passes null.
        if (dynamicBean.type == "1") {
            nineLayout.setViewVisible()
            videoLayout.setViewGone()
            val urlList = dynamicBean.imagesUrl?.split(",")
            // The grid is set to show a limited number of images, not all of them, with 5f spacing
            // between cells.
            nineLayout.setIsShowAll(false)
            nineLayout.setSpacing(5f)
            nineLayout.setUrlList(urlList)
        } else {
            videoLayout.setViewVisible()
            nineLayout.setViewGone()
            Glide
                .with(this)
                .load(dynamicBean.videoUrl)
                .placeholder(R.drawable.img_placeholder_square)
                .error(R.drawable.img_placeholder_square)
                .into(videoImg)
            // Tapping the video cover opens the player with this post's videoUrl.
            videoImg.setOnClickListener {
                VideoDetailActivity.start(this, dynamicBean.videoUrl)
            }
        }
        // Tab labels carry the list sizes. A post with three likes and no comments shows "赞 3" and
        // "评论 0".
        prisedTv.text = "赞 ${dynamicBean.prisedList.size}"
        commentTv.text = "评论 ${dynamicBean.commentList.size}"
        // The comment is sent with this post's id and author name and username, plus the current
        // user's avatar, id, real name and username and the current time. The request is skipped
        // when AppHolder.user is null.
        inputTextMsgDialog?.setmOnTextSendListener(object :
            InputTextMsgDialog.OnTextSendListener {
            override fun onTextSend(msg: String?) {
                AppHolder.user?.run {
                    mViewModel.commentPut(
                        ReqComment(
                            dynamicBean.id,
                            avatar,
                            userId,
                            realName,
                            msg!!,
                            DateUtil.getNowDateText(DateUtil.YMDHMS_BREAK)!!,
                            dynamicBean.realName,
                            dynamicBean.userName,
                            userName,
                        )
                    )
                }
            }
        })
        // Both popup targets share the same link, WebConstants.webSite, titled with activityName
        // and described by the post text. wxFriendCons sends to a WeChat chat session and
        // btCloseCons to the timeline. The thumbnail is the first image of an image post
        // ("a.jpg,b.jpg" gives "a.jpg") or the videoUrl otherwise.
        shareIv.setOnClickListener {
            QuickPopupBuilder.with(this@CircleDetailActivity)
                .contentView(R.layout.dialog_create_share)
                .config(
                    QuickPopupConfig().withClick(R.id.wxFriendCons, {
                        ShareHelper.shareUrl(
                            this,
                            WebConstants.webSite,
                            dynamicBean.activityName,
                            desc = dynamicBean.text,
                            img = if (dynamicBean.type == "1") dynamicBean.imagesUrl?.split(",")
                                ?.get(0) else dynamicBean.videoUrl,
                            mTargetScene = SendMessageToWX.Req.WXSceneSession
                        )
                    }, true)
                        .withClick(R.id.btCloseCons, {
                            ShareHelper.shareUrl(
                                this,
                                WebConstants.webSite,
                                dynamicBean.activityName,
                                desc = dynamicBean.text,
                                img = if (dynamicBean.type == "1") dynamicBean.imagesUrl?.split(",")
                                    ?.get(0) else dynamicBean.videoUrl,
                                mTargetScene = SendMessageToWX.Req.WXSceneTimeline
                            )
                        }, true)
                        .gravity(Gravity.BOTTOM)
                )
                .show()
        }
        // Tapping the author's avatar opens their member page using the post's userId and
        // userName.
        iv_img.click(getScopeProvider()) {
            MemInfoActivity.start(
                this@CircleDetailActivity,
                dynamicBean.userId,
                dynamicBean.userName
            )
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_circledetail

    override fun getToolbarTitle(): String = "详情"

    /**
     * Fragment order must match the titles and the indexes 0 and 1 used by the tab handlers below,
     * with likes first and comments second.
     */
    private fun initIndicator() {
        val titles = listOf("赞", "评论")
        val prisedListFragment = PrisedListFragment()
        val commentListFragment = CommentListFragment()
        val list = listOf<BaseFragment>(prisedListFragment, commentListFragment)
        view_pager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager, list, titles)
        // A tap restyles both tabs and then moves the pager. A swipe is restyled by onPageSelected
        // instead.
        prisedTv.setOnClickListener {
            prisedTv.setTextColor(color(R.color.colorPrimary))
            prisedTv.setBackgroundResource(R.drawable.shape_e0eafd_20)
            commentTv.setTextColor("#cccccc".color())
            commentTv.setBackgroundResource(R.drawable.shape_f5f5f5_20)
            view_pager.currentItem = 0
        }
        commentTv.setOnClickListener {
            commentTv.setTextColor(color(R.color.colorPrimary))
            commentTv.setBackgroundResource(R.drawable.shape_e0eafd_20)
            prisedTv.setTextColor("#cccccc".color())
            prisedTv.setBackgroundResource(R.drawable.shape_f5f5f5_20)
            view_pager.currentItem = 1
        }
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Only positions 0 and 1 exist. The inactive tab here gets the shape_f5f5f5_10
            // background, while tab taps use shape_f5f5f5_20.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    prisedTv.setTextColor(color(R.color.colorPrimary))
                    prisedTv.setBackgroundResource(R.drawable.shape_e0eafd_20)
                    commentTv.setTextColor("#cccccc".color())
                    commentTv.setBackgroundResource(R.drawable.shape_f5f5f5_10)
                } else if (position == 1) {
                    commentTv.setTextColor(color(R.color.colorPrimary))
                    commentTv.setBackgroundResource(R.drawable.shape_e0eafd_20)
                    prisedTv.setTextColor("#cccccc".color())
                    prisedTv.setBackgroundResource(R.drawable.shape_f5f5f5_10)
                }
            }

        })
    }

    companion object {
        /**
         * Passes the three extras this screen reads: "id" for loading and liking, "userPrised" for
         * the starting heart state, and "pos" for the row reported in the CircleList bus event.
         */
        fun start(context: Context, id: String, userPrised: Boolean, pos: Int) {
            context.startActivity<CircleDetailActivity>(
                "id" to id,
                "userPrised" to userPrised,
                "pos" to pos
            )
        }
    }
}
