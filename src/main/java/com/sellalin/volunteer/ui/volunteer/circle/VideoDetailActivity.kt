/*
 * Video player page for the volunteer circle. Callers open it through start, which shows a toast
 * instead of opening the page when the URL is empty and otherwise passes the URL as the "url"
 * extra. initData reads that extra and hands it to a Jzvd player backed by JZMediaExo. Playback is
 * released whenever the page pauses, and the back key goes to Jzvd first.
 */
package com.sellalin.volunteer.ui.volunteer.circle

import android.content.Context
import android.content.pm.ActivityInfo
import android.view.View
import android.view.WindowManager

import cn.jzvd.Jzvd

import com.blankj.utilcode.util.ToastUtils
import com.sellalin.volunteer.R
import com.sellalin.volunteer.util.JZMediaExo
import com.mx.draberex.ui.BaseActivity

import kotlinx.android.synthetic.main.activity_videodetail.*
import org.jetbrains.anko.startActivity

/**
 * @Description: 志愿圈子-视频播放
 */
class VideoDetailActivity : BaseActivity() {


    companion object {
        fun start(context: Context, url: String) {
            if (url.isEmpty()) {
                ToastUtils.showShort("暂无视频播放！")
                return
            }
            context.startActivity<VideoDetailActivity>(
                "url" to url
            )
        }
    }

    override fun getLayoutId(): Int {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return R.layout.activity_videodetail
    }

    override fun initView() {
        closeIv.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        val url = intent.getStringExtra("url")
        if (!url.isNullOrEmpty()) {
            initializePlayer(url)
        }
    }

    private fun initializePlayer(url: String) {
        // These are static Jzvd settings, so they also apply to any Jzvd player created
        // afterwards; setting both to portrait keeps full-screen playback from rotating.
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        jz_video.setUp(url, "")
        // Only the class is passed on; the instance built here serves just to obtain it.
        jz_video.setMediaInterface(JZMediaExo(jz_video).javaClass)
        jz_video.startVideoAfterPreloading()
    }


    override fun onBackPressed() {
        if (Jzvd.backPress()) return
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    override fun getToolbarTitle(): String = ""
    override fun getMultiStateReplaceView(): View? = null
    override fun statusBarDarkFont() = false
}
