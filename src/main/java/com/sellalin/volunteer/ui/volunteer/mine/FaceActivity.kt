/*
 * Lets the user set a face photo. Tapping faceIv opens a single-choice album picker, then Luban
 * compresses the picked image and UCrop crops it square. onActivityResult hands the cropped file
 * to FaceViewModel.updateFace. initData shows the stored face picture from the user info stream
 * and, when the view model reports an upload, toasts and loads the returned image URL. initData
 * reads mViewModel, so initView must have set it first.
 */
package com.sellalin.volunteer.ui.volunteer.mine

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.ui.volunteer.mine.model.FaceViewModel
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mxit.mxui.album.buildGifFilter
import com.mxit.mxui.album.buildSizeFilter
import com.mxit.mxui.crop.CropUtil
import com.uber.autodispose.autoDispose
import com.yalantis.ucrop.UCrop
import com.yanzhenjie.album.Album
import kotlinx.android.synthetic.main.activity_face.*

import java.io.File

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class FaceActivity : BaseActivity() {

    private lateinit var mViewModel : FaceViewModel

    override fun getLayoutId() = R.layout.activity_face

    override fun getToolbarTitle() = "设置人脸"

    override fun getMultiStateReplaceView(): View? = null

    override fun initView() {
        val viewModel = ViewModelProvider(this).get(FaceViewModel::class.java)
        renderMultiState(viewModel)
        renderDialogState(viewModel)
        mViewModel = viewModel

        verifyTv.setOnClickListener {
        }
        faceIv.setOnClickListener {
            choiceImage()
        }
    }

    override fun initData() {
        AppHolder.observeUserInfo()
            .toMain()
            .autoDispose(scopeProvider)
            .subscribe {
                // If loading facePicture fails, faceIv shows the ic_sign_face drawable instead.
                Glide.with(this).load(it.facePicture).error(R.drawable.ic_sign_face).into(faceIv)
            }

        mViewModel.observeFace()
            .toMain()
            .autoDispose(scopeProvider)
            .subscribe {
                showToast("上传成功")
                Glide.with(this).load(it.imgUrl).into(faceIv)
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only crop results are handled here; other request codes pass through super untouched,
        // and a cancelled crop does nothing.
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == UCrop.RESULT_ERROR) {
                ToastUtils.showShort("裁剪失败")
            } else if (resultCode == RESULT_OK) {
                // On success the cropped file's Uri is read from the result Intent; a null Uri
                // means no upload is started.
                val resultUri = UCrop.getOutput(data!!)
                if (resultUri != null) {
                    val file = UriUtils.uri2File(resultUri)
                    mViewModel.updateFace(file)
                }
            }
        }
    }

    private fun choiceImage() {
        val buildSizeFilter = buildSizeFilter()
        val buildGifFilter = buildGifFilter()
        Album.image(this)
            .singleChoice()
            .camera(true)
            .columnCount(2)
            .filterSize(buildSizeFilter)
            .filterMimeType(buildGifFilter)
            .onResult {
                // Single choice yields at most one item; getOrNull(0) turns an empty result into a
                // no-op instead of an exception.
                it.getOrNull(0)?.also { media ->
                    startCrop(Uri.fromFile(File(media.path)))
                }
            }
            .start()
    }

    private fun startCrop(uri: Uri) {
        // Cropping starts only in onSuccess, so a failed compression shows a toast and never opens
        // the cropper.
        Luban.with(this)
            .load(uri) // 传入要压缩的图片
            .ignoreBy(200) // 忽略不压缩图片的大小
            .setTargetDir(Environment.getExternalStorageDirectory().path) // 设置压缩后文件存储位置
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}
                override fun onSuccess(file: File) {
                    // The crop is written to CropUtil's destination Uri at a 1:1 ratio, and start
                    // delivers the result back to onActivityResult under UCrop.REQUEST_CROP.
                    UCrop.of(Uri.fromFile(file), CropUtil.getDestUri(this@FaceActivity))
                        .withAspectRatio(1f, 1f)
                        .withOptions(CropUtil.getDefaultOption(this@FaceActivity))
                        .start(this@FaceActivity)
                }

                override fun onError(e: Throwable) {
                    showToast("图片压缩失败")
                }
            }).launch()
    }
}
