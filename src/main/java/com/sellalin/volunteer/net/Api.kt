/*
 * Exposes the app's HTTP calls as one shared object. Each override passes its arguments unchanged
 * to the same-named method on a Retrofit proxy created from ApiService and returns that Single
 * untouched. No method here adds headers, retries, threading or error handling, so those come from
 * how RetrofitConfig.retrofit was built and from whoever subscribes. A returned Single sends
 * nothing until it is subscribed, and with Retrofit's RxJava adapter each new subscription runs a
 * fresh request. Results come wrapped in Response around ArrayBody, ObjectBody or EmptyBody,
 * except the two @Url lookups, which return SiteBean and District directly.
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
import com.mx.draberex.app.RetrofitConfig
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

/**
 * A Kotlin object, so there is exactly one instance, created the first time Api is touched.
 * Callers write Api.method(...) and can also pass it anywhere an ApiService is expected.
 */
object Api:ApiService {
    /**
     * Created once, during that first access, so RetrofitConfig.retrofit must already be usable
     * then; if create throws, initialising Api fails. Every method below shares this proxy, and
     * the request each one sends comes from how Retrofit reads ApiService's own declaration of the
     * method being called.
     */
    private val delegate = RetrofitConfig.retrofit.create(ApiService::class.java)

    /**
     * The map becomes the JSON or other request body through whichever converter the Retrofit
     * instance has. An empty map still sends a body, just with no entries.
     */
    @POST("app/user/foundPwd")
    override fun foundPwd(@Body req: Map<String, String>): Single<Response<EmptyBody<Void>>> {
        return delegate.foundPwd(req)
    }

    /**
     * Takes no arguments, so the request is identical every time and any session details can only
     * come from the shared Retrofit client.
     */
    @GET("commons/advertising")
    override fun getStartAd(): Single<Response<ObjectBody<StartAd>>> {
        return delegate.getStartAd()
    }

    @FormUrlEncoded
    @POST("app/user/register")
    override fun register(@FieldMap params: Map<String, String>): Single<Response<EmptyBody<Void>>> {
        return  delegate.register(params)
    }

    //获取校验码
    @GET("app/user/sendTxNote")
    override fun getAuthCode(
        @Query("phone") phone: String,
        @Query("code") code: String,
        @Query("uuid") uuid: String,
        @Query("type") type: String
    ): Single<Response<EmptyBody<Void>>> {
        // All four values are sent as query parameters in the order declared. Because the types
        // are non-null, an empty string is still sent, for example code= with nothing after it,
        // and is not dropped.
        return delegate.getAuthCode(phone, code, uuid, type)
    }

    @GET("app/home/getCityUserNumber")
    override fun getCityUserNumber(@Query("city") city: String): Single<Response<ObjectBody<String>>> {
        // The city goes out as a query value, and Retrofit URL-encodes it, so non-ASCII names are
        // safe to pass as-is. The count comes back inside ObjectBody as a String, not a number.
        return delegate.getCityUserNumber(city)
    }

    /**
     * The id fills the {id} segment. Retrofit encodes path values by default, so a slash in id is
     * escaped and does not add a path level.
     */
    @GET("app/notice/activityNotice/{id}")
    override fun activityNotice(@Path("id")id:String): Single<Response<ObjectBody<InfoDetail>>> {
        return delegate.activityNotice(id)
    }

    /**
     * Same shape as activityNotice and returns the same InfoDetail type, so one detail screen can
     * render either kind of notice; only the route differs.
     */
    @GET("app/notice/orgNotice/{id}")
    override fun orgNotice(@Path("id") id: String): Single<Response<ObjectBody<InfoDetail>>> {
        return delegate.orgNotice(id)
    }

    @GET("app/home/getHomeAnnouncement")
    override fun getHomeAnnouncement(): Single<Response<ObjectBody<Announcement>>> {
        return delegate.getHomeAnnouncement()
    }

    /**
     * Searches through a free-form map body. Which keys the server reads is decided entirely by
     * the caller, since nothing here checks or fills them.
     */
    @POST("app/home/getSearchContent")
    override fun getSearchContent(@Body req: Map<String, String>): Single<Response<ArrayBody<HomeSeek>>> {
        return delegate.getSearchContent(req)
    }

    /**
     * Paging and filter keys all travel as strings in the map, so numeric values such as page
     * numbers must be converted to text first.
     */
    @POST("app/activity/findActivityList")
    override fun findActivityList(@Body req: Map<String, String>): Single<Response<ArrayBody<ActivityBean>>> {
        return delegate.findActivityList(req)
    }

    @POST("app/organization/findOrganizationList")
    override fun findOrganizationList(@Body req: Map<String, String>): Single<Response<ArrayBody<OrginBean>>> {
        return delegate.findOrganizationList(req)
    }

    @POST("app/shop/findShopList")
    override fun findShopList(@Body req: Map<String, String>): Single<Response<ArrayBody<StoreBean>>> {
        return delegate.findShopList(req)
    }

    /**
     * Needs no arguments because it fetches the current organisation's activities, so it depends
     * on who is signed in through the shared client.
     */
    @GET("app/notice/getCurrentOrgAllActivity")
    override fun getCurrentOrgAllActivity(): Single<Response<ArrayBody<EventMsg>>> {
        return delegate.getCurrentOrgAllActivity()
    }


    /**
     * Takes a typed ReqAddActivity instead of a map, so the body's field names follow that class's
     * serialised form. The reply is ObjectBody<Any>, leaving callers to check only success, not
     * the content.
     */
    @POST("app/activity/manage/add")
    override fun addActivity(@Body req: ReqAddActivity): Single<Response<ObjectBody<Any>>> {
        return delegate.addActivity(req)
    }

    @GET("app/shop/manage/getInfo")
    override fun getInfo(): Single<Response<ObjectBody<StoreInfo>>> {
        return delegate.getInfo()
    }

    /**
     * Returns one OrderData summary, while orderList and refundOrderList below send the same kind
     * of map and return ArrayBody<OrderList> pages.
     */
    @POST("app/shop/manage/orderData")
    override fun orderData(@Body req: Map<String, String>): Single<Response<ObjectBody<OrderData>>> {
        return delegate.orderData(req)
    }

    @POST("app/shop/manage/orderList")
    override fun orderList(@Body req: Map<String, String>): Single<Response<ArrayBody<OrderList>>> {
        return  delegate.orderList(req)
    }

    @POST("app/shop/manage/refundOrderList")
    override fun refundOrderList(@Body req: Map<String, String>): Single<Response<ArrayBody<OrderList>>> {
        return  delegate.refundOrderList(req)
    }

    /**
     * Both refund calls take a plain map. Audit is the shop side of a refund request made with
     * applyRefundOrder, and the two differ only in route here.
     */
    @POST("app/order/auditRefundOrder")
    override fun auditRefundOrder(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>> {
        return delegate.auditRefundOrder(req)
    }

    @POST("app/order/applyRefundOrder")
    override fun applyRefundOrder(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>> {
        return  delegate.applyRefundOrder(req)
    }

    @POST("app/shop/manage/addAudit")
    override fun addAudit(@Body req: EditInfo): Single<Response<ObjectBody<Any>>> {
        return delegate.addAudit(req)
    }

    /**
     * getUActionPageList and getActionPageList share the DynamicBean list type, so their results
     * can feed the same list adapter; only the route chosen decides whose actions come back.
     */
    @POST("app/volunteer/manage/getLoginUserActionList")
    override fun getUActionPageList(@Body req: Map<String, String>): Single<Response<ArrayBody<DynamicBean>>> {
        return delegate.getUActionPageList(req)
    }

    @POST("app/action/getActionPageList")
    override fun getActionPageList(@Body req: Map<String, String>): Single<Response<ArrayBody<DynamicBean>>> {
        return delegate.getActionPageList(req)
    }
    /**
     * The route has no app/ prefix, unlike most here, and resolves against the base URL like every
     * other relative path.
     */
    @POST("activity/info/audit")
    override fun auditManage(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>> {
        return  delegate.auditManage(req)
    }

    /**
     * Whatever string is passed becomes the single {ids} segment. If several ids are joined into
     * one string, the joining must happen before the call.
     */
    @DELETE("app/activity/manage/{ids}")
    override fun deleteManage(@Path("ids") ids: String): Single<Response<ObjectBody<Any>>> {
        return delegate.deleteManage(ids)
    }

    @POST("app/organization/addAudit")
    override fun orgAddAudit(@Body req: ReqEditOrg): Single<Response<ObjectBody<Any>>> {
        return delegate.orgAddAudit(req)
    }

    @POST("app/organization/getInfo")
    override fun getOrganizationInfo(@Body req: Map<String, String>): Single<Response<ObjectBody<OrginBean>>> {
        return delegate.getOrganizationInfo(req)
    }

    @POST("app/organization/getOrgActivityHistory")
    override fun getOrgActivityHistory(@Body req: ReqOrginEvent): Single<Response<ArrayBody<ActivityBean>>> {
        return delegate.getOrgActivityHistory(req)
    }

    /**
     * The body map allows Any values, so numbers, booleans or nested lists keep their own types
     * when the converter serialises them, unlike the String-only maps elsewhere.
     */
    @POST("activity/apply/audit")
    override fun activityAudit(@Body req: Map<String, Any>): Single<Response<ObjectBody<Any>>> {
        return delegate.activityAudit(req)
    }

    @POST("app/notice/addActivityNotice")
    override fun addActivityNotice(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>> {
        return delegate.addActivityNotice(req)
    }

    @POST("app/notice/addOrgNotice")
    override fun addOrgNotice(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>> {
        return  delegate.addOrgNotice(req)
    }

    @GET("app/user/getAppVolunteerInfo")
    override fun getUserInfo(): Single<Response<ObjectBody<User>>> {
        return delegate.getUserInfo()
    }

    /**
     * dictType selects which dictionary's entries come back. An empty string would leave the final
     * path segment blank.
     */
    @GET("system/dict/data/type/{dictType}")
    override fun findDict(@Path("dictType") dictType: String): Single<Response<ArrayBody<DictBean>>> {
        return  delegate.findDict(dictType)
    }

    @GET("app/order/getUserReward")
    override fun getUserReward(): Single<Response<ObjectBody<Integral>>> {
        return delegate.getUserReward()
    }

    /**
     * Sent with PUT and a mixed-type map, the same body shape as activityAudit, even though the
     * two use different verbs and routes.
     */
    @PUT("app/volunteer/manage/audit")
    override fun audit(@Body req: Map<String, Any>): Single<Response<ObjectBody<Any>>> {
        return delegate.audit(req)
    }

    @GET("app/organization/orgDataInfo")
    override fun orgDataInfo(): Single<Response<ObjectBody<OrgDataInfo>>> {
        return delegate.orgDataInfo()
    }

    /**
     * Both organisation list calls take Map<String, Any>, so page numbers can be passed as Int
     * here rather than as text.
     */
    @POST("app/organization/listApplyPage")
    override fun getListlistApplyPage(@Body req: Map<String, Any>): Single<Response<ArrayBody<ApplyList>>> {
        return  delegate.getListlistApplyPage(req)
    }

    @POST("app/organization/listAttendancePage")
    override fun getListAttendancePage(@Body req: Map<String, Any>): Single<Response<ArrayBody<SignList>>> {
        return  delegate.getListAttendancePage(req)
    }

    /**
     * The unread count comes back as ObjectBody<Int>, which is convenient for a badge. A missing
     * body or missing data has to be handled by the caller.
     */
    @GET("app/notice/getUserUnReadNumber")
    override fun getUserUnReadNumber(): Single<Response<ObjectBody<Int>>> {
        return delegate.getUserUnReadNumber()
    }

    @POST("app/notice/getUserSysNotice")
    override fun getUserSysNotice(@Body req: Map<String, String>): Single<Response<ArrayBody<NoticeBean>>> {
        return  delegate.getUserSysNotice(req)
    }

    /**
     * This notice list takes its paging as query strings rather than a body, unlike
     * getUserSysNotice and getUserAuditNotice beside it. For example, type, "1" and "20" become
     * ?type=…&currentPage=1&pageSize=20.
     */
    @GET("app/notice/getUserOrgOrActivityNotice")
    override fun getUserOrgOrActivityNotice(
        @Query("type") type: String,
        @Query("currentPage") currentPage: String,
        @Query("pageSize") pageSize: String
    ): Single<Response<ArrayBody<NoticeBean>>> {
        return  delegate.getUserOrgOrActivityNotice(type, currentPage, pageSize)
    }

    @POST("app/notice/getUserAuditNotice")
    override fun getUserAuditNotice(@Body req: Map<String, String>): Single<Response<ArrayBody<NoticeBean>>> {
        return  delegate.getUserAuditNotice(req)
    }

    /**
     * A GET with no arguments that removes the account, so the account affected is fixed by the
     * signed-in session alone. Resubscribing to the same Single repeats the request.
     */
    @GET("app/settings/removeAccount")
    override fun removeAccount(): Single<Response<ObjectBody<Any>>> {
        return delegate.removeAccount()
    }

    /**
     * setAdmin, kickOut and cancelAdmin all take the same ReqAdmin body and differ only in route,
     * so one built request object can drive any of the three.
     */
    @POST("app/volunteer/manage/setAdmin")
    override fun setAdmin(@Body req: ReqAdmin): Single<Response<ObjectBody<Any>>> {
        return  delegate.setAdmin(req)
    }

    @POST("app/volunteer/manage/kickOut")
    override fun kickOut(@Body req: ReqAdmin): Single<Response<ObjectBody<Any>>> {
        return delegate.kickOut(req)
    }

    @POST("app/volunteer/manage/cancelAdmin")
    override fun cancelAdmin(@Body req: ReqAdmin): Single<Response<ObjectBody<Any>>> {
        return  delegate.cancelAdmin(req)
    }

    /**
     * The order of arguments matches {id}/{type} in the path. Swapping them produces a different
     * URL without any compile-time error, since both are Strings.
     */
    @GET("app/notice/deleteNotice/{id}/{type}")
    override fun deleteNotice(@Path("id") id: String, @Path("type") type: String): Single<Response<ObjectBody<Any>>> {
        return delegate.deleteNotice(id, type)
    }

    @GET("app/notice/getLatestNotice")
    override fun getLatestNotice(): Single<Response<ArrayBody<NoticeBean>>> {
        return delegate.getLatestNotice()
    }

    @GET("app/organization/exitOrg/{id}")
    override fun exitOrg(@Path("id") id: String): Single<Response<ObjectBody<Any>>> {
        return delegate.exitOrg(id)
    }

    /**
     * Uses the same {id}/{type} pair as deleteNotice, so a notice's id and type should be stored
     * together wherever notices are listed.
     */
    @GET("app/notice/getNoticeDetail/{id}/{type}")
    override fun getNoticeDetail(@Path("id") id: String, @Path("type") type: String): Single<Response<ObjectBody<NoticeBean>>> {
        return  delegate.getNoticeDetail(id, type)
    }

    @GET("app/organization/getUserOrganization")
    override fun getUserOrganization(): Single<Response<ArrayBody<OrginBean>>> {
        return  delegate.getUserOrganization()
    }

    @Multipart
    @POST("app/user/avatar")
    override fun updateAvatar(@Part req: MultipartBody.Part): Single<Response<ObjectBody<Any>>> {
        return delegate.updateAvatar(req)
    }

    @POST("app/user/completeUserProfile")
    override fun userProfile(@Body req: ReqUser): Single<Response<ObjectBody<Any>>> {
        return delegate.userProfile(req)
    }

    /**
     * collect and cancelCollect use the same id and type path pair and both return
     * ObjectBody<Int>, so they can act as a toggle over one item.
     */
    @GET("app/collect/cancelCollect/{id}/{type}")
    override fun cancelCollect(@Path("id") id: String, @Path("type") type: String): Single<Response<ObjectBody<Int>>> {
        return  delegate.cancelCollect(id, type)
    }


    /**
     * The three collection lists take the same kind of paging map but return different element
     * types for activities, organisations and shops.
     */
    @POST("app/collect/getUserCollectActivityList")
    override fun getUserCollectActivityList(@Body req: Map<String, String>): Single<Response<ArrayBody<EventCollectBean>>> {
        return  delegate.getUserCollectActivityList(req)
    }

    @POST("app/collect/getUserCollectOrgList")
    override fun getUserCollectOrgList(@Body req: Map<String, String>): Single<Response<ArrayBody<OrginCollectBean>>> {
        return  delegate.getUserCollectOrgList(req)
    }

    @POST("app/collect/getUserCollectShopList")
    override fun getUserCollectShopList(@Body req: Map<String, String>): Single<Response<ArrayBody<StoreCollectBean>>> {
        return delegate.getUserCollectShopList(req)
    }

    @POST("app/home/getHomeActivityList")
    override fun getHomeActivity(@Body req: Map<String, String>): Single<Response<ArrayBody<ActivityBean>>> {
        return delegate.getHomeActivity(req)
    }

    @POST("app/shop/getInfo")
    override fun shopDetail(@Body req: Map<String, String>): Single<Response<ObjectBody<StoreBean>>> {
        return  delegate.shopDetail(req)
    }


    /**
     * Sends the member id as a query value and returns one MemInfo.
     */
    @GET("app/volunteer/manage/query")
    override fun manageQuery(@Query("id") id: String): Single<Response<ObjectBody<MemInfo>>> {
        return  delegate.manageQuery(id)
    }

    @POST("app/volunteer/manage/listOrgAuditVolunteer")
    override fun listOrgAuditVolunteer(@Body req: Map<String, String>): Single<Response<ArrayBody<ListOrgAuditVolunteer>>> {
        return  delegate.listOrgAuditVolunteer(req)
    }

    @POST("system/complaints")
    override fun systemComplaints(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>> {
        return delegate.systemComplaints(req)
    }

    @POST("app/organization/add")
    override fun organizationAdd(@Body req: ReqOrginIn): Single<Response<ObjectBody<Any>>> {
        return delegate.organizationAdd(req)
    }

    /**
     * A form-encoded PUT with the two passwords as fields named oldPassword and newPassword. Both
     * are sent as entered, with no hashing or checking in this layer.
     */
    @FormUrlEncoded
    @PUT("app/settings/updatePwd")
    override fun updatePwd(@Field("oldPassword") oldPassword: String, @Field("newPassword") newPassword: String): Single<Response<ObjectBody<Any>>> {
        return  delegate.updatePwd(oldPassword, newPassword)
    }

    /**
     * Returns the organisation as ReqEditOrg, the same type orgAddAudit accepts, so a fetched
     * record can be edited and sent back without mapping.
     */
    @GET("app/organization/getOrgDetail/{id}")
    override fun getOrgDetail(@Path("id") id: String): Single<Response<ObjectBody<ReqEditOrg>>> {
        return  delegate.getOrgDetail(id)
    }

    /**
     * noticeActivity and noticeOrg delete through different routes, neither with an app/ prefix,
     * and each places the ids string into one path segment.
     */
    @DELETE("activity/notice/{ids}")
    override fun noticeActivity(@Path("ids") ids: String): Single<Response<ObjectBody<Any>>> {
        return  delegate.noticeActivity(ids)
    }

    @DELETE("org/notice/{ids}")
    override fun noticeOrg(@Path("ids") ids: String): Single<Response<ObjectBody<Any>>> {
        return delegate.noticeOrg(ids)
    }

    /**
     * startManage and overManage take the same activityId query and differ only in route, so the
     * calling screen decides which state change is sent.
     */
    @GET("app/activity/manage/start")
    override fun startManage(@Query("activityId") activityId: String): Single<Response<ObjectBody<Any>>> {
        return delegate.startManage(activityId)
    }

    @GET("app/activity/manage/complete")
    override fun overManage(@Query("activityId") activityId: String): Single<Response<ObjectBody<Any>>> {
        return delegate.overManage(activityId)
    }

    @POST("app/order/getUserOrderList")
    override fun getUserOrderList(@Body req: Map<String, String>): Single<Response<ArrayBody<Order>>> {
        return delegate.getUserOrderList(req)
    }

    /**
     * A GET carrying orderId as a query value. As with every call here, nothing is sent until the
     * Single is subscribed.
     */
    @GET("app/order/deleteUserOrder")
    override fun deleteUserOrder(@Query("orderId") orderId: String): Single<Response<ObjectBody<Any>>> {
        return  delegate.deleteUserOrder(orderId)
    }


    @POST("app/clock/getUserActivityList")
    override fun getUserActivityList(@Body req: Map<String, String>): Single<Response<ArrayBody<EventBean>>> {
        return  delegate.getUserActivityList(req)
    }

    @POST("app/notice/getOrgAdminNoticeList")
    override fun getOrgAdminNoticeList(@Body req: Map<String, String>): Single<Response<ArrayBody<Inform>>> {
        return delegate.getOrgAdminNoticeList(req)
    }

    @GET("app/action/getUserAvailableList")
    override fun getUserAvailableList(): Single<Response<ArrayBody<CircleEvent>>> {
        return delegate.getUserAvailableList()
    }

    /**
     * Liking sends a ReqPrised body, but cancelling sends only an actionId query. A screen that
     * toggles likes must build different inputs for the two directions.
     */
    @POST("app/action/prised/put")
    override fun prisedPut(@Body req: ReqPrised): Single<Response<ObjectBody<Any>>> {
        return delegate.prisedPut(req)
    }

    /**
     * A POST whose only input is a query value, so the request body is empty.
     */
    @POST("app/action/prised/cancel")
    override fun prisedCancelPut(@Query("actionId") actionId: String): Single<Response<ObjectBody<Any>>> {
        return delegate.prisedCancelPut(actionId)
    }

    @POST("app/action/comment/put")
    override fun commentPut(@Body req: ReqComment): Single<Response<ObjectBody<Any>>> {
        return  delegate.commentPut(req)
    }

    @POST("app/action/getLoginUserActionList")
    override fun getUserActionPageList(@Body req: Map<String, String>): Single<Response<ArrayBody<DynamicBean>>> {
        return  delegate.getUserActionPageList(req)
    }

    /**
     * Also a POST with just a query id and no body, returning the full DynamicDetailBean for one
     * action.
     */
    @POST("app/action/detail/get")
    override fun getCircleDetail(
        @Query("actionId") actionId: String
    ): Single<Response<ObjectBody<DynamicDetailBean>>> {
        return delegate.getCircleDetail(actionId)
    }

    @POST("app/action/comment/delete")
    override fun actionDelete(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>> {
        return delegate.actionDelete(req)
    }

    /**
     * Posts a new action as form fields from the map, not as JSON, unlike the comment and like
     * calls above it.
     */
    @FormUrlEncoded
    @POST("app/action/put")
    override fun putCircle(@FieldMap params: Map<String, String>): Single<Response<ObjectBody<Any>>> {
        return delegate.putCircle(params)
    }

    @POST("app/volunteer/manage/addHours")
    override fun addHours(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>> {
        return delegate.addHours(req)
    }

    @POST("app/helper/addSuggest")
    override fun addSuggest(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>> {
        return delegate.addSuggest(req)
    }

    /**
     * Free and paid orders use separate routes. Only payOrder returns PayInfo, and freePayOrder's
     * reply carries no typed data.
     */
    @POST("app/order/freePayOrder")
    override fun freePayOrder(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>> {
        return delegate.freePayOrder(req)
    }

    @POST("app/order/payOrder")
    override fun payOrder(@Body req: Map<String, String>): Single<Response<ObjectBody<PayInfo>>> {
        return  delegate.payOrder(req)
    }

    /**
     * Two status checks take the order id in the path and return the same PaySuccess type. They
     * are POSTs with no body, so only the id in the URL varies.
     */
    @POST("app/order/getOrderPayStatusByOrderId/{id}")
    override fun getOrderPayStatusByOrderId(@Path("id") id: String): Single<Response<ObjectBody<PaySuccess>>> {
        return  delegate.getOrderPayStatusByOrderId(id)
    }

    /**
     * Returns OrderStatus, and its fields may supply the id that the pay-status calls above take;
     * nothing in this object links the calls.
     */
    @POST("app/order/createOrder")
    override fun createOrder(@Body req: Map<String, String>): Single<Response<ObjectBody<OrderStatus>>> {
        return  delegate.createOrder(req)
    }

    @POST("app/order/getOrderPayStatus/{id}")
    override fun getOrderPayStatus(@Path("id") id: String): Single<Response<ObjectBody<PaySuccess>>> {
        return delegate.getOrderPayStatus(id)
    }

    @POST("app/activity/getInfo")
    override fun getActivityInfo(@Body req: Map<String, String>): Single<Response<ObjectBody<EventDetail>>> {
        return delegate.getActivityInfo(req)
    }

    /**
     * Returns ObjectBody<Int> like cancelCollect, so both calls in the toggle can be handled by
     * one piece of result code.
     */
    @GET("app/collect/collect/{id}/{type}")
    override fun collect(@Path("id") id: String, @Path("type") type: String): Single<Response<ObjectBody<Int>>> {
        return delegate.collect(id, type)
    }

    /**
     * Sends a typed ReqBanner body and returns a list of BannerBean.
     */
    @POST("app/home/getAdvertisementList")
    override fun getAdvertisementList(@Body params: ReqBanner): Single<Response<ArrayBody<BannerBean>>> {
        return delegate.getAdvertisementList(params)
    }

    /**
     * Uploads one face image as a multipart part and returns the stored FaceUrl, while faceSignIn
     * below takes a raw RequestBody whose content type the caller sets.
     */
    @Multipart
    @POST("app/settings/facePic")
    override fun facePic(@Part req: MultipartBody.Part): Single<Response<ObjectBody<FaceUrl>>> {
        return  delegate.facePic(req)
    }

    @POST("app/clock/faceSignIn")
    override fun faceSignIn(@Body body: RequestBody): Single<Response<ObjectBody<Any>>> {
        return delegate.faceSignIn(body)
    }

    /**
     * Code sign-in sends a string map, while faceSignIn sends an arbitrary RequestBody, so the two
     * sign-in paths build their requests in unrelated ways.
     */
    @POST("app/clock/codeSignIn")
    override fun codeSignIn(@Body req: Map<String, String>): Single<Response<ObjectBody<Any>>> {
        return delegate.codeSignIn(req)
    }

    @POST("app/clock/getOneMatchActivity")
    override fun getOneMatchActivity(@Body req: Map<String, String>): Single<Response<ObjectBody<SignEvent>>> {
        return  delegate.getOneMatchActivity(req)
    }

    /**
     * The id fills the path of a GET, so calling it again on resubscription sends the same request
     * a second time.
     */
    @GET("app/clock/complementSign/{id}")
    override fun complementSign(@Path("id") id: String): Single<Response<ObjectBody<Any>>> {
        return delegate.complementSign(id)
    }

    /**
     * Both login calls form-encode their map and return LoginBean. Any token in it is not stored
     * by this object, so saving it falls to the caller.
     */
    @FormUrlEncoded
    @POST("app/user/loginByPassword")
    override fun loginPwd(@FieldMap req: Map<String, String>): Single<Response<ObjectBody<LoginBean>>> {
        return delegate.loginPwd(req)
    }

    @FormUrlEncoded
    @POST("app/user/loginByCode")
    override fun loginByCode(@FieldMap req: Map<String, String>): Single<Response<ObjectBody<LoginBean>>> {
        return delegate.loginByCode(req)

    }

    /**
     * An overload of ossUpload. Passing a List of parts picks this version and returns
     * ArrayBody<ImgResult>, one result per upload, while a single part picks the version below and
     * returns ObjectBody<ImgResult>.
     */
    @Multipart
    @POST("system/oss/uploadAll")
    override fun ossUpload(@Part parts: List<MultipartBody.Part>): Single<Response<ArrayBody<ImgResult>>> {
        return delegate.ossUpload(parts)
    }

    /**
     * Kotlin chooses the overload from the argument's static type, so a List holding one part
     * still goes to uploadAll above.
     */
    @Multipart
    @POST("system/oss/upload")
    override fun ossUpload(@Part req: MultipartBody.Part): Single<Response<ObjectBody<ImgResult>>> {
        return  delegate.ossUpload(req)
    }

    @GET
    override fun seekSite(@Url url: String, @Query("keywords") keywords: String, @Query("city") city: String, @Query("key") key: String): Single<Response<SiteBean>> {
        return delegate.seekSite(url, keywords, city, key)
    }

    /**
     * Works the same way as seekSite: the caller supplies the full URL and key on every call, and
     * District comes back unwrapped.
     */
    @GET
    override fun getDistrict(@Url url: String, @Query("subdistrict") subdistrict: String, @Query("keywords") keywords: String, @Query("key") key: String): Single<Response<District>> {
        return delegate.getDistrict(url, subdistrict, keywords, key)
    }

    @POST("app/volunteer/manage/listOrgVolunteer")
    override fun listOrgVolunteer(@Body req: Map<String, String>): Single<Response<ArrayBody<ListOrgVolunteer>>> {
        return delegate.listOrgVolunteer(req)
    }

    /**
     * Returns ObjectBody<Int>, while applyActivity below returns ObjectBody<Boolean>. Code reading
     * both results cannot share one data type.
     */
    @GET("app/activity/cancel/{id}")
    override fun cancelActivity(@Path("id") id: String): Single<Response<ObjectBody<Int>>> {
        return delegate.cancelActivity(id)
    }

    @POST("app/activity/manage/listOrgActivityPage")
    override fun listOrgActivityPage(@Body req: Map<String, String>): Single<Response<ArrayBody<EventManage>>> {
        return delegate.listOrgActivityPage(req)
    }

    @GET("app/activity/apply/{id}")
    override fun applyActivity(@Path("id") id: String): Single<Response<ObjectBody<Boolean>>> {
        return delegate.applyActivity(id)
    }

    /**
     * Joins by id from the path through a GET and returns an Int result, like cancelActivity.
     */
    @GET("app/organization/applyJoinOrg/{id}")
    override fun applyJoinOrg(@Path("id") id: String): Single<Response<ObjectBody<Int>>> {
        return delegate.applyJoinOrg(id)
    }

    /**
     * A form-encoded map switches the user panel and returns a Boolean inside ObjectBody. Like
     * every call here, it sends nothing until subscribed.
     */
    @FormUrlEncoded
    @POST("app/user/changeUserPanel")
    override fun changeUserPanel(@FieldMap params: Map<String, String>): Single<Response<ObjectBody<Boolean>>> {
        return delegate.changeUserPanel(params)
    }

    /**
     * Uses a route with no app/ or system/ prefix and takes no arguments.
     */
    @GET("captchaImage")
    override fun getCaptchaImage(): Single<Response<ObjectBody<CaptchaImage>>> {
        return delegate.getCaptchaImage()
    }

    /**
     * The ids string fills a single path segment of a GET, following the same rule as the DELETE
     * routes.
     */
    @GET("app/notice/release/{ids}")
    override fun release(@Path("ids") ids: String): Single<Response<ObjectBody<Any>>> {
        return delegate.release(ids)
    }

    /**
     * The last call, following the same pattern as the rest: the id goes in the path and the
     * Single is returned unchanged from the delegate.
     */
    @GET("app/clock/signOut/{id}")
    override fun signOut(@Path("id") id: String): Single<Response<ObjectBody<Any>>> {
        return delegate.signOut(id)
    }

}
