/*
 * Backs a registration screen by exposing its BehaviorSubjects and PublishSubject only as
 * read-only observables for the current step, login state, captcha image and SMS countdown.
 * requestCode calls the auth-code API and, on success, starts a 60-second countdown. register
 * sends the params map built up by putParams and, on success, pushes an updated LoginState.
 * initJsonData loads province.json into three parallel picker lists. Each Rx subscription is tied
 * to the ViewModel lifecycle through AutoDispose.
 */
package com.sellalin.volunteer.ui.login.model

import android.content.Context

import com.sellalin.volunteer.model.JsonBean
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parseIgnoreResult
import com.sellalin.volunteer.util.GetJsonDataUtil
import com.google.gson.Gson
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.AutoDispose

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.json.JSONArray

class RegisterViewModel : BaseViewModel() {

    private var countDownLoginDisposable: Disposable? = null

    private val countDown = BehaviorSubject.create<Int>()
    /**
     * Step 0 is set by firstStep and 1 by lastStep; observeCreateStep drops repeated values
     * through distinctUntilChanged.
     */
    private val createStepState = BehaviorSubject.createDefault<Int>(0)
    private val loginState = BehaviorSubject.createDefault(LoginState.initial())
    /**
     * A PublishSubject keeps no value, so a subscriber added after getCaptchaImage succeeds does
     * not receive that image.
     */
    private val createCaptchaImageState = PublishSubject.create<CaptchaImage>()

    var options1Items: List<JsonBean> = ArrayList()
    val options2Items = ArrayList<ArrayList<String>>()
    val options3Items =
        ArrayList<ArrayList<ArrayList<String>>>()

    val params = HashMap<String, String>()

    fun observeCreateCaptchaImageState(): Observable<CaptchaImage> {
        return createCaptchaImageState.hide()
    }

    fun observeLoginState(): Observable<LoginState> {
        return loginState.hide().distinctUntilChanged()
    }

    fun observeCreateStep(): Observable<Int> {
        return createStepState.hide().distinctUntilChanged()
    }

    fun observeCountDown(): Observable<Int> {
        return countDown.hide()
    }

    fun putParams(vararg pairs: Pair<String, String>) {
        this.params.putAll(pairs)
    }

    fun lastStep() {
        createStepState.onNext(1)
    }

    fun firstStep() {
        createStepState.onNext(0)
    }

    /**
     * The type argument defaults to "2". On success the loading dialog closes and the countdown
     * restarts.
     */
    fun requestCode(phone: String, code: String, uuid: String, type: String = "2") {
        Api.getAuthCode(phone, code, uuid, type)
            .parseIgnoreResult()
            .toMain()
            .doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                startLoginCountDown()
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }

    fun register() {
        Api.register(params)
            .parseIgnoreResult()
            .toMain()
            .doOnSubscribe {
                showLoadingDialog()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                dismissDialog()
                showToast("注册成功")
                // loginState is created with a default value, so this throw only fires if that
                // value is ever replaced by nothing.
                val value = loginState.value
                    ?: throw NullPointerException("BehaviorSubject<${LoginState::class.java}> not contain value.")
                // The first copy argument is the value stored under "phoneNumber", which is null
                // if putParams never set that key.
                loginState.onNext(value.copy(params["phoneNumber"], null, true))
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }

    fun getCaptchaImage() {
        Api.getCaptchaImage()
            .flatMap {
                // A null body fails this check and goes to the error branch. On success, missing
                // data is replaced by a reflectively created empty CaptchaImage. On failure, a
                // missing msg falls back to a fixed message.
                if (it.body()?.code == "200") {
                    Single.just(
                        it.body()?.data ?: CaptchaImage::class.java.newInstance()
                    )
                } else {
                    Single.error(
                        MxHttpException(
                            it.body()?.msg ?: "出错了"
                        )
                    )
                }
            }
            .toMain()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                createCaptchaImageState.onNext(it)
            }, {
                showErrorDialog(handlerErrorInfo(it))
            })
    }

    private fun startLoginCountDown() {
        // Disposing the previous timer stops a second request from running two countdowns into the
        // same subject at once.
        countDownLoginDisposable?.dispose()
        Observable.interval(1L, TimeUnit.SECONDS)
            .take(61)
            .map {
                60L - it
            }
            .doOnComplete {
                countDown.onNext(0)
            }
            .doOnSubscribe {
                // The handle is kept so the next startLoginCountDown call and onCleared can cancel
                // this timer.
                countDownLoginDisposable = it
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                countDown.onNext(it.toInt())
            }
    }

    override fun onCleared() {
        super.onCleared()
        countDownLoginDisposable?.dispose()
    }

    //解析数据
    fun initJsonData(context: Context) {
        //读取“province.json”文件内容，获取一个解析好的 省市区 列表
        val jsonData: String = GetJsonDataUtil().getJson(context, "province.json")
        options1Items = parseData(jsonData)
        for (i in options1Items.indices) {
            val jsonBean: JsonBean = options1Items[i]
            val cityList = ArrayList<String>()
            val province_AreaList =
                ArrayList<ArrayList<String>>()
            // Each !! throws if a province has no cityList or a city has no name or area.
            for (c in 0 until jsonBean.cityList!!.size) {
                val cityName = jsonBean.cityList!![c].name!!
                cityList.add(cityName)
                val city_AreaList = ArrayList<String>()
                val areaArray = jsonBean.cityList!![c].area!!
                city_AreaList.addAll(areaArray)
                province_AreaList.add(city_AreaList)
            }
            // These lists are appended to, so index i here lines up with options1Items[i] only on
            // the first call.
            options2Items.add(cityList)
            options3Items.add(province_AreaList)
        }
    }

    private fun parseData(result: String): ArrayList<JsonBean> {
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity =
                    gson.fromJson<JsonBean>(
                        data.optJSONObject(i).toString(),
                        JsonBean::class.java
                    )
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return detail
    }

}
