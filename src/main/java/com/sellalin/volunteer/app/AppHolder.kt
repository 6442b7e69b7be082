/*
 * Keeps the login session and cached user profile in persisted preferences and passes profile
 * updates to observers. refreshLoginInfo stores the token, identity and phone from a login
 * response and registers the phone as the push alias, while clearLoginInfo wipes the token and
 * identity, which makes isLogin false. refreshUserInfo fetches the profile, saves it as JSON along
 * with its id, then emits it through a replaying subject that observeUserInfo exposes.
 */
package com.sellalin.volunteer.app

import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.GsonUtils
import com.sellalin.volunteer.AppContext
import com.sellalin.volunteer.model.LoginBean
import com.sellalin.volunteer.model.User
import com.sellalin.volunteer.net.Api
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.utils.Preference
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

object AppHolder {

    //跳到首页
    const val MAIN_INTENT_HOME = "main_home"

    //跳到我的
    const val MAIN_INTENT_MINE = "main_mine"

    //退出登录
    const val MAIN_INTENT_LOGOUT = "main_logout"

    //持久化数据，第一次启动版本
    var firstStartVersion by Preference("first_start_version", 0)

    const val KEY_APP_GUID = "app_guid"

    const val KEY_APP_INTENT = "main_intent"

    //持久化数据key，token
    const val KEY_USER_TOKEN = "user_token"

    //持久化数据key，身份
    const val KEY_USER_IDENTITY = "user_identity"

    //持久化数据key，用户信息
    const val KEY_USER = "user"

    //持久化数据key，手机号
    const val KEY_USER_PHONE = "user_phone"

    //持久化数据key，用户id
    const val KEY_USER_ID = "user_id"

    //持久化数据key，城市位置
    const val KEY_CITY_LOCATION = "key_city_location"

    const val KEY_PUSH = "key_push"
    const val KEY_PRIVACY = "key_privacy"

    private var data_access_token by Preference(KEY_USER_TOKEN, "")
    private var data_identity by Preference(KEY_USER_IDENTITY, "") // 用户身份
    private var data_login_phone by Preference(KEY_USER_PHONE, "") // 登录手机号
    private var data_user_id by Preference(KEY_USER_ID, "")
    private var data_user by Preference(KEY_USER, "")
    val versionCode: String = "17"
    val versionName: String = "1.3.2"
    var appCityLocation by Preference(KEY_CITY_LOCATION, "北京城区")
    /**
     * Replays the most recent profile to each new subscriber, and stays empty until a refresh
     * succeeds.
     */
    private val userInfoSubject: BehaviorSubject<User> = BehaviorSubject.create<User>()
    var appPush by Preference(KEY_PUSH, true)
    //隐私协议
    var privacyStatus by Preference(KEY_PRIVACY, 0)

    fun initData() {
    }

    fun refreshUserInfo() {
        Api.getUserInfo()
            .flatMap {
                val body = it.body()
                if (body != null && body.code == "200")
                    // A 200 response without data still yields a blank User built by reflection,
                    // so subscribers still get an emission.
                    Single.just(body.data ?: User::class.java.newInstance())
                else
                    Single.error(MxHttpException(body?.msg ?: "出错了"))
            }
            .doOnSuccess {
                data_user = GsonUtils.toJson(it)
                data_user_id = it.userId
            }
            .subscribe({ userInfoSubject.onNext(it) }, {})
    }

    /**
     * hide stops callers from pushing into the subject, and distinctUntilChanged skips a refreshed
     * profile that equals the last one.
     */
    fun observeUserInfo(): Observable<User> {
        return userInfoSubject
            .hide()
            .distinctUntilChanged()
    }

    var userIdentity: String
        get() = data_identity
        //设置用户身份
        set(identity) {
            data_identity = identity
        }

    //用户信息
    val user: User? get() {
        return GsonUtils.fromJson(data_user,User::class.java)
    }

    //id
    val userId: String get() {
        return data_user_id
    }

    val token: String get() {
        return data_access_token
    }




    //手机号
    val phone: String get() {
        return data_login_phone
    }

    //是否已经登陆
    fun isLogin(): Boolean =
        data_access_token.isNotEmpty()

    //设置登录信息
    fun refreshLoginInfo(loginBean: LoginBean) {
        data_identity = loginBean.panel
        data_access_token = loginBean.token
        data_login_phone = loginBean.phone ?: ""
        JPushInterface.setAlias(AppContext, 0, loginBean.phone)
    }

    //清除登陆信息
    fun clearLoginInfo() {
        // Phone, user id and cached profile JSON are kept, so phone, userId and user still return
        // the previous values after logout.
        data_access_token = ""
        data_identity = ""
        JPushInterface.deleteAlias(AppContext, 0)
    }


}
