/*
 * Declares the app's whole HTTP surface as one Retrofit interface, which Retrofit turns into a
 * proxy at runtime. Each method returns an RxJava Single of a Retrofit Response, so nothing is
 * sent until the Single is subscribed, and non-2xx status codes arrive as ordinary values. Callers
 * must therefore check the status and body themselves; only transport or parsing failures reach
 * onError. Most payloads come wrapped in ObjectBody, ArrayBody or EmptyBody. The two @Url methods
 * near the end are the exception: they return District and SiteBean unwrapped. Requests are built
 * in three ways, form fields, converter-serialized @Body objects, or multipart parts, each chosen
 * per endpoint by its annotations.
 */
package com.sellalin.volunteer.net

import com.sellalin.volunteer.model.ArrayBody
import com.sellalin.volunteer.model.DictBean
import com.sellalin.volunteer.model.District
import com.sellalin.volunteer.model.EmptyBody
import com.sellalin.volunteer.model.LoginBean
import com.sellalin.volunteer.model.ObjectBody
import com.sellalin.volunteer.model.StartAd
import com.sellalin.volunteer.model.User
import com.sellalin.volunteer.ui.admin.adapter.ApplyList
import com.sellalin.volunteer.ui.admin.adapter.SignList
import com.sellalin.volunteer.ui.admin.model.EventManage
import com.sellalin.volunteer.ui.admin.model.EventMsg
import com.sellalin.volunteer.ui.admin.model.ImgResult
import com.sellalin.volunteer.ui.admin.model.InfoDetail
import com.sellalin.volunteer.ui.admin.model.Inform
import com.sellalin.volunteer.ui.admin.model.ListOrgAuditVolunteer
import com.sellalin.volunteer.ui.admin.model.ListOrgVolunteer
import com.sellalin.volunteer.ui.admin.model.MemInfo
import com.sellalin.volunteer.ui.admin.model.OrgDataInfo
import com.sellalin.volunteer.ui.admin.model.ReqAddActivity
import com.sellalin.volunteer.ui.admin.model.ReqAdmin
import com.sellalin.volunteer.ui.admin.model.ReqEditOrg
import com.sellalin.volunteer.ui.banner.BannerBean
import com.sellalin.volunteer.ui.general.SiteBean
import com.sellalin.volunteer.ui.login.model.CaptchaImage
import com.sellalin.volunteer.ui.merchant.model.EditInfo
import com.sellalin.volunteer.ui.merchant.model.OrderData
import com.sellalin.volunteer.ui.merchant.model.OrderList
import com.sellalin.volunteer.ui.merchant.model.StoreInfo
import com.sellalin.volunteer.ui.volunteer.circle.model.CircleEvent
import com.sellalin.volunteer.ui.volunteer.circle.model.DynamicBean
import com.sellalin.volunteer.ui.volunteer.circle.model.DynamicDetailBean
import com.sellalin.volunteer.ui.volunteer.circle.model.ReqComment
import com.sellalin.volunteer.ui.volunteer.circle.model.ReqPrised
import com.sellalin.volunteer.ui.volunteer.home.model.ActivityBean
import com.sellalin.volunteer.ui.volunteer.home.model.Announcement
import com.sellalin.volunteer.ui.volunteer.home.model.EventDetail
import com.sellalin.volunteer.ui.volunteer.home.model.HomeSeek
import com.sellalin.volunteer.ui.volunteer.home.model.NoticeBean
import com.sellalin.volunteer.ui.volunteer.home.model.OrginBean
import com.sellalin.volunteer.ui.volunteer.home.model.ReqBanner
import com.sellalin.volunteer.ui.volunteer.home.model.ReqOrginEvent
import com.sellalin.volunteer.ui.volunteer.home.model.ReqOrginIn
import com.sellalin.volunteer.ui.volunteer.mine.model.EventBean
import com.sellalin.volunteer.ui.volunteer.mine.model.EventCollectBean
import com.sellalin.volunteer.ui.volunteer.mine.model.FaceUrl
import com.sellalin.volunteer.ui.volunteer.mine.model.Order
import com.sellalin.volunteer.ui.volunteer.mine.model.OrginCollectBean
import com.sellalin.volunteer.ui.volunteer.mine.model.ReqUser
import com.sellalin.volunteer.ui.volunteer.mine.model.StoreCollectBean
import com.sellalin.volunteer.ui.volunteer.sign.model.SignEvent
import com.sellalin.volunteer.ui.volunteer.store.model.Integral
import com.sellalin.volunteer.ui.volunteer.store.model.OrderStatus
import com.sellalin.volunteer.ui.volunteer.store.model.PayInfo
import com.sellalin.volunteer.ui.volunteer.store.model.PaySuccess
import com.sellalin.volunteer.ui.volunteer.store.model.StoreBean

import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    //获取验证码
    @GET("captchaImage")
    fun getCaptchaImage(): Single<Response<ObjectBody<CaptchaImage>>>

    //注册
    @FormUrlEncoded
    @POST("app/user/register")
    fun register(@FieldMap params: Map<String, String>): Single<Response<EmptyBody<Void>>>

    //注册获取验证码
    @GET("app/user/sendTxNote")
    fun getAuthCode(
        @Query("phone") phone: String,
        @Query("code") code: String,
        @Query("uuid") uuid: String,
        @Query("type") type: String
    ): Single<Response<EmptyBody<Void>>>

    //密码登陆
    @FormUrlEncoded
    @POST("app/user/loginByPassword")
    fun loginPwd(@FieldMap req: Map<String, String>): Single<Response<ObjectBody<LoginBean>>>

    //找回密码
    @POST("app/user/foundPwd")
    fun foundPwd(@Body req: Map<String, String>): Single<Response<EmptyBody<Void>>>

    //验证码登陆
    @FormUrlEncoded
    @POST("app/user/loginByCode")
    fun loginByCode(@FieldMap req: Map<String, String>): Single<Response<ObjectBody<LoginBean>>>

    //获取用户信息
    @GET("app/user/getAppVolunteerInfo")
    fun getUserInfo(): Single<Response<ObjectBody<User>>>

    //获取商户
    @GET("app/shop/manage/getInfo")
    fun getInfo(): Single<Response<ObjectBody<StoreInfo>>>

    @Multipart
    @POST("app/user/avatar")
    fun updateAvatar(
        @Part req: MultipartBody.Part
    ): Single<Response<ObjectBody<Any>>>

    //OSS上传
    @Multipart
    @POST("system/oss/upload")
    fun ossUpload(
        @Part req: MultipartBody.Part
    ): Single<Response<ObjectBody<ImgResult>>>

    //OSS上传
    @Multipart
    @POST("system/oss/uploadAll")
    fun ossUpload(
        @Part parts: List<MultipartBody.Part>
    ): Single<Response<ArrayBody<ImgResult>>>

    //首页搜索
    @POST("app/home/getSearchContent")
    fun getSearchContent(@Body req: Map<String, String>): Single<Response<ArrayBody<HomeSeek>>>

    //活动列表
    @POST("app/activity/findActivityList")
    fun findActivityList(@Body req: Map<String, String>): Single<Response<ArrayBody<ActivityBean>>>

    //首页活动列表
    @POST("app/home/getHomeActivityList")
    fun getHomeActivity(@Body req: Map<String, String>): Single<Response<ArrayBody<ActivityBean>>>

    //获取首页预告
    @GET("app/home/getHomeAnnouncement")
    fun getHomeAnnouncement(): Single<Response<ObjectBody<Announcement>>>

    //最新消息
    @GET("app/notice/getLatestNotice")
    fun getLatestNotice(): Single<Response<ArrayBody<NoticeBean>>>

    //通知详情
    @GET("app/notice/getNoticeDetail/{id}/{type}")
    fun getNoticeDetail(
        @Path("id") id: String,
        @Path("type") type: String
    ): Single<Response<ObjectBody<NoticeBean>>>

    //查询字典
    @GET("system/dict/data/type/{dictType}")
    fun findDict(
        @Path("dictType") dictType: String
    ): Single<Response<ArrayBody<DictBean>>>


    //轮播图
    @POST("app/home/getAdvertisementList")
    fun getAdvertisementList(@Body params: ReqBanner): Single<Response<ArrayBody<BannerBean>>>

    //组织列表
    @POST("app/organization/findOrganizationList")
    fun findOrganizationList(@Body req: Map<String, String>): Single<Response<ArrayBody<OrginBean>>>

    //修改密码
    @FormUrlEncoded
    @PUT("app/settings/updatePwd")
    fun updatePwd(
        @Field("oldPassword") oldPassword: String,
        @Field("newPassword") newPassword: String
    ): Single<Response<ObjectBody<Any>>>


    //组织详情
    @POST("app/organization/getInfo")
    fun getOrganizationInfo(@Body req: Map<String, String>): Single<Response<ObjectBody<OrginBean>>>

    //组织创建
    @POST("app/organization/add")
    fun organizationAdd(@Body req: ReqOrginIn): Single<Response<ObjectBody<Any>>>

    //编辑组织
    @POST("app/organization/addAudit")
    fun orgAddAudit(@Body req: ReqEditOrg): Single<Response<ObjectBody<Any>>>

    //获取组织
    @GET("app/organization/getOrgDetail/{id}")
    fun getOrgDetail(@Path("id") id: String): Single<Response<ObjectBody<ReqEditOrg>>>

    //创建活动
    @POST("app/activity/manage/add")
    fun addActivity(@Body req: ReqAddActivity): Single<Response<ObjectBody<Any>>>

    //编辑活动
    @POST("activity/info/audit")
    fun auditManage(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>>

    //投诉
    @POST("system/complaints")
    fun systemComplaints(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>>

    //人工加时
    @POST("app/volunteer/manage/addHours")
    fun addHours(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>>

    //志愿者审核--修改状态
    @PUT("app/volunteer/manage/audit")
    fun audit(@Body req: Map<String, @JvmSuppressWildcards Any>): Single<Response<ObjectBody<Any>>>

    //志愿者加入申请
    @GET("app/organization/applyJoinOrg/{id}")
    fun applyJoinOrg(@Path("id") id: String): Single<Response<ObjectBody<Int>>>

    //报名申请-修改状态
    @POST("activity/apply/audit")
    fun activityAudit(@Body req: Map<String, @JvmSuppressWildcards Any>): Single<Response<ObjectBody<Any>>>

    //组织取消管理员
    @POST("app/volunteer/manage/cancelAdmin")
    fun cancelAdmin(@Body req: ReqAdmin): Single<Response<ObjectBody<Any>>>

    //退出组织
    @GET("app/organization/exitOrg/{id}")
    fun exitOrg(@Path("id") id: String): Single<Response<ObjectBody<Any>>>

    //添加商品
    @POST("app/shop/manage/addAudit")
    fun addAudit(@Body req: EditInfo): Single<Response<ObjectBody<Any>>>

    //活动详情
    @POST("app/activity/getInfo")
    fun getActivityInfo(@Body req: Map<String, String>): Single<Response<ObjectBody<EventDetail>>>

    //组织签到
    @POST("app/organization/listAttendancePage")
    fun getListAttendancePage(@Body req: Map<String, @JvmSuppressWildcards Any>): Single<Response<ArrayBody<SignList>>>

    //组织报名申请
    @POST("app/organization/listApplyPage")
    fun getListlistApplyPage(@Body req: Map<String, @JvmSuppressWildcards Any>): Single<Response<ArrayBody<ApplyList>>>

    //查看报名者信息
    @GET("app/volunteer/manage/query")
    fun manageQuery(@Query("id") id: String): Single<Response<ObjectBody<MemInfo>>>

    //活动签退
    @GET("app/clock/signOut/{id}")
    fun signOut(@Path("id") id: String): Single<Response<ObjectBody<Any>>>

    //报名活动
    @GET("app/activity/apply/{id}")
    fun applyActivity(@Path("id") id: String): Single<Response<ObjectBody<Boolean>>>

    //用户参与组织活动历史
    @POST("app/organization/getOrgActivityHistory")
    fun getOrgActivityHistory(@Body req: ReqOrginEvent): Single<Response<ArrayBody<ActivityBean>>>

    //组织活动通知列表
    @POST("app/notice/getOrgAdminNoticeList")
    fun getOrgAdminNoticeList(@Body req: Map<String, String>): Single<Response<ArrayBody<Inform>>>

    //当前组织全部活动
    @GET("app/notice/getCurrentOrgAllActivity")
    fun getCurrentOrgAllActivity(): Single<Response<ArrayBody<EventMsg>>>

    //组织活动列表
    @POST("app/activity/manage/listOrgActivityPage")
    fun listOrgActivityPage(@Body req: Map<String, String>): Single<Response<ArrayBody<EventManage>>>

    //开始活动
    @GET("app/activity/manage/start")
    fun startManage(@Query("activityId") activityId: String): Single<Response<ObjectBody<Any>>>

    //活动报名管理中------列表
    @POST("app/volunteer/manage/listOrgVolunteer")
    fun listOrgVolunteer(@Body req: Map<String, String>): Single<Response<ArrayBody<ListOrgVolunteer>>>

    //活动报名审核
    @POST("app/volunteer/manage/listOrgAuditVolunteer")
    fun listOrgAuditVolunteer(@Body req: Map<String, String>): Single<Response<ArrayBody<ListOrgAuditVolunteer>>>

    //结束活动
    @GET("app/activity/manage/complete")
    fun overManage(@Query("activityId") activityId: String): Single<Response<ObjectBody<Any>>>

    //组织分配管理员
    @POST("app/volunteer/manage/setAdmin")
    fun setAdmin(@Body req: ReqAdmin): Single<Response<ObjectBody<Any>>>

    //活动通知详情
    @GET("app/notice/activityNotice/{id}")
    fun activityNotice(@Path("id") id: String): Single<Response<ObjectBody<InfoDetail>>>

    //活动通知
    @POST("app/notice/addActivityNotice")
    fun addActivityNotice(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>>

    //组织通知详情
    @GET("app/notice/orgNotice/{id}")
    fun orgNotice(@Path("id") id: String): Single<Response<ObjectBody<InfoDetail>>>

    //组织通知
    @POST("app/notice/addOrgNotice")
    fun addOrgNotice(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>>

    //取消活动通知
    @DELETE("activity/notice/{ids}")
    fun noticeActivity(@Path("ids") ids: String): Single<Response<ObjectBody<Any>>>

    //取消组织通知
    @DELETE("org/notice/{ids}")
    fun noticeOrg(@Path("ids") ids: String): Single<Response<ObjectBody<Any>>>

    //获取订单统计
    @POST("app/shop/manage/orderData")
    fun orderData(@Body req: Map<String, String>): Single<Response<ObjectBody<OrderData>>>

    //退出活动
    @GET("app/activity/cancel/{id}")
    fun cancelActivity(@Path("id") id: String): Single<Response<ObjectBody<Int>>>

    //评论
    @POST("app/action/comment/put")
    fun commentPut(@Body req: ReqComment): Single<Response<ObjectBody<Any>>>

    //删除评论
    @POST("app/action/comment/delete")
    fun actionDelete(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>>

    //点赞
    @POST("app/action/prised/put")
    fun prisedPut(@Body req: ReqPrised): Single<Response<ObjectBody<Any>>>

    //取消点赞
    @POST("app/action/prised/cancel")
    fun prisedCancelPut(@Query("actionId") actionId: String): Single<Response<ObjectBody<Any>>>


    //志愿圈列表
    @POST("app/action/getActionPageList")
    fun getActionPageList(@Body req: Map<String, String>): Single<Response<ArrayBody<DynamicBean>>>


    //删除活动
    @DELETE("app/activity/manage/{ids}")
    fun deleteManage(@Path("ids") ids: String): Single<Response<ObjectBody<Any>>>

    //获取志愿者圈列表
    @POST("app/action/getLoginUserActionList")
    fun getUserActionPageList(@Body req: Map<String, String>): Single<Response<ArrayBody<DynamicBean>>>

    //我的动态列表
    @POST("app/volunteer/manage/getLoginUserActionList")
    fun getUActionPageList(@Body req: Map<String, String>): Single<Response<ArrayBody<DynamicBean>>>

    //志愿圈详情
    @POST("app/action/detail/get")
    fun getCircleDetail(@Query("actionId") actionId: String): Single<Response<ObjectBody<DynamicDetailBean>>>

    //我的组织列表
    @GET("app/organization/getUserOrganization")
    fun getUserOrganization(): Single<Response<ArrayBody<OrginBean>>>

    //获取用户参与和组织的活动
    @GET("app/action/getUserAvailableList")
    fun getUserAvailableList(): Single<Response<ArrayBody<CircleEvent>>>

    //获取用户可签到的活动
    @POST("app/clock/getUserActivityList")
    fun getUserActivityList(@Body req: Map<String, String>): Single<Response<ArrayBody<EventBean>>>

    //发布志愿圈
    @FormUrlEncoded
    @POST("app/action/put")
    fun putCircle(@FieldMap params: Map<String, String>): Single<Response<ObjectBody<Any>>>

    //获取用户可签到的活动
    @POST("app/clock/getOneMatchActivity")
    fun getOneMatchActivity(@Body req: Map<String, String>): Single<Response<ObjectBody<SignEvent>>>

    //判断是否需要补打卡
    @GET("app/clock/complementSign/{id}")
    fun complementSign(@Path("id") id: String): Single<Response<ObjectBody<Any>>>

    //签到上传图片
    @POST("app/clock/faceSignIn")
    fun faceSignIn(
        @Body body: RequestBody
    ): Single<Response<ObjectBody<Any>>>

    //签到码签到
    @POST("app/clock/codeSignIn")
    fun codeSignIn(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>>

    //生成订单
    @POST("app/order/createOrder")
    fun createOrder(@Body req: Map<String, String>): Single<Response<ObjectBody<OrderStatus>>>

    //支付订单
    @POST("app/order/payOrder")
    fun payOrder(@Body req: Map<String, String>): Single<Response<ObjectBody<PayInfo>>>

    //获取支付状态
    @POST("app/order/getOrderPayStatus/{id}")
    fun getOrderPayStatus(@Path("id") id: String): Single<Response<ObjectBody<PaySuccess>>>

    /**
     * It mirrors getOrderPayStatus: same verb, same PaySuccess result, one path segment, and no
     * body parameter. The two differ only in the path prefix, which decides how the server reads
     * the id, so the caller must pass the id kind that matches the chosen method. Like
     * prisedCancelPut and getCircleDetail, it is a POST that carries all its input in the URL;
     * Retrofit then sends the POST with an empty body.
     */
    @POST("app/order/getOrderPayStatusByOrderId/{id}")
    fun getOrderPayStatusByOrderId(@Path("id") id: String): Single<Response<ObjectBody<PaySuccess>>>

    //获取积分商城列表
    @POST("app/shop/findShopList")
    fun findShopList(@Body req: Map<String, String>): Single<Response<ArrayBody<StoreBean>>>

    //获取积分商城详情
    @POST("app/shop/getInfo")
    fun shopDetail(@Body req: Map<String, String>): Single<Response<ObjectBody<StoreBean>>>

    //申请退款
    @POST("app/order/applyRefundOrder")
    fun applyRefundOrder(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>>

    //退款同意
    @POST("app/order/auditRefundOrder")
    fun auditRefundOrder(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>>

    //退款订单列表
    @POST("app/shop/manage/refundOrderList")
    fun refundOrderList(@Body req: Map<String, String>): Single<Response<ArrayBody<OrderList>>>

    //订单列表
    @POST("app/shop/manage/orderList")
    fun orderList(@Body req: Map<String, String>): Single<Response<ArrayBody<OrderList>>>

    //踢出组织
    @POST("app/volunteer/manage/kickOut")
    fun kickOut(@Body req: ReqAdmin): Single<Response<ObjectBody<Any>>>

    //授权换人脸
    @Multipart
    @POST("app/settings/facePic")
    fun facePic(
        @Part req: MultipartBody.Part
    ): Single<Response<ObjectBody<FaceUrl>>>

    //删除订单
    @GET("app/order/deleteUserOrder")
    fun deleteUserOrder(@Query("orderId") orderId: String): Single<Response<ObjectBody<Any>>>

    //用户订单列表
    @POST("app/order/getUserOrderList")
    fun getUserOrderList(@Body req: Map<String, String>): Single<Response<ArrayBody<Order>>>

    //用户积分
    @GET("app/order/getUserReward")
    fun getUserReward(): Single<Response<ObjectBody<Integral>>>

    //免费订单
    @POST("app/order/freePayOrder")
    fun freePayOrder(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>>

    //开关面板
    @FormUrlEncoded
    @POST("app/user/changeUserPanel")
    fun changeUserPanel(@FieldMap params: Map<String, String>): Single<Response<ObjectBody<Boolean>>>

    //获取各系统通知
    @POST("app/notice/getUserAuditNotice")
    fun getUserAuditNotice(@Body req: Map<String, String>): Single<Response<ArrayBody<NoticeBean>>>

    //用户通知
    @POST("app/notice/getUserSysNotice")
    fun getUserSysNotice(@Body req: Map<String, String>): Single<Response<ArrayBody<NoticeBean>>>

    //用户组织通知
    @GET("app/notice/getUserOrgOrActivityNotice")
    fun getUserOrgOrActivityNotice(
        @Query("type") type: String, @Query("currentPage") currentPage: String,
        @Query("pageSize") pageSize: String
    ): Single<Response<ArrayBody<NoticeBean>>>

    //删除通知
    @GET("app/notice/deleteNotice/{id}/{type}")
    fun deleteNotice(
        @Path("id") id: String,
        @Path("type") type: String,
    ): Single<Response<ObjectBody<Any>>>

    //发布通知
    @GET("app/notice/release/{ids}")
    fun release(@Path("ids") ids: String): Single<Response<ObjectBody<Any>>>

    //用户获取未读消息
    @GET("app/notice/getUserUnReadNumber")
    fun getUserUnReadNumber(): Single<Response<ObjectBody<Int>>>

    //获取启动页广告
    @GET("commons/advertising")
    fun getStartAd(): Single<Response<ObjectBody<StartAd>>>

    //完善用户信息
    @POST("app/user/completeUserProfile")
    fun userProfile(@Body req: ReqUser): Single<Response<ObjectBody<Any>>>

    //获取组织中心数据
    @GET("app/organization/orgDataInfo")
    fun orgDataInfo(): Single<Response<ObjectBody<OrgDataInfo>>>

    //意见反馈
    @POST("app/helper/addSuggest")
    fun addSuggest(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>>

    //删除账号
    @GET("app/settings/removeAccount")
    fun removeAccount(): Single<Response<ObjectBody<Any>>>

    //根据城市获取地区信息
    @GET
    fun getDistrict(
        @Url url: String = WebConstants.gaoDeArea,
        @Query("subdistrict") subdistrict: String = "1",
        @Query("keywords") keywords: String,
        @Query("key") key: String = "YOUR_AMAP_KEY"
    ): Single<Response<District>>

    //搜索地点
    @GET
    fun seekSite(
        @Url url: String = WebConstants.searching,
        @Query("keywords") keywords: String,
        @Query("city") city: String,
        @Query("key") key: String = "YOUR_AMAP_KEY"
    ): Single<Response<SiteBean>>

    //根据城市获取用户数
    @GET("app/home/getCityUserNumber")
    fun getCityUserNumber(@Query("city") city: String): Single<Response<ObjectBody<String>>>

    //收藏
    @GET("app/collect/collect/{id}/{type}")
    fun collect(
        @Path("id") id: String, @Path("type") type: String
    ): Single<Response<ObjectBody<Int>>>

    //取消收藏
    @GET("app/collect/cancelCollect/{id}/{type}")
    fun cancelCollect(
        @Path("id") id: String, @Path("type") type: String
    ): Single<Response<ObjectBody<Int>>>

    //获取用户参与活动-收藏列表
    @POST("app/collect/getUserCollectActivityList")
    fun getUserCollectActivityList(@Body req: Map<String, String>): Single<Response<ArrayBody<EventCollectBean>>>

    //获取用户参与组织-收藏列表
    @POST("app/collect/getUserCollectOrgList")
    fun getUserCollectOrgList(@Body req: Map<String, String>): Single<Response<ArrayBody<OrginCollectBean>>>

    //获取用户参与商家-收藏列表
    @POST("app/collect/getUserCollectShopList")
    fun getUserCollectShopList(@Body req: Map<String, String>): Single<Response<ArrayBody<StoreCollectBean>>>

}
