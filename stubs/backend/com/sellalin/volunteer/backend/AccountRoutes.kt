// Stand-in for the app's backend (not served here): account endpoints (captcha, SMS, register, login,
// passwords, profile, identity panel), uploads and the files they serve, dictionaries, the start ad,
// the AMap web-service paths (district list, place text search) and the data/earnings board pages.
package com.sellalin.volunteer.backend

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.random.Random

private val PANEL_NAMES = mapOf("1" to "志愿者", "2" to "组织管理员", "3" to "商户")

fun Data.userJson(u: User) = mapOf(
    "activityNum" to attends.filter { it.userId == u.id }.map { it.activityId }.distinct().size.toString(),
    "address" to u.address, "avatar" to u.avatar, "birthday" to u.birthday, "cardType" to u.cardType,
    "city" to u.city, "company" to u.company, "createTime" to u.createTime, "district" to u.district,
    "educational" to u.educational, "email" to u.email, "facePicture" to u.facePicture, "idCard" to u.idCard,
    "job" to u.job, "panel" to u.panel, "phoneNumber" to u.phoneNumber, "political" to u.political,
    "province" to u.province, "realName" to u.realName, "rewardPoints" to u.rewardPoints.toString(),
    "score" to u.score, "serviceTime" to Data.hours(u.serviceTime), "sex" to u.sex, "userId" to u.id,
    "userName" to u.userName, "volunteerNo" to u.volunteerNo,
    "panelList" to u.panels.map { mapOf("panelId" to it, "panelName" to PANEL_NAMES[it].orEmpty()) },
    "organization" to (memberOrgs(u).firstOrNull()?.orgName ?: ""), "activityHours" to Data.hours(u.serviceTime)
)

/** A random captcha text drawn into a PNG, base64-encoded. */
fun captchaPng(text: String): String {
    System.setProperty("java.awt.headless", "true")
    val img = BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics()
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    g.color = Color(245, 248, 250)
    g.fillRect(0, 0, 120, 40)
    g.stroke = BasicStroke(1.5f)
    repeat(6) {
        g.color = Color(Random.nextInt(120, 220), Random.nextInt(120, 220), Random.nextInt(120, 220))
        g.drawLine(Random.nextInt(120), Random.nextInt(40), Random.nextInt(120), Random.nextInt(40))
    }
    g.font = Font(Font.SANS_SERIF, Font.BOLD, 28)
    text.forEachIndexed { i, ch ->
        g.color = Color(Random.nextInt(0, 110), Random.nextInt(0, 110), Random.nextInt(0, 110))
        g.drawString(ch.toString(), 10 + i * 27, 30 + Random.nextInt(-3, 4))
    }
    g.dispose()
    val out = ByteArrayOutputStream()
    ImageIO.write(img, "png", out)
    return Base64.getEncoder().encodeToString(out.toByteArray())
}

/** Checks (and uses up) the SMS code sent to the phone. */
fun Call.checkSms(phone: String, code: String) {
    if (code.isEmpty() || d.smsCodes[phone] != code) fail("短信验证码错误")
    d.smsCodes.remove(phone)
}

private fun Call.login(u: User): Any {
    val token = UUID.randomUUID().toString().replace("-", "")
    d.tokens[token] = u.id
    return ok(mapOf("token" to token, "panel" to u.panel, "phone" to u.userName), "登录成功")
}

fun Router.accountRoutes() {
    get("captchaImage") {
        val text = (1..4).map { "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".random() }.joinToString("")
        val uuid = UUID.randomUUID().toString().replace("-", "")
        d.captchas[uuid] = text
        ok(mapOf("img" to captchaPng(text), "captchaOnOff" to true, "uuid" to uuid))
    }
    get("app/user/sendTxNote") {
        val phone = p("phone")
        if (phone.isEmpty()) fail("请输入手机号")
        val want = d.captchas.remove(p("uuid")) ?: fail("图形验证码已失效, 请刷新")
        if (!want.equals(p("code"), ignoreCase = true)) fail("图形验证码错误")
        val registered = d.userByPhone(phone) != null
        if (p("type") == "2" && registered) fail("该手机号已注册")
        if (p("type") != "2" && !registered) fail("该手机号未注册")
        val code = Random.nextInt(100000, 1000000).toString()
        d.smsCodes[phone] = code
        println("[backend stand-in] SMS to $phone: 您的验证码是 $code")
        ok(msg = "发送成功")
    }
    post("app/user/register") {
        val phone = p("phoneNumber", "userName")
        if (d.userByPhone(phone) != null) fail("该手机号已注册")
        checkSms(phone, p("code"))
        if (p("password").isEmpty()) fail("请输入密码")
        val u = User().apply {
            id = d.nextId(); userName = phone; phoneNumber = phone; password = p("password"); realName = p("realName")
            sex = p("sex").ifEmpty { "0" }; idCard = p("idCard"); province = p("province"); city = p("city")
            district = p("district"); createTime = Data.now(); volunteerNo = "V" + id.padStart(6, '0')
            cardType = p("cardType").ifEmpty { "0" }
        }
        d.users += u
        ok(msg = "注册成功")
    }
    post("app/user/loginByPassword") {
        val u = d.userByPhone(p("phone"))
        if (u == null || u.password != p("password")) fail("手机号或密码错误")
        login(u)
    }
    post("app/user/loginByCode") {
        val u = d.userByPhone(p("phone")) ?: fail("该手机号未注册")
        checkSms(p("phone"), p("authCode"))
        login(u)
    }
    post("app/user/foundPwd") {
        val u = d.userByPhone(p("phone")) ?: fail("该手机号未注册")
        checkSms(p("phone"), p("authCode"))
        if (p("newPassword").isEmpty()) fail("请输入新密码")
        u.password = p("newPassword")
        ok(msg = "密码已重置")
    }
    put("app/settings/updatePwd") {
        val u = user()
        if (u.password != p("oldPassword")) fail("原密码错误")
        if (p("newPassword").isEmpty()) fail("请输入新密码")
        u.password = p("newPassword")
        ok()
    }
    get("app/user/getAppVolunteerInfo") { ok(d.userJson(user())) }
    post("app/user/changeUserPanel") {
        val u = user()
        val panel = p("panelId")
        if (panel in u.panels) u.panel = panel
        ok(u.panel == panel)
    }
    post("app/user/completeUserProfile") {
        val u = user()
        opt("address")?.let { u.address = it }; opt("birthday")?.let { u.birthday = it }; opt("city")?.let { u.city = it }
        opt("company")?.let { u.company = it }; opt("district")?.let { u.district = it }
        opt("educational")?.let { u.educational = it }; opt("email")?.let { u.email = it }; opt("job")?.let { u.job = it }
        opt("nickName")?.let { u.realName = it }; opt("phoneNumber")?.let { u.phoneNumber = it }
        opt("political")?.let { u.political = it }; opt("province")?.let { u.province = it }; opt("sex")?.let { u.sex = it }
        ok()
    }
    post("app/user/avatar") { val u = user(); u.avatar = save(filePart("avatarfile")); ok(u.avatar) }
    post("app/settings/facePic") { val u = user(); u.facePicture = save(filePart("file")); ok(mapOf("imgUrl" to u.facePicture)) }
    get("app/settings/removeAccount") { d.removeUser(user()); ok(msg = "账号已注销") }

    post("system/oss/upload") { user(); ok(mapOf("url" to save(filePart("file")))) }
    post("system/oss/uploadAll") {
        user()
        val files = parts.filter { it.fileName != null }
        if (files.isEmpty()) fail("请上传文件")
        page(files.map { mapOf("url" to save(it)) })
    }
    get("files/{name}") {
        val (type, bytes) = d.files[p("name")] ?: throw ApiError("404", "文件不存在")
        Raw(200, type, bytes)
    }

    get("system/dict/data/type/{dictType}") { page(d.dicts[p("dictType")].orEmpty()) }
    get("commons/advertising") { ok(d.startAd) }

    // AMap web service (WebConstants.gaoDeArea / searching), answered from the seed's cities and places.
    get("v3/config/district") {
        // Matches the keywords only against the seeded cities, through Data.sameCity, and never
        // reads a key parameter. AMap's district service rejects a request without a valid key,
        // and its keywords can also name a province, a district or an adcode.
        val city = d.districts.keys.firstOrNull { Data.sameCity(it, p("keywords")) }
        val children = d.districts[city].orEmpty().map {
            // Each district entry here has empty adcode, center and citycode strings, unlike AMap,
            // which fills them with the area's code, city code and centre coordinates.
            mapOf("adcode" to "", "center" to "", "citycode" to "", "level" to "district", "name" to it, "districts" to emptyList<Any>())
        }
        val found = if (city == null) emptyList() else listOf(
            mapOf("adcode" to "", "center" to "", "citycode" to "", "level" to "city", "name" to city, "districts" to children)
        )
        mapOf("count" to found.size.toString(), "info" to "OK", "infocode" to "10000", "status" to "1", "districts" to found)
    }
    get("v3/place/text") {
        val pois = d.places.filter {
            (p("keywords").isEmpty() || p("keywords") in it.name || p("keywords") in it.address) &&
                (p("city").isEmpty() || Data.sameCity(p("city"), it.cityname))
        }
        // Every matching place comes back in one response. AMap's text search pages its results
        // through its offset and page parameters and caps how many each response holds.
        mapOf("count" to pois.size.toString(), "info" to "OK", "infocode" to "10000", "status" to "1", "pois" to pois)
    }

    // The data board (admin, #/pages/index/index) and earnings board (merchant, #/pages/index/businessindex).
    get("") { Raw(200, "text/html;charset=UTF-8", BOARD_PAGE.toByteArray()) }
}

private val BOARD_PAGE = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>看板</title></head>
<body><h3 id="title">数据看板</h3><pre id="info">等待登录信息…</pre>
<script>
function toinfo(token) {
  var merchant = location.hash.indexOf('businessindex') >= 0;
  document.getElementById('title').textContent = merchant ? '收益看板' : '数据看板';
  var x = new XMLHttpRequest();
  x.open(merchant ? 'POST' : 'GET', merchant ? '/app/shop/manage/orderData' : '/app/organization/orgDataInfo');
  x.setRequestHeader('Authorization', token);
  x.setRequestHeader('Content-Type', 'application/json');
  x.onload = function () {
    var r = JSON.parse(x.responseText);
    document.getElementById('info').textContent = r.code == '200' ? JSON.stringify(r.data, null, 2) : r.msg;
  };
  x.send(merchant ? '{}' : null);
}
</script></body></html>
"""
