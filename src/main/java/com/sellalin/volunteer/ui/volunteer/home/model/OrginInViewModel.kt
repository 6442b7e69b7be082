/*
 * Adds an organization through Api.organizationAdd, uploads an image file, and builds three
 * parallel province, city and area lists for a cascading picker. Each request unwraps the response
 * body and treats code "200" as success and anything else as an MxHttpException. It shows a
 * loading dialog on subscribe and is disposed through AutoDispose with this view model as scope.
 * Results reach the view only through the two PublishSubjects, so the view must subscribe to
 * observeImg or observeOrgin before calling the matching method. initJsonData must run before the
 * options lists are read.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

import android.content.Context
import com.sellalin.volunteer.model.JsonBean
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.ui.admin.model.ImgResult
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
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray

class OrginInViewModel : BaseViewModel() {
    /**
     * PublishSubject keeps no earlier value, so a result emitted while nobody is subscribed is
     * lost.
     */
    private val orginInSubject: PublishSubject<Any> = PublishSubject.create()
    private val imgSubject: PublishSubject<ImgResult> = PublishSubject.create()

    /**
     * hide() keeps callers from casting back to the subject and pushing values themselves.
     */
    fun observeOrgin(): Observable<Any> = orginInSubject.hide()

    fun observeImg(): Observable<ImgResult> = imgSubject.hide()


    /**
     * code is not sent to the server; it is only copied onto the returned ImgResult so the caller
     * can match a result to its request, e.g. an upload started with code 2 comes back with code
     * 2.
     */
    fun updateImg(file: File, code: Int) {

        val requestBody: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val part: MultipartBody.Part = MultipartBody.Part.createFormData("file", file.name, requestBody)
        Api
                .ossUpload(part)
                .flatMap {
                    val body = it.body()
                    if (body != null && body.code == "200") {
                        // A missing data field still yields a value: ImgResult is built
                        // reflectively through its no-arg constructor, which throws if it has
                        // none.
                        Single.just(body.data ?: ImgResult::class.java.newInstance())
                    } else {
                        Single.error<ImgResult>(MxHttpException(body?.msg ?: "出错了"))
                    }
                }
                .toMain()
                .doOnSuccess {
                    // Runs before the subscriber, so the ImgResult pushed to imgSubject already
                    // carries code.
                    it.code = code
                }
                .doOnSubscribe { showLoadingDialog() }
                .`as`(AutoDispose.autoDisposable<ImgResult>(this))
                .subscribe({
                    dismissDialog()
                    imgSubject.onNext(it)
                }, {
                    // Any failure, including a non-200 code carrying the server msg, becomes a
                    // shown message, and nothing is pushed to imgSubject.
                    showErrorDialog(handlerErrorInfo(it))
                })
    }

    fun organizationAdd(reqOrginIn: ReqOrginIn) {
        Api
                .organizationAdd(reqOrginIn)
                .flatMap {
                    val body = it.body()
                    if (body != null && body.code == "200") {
                        // Same unwrapping as updateImg; a null data becomes a plain Any so
                        // orginInSubject still fires on success.
                        Single.just(body.data ?: Any::class.java.newInstance())
                    } else {
                        Single.error<Any>(MxHttpException(body?.msg ?: "出错了"))
                    }
                }
                .toMain()
                .doOnSubscribe { showLoadingDialog() }
                .`as`(AutoDispose.autoDisposable<Any>(this))
                .subscribe({
                    dismissDialog()
                    orginInSubject.onNext(it)
                }, {
                    showErrorDialog(handlerErrorInfo(it))
                })
    }




    /**
     * Filled by initJsonData; index i of options1Items, options2Items and options3Items describes
     * the same province.
     */
    var options1Items: List<JsonBean> = arrayListOf()
    val options2Items = ArrayList<ArrayList<String>>()
    val options3Items = ArrayList<ArrayList<ArrayList<String>>>()

    /**
     * Requires every province to have a cityList and every city a name and area, or the !! throws
     * NullPointerException. Example: a province with cities A (areas x, y) and B (area z) adds [A,
     * B] to options2Items and [[x, y], [z]] to options3Items.
     */
    fun initJsonData(context: Context) {//解析数据

        var jsonData = GetJsonDataUtil().getJson(context, "province.json")//获取json文件数据

        val jsonBean = parseData(jsonData)

        /**
         * 添加省份数据
         */
        this.options1Items = jsonBean

        for (i in jsonBean.indices) {//遍历省份
            val cityList = ArrayList<String>()//该省的城市列表（第二级）
            val province_AreaList = ArrayList<ArrayList<String>>()//该省的所有地区列表（第三级）

            for (c in 0 until jsonBean[i].cityList!!.size) {//遍历该省份的所有城市
                val cityName = jsonBean[i].cityList?.get(c)?.name!!
                cityList.add(cityName)//添加城市
                val city_AreaList = ArrayList<String>()//该城市的所有地区列表

                // Copies the areas into a new list instead of keeping the bean's own collection.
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

    /**
     * Parses JSON array text one object at a time; any exception stops parsing and is printed, and
     * the beans parsed so far are returned, so malformed text gives an empty list.
     */
    private fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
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
