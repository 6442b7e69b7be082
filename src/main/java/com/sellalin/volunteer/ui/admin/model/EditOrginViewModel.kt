/*
 * Backs an organisation edit screen by uploading images, submitting an organisation for audit,
 * loading organisation details, and building province, city and area lists from an asset JSON file
 * for a linked picker. Each network call turns a non-"200" body code into an error, delivers on
 * the main thread, is disposed with the view model, and publishes its result on its own subject.
 * Screens read results through the matching observe method.
 */
package com.sellalin.volunteer.ui.admin.model

import android.content.Context
import com.sellalin.volunteer.model.JsonBean
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.util.GetJsonDataUtil
import com.google.gson.Gson
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import java.io.File

class EditOrginViewModel: BaseViewModel() {


    /**
     * initJsonData fills these lists. options1Items holds the provinces, while options2Items[i]
     * and options3Items[i] hold the city names and the per-city area lists of province i, so the
     * three lists stay index-aligned.
     */
    var options1Items: List<JsonBean> = ArrayList()
    val options2Items = ArrayList<ArrayList<String>>()
    val options3Items = ArrayList<ArrayList<ArrayList<String>>>()

    private val imgSubject = PublishSubject.create<ImgResult>()
    private val putSubject = PublishSubject.create<Any>()
    private val orgInfoSubject = PublishSubject.create<ReqEditOrg>()

    fun observeImg(): Observable<ImgResult> = imgSubject.hide()
    fun observePut(): Observable<Any> = putSubject.hide()
    fun observeOrgInfo(): Observable<ReqEditOrg> = orgInfoSubject.hide()

    /**
     * 更新图片
     */
    fun updateImg(file: File, code: Int) {
        val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val part = MultipartBody.Part.createFormData("file", file.name, body)
        Api.ossUpload(part).flatMap {
            if (it.body()?.code == "200") Single.just(it.body()?.data ?: ImgResult::class.java.newInstance())
            else Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
        }.toMain().doOnSuccess {
            // The caller's code is copied onto the upload result, so an observer of observeImg can
            // tell which image slot the returned data belongs to.
            it.code = code
        }.doOnSubscribe { showLoadingDialog() }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                imgSubject.onNext(it)
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })
    }

    /**
     * 添加机构
     */
    fun put(req: ReqEditOrg) {
        Api.orgAddAudit(req).flatMap {
            if (it.body()?.code == "200") Single.just(it.body()?.data ?: Any::class.java.newInstance())
            else Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
        }.toMain()
            .doOnSubscribe { showLoadingDialog() }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                putSubject.onNext(it)
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })
    }

    /**
     * 机构详情
     */
    fun getOrgInfo(id: String) {
        Api.getOrgDetail(id).flatMap {
            // A null data field gives an empty ReqEditOrg made by reflection, so observers get a
            // non-null object on success.
            if (it.body()?.code == "200") Single.just(it.body()?.data ?: ReqEditOrg::class.java.newInstance())
            else Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
        }.toMain()
            .doOnSubscribe { }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                orgInfoSubject.onNext(it)
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })
    }

    fun initJsonData(context: Context) {

        //获取assets目录下的json文件数据
        val jsonData = GetJsonDataUtil().getJson(context, "province.json")

        val jsonBean = parseData(jsonData) //用Gson 转成实体


        /**
         * 添加省份数据
         */
        options1Items = jsonBean

        // options1Items is replaced on each call, but options2Items and options3Items are appended
        // to and not cleared, so each call adds another full set of rows.
        for (i in jsonBean.indices) {//遍历省份
            val cityList = ArrayList<String>()//该省的城市列表（第二级）
            val province_AreaList = ArrayList<ArrayList<String>>()//该省的所有地区列表（第三极）

            // A province with a null cityList, or a city with a null name or area, throws
            // NullPointerException through the !! operators and stops the build partway.
            for (c in 0 until jsonBean[i].cityList?.size!!) {//遍历该省份的所有城市
                val cityName = jsonBean[i].cityList?.get(c)?.name!!
                cityList.add(cityName)//添加城市

                val city_AreaList = ArrayList<String>()//该城市的所有地区列表

                // The areas are copied into a new list instead of sharing the parsed bean's list.
                city_AreaList.addAll(jsonBean[i].cityList?.get(c)?.area!!)
                province_AreaList.add(city_AreaList)//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList)

            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList)
        }

    }

    private fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            // Each array element is turned back into text and parsed by Gson into a JsonBean. Any
            // exception is caught and printed, and the entries parsed before it are returned, so
            // bad or empty input gives a short or empty list.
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
