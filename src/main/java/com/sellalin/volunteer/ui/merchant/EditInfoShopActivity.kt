/*
 * Lets the user enter a product name and description and choose an image, then hands all three
 * back to the calling screen as an activity result. The image goes through a chain of steps: the
 * album picker returns a file, Luban compresses it, UCrop crops it square, onActivityResult
 * receives the crop, and updateImg uploads it and keeps the returned address in url. Submitting is
 * refused until that upload has succeeded, so a result always carries a server image address.
 * Callers open it through start and read the extras under KEY_NAME, KEY_DESC and KEY_URL when
 * REQ_SHOP_LIST comes back.
 */
package com.sellalin.volunteer.ui.merchant

import android.app.Activity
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
import com.yanzhenjie.album.Album

import io.reactivex.Single

import java.io.File

import kotlinx.android.synthetic.main.activity_editinfoshop.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.startActivityForResult

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class EditInfoShopActivity : BaseActivity() {

    companion object {

        /**
         * Request code the caller must match in its own onActivityResult to pick up this screen's
         * result.
         */
        const val REQ_SHOP_LIST = 666

        /**
         * Extra keys the submit handler writes and the caller reads back.
         */
        const val KEY_NAME = "name"
        const val KEY_DESC = "desc"
        const val KEY_URL = "url"

        fun start(context: BaseActivity) {
            context.startActivityForResult<EditInfoShopActivity>(REQ_SHOP_LIST)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_editinfoshop
    }

    override fun getMultiStateReplaceView(): View? {
        return null
    }

    override fun getToolbarTitle(): String {
        return "添加推荐商品"
    }

    /**
     * Address of the last successfully uploaded image; empty until an upload succeeds, and each
     * later successful upload replaces it.
     */
    private var url = ""

    override fun initData() {

    }

    override fun initView() {
        imgIv.setOnClickListener {
            choiceImage()
        }
        // Checks name, description and image in that order and stops at the first missing one with
        // a toast; whitespace-only text passes because only isEmpty is tested.
        btn_commit.setOnClickListener {
            val name = nameEt.text.toString()
            if (name.isEmpty()) {
                showToast("请输入商品名称")
                return@setOnClickListener
            }
            val desc = descEt.text.toString()
            if (desc.isEmpty()) {
                showToast("请输入商品描述")
                return@setOnClickListener
            }
            if (url.isEmpty()) {
                showToast("请选择商品图片")
                return@setOnClickListener
            }
            val intent = Intent()
            intent.putExtra(KEY_NAME, name)
            intent.putExtra(KEY_DESC, desc)
            intent.putExtra(KEY_URL, url)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only crop results are handled; a cancelled crop matches neither branch and is ignored.
        when (requestCode) {
            UCrop.REQUEST_CROP -> when (resultCode) {
                UCrop.RESULT_ERROR -> ToastUtils.showShort("裁剪失败")
                RESULT_OK -> {
                    val output = UCrop.getOutput(data!!)
                    output?.let {
                        val file = UriUtils.uri2File(it)
                        updateImg(file)
                    }
                }
            }
        }
    }

    /**
     * Only the first picked image is used, and an empty pick does nothing.
     */
    private fun choiceImage() {
        Album.image(this)
            .singleChoice()
            .camera(true)
            .columnCount(2)
            .filterSize(buildSizeFilter())
            .filterMimeType(buildGifFilter())
            .onResult {
                it.getOrNull(0)?.let { image ->
                    val uri = Uri.fromFile(File(image.path))
                    startCrop(uri)
                }
            }
            .start()
    }

    /**
     * Compresses before cropping: Luban leaves images under 200 KB as they are and writes the
     * others to the external storage root, then UCrop starts a 1:1 crop whose result returns
     * through onActivityResult with UCrop.REQUEST_CROP.
     */
    private fun startCrop(uri: Uri) {
        Luban.with(this)
            .load(uri)
            .ignoreBy(200)
            .setTargetDir(Environment.getExternalStorageDirectory().path)
            .setCompressListener(object : OnCompressListener {
                override fun onSuccess(file: File) {
                    UCrop.of(Uri.fromFile(file), CropUtil.getDestUri(this@EditInfoShopActivity))
                        .withAspectRatio(1f, 1f)
                        .withOptions(CropUtil.getDefaultOption(this@EditInfoShopActivity))
                        .start(this@EditInfoShopActivity)
                }

                override fun onStart() {
                }

                // On a compression failure the crop never starts, so url stays as it was.
                override fun onError(e: Throwable) {
                    ToastUtils.showShort("图片压缩失败")
                }

            })
            .launch()
    }

    private fun updateImg(file: File) {
        // The file is sent as a single multipart part named "file" with its own file name.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData(
            "file",
            file.name,
            requestFile
        )
        Api.ossUpload(body)
            // unwrap the response body: code "200" yields the data (or an empty result), anything else an error
            .flatMap {
                val response = it.body()
                if (response?.code == "200") {
                    // newInstance needs ImgResult to have an accessible no-argument constructor;
                    // if it throws, the error reaches the error handler below.
                    val data = response?.data ?: ImgResult::class.java.newInstance()
                    Single.just(
                        data
                    )
                } else {
                    val msg = response?.msg ?: "出错了"
                    Single.error<ImgResult>(MxHttpException(msg))
                }
            }
            .toMain()
            .doOnSubscribe { showLoadingDialog() }
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(
                {
                    // The stored url and the preview come from the same response, so what is shown
                    // matches what will be returned.
                    dismissDialog()
                    url = it.url
                    Glide.with(this).load(it.url).into(imgIv)
                },
                {
                    // On failure url keeps its earlier value, so a previously uploaded image still
                    // counts.
                    showErrorDialog(it.handlerErrorInfo())
                })
    }
}
