/*
 * Uploads a new avatar and saves profile changes, and loads the data for a three-level province,
 * city and area picker. Each upload call accepts a response only when its code is "200", pushes
 * the result to a PublishSubject the screen observes, and otherwise shows an error dialog.
 * initJsonData fills three lists that are read by the same index: options2Items[i] and
 * options3Items[i] belong to options1Items[i]. The picker lists are empty until initJsonData has
 * run.
 */
package com.sellalin.volunteer.ui.volunteer.mine.model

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
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray

class InfoViewModel : BaseViewModel() {
    /**
     * 下面是加载的数据
     */
    var options1Items: List<JsonBean> = ArrayList()
    /**
     * Outer index is the province index in options1Items, and each inner list holds that
     * province's city names.
     */
    val options2Items = ArrayList<ArrayList<String>>()
    /**
     * Indexed as [province][city][area], matching the order of options1Items and options2Items.
     */
    val options3Items = ArrayList<ArrayList<ArrayList<String>>>()

    /**
     * A PublishSubject only delivers results emitted after the observer subscribes, so a screen
     * that subscribes late misses an earlier upload.
     */
    private val headSubject = PublishSubject.create<Any>()
    fun observeHead(): Observable<Any> = headSubject.hide()
    fun updateHead(file: File) {
        // The file is sent as the multipart part "avatarfile", with the file's own name.
        val reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("avatarfile", file.name, reqFile)
        Api.updateAvatar(body)
            .flatMap {
                val data = it.body()
                // A null body or any code other than "200" becomes an MxHttpException carrying the
                // server msg or the fallback text. Null data is replaced by Any() because an
                // RxJava 2 Single cannot emit null.
                if (data?.code == "200") Single.just(data?.data ?: Any())
                else Single.error(MxHttpException(data?.msg ?: "出错了"))
            }.toMain().doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                headSubject.onNext(it)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }

    private val infoSubject = PublishSubject.create<Any>()
    fun observeInfo(): Observable<Any> = infoSubject.hide()
    fun updateInfo(reqUser: ReqUser) {
        // Same response check, dialogs and emit-on-success flow as updateHead.
        Api.userProfile(reqUser)
            .flatMap {
                val data = it.body()
                if (data?.code == "200") Single.just(data?.data ?: Any())
                else Single.error(MxHttpException(data?.msg ?: "出错了"))
            }.toMain().doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                infoSubject.onNext(it)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }

    /**
     * 初始化省市区选择器数据
     */
    fun initJsonData(context: Context) {//解析数据
        val JsonData = GetJsonDataUtil().getJson(context, "province.json")//获取assets目录下的json文件数据

        val jsonBean = parseData(JsonData)//用Gson 转成实体

        /**
         * 添加省份数据
         */
        options1Items = jsonBean


        // options2Items and options3Items are only appended to, so each call adds one entry per
        // province. Example: a province with 2 cities of 3 areas each adds a list of 2 names and a
        // list of two 3-item area lists.
        for (i in options1Items.indices) {//遍历省份
            val cityList = ArrayList<String>()//该省的城市列表（第二级）
            val province_AreaList = ArrayList<ArrayList<String>>()//该省的所有地区列表（第三级）

            // The !! operators throw if a province has no city list, or if a city has no name or
            // area list.
            for (c in 0 until options1Items[i].cityList!!.size) {//遍历该省份的所有城市
                val cityName = options1Items[i].cityList?.get(c)?.name!!
                cityList.add(cityName)//添加城市
                val cityAreaList = ArrayList<String>()//该城市的所有地区列表

                val city_AreaList = options1Items[i].cityList?.get(c)?.area!!
                cityAreaList.addAll(city_AreaList)
                province_AreaList.add(cityAreaList)//添加该省所有地区数据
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
     * Converts each element of the JSON array to a JsonBean with Gson. Any exception is printed
     * and stops parsing, so the result holds only the entries parsed before the failure, possibly
     * none.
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
