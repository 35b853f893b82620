// Stand-in for the app's own server and for WeChat's sign-in, which cannot be had here: a small
// HTTP server on this machine for the calls of ApiService that the screens reach, with real
// storage and logic. Tests and the start run it beside the app and point the app at it through
// the system property prompter.api.url. A user is VIP only after a test's own call to makeVip;
// orders stay unpaid.
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

object StubServer {
    class User(val id: String, val openid: String, val nickname: String, val headimgurl: String, val sex: Int) {
        var vip = false
        var pcPassword: String? = null
    }

    class Prompter(val id: String, val user_id: String, val create_time: String, val create_date: String,
                   var title: String, var content: String)

    class Order(val order_no: String, val user_id: String, val product_id: String)

    private val gson = Gson()
    private val ids = AtomicInteger(100)
    private val wechatTokens = HashMap<String, String>()      // WeChat access token -> openid
    private val users = LinkedHashMap<String, User>()         // user id -> user
    private val tokens = HashMap<String, String>()            // app token -> user id
    val prompters = ArrayList<Prompter>()
    val orders = ArrayList<Order>()

    /** The version number the server offers (GetAppVersion); a run sets it. */
    var appVersion = 1
    private val products = listOf("vip_month" to "30", "vip_year" to "198")

    private var server: HttpServer? = null

    /** Starts once, on a free port of this machine, and points the app's RetrofitClient at it. */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also {
            it.createContext("/api/") { exchange -> handle(exchange) }
            it.start()
            server = it
        }
        val url = "http://127.0.0.1:${running.address.port}/api/"
        System.setProperty("prompter.api.url", url)
        return url
    }

    @Synchronized
    fun user(id: String): User? = users[id]

    @Synchronized
    fun makeVip(userId: String) {
        users.getValue(userId).vip = true
    }

    @Synchronized
    fun userPrompters(userId: String) = prompters.filter { it.user_id == userId }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/")
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JsonObject() else gson.fromJson(text, JsonObject::class.java)
        val (status, reply) = synchronized(this) { route(path, query, body, exchange.requestHeaders.getFirst("token")) }
        val bytes = reply as? ByteArray ?: gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (reply is ByteArray) "application/vnd.android.package-archive" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun ok(data: Any?) = 200 to mapOf("code" to 200, "msg" to "ok", "data" to data)

    private fun fail(code: Int, msg: String) = 200 to mapOf("code" to code, "msg" to msg, "data" to null)

    private fun JsonObject.str(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asString ?: ""

    private fun route(path: String, query: Map<String, String>, body: JsonObject, token: String?): Pair<Int, Any?> {
        when (path) {
            "wechat/token" -> {
                val code = query["code"].orEmpty()
                if (code.isEmpty()) return fail(40029, "invalid code")
                val accessToken = UUID.randomUUID().toString()
                wechatTokens[accessToken] = "openid-$code"
                return ok(mapOf("access_token" to accessToken, "expires_in" to 7200, "openid" to "openid-$code"))
            }
            "wechat/userinfo" -> {
                val openid = wechatTokens[query["access_token"]]
                if (openid == null || openid != query["openid"]) return 400 to mapOf("errcode" to 40001)
                return 200 to mapOf("openid" to openid, "nickname" to "用户${openid.takeLast(4)}", "sex" to 1,
                    "headimgurl" to "", "unionid" to "union-$openid")
            }
            "app/apk" -> return 200 to ByteArray(64 * 1024) { (it % 251).toByte() } // the newer version's package
            "user/login" -> {
                val openid = body.str("openid")
                if (openid.isEmpty() || wechatTokens[body.str("access_token")] != openid) return fail(403, "not signed in with WeChat")
                var user = users.values.firstOrNull { it.openid == openid }
                val isNew = user == null
                if (user == null) {
                    user = User(ids.incrementAndGet().toString(), openid, body.str("nickname"), body.str("headimgurl"),
                        body.get("sex")?.asInt ?: 0)
                    users[user.id] = user
                }
                val appToken = UUID.randomUUID().toString()
                tokens[appToken] = user.id
                val info = mapOf("openid" to openid, "app_openid" to openid, "app_code" to "", "id" to user.id,
                    "nickname" to user.nickname, "user_phone" to "", "headimgurl" to user.headimgurl, "sex" to user.sex)
                return ok(mapOf("info" to info, "access_token" to appToken, "is_newUser" to isNew))
            }
        }
        val user = tokens[token]?.let { users[it] } ?: return 401 to mapOf("code" to 401, "msg" to "token invalid")
        return when (path) {
            "prompter/list" -> ok(userPrompters(user.id))
            "prompter/create" -> {
                if (body.str("content").isEmpty()) return fail(400, "content is empty")
                val now = Date()
                prompters.add(Prompter(ids.incrementAndGet().toString(), user.id,
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now),
                    SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now), body.str("title"), body.str("content")))
                ok(true)
            }
            "prompter/update" -> {
                val prompter = prompters.firstOrNull { it.id == body.str("id") && it.user_id == user.id }
                    ?: return fail(404, "no such script")
                prompter.title = body.str("title")
                prompter.content = body.str("content")
                ok(true)
            }
            "prompter/delete" -> if (prompters.removeIf { it.id == body.str("id") && it.user_id == user.id }) ok(true) else fail(404, "no such script")
            "prompter/pc" -> {
                if (user.pcPassword == null) user.pcPassword = (100000..999999).random().toString()
                ok(user.pcPassword)
            }
            "user/vip" -> ok(mapOf("isUserVip" to user.vip, "vip_name" to if (user.vip) "VIP会员" else "普通用户",
                "vip_level" to if (user.vip) "1" else "0", "vip_endTime" to "", "btnName" to "立即开通",
                "isShowPayButton" to !user.vip, "showMessage" to "", "showPopMessage" to "", "myInviteURL" to ""))
            "user/logoff" -> {
                users.remove(user.id)
                tokens.values.removeAll { it == user.id }
                prompters.removeAll { it.user_id == user.id }
                ok(true)
            }
            "app/ad" -> ok(false)
            "app/version" -> ok(mapOf("version_number" to appVersion, "version_title" to "发现新版本",
                "version_remark" to "修复已知问题", "download_url" to (server?.let { "http://127.0.0.1:${it.address.port}/api/app/apk" } ?: ""),
                "is_must" to false))
            "product/list" -> ok(mapOf("coupon" to "", "menu" to products.map { (id, price) ->
                mapOf("product_id" to id, "price" to price, "old_price" to "", "product_name" to if (id == "vip_year") "年度会员" else "月度会员",
                    "product_days" to if (id == "vip_year") "365" else "30", "remark" to "", "is_checked" to false)
            }))
            "pay/notes" -> ok(mapOf("id" to "1", "tpye" to "vip", "title" to "会员须知", "content" to "开通后即可使用全部提词工具。", "create_time" to ""))
            "pay/wechat" -> {
                val productId = body.str("product_id")
                if (products.none { it.first == productId }) return fail(400, "no such product")
                val order = Order("NO" + ids.incrementAndGet(), user.id, productId)
                orders.add(order)
                ok(mapOf("appId" to "YOUR_WX_APP_ID", "mchId" to "stub-mch", "productId" to productId, "partnerId" to "stub-partner",
                    "prepay_id" to "prepay-${order.order_no}", "order_no" to order.order_no, "nonceStr" to UUID.randomUUID().toString(),
                    "timeStamp" to (System.currentTimeMillis() / 1000).toString(), "paySign" to "unsigned", "content" to "待支付"))
            }
            else -> 404 to mapOf("code" to 404, "msg" to "no such call: $path")
        }
    }
}
