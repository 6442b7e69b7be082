// Stand-in for the app's backend (not served here): the in-memory state of the stand-in server,
// seeded from stubs/backend/seed.json, with the records and look-ups the route files share.
package com.sellalin.volunteer.backend

import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class User {
    var id = ""; var userName = ""; var phoneNumber = ""; var password = ""; var realName = ""; var sex = "0"
    var cardType = "0"; var idCard = ""; var province = ""; var city = ""; var district = ""; var address = ""
    var company = ""; var email = ""; var birthday = ""; var political = ""; var job = ""; var educational = ""
    var avatar = ""; var facePicture = ""; var createTime = ""; var score = "5.0"; var rewardPoints = 0
    var serviceTime = 0.0; var volunteerNo = ""; var panel = "1"; var panels = mutableListOf("1"); var status = "0"
}

class Org {
    var id = ""; var orgName = ""; var orgType = "1"; var orgDesc = ""; var orgLogo = ""; var mainPicture = ""
    var certUrl = ""; var orgLocation = ""; var province = ""; var city = ""; var district = ""; var latitude = 0.0
    var longitude = 0.0; var contactPeople = ""; var contactPhone = ""; var contactIdcard = ""; var email = ""
    var registrationStatus = "0"; var allowAudit = "1"; var status = "1"; var createTime = ""; var reason = ""
    var creatorId = ""; var serviceTime = 0.0
}

/** A user's membership of an organisation: status "0" pending, "1" member, "2" rejected. */
class Member {
    var id = ""; var orgId = ""; var userId = ""; var status = "0"; var admin = "0"; var createTime = ""
    var auditPerson = ""; var auditTime = ""
}

/** status "0" pending audit, "1" not started, "2" in progress, "3" ended. */
class Activity {
    var id = ""; var orgId = ""; var activityName = ""; var activityType = "1"; var activityDesc = ""
    var activitySite = ""; var province = ""; var city = ""; var district = ""; var latitude = 0.0; var longitude = 0.0
    var mainPicture = ""; var picture = ""; var logo = ""; var contactPerson = ""; var contactPhone = ""
    var startTime = ""; var endTime = ""; var limitNumber = 0; var applyType = "2"; var signType = "2"; var code = ""
    var status = "0"; var createTime = ""
}

/** An application to an activity: "0" pending, "1" approved, "2" rejected, "3" signed in, "4" signed out. */
class Apply {
    var id = ""; var activityId = ""; var userId = ""; var status = "0"; var joinTime = ""; var joinType = ""
}

/** An attendance row: "1" normal, "2" late, "3" left early, "4" normal sign-out, "5" complement. */
class Attend {
    var id = ""; var activityId = ""; var userId = ""; var status = "1"; var signTime = ""; var outTime = ""
    var signAddress = ""; var action = ""; var picture = ""
}

class Goods { var goodsDesc = ""; var id = ""; var picture = ""; var shopId = ""; var title = "" }

class Shop {
    var id = ""; var userId = ""; var shopName = ""; var shopType = "1"; var shopLogo = ""; var shopPicture = ""
    var shopTag = ""; var shopLocation = ""; var province = ""; var city = ""; var district = ""; var latitude = 0.0
    var longitude = 0.0; var discount = "10"; var consumption = ""; var openTime = ""; var status = "0"
    var mbStatus = "2"; var phoneNumber = ""; var description = ""; var mainPicture = ""; var score = "5.0"
    var accountStatus = "1"; var accountType = "1"; var bank = ""; var commissionProportion = ""; var contractUrl = ""
    var moneyAccount = ""; var paymentName = ""; var createTime = ""; var recommendGoodsList = mutableListOf<Goods>()
}

/** payStatus "0" unpaid, "1" paid, "2" refunded, "3" refund requested. */
class Order {
    var id = ""; var userId = ""; var shopId = ""; var amount = 0.0; var payAmount = 0.0; var points = 0
    var payStatus = "0"; var status = "0"; var payType = ""; var createTime = ""; var payTime = ""
    var refundReason = ""; var score = 0; var merOrderId = ""; var hidden = false
}

class Comment {
    var id = ""; var actionId = ""; var userId = ""; var userName = ""; var realName = ""; var avatar = ""
    var text = ""; var time = ""; var toRealName = ""; var toUserName = ""
}

class Prise { var actionId = ""; var userId = ""; var userName = ""; var realName = ""; var avatar = ""; var time = "" }

class Post {
    var id = ""; var userId = ""; var activityId = ""; var activityName = ""; var city = ""; var location = ""
    var latitude = 0.0; var longitude = 0.0; var text = ""; var type = "1"; var imagesUrl = ""; var videoUrl = ""
    var createTime = ""; var comments = mutableListOf<Comment>(); var prised = mutableListOf<Prise>()
}

/**
 * type "1" system notice, "2" system announcement, "3" organisation, "4" activity, "5" audit.
 * userId "" means every user (types 1 and 2); releaseStatus "0" is an unreleased draft.
 */
class Notice {
    var id = ""; var type = "1"; var title = ""; var window = ""; var content = ""; var releaseName = ""; var logo = ""
    var orgId = ""; var activityId = ""; var userId = ""; var releaseStatus = "1"; var releaseTime = ""
    var createTime = ""; var readBy = mutableListOf<String>(); var deletedBy = mutableListOf<String>()
}

class Collect { var userId = ""; var targetId = ""; var type = "" }
class Dict { var dictLabel = ""; var dictValue = ""; var cssClass = "" }
class Banner { var indexNum = ""; var picUrl = ""; var position = "1"; var title = ""; var type = ""; var webUrl = ""; var city = "" }
class Place { var name = ""; var address = ""; var pname = ""; var cityname = ""; var adname = ""; var location = "" }

class Data {
    var users = mutableListOf<User>()
    var orgs = mutableListOf<Org>()
    var members = mutableListOf<Member>()
    var activities = mutableListOf<Activity>()
    var applies = mutableListOf<Apply>()
    var attends = mutableListOf<Attend>()
    var shops = mutableListOf<Shop>()
    var orders = mutableListOf<Order>()
    var posts = mutableListOf<Post>()
    var notices = mutableListOf<Notice>()
    var collects = mutableListOf<Collect>()
    var dicts = mutableMapOf<String, List<Dict>>()
    var banners = mutableListOf<Banner>()
    var startAd = mutableMapOf<String, String>()
    var districts = mutableMapOf<String, List<String>>()
    var places = mutableListOf<Place>()
    var complaints = mutableListOf<Map<String, String>>()
    var suggests = mutableListOf<Map<String, String>>()

    // Runtime state, never in the seed.
    @Transient var tokens = mutableMapOf<String, String>()
    @Transient var captchas = mutableMapOf<String, String>()
    @Transient var smsCodes = mutableMapOf<String, String>()
    @Transient var files = mutableMapOf<String, Pair<String, ByteArray>>()
    @Transient private var seq = 1000

    fun nextId(): String = (++seq).toString()

    fun user(id: String) = users.firstOrNull { it.id == id }
    fun userByPhone(phone: String) = users.firstOrNull { it.userName == phone || it.phoneNumber == phone }
    fun org(id: String) = orgs.firstOrNull { it.id == id }
    fun activity(id: String) = activities.firstOrNull { it.id == id }
    fun shop(id: String) = shops.firstOrNull { it.id == id }
    fun post(id: String) = posts.firstOrNull { it.id == id }
    fun order(id: String) = orders.firstOrNull { it.id == id }
    fun notice(id: String) = notices.firstOrNull { it.id == id }

    fun membership(u: User?, orgId: String) =
        if (u == null) null else members.lastOrNull { it.userId == u.id && it.orgId == orgId && it.status != "2" }

    fun memberOrgs(u: User) = members.filter { it.userId == u.id && it.status == "1" }.mapNotNull { org(it.orgId) }

    /** The organisation the user administers (the one asked for, or the first), for the identity "2" endpoints. */
    fun adminOrg(u: User, orgId: String = ""): Org = members
        .filter { it.userId == u.id && it.status == "1" && it.admin == "1" && (orgId.isEmpty() || it.orgId == orgId) }
        .firstNotNullOfOrNull { org(it.orgId) } ?: throw ApiError("500", "您不是组织管理员")

    /** The user's live application (not rejected) to an activity. */
    fun applyOf(u: User?, activityId: String) =
        if (u == null) null else applies.lastOrNull { it.userId == u.id && it.activityId == activityId && it.status != "2" }

    fun liveApplies(activityId: String) = applies.filter { it.activityId == activityId && it.status != "2" }

    fun collected(u: User?, id: String, type: String) =
        u != null && collects.any { it.userId == u.id && it.targetId == id && it.type == type }

    fun orgActivities(orgId: String) = activities.filter { it.orgId == orgId }
    fun peopleNum(orgId: String) = members.count { it.orgId == orgId && it.status == "1" }

    /** Whether a released notice is shown to the user (null = a visitor). */
    fun visible(n: Notice, u: User?): Boolean {
        if (n.releaseStatus != "1" || (u != null && u.id in n.deletedBy)) return false
        if (n.userId.isNotEmpty()) return u != null && n.userId == u.id
        return when (n.type) {
            "1", "2" -> true
            "3" -> u != null && members.any { it.userId == u.id && it.orgId == n.orgId && it.status == "1" }
            "4" -> applyOf(u, n.activityId) != null
            else -> false
        }
    }

    /** Sends the user a released notice of the given type (audit results and the like). */
    fun notify(u: User, type: String, title: String, content: String, from: Org? = null) {
        notices += Notice().also {
            it.id = nextId(); it.type = type; it.title = title; it.window = content; it.content = "<p>$content</p>"
            it.releaseName = from?.orgName ?: "系统"; it.logo = from?.orgLogo ?: ""; it.orgId = from?.id ?: ""
            it.userId = u.id; it.releaseTime = now(); it.createTime = it.releaseTime
        }
    }

    fun removeUser(u: User) {
        users.remove(u)
        tokens.values.removeAll { it == u.id }
        members.removeAll { it.userId == u.id }
        applies.removeAll { it.userId == u.id }
        collects.removeAll { it.userId == u.id }
        posts.removeAll { it.userId == u.id }
    }

    companion object {
        fun load(json: String): Data = Gson().fromJson(json, Data::class.java)

        fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        fun time(s: String): Long? = try { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s)?.time } catch (e: Exception) { null }
        fun money(v: Double) = String.format(Locale.US, "%.2f", v)
        fun hours(v: Double) = String.format(Locale.US, "%.1f", v)

        /** Great-circle distance in km. */
        fun km(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val r = Math.PI / 180
            val a = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lon2 - lon1) * r / 2).pow(2)
            return 2 * 6371.0 * asin(sqrt(a))
        }

        /** City names arrive as "北京城区", "北京市" or "北京": compare them without the suffix. */
        fun sameCity(a: String, b: String) = cityKey(a) == cityKey(b)
        fun cityKey(s: String) = s.trim().removeSuffix("城区").removeSuffix("市")
    }
}

class ApiError(val code: String, msg: String) : RuntimeException(msg)

fun fail(msg: String): Nothing = throw ApiError("500", msg)
