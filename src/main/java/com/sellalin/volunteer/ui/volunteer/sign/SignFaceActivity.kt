/*
 * Runs a face sign-in screen that shows the user's avatar and the name and time passed in, then
 * opens camera 1 into a preview once camera permission is granted. Tapping verify takes a picture.
 * The JPEG bytes are written to external storage and compressed with Luban. After a location fix,
 * the compressed file, the place text and the id go to the view model. The view model answers on
 * two streams: success shows a dialog that finishes the activity, and an error hands the extras to
 * SignFaceErrorActivity.
 */
package com.sellalin.volunteer.ui.volunteer.sign

import android.Manifest
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.os.Environment
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.ui.volunteer.home.model.SignFaceViewModel
import com.sellalin.volunteer.ui.volunteer.sign.dialog.DialogSignSuccess
import com.sellalin.volunteer.util.DateUtil
import com.sellalin.volunteer.util.PermissionUtil
import com.sellalin.volunteer.widget.CameraPreview
import com.valrivel.driver.util.location.LocationListener
import com.valrivel.driver.util.location.LocationUtils
import com.mx.draberex.ext.click
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.utils.setViewVisible
import com.mxit.mxui.roundview.RCImageView
import com.permissionx.guolindev.PermissionX
import com.uber.autodispose.autoDispose

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_signface.*

import org.jetbrains.anko.startActivity

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class SignFaceActivity : BaseActivity() {

    private lateinit var mViewModel: SignFaceViewModel

    /**
     * Stays null unless camera permission was granted and initCamera ran.
     */
    private var mCamera: Camera? = null

    companion object {
        /**
         * The extra keys "id", "name" and "time" are read back later in initData and in the
         * picture callback, so they must stay in step.
         */
        fun start(context: Context, id: String, name: String, time: String) {
            context.startActivity<SignFaceActivity>("id" to id, "name" to name, "time" to time)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_signface

    override fun getToolbarTitle(): String? = null

    override fun getMultiStateReplaceView(): View? = null

    /**
     * The preview is stopped and the callback cleared before release, and the field is then nulled
     * so any later mCamera?. call does nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mCamera != null) {
            mCamera?.stopPreview()
            mCamera?.setPreviewCallback(null)
            mCamera?.release()
            mCamera = null
        }
    }

    override fun initView() {
        mViewModel = ViewModelProvider(this).get(SignFaceViewModel::class.java)
        renderMultiState(mViewModel)
        renderDialogState(mViewModel)

        initToolbar {
            right0 {
                (this as RCImageView).setRoundAsCircle(true)
                Glide.with(context).load(AppHolder.user?.avatar).error(R.drawable.img_placeholder_square)
                    .placeholder(R.drawable.img_placeholder_square)
                    .into(this as ImageView)
                setViewVisible()
            }
        }

        nameTv.text = intent.getStringExtra("name")
        timeTv.text = intent.getStringExtra("time")

        PermissionX.init(this)
            .permissions(
                Manifest.permission.CAMERA
            ).request { allGranted, _, _ ->
                if (allGranted) {
                    // The verify click is only registered inside initCamera, so with permission
                    // denied, tapping verify does nothing.
                    initCamera()
                } else {
                    showToast("请打开权限重试")
                }
            }

    }

    /**
     * The Triple holds latitude, longitude and place, in that order. The callback runs only on a
     * successful fix; on failure only a toast shows and no sign-in is sent.
     */
    fun location(locationResult: (Triple<Double, Double, String>) -> Unit) {
        PermissionUtil.requestLocation(this@SignFaceActivity, {
            LocationUtils.instance?.initLocation(this@SignFaceActivity, object : LocationListener {
                override fun onPlaceListener(isSucceed: Boolean, place: String, lats: Double, lons: Double) {
                    if (isSucceed) {
                        locationResult.invoke(Triple(lats, lons, place))
                    } else {
                        showToast("获取位置信息失败")
                    }
                }
            })
        })
    }

    override fun initData() {
        // Both streams are delivered on the main thread and disposed with the activity's scope.
        mViewModel.observeFace().toMain().autoDispose(scopeProvider)
            .subscribe {
                DialogSignSuccess(
                    this,
                    DateUtil.getNowDateText(DateUtil.YMDHMS_BREAK)!!,
                    intent.getStringExtra("name")
                ) {
                    finish()
                }.setOutSideDismiss(false).setOutSideTouchable(false).setBackPressEnable(false)
                    .showPopupWindow()
            }

        mViewModel.observeError().toMain().autoDispose(scopeProvider)
            .subscribe {
                // The error value is forwarded with the original extras, and finish() keeps back
                // navigation from returning here.
                SignFaceErrorActivity.start(
                    this,
                    intent.getStringExtra("id"),
                    intent.getStringExtra("name"),
                    intent.getStringExtra("time"),
                    it
                )
                finish()
            }

    }

    private fun initCamera() {
        //0.取摄像头实例
        mCamera = Camera.open(1)
        //1.创建Preview view
        val preview = CameraPreview(this, mCamera!!)
        camera_preview.addView(preview)

        val parameters = mCamera?.parameters
        // The callback receives JPEG bytes.
        parameters?.pictureFormat = ImageFormat.JPEG

        //获取设备支持的previewSize
        val previewSizes = parameters!!.supportedPreviewSizes

        var previewWidth = 720
        var previewHeight = 720

        // The last listed size with both sides at least 720 wins, not the largest one. For
        // example, with [1920x1080, 1280x720, 640x480] the result is 1280x720. With no match, or
        // only one size listed, 720x720 is kept.
        if (previewSizes.size > 1) {
            previewSizes.forEach {
                if (it.width >= 720 && it.height >= 720) {
                    previewWidth = it.width
                    previewHeight = it.height
                }
            }
        }

        //指定预览分辨率
        parameters.setPreviewSize(previewWidth, previewHeight)

        // getParameters hands back a copy, so the changes only take effect once they are set back
        // here.
        mCamera?.parameters = parameters

        verifyTv.click(scopeProvider) {
            mCamera?.takePicture(null, null, mPictureCallback)
        }

    }

    var mPictureCallback = Camera.PictureCallback { b, _ ->
        // Taking a picture stops the preview; it runs again so the next tap can take another.
        mCamera?.startPreview()
        val sdRoot = Environment.getExternalStorageDirectory().path

        try {
            // Every picture is written to this same fixed path, overwriting the one before.
            val file = File("$sdRoot${File.separator}tt001.png")
            val fos = FileOutputStream(file)
            fos.write(b)
            fos.close()

            // Files below the ignoreBy threshold (Luban counts it in KB) are passed through
            // uncompressed, and output goes to the storage root.
            Luban.with(this)
                .load(file)
                .ignoreBy(200)
                .setTargetDir(sdRoot)
                .setCompressListener(object : OnCompressListener {
                    // No progress is shown while compression runs.
                    override fun onStart() {

                    }

                    override fun onSuccess(file: File) {
                        // Only the place text from the location result is sent; latitude and
                        // longitude are not used here.
                        location {
                            mViewModel.faceSignIn(file, it.third, intent.getStringExtra("id"))
                        }
                    }

                    // A compression error is swallowed, so no sign-in request is made and no
                    // message is shown.
                    override fun onError(e: Throwable) {

                    }
                }).launch()
        } catch (e: IOException) {
            // A write failure is only logged; compression and sign-in are skipped.
            e.printStackTrace()
        }
    }

}
