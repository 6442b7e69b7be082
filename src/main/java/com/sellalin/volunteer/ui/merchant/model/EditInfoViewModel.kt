/*
 * Drives a merchant's store-profile editing screen: it loads the saved store info, uploads a logo
 * or several publicity images, and submits edits for audit. Each network call unwraps the
 * response, switches to the main thread, binds to this view model's lifecycle, and then pushes its
 * result into a private PublishSubject that the screen reads through a hidden Observable. A
 * PublishSubject does not replay, so the screen must subscribe before it triggers a call or it
 * misses the result. The class also parses a bundled province.json into three index-aligned lists
 * for a cascading region picker, and initJsonData must run before those lists are read.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.sellalin.volunteer.ui.merchant.model

import android.content.Context
import com.sellalin.volunteer.model.JsonBean
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parseAyHttp
import com.sellalin.volunteer.ui.admin.model.ImgResult
import com.sellalin.volunteer.util.GetJsonDataUtil
import com.google.gson.Gson
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.autoDisposable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import java.io.File

class EditInfoViewModel : BaseViewModel() {


    /**
     * Emits the EditInfo built from the fetched store info; an emission with no subscriber present
     * is dropped.
     */
    private val storeInfoSubject = PublishSubject.create<EditInfo>()
    private val logoSubject = PublishSubject.create<ImgResult>()
    /**
     * Carries whatever payload the audit submission returns, typed Any because updateInfo never
     * inspects it.
     */
    private val infoSubject = PublishSubject.create<Any>()
    private val publicityImgSubject = PublishSubject.create<List<ImgResult>>()


    /**
     * hide() keeps callers from casting back to the subject and pushing values themselves.
     */
    fun observeStoreInfo(): Observable<EditInfo> = storeInfoSubject.hide()
    fun observeLogo(): Observable<ImgResult> = logoSubject.hide()
    fun observePublicityImg(): Observable<List<ImgResult>> = publicityImgSubject.hide()
    fun observeInfo(): Observable<Any> = infoSubject.hide()

    /**
     * Submits the edited info for audit; on success it emits the payload on observeInfo, and on
     * failure it only shows an error dialog.
     */
    fun updateInfo(editInfo: EditInfo) {
        Api.addAudit(editInfo)
            .flatMap {
                // code "200" means success; a missing payload becomes an empty instance
                if (it.body()?.code == "200") {
                    Single.just<Any>(it.body()?.data ?: Any::class.java.newInstance())
                } else {
                    // A non-200 code becomes an error, so the subscribe error branch shows the
                    // server's msg, or a fixed fallback text when msg is null.
                    Single.error<Any>(MxHttpException(it.body()?.msg ?: "出错了"))
                }
            }
            .toMain()
            .doOnSubscribe { showLoadingDialog() }
            .autoDisposable(this)
            .subscribe({
                dismissDialog()
                infoSubject.onNext(it)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }

    /**
     * Sends one file as the multipart part "file" and emits the resulting ImgResult on
     * observeLogo.
     */
    fun updateImg(file: File) {
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        Api.ossUpload(body)
            .flatMap {
                if (it.body()?.code == "200") {
                    Single.just<ImgResult>(it.body()?.data ?: ImgResult::class.java.newInstance())
                } else {
                    Single.error<ImgResult>(MxHttpException(it.body()?.msg ?: "出错了"))
                }
            }
            .toMain()
            .doOnSubscribe { showLoadingDialog() }
            .autoDisposable(this)
            .subscribe({
                dismissDialog()
                logoSubject.onNext(it)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })

    }

    /**
     * Sends all files in one request, each as a "files" part labelled image/png; parseAyHttp turns
     * the response into the List<ImgResult> emitted on observePublicityImg.
     */
    fun updateImg(listFile: List<File>) {
        val files = ArrayList<MultipartBody.Part>(listFile.size)
        listFile.forEach {
            val requestFile = RequestBody.create(MediaType.parse("image/png"), it)
            val body = MultipartBody.Part.createFormData("files", it.name, requestFile)
            files.add(body)
        }

        Api.ossUpload(files)
            .parseAyHttp()
            .toMain()
            .doOnSubscribe { showLoadingDialog() }
            .autoDisposable(this)
            .subscribe({
                dismissDialog()
                publicityImgSubject.onNext(it)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })

    }

    /**
     * Loads the saved store info and copies it into an EditInfo so the form starts from the stored
     * values; no loading dialog is shown for this call.
     */
    fun getStoreInfo() {
        Api.getInfo()
            .flatMap {
                if (it.body()?.code == "200") {
                    Single.just<StoreInfo>(it.body()?.data ?: StoreInfo::class.java.newInstance())
                } else {
                    Single.error<StoreInfo>(MxHttpException(it.body()?.msg ?: "出错了"))
                }
            }
            .toMain()
            .map {
                // Arguments are positional, so their order must match EditInfo's constructor
                // parameters.
                EditInfo(
                    it.city,
                    it.discount,
                    it.district,
                    it.latitude,
                    it.longitude,
                    it.province,
                    it.recommendGoodsList,
                    it.shopLocation,
                    it.shopLogo,
                    it.shopName,
                    it.shopPicture,
                    it.shopTag,
                    it.shopType,
                    it.id
                )
            }
            .doOnSubscribe { }
            .autoDisposable(this)
            .subscribe({
                dismissDialog()
                storeInfoSubject.onNext(it)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }


    /**
     * Index i here lines up with index i in options2Items and options3Items; for example,
     * options3Items[2][0] lists the areas of the first city of the third province.
     */
    var options1Items: List<JsonBean> = ArrayList<JsonBean>()
    val options2Items = ArrayList<ArrayList<String>>()
    val options3Items = ArrayList<ArrayList<ArrayList<String>>>()

    /**
     * Reassigns options1Items but only appends to the other two lists, so a second call leaves
     * them longer than options1Items and out of step with it.
     */
    fun initJsonData(context: Context) { //解析数据
        options1Items = parseData(GetJsonDataUtil().getJson(context, "province.json"))

        for (i in options1Items.indices) {//遍历省份
            val cityList = ArrayList<String>() //该省的城市列表（第二级）
            val province_AreaList =
                ArrayList<ArrayList<String>>() //该省的所有地区列表（第三级）

            for (c in 0 until options1Items[i].cityList?.size!!) {//遍历该省份的所有城市
                val cityName = options1Items[i].cityList?.get(c)?.name!!
                cityList.add(cityName)//添加城市

                val cityAreaList =
                    ArrayList<String>() //该城市的所有地区列表
                cityAreaList.addAll(options1Items[i].cityList?.get(c)?.area!!)

                province_AreaList.add(cityAreaList)//添加该省所有地区数据
            }

            options2Items.add(cityList)
            options3Items.add(province_AreaList)
        }
    }

    /**
     * Parses the array with Gson one element at a time; a failure is printed and the provinces
     * read so far are returned, so bad input gives a partial or empty list instead of an
     * exception.
     */
    private fun parseData(result: String): ArrayList<JsonBean> { //Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return detail
    }


}
