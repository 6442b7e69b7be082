/*
 * Collects a feedback text and one uploaded image, then submits both. Tapping the image view runs
 * a chain: album pick, compression, a square crop that returns through onActivityResult, and
 * upload. The URL the upload returns is stored in imgUrl and shown in the same view. The confirm
 * button submits only when the text and imgUrl are both non-empty, and the screen finishes once
 * the server accepts the feedback.
 */
package com.sellalin.volunteer.ui.volunteer.mine

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.ui.admin.model.ImgResult
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseActivity
import com.mxit.mxui.album.buildGifFilter
import com.mxit.mxui.album.buildSizeFilter
import com.mxit.mxui.crop.CropUtil
import com.uber.autodispose.AutoDispose
import com.yalantis.ucrop.UCrop
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album

import io.reactivex.Single

import java.io.File

import kotlinx.android.synthetic.main.activity_feedback.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class FeedBackActivity : BaseActivity() {

    /**
     * Stays empty until an upload succeeds, which blocks submission; a failed later upload keeps
     * the previous URL.
     */
    var imgUrl: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun getToolbarTitle(): String {
        return "意见反馈"
    }

    override fun initData() {

    }

    override fun getMultiStateReplaceView(): View? {
        return null
    }

    override fun initView() {
        logoIv.setOnClickListener {
            choiceImage()
        }

        // The text is checked before the image, so when both are missing only the text prompt
        // appears.
        confirmBtn.setOnClickListener {
            val content = et_content.text.toString()

            if (content.isEmpty()){
                showToast("请输入反馈内容")
                return@setOnClickListener
            }

            if (imgUrl.isEmpty()){
                showToast("请上传图片")
                return@setOnClickListener
            }
            postFeedBack(content, imgUrl)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the crop request is handled; a cancelled crop matches neither branch and leaves the
        // current image as it is.
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == UCrop.RESULT_ERROR) {
                ToastUtils.showShort("裁剪失败")
            } else if (resultCode == RESULT_OK) {
                val resultUri = UCrop.getOutput(data!!)
                // A null output URI ends the flow with no upload and no message.
                if (resultUri != null) {
                    val file = UriUtils.uri2File(resultUri)
                    updateImg(file)
                }
            }
        }
    }


    private fun choiceImage() {
        Album.image(this)
            .singleChoice()
            .camera(true)
            .columnCount(2)
            .filterSize(buildSizeFilter()) // Filter the size of the picture.
            .filterMimeType(buildGifFilter())
            .onResult(Action {

                // Only the first picked entry is used; an empty result does nothing.
                it.getOrNull(0)?.let { album ->
                    val sourceUri = Uri.fromFile(File(album.path))
                    startCrop(sourceUri)
                }
            })

            .start()
    }

    /**
     * Compresses the picked image with Luban into the external storage root, then starts UCrop on
     * the compressed file; the crop result arrives in onActivityResult under UCrop.REQUEST_CROP.
     */
    private fun startCrop(sourceUri: Uri) {
        Luban.with(this)
            .load(sourceUri)
            .ignoreBy(200)
            .setTargetDir(Environment.getExternalStorageDirectory().path)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File) {
                    // The 1:1 ratio forces a square crop, written to the destination CropUtil
                    // supplies.
                    UCrop.of(Uri.fromFile(file), CropUtil.getDestUri(this@FeedBackActivity))
                        .withAspectRatio(1f, 1f)
                        .withOptions(CropUtil.getDefaultOption(this@FeedBackActivity))
                        .start(this@FeedBackActivity)
                }

                // A failed compression ends the flow with a toast, with no crop and no upload.
                override fun onError(e: Throwable) {
                    showToast("图片压缩失败")
                }
            }).launch()
    }

    private fun updateImg(file: File) {
        val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The file goes up as a multipart part named file.
        val part = MultipartBody.Part.createFormData("file", file.name, fileBody)
        Api.ossUpload(part).flatMap {
            // Success requires a present body whose code is the string 200; anything else becomes
            // an MxHttpException carrying the server message or a fallback, which reaches the
            // error callback.
            if (it.body()?.code == "200" && it.body() != null) {
                // Missing data is replaced by a reflectively created ImgResult, which needs a
                // no-argument constructor.
                Single.just(it.body()!!.data ?: ImgResult::class.java.newInstance())
            } else {
                Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
        }.toMain()
            .doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable<ImgResult>(scopeProvider))
            .subscribe({
                dismissDialog()
                val imgResult = it as ImgResult
                Glide.with(this).load(imgResult.url).into(logoIv)
                imgUrl = imgResult.url
            }, {
                showErrorDialog(it.handlerErrorInfo())

            })
    }

    private fun postFeedBack(content: String, picture: String) {

        Api.addSuggest(HashMap<String, String>().also {
            it["content"] = content
            it["picture"] = picture
        }).flatMap {
            if (it.body()?.code == "200" && it.body() != null) {
                // The same success rule as updateImg applies; missing data falls back to a plain
                // Any, since only success matters here.
                Single.just(it.body()!!.data ?: Any::class.java.newInstance())
            } else {
                Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
        }.toMain()
            .doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable<Any>(scopeProvider))
            .subscribe({
                dismissDialog()
                showToast("反馈成功")
                // Finishing returns to the previous screen only after the server accepted the
                // feedback.
                finish()
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })

    }

}
