// Stand-in for the app's backend HTTP JSON API (not served here): a small working server on the
// JDK's com.sun.net.httpserver with Gson, listening on 127.0.0.1, answering every endpoint of
// net/ApiService.kt (plus the AMap web-service paths and the board pages) from in-memory state
// seeded from stubs/backend/seed.json.
package com.sellalin.volunteer.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The server: `BackendServer(port).start()` (port 0 takes a free one), then [baseUrl] is the
 * Retrofit base URL and the root of the AMap and board addresses. The seed file defaults to
 * stubs/backend/seed.json under the working directory (system property backend.seed overrides it),
 * else /seed.json on the class path.
 */
class BackendServer(
    private val port: Int = 0,
    seedFile: File = File(System.getProperty("backend.seed", "stubs/backend/seed.json"))
) {
    val data: Data = Data.load(
        if (seedFile.isFile) seedFile.readText()
        else BackendServer::class.java.getResource("/seed.json")?.readText() ?: error("seed.json not found: $seedFile")
    )
    private val router = Router().apply { accountRoutes(); activityRoutes(); orgRoutes(); circleRoutes(); shopRoutes() }
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    val baseUrl: String get() = "http://127.0.0.1:${server?.address?.port ?: port}/"

    fun start(): BackendServer {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        pool = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    /** The SMS code last sent to a phone (also printed to the log, as a gateway would send it). */
    fun lastSmsCode(phone: String): String? = synchronized(data) { data.smsCodes[phone] }

    /** The text of a captcha image still waiting to be answered. */
    fun captchaText(uuid: String): String? = synchronized(data) { data.captchas[uuid] }

    /** The requests received, as method and URI with its query (e.g. "PUT /app/settings/updatePwd"), for tests. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** Only tests set these: the answer to give once to the next request for a path (no leading slash). */
    val nextAnswers: MutableMap<String, Any> = java.util.concurrent.ConcurrentHashMap()

    /** Only tests call this: the WeChat/Alipay payment service reporting an order paid. */
    fun setOrderPaid(orderId: String) = synchronized(data) { data.markPaid(data.order(orderId) ?: fail("订单不存在")) }

    private fun handle(ex: HttpExchange) {
        var status = 200
        var type = "application/json;charset=UTF-8"
        requests += "${ex.requestMethod} ${ex.requestURI}"
        val out: ByteArray = try {
            val (route, vars) = router.find(ex.requestMethod, ex.requestURI.path.trimStart('/'))
                ?: throw ApiError("404", "接口不存在: ${ex.requestMethod} ${ex.requestURI.path}")
            val call = Call(ex, data, baseUrl, vars)
            when (val reply = nextAnswers.remove(ex.requestURI.path.trimStart('/')) ?: synchronized(data) { route.h(call) }) {
                is Raw -> reply.bytes.also { status = reply.status; type = reply.type }
                else -> gson.toJson(reply).toByteArray()
            }
        } catch (e: ApiError) {
            if (e.code == "404") status = 404
            gson.toJson(mapOf("code" to e.code, "msg" to e.message)).toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            gson.toJson(mapOf("code" to "500", "msg" to (e.message ?: e.toString()))).toByteArray()
        }
        try {
            ex.responseHeaders.add("Content-Type", type)
            ex.sendResponseHeaders(status, if (out.isEmpty()) -1 else out.size.toLong())
            ex.responseBody.write(out)
        } finally {
            ex.close()
        }
    }
}

/** Starts the server in the foreground: args = [port], default 12580. */
fun main(args: Array<String>) {
    val s = BackendServer(args.firstOrNull()?.toInt() ?: 12580).start()
    println("backend stand-in listening at ${s.baseUrl}")
}

/** A reply that is not a JSON envelope (files, web pages). */
class Raw(val status: Int, val type: String, val bytes: ByteArray)

fun ok(data: Any? = null, msg: String = "操作成功"): Map<String, Any?> = linkedMapOf("code" to "200", "msg" to msg, "data" to data)

class Route(val method: String, val parts: List<String>, val h: Call.() -> Any?)

class Router {
    private val routes = mutableListOf<Route>()
    fun get(path: String, h: Call.() -> Any?) = add("GET", path, h)
    fun post(path: String, h: Call.() -> Any?) = add("POST", path, h)
    fun put(path: String, h: Call.() -> Any?) = add("PUT", path, h)
    fun delete(path: String, h: Call.() -> Any?) = add("DELETE", path, h)
    private fun add(method: String, path: String, h: Call.() -> Any?) { routes += Route(method, path.split("/"), h) }

    /** The matching route with the fewest {path} variables, and those variables. */
    fun find(method: String, path: String): Pair<Route, Map<String, String>>? {
        val segs = path.split("/")
        return routes.filter { r ->
            r.method == method && r.parts.size == segs.size &&
                r.parts.indices.all { r.parts[it].startsWith("{") || r.parts[it] == segs[it] }
        }.minByOrNull { r -> r.parts.count { it.startsWith("{") } }?.let { r ->
            r to r.parts.indices.filter { r.parts[it].startsWith("{") }
                .associate { r.parts[it].trim('{', '}') to URLDecoder.decode(segs[it], "UTF-8") }
        }
    }
}

class Part(val name: String, val fileName: String?, val type: String?, val bytes: ByteArray)

/** One request: its parameters from path, query, form, JSON body (and its extraParam) or multipart fields. */
class Call(val ex: HttpExchange, val d: Data, val base: String, private val vars: Map<String, String>) {
    private val body = ex.requestBody.readBytes()
    private val contentType = ex.requestHeaders.getFirst("Content-Type").orEmpty()
    private val query = form(ex.requestURI.rawQuery)
    private val form = if (contentType.startsWith("application/x-www-form-urlencoded")) form(String(body, Charsets.UTF_8)) else emptyMap()
    private val json: JsonObject? = String(body, Charsets.UTF_8).trim().takeIf { it.startsWith("{") }
        ?.let { JsonParser.parseString(it).asJsonObject }
    val parts: List<Part> = if (contentType.startsWith("multipart/")) multipart(body, contentType.substringAfter("boundary=").trim('"')) else emptyList()

    private fun raw(k: String): String? = vars[k] ?: query[k] ?: form[k] ?: json?.let { str(it.get(k)) ?: str(it.getAsJsonObject("extraParam")?.get(k)) }
        ?: parts.firstOrNull { it.name == k && it.fileName == null }?.let { String(it.bytes, Charsets.UTF_8) }

    private fun str(e: JsonElement?): String? = when {
        e == null || e.isJsonNull || e.isJsonObject -> null
        e.isJsonArray -> e.asJsonArray.joinToString(",") { it.asString }
        else -> e.asString
    }

    /** The first non-empty value among the keys ("null", as the app sends missing values, counts as empty). */
    fun p(vararg keys: String): String = keys.firstNotNullOfOrNull { k -> raw(k)?.takeIf { it.isNotEmpty() && it != "null" } } ?: ""

    /** A value only when the key was sent, for partial updates. */
    fun opt(k: String): String? = raw(k)?.let { if (it == "null") "" else it }

    /** The objects of a JSON array field (e.g. recommendGoodsList) as string maps; null when it was not sent. */
    fun objects(k: String): List<Map<String, String>>? = json?.get(k)?.takeIf { it.isJsonArray }?.asJsonArray
        ?.map { e -> e.asJsonObject.entrySet().associate { (key, v) -> key to (str(v) ?: "") } }

    fun ids(k: String = "ids"): List<String> = p(k).split(",").map { it.trim() }.filter { it.isNotEmpty() }

    fun userOrNull(): User? = ex.requestHeaders["Authorization"].orEmpty().map { it.removePrefix("Bearer ").trim() }
        .firstOrNull { it.isNotEmpty() }?.let { d.tokens[it] }?.let { d.user(it) }

    fun user(): User = userOrNull() ?: throw ApiError("401", "登录信息已失效, 请重新登录")

    /** km from the latitude/longitude the app sent, or null without a position. */
    fun km(lat: Double, lon: Double): Double? {
        val la = p("latitude").toDoubleOrNull() ?: return null
        val lo = p("longitude").toDoubleOrNull() ?: return null
        return Data.km(la, lo, lat, lon)
    }

    fun dist(lat: Double, lon: Double): String = km(lat, lon)?.let { String.format(java.util.Locale.US, "%.2f", it) } ?: "0"

    /** The "distance" filter (km) when the app sent one with a position. */
    fun near(lat: Double, lon: Double): Boolean {
        val max = p("distance").toDoubleOrNull() ?: return true
        return max <= 0 || (km(lat, lon) ?: 0.0) <= max
    }

    fun cityOk(city: String) = p("city").isEmpty() || Data.sameCity(p("city"), city)

    fun <T> sortByRequest(list: List<T>, lat: (T) -> Double, lon: (T) -> Double, created: (T) -> String): List<T> =
        if (p("orderType") == "2") list.sortedBy { km(lat(it), lon(it)) ?: 0.0 } else list.sortedByDescending(created)

    /** A list envelope with total, cut to the currentPage (from 1; "0" counts as 1) and pageSize sent. */
    fun page(all: List<Any>): Map<String, Any> {
        val size = p("pageSize").toIntOrNull()?.takeIf { it > 0 } ?: maxOf(all.size, 1)
        val from = minOf(all.size, (maxOf(p("currentPage").toIntOrNull() ?: 1, 1) - 1) * size)
        return linkedMapOf("code" to "200", "msg" to "查询成功", "data" to all.subList(from, minOf(all.size, from + size)), "total" to all.size)
    }

    /** Keeps an uploaded file and answers the URL this server serves it back on. */
    fun save(part: Part): String {
        if (part.bytes.isEmpty()) fail("文件为空")
        val name = d.nextId() + "-" + (part.fileName ?: "file").replace(Regex("[^A-Za-z0-9._-]"), "_")
        val type = URLConnection.guessContentTypeFromName(name)
            ?: part.type?.takeIf { !it.startsWith("multipart") } ?: "application/octet-stream"
        d.files[name] = type to part.bytes
        return base + "files/" + name
    }

    fun filePart(vararg names: String): Part =
        parts.firstOrNull { it.fileName != null && (names.isEmpty() || it.name in names) } ?: fail("请上传文件")

    companion object {
        fun form(s: String?): Map<String, String> = s.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }

        fun multipart(body: ByteArray, boundary: String): List<Part> {
            val sep = "--$boundary".toByteArray(Charsets.ISO_8859_1)
            val out = mutableListOf<Part>()
            var i = indexOf(body, sep, 0)
            while (i >= 0) {
                val start = i + sep.size
                if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
                val next = indexOf(body, sep, start)
                if (next < 0) break
                val chunk = body.copyOfRange(minOf(start + 2, next), maxOf(start + 2, next - 2))
                val he = indexOf(chunk, "\r\n\r\n".toByteArray(), 0)
                if (he >= 0) {
                    val head = String(chunk, 0, he, Charsets.UTF_8)
                    fun attr(re: String) = Regex(re, RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1)
                    out += Part(attr("\\bname=\"([^\"]*)\"") ?: "", attr("filename=\"([^\"]*)\""),
                        attr("content-type:\\s*([^\\s;]+)"), chunk.copyOfRange(he + 4, chunk.size))
                }
                i = next
            }
            return out
        }

        private fun indexOf(a: ByteArray, b: ByteArray, from: Int): Int {
            outer@ for (i in from..a.size - b.size) {
                for (j in b.indices) if (a[i + j] != b[j]) continue@outer
                return i
            }
            return -1
        }
    }
}
