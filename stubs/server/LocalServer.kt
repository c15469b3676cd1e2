// Stands in for the app's remote services on 127.0.0.1: its app server, the key server, Baidu AI and Volcengine visual effects.
package server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * One HTTP server on an ephemeral port of 127.0.0.1, routed by path (every host the app names is
 * moved here by the `app.server` setting): app server `ntyyap/agmbrv/…`, key server `account/acc/as`,
 * Baidu AI (`oauth/2.0/token`, `rest/2.0/…`, `file/2.0/mt/pictrans/v1`) and Volcengine (`/?Action=…`).
 * [start] starts it once per JVM and sets the setting.
 */
object LocalServer {
    const val SETTING = "app.server"
    private const val APP = "/ntyyap/agmbrv/"
    /** The key the app's AesDecryptor holds. */
    private const val AES_KEY = "nyKeyAcc#dbfdj26"
    private val SECRET = "local-key-server".toByteArray()

    internal val gson = Gson()
    private val random = SecureRandom()
    private var http: HttpServer? = null

    private val smsCodes = ConcurrentHashMap<String, String>()
    private val touristTokens = ConcurrentHashMap<String, String>()
    private val validTokens = ConcurrentHashMap.newKeySet<String>()
    private val feedback = CopyOnWriteArrayList<JsonObject>()
    private val latestVersion = ConcurrentHashMap<String, String>()

    @JvmStatic
    @Synchronized
    fun start(): String {
        http?.let { return url(it) }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        server.createContext("/") { exchange ->
            try {
                route(Req(exchange))
            } catch (t: Throwable) {
                t.printStackTrace()
                send(exchange, 500, JsonObject().apply { addProperty("code", 500); addProperty("message", t.toString()) })
            } finally {
                exchange.close()
            }
        }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "local-server").apply { isDaemon = true } }
        server.start()
        http = server
        System.setProperty(SETTING, url(server))
        return url(server)
    }

    private fun url(server: HttpServer) = "http://127.0.0.1:${server.address.port}/"

    /** The last SMS code issued for [phone] (no SMS is sent; the code is also printed). */
    @JvmStatic
    fun smsCode(phone: String): String? = smsCodes[phone]

    /** The feedback bodies received, as JSON text, oldest first. */
    @JvmStatic
    fun feedbackReceived(): List<String> = feedback.map { it.toString() }

    /** Sets the latest version the config service announces for an app source. */
    @JvmStatic
    fun setLatestVersion(appSource: String, version: String) {
        latestVersion[appSource] = version
    }

    private fun route(req: Req) {
        val path = req.path
        when {
            path.startsWith(APP) -> appServer(req, path.removePrefix(APP))
            path.startsWith("/protocol/") -> agreementPage(req)
            // The download answer is one line of text sent under the package content type, so a
            // client that downloads the announced update gets no installable package.
            path.startsWith("/download/") -> req.sendText(200, "application/vnd.android.package-archive", "package ${path.removePrefix("/download/")}")
            path == "/account/acc/as" -> keyServer(req)
            path == "/" && req.query["Action"] != null -> Volcengine.handle(req)
            path == "/oauth/2.0/token" || path.startsWith("/rest/2.0/") || path.startsWith("/file/2.0/") -> BaiduAi.handle(req)
            else -> req.send(404, JsonObject().apply { addProperty("message", "no such path: $path") })
        }
    }

    // ---- app server ----------------------------------------------------------------------------

    private fun appAnswer(code: Int, message: String, data: Any?): JsonObject = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        add("data", gson.toJsonTree(data))
    }

    private fun appServer(req: Req, api: String) {
        val appSource = req.header("reqAppSource")
        if (appSource.isNullOrEmpty()) {
            req.send(200, appAnswer(401, "缺少应用标识", null))
            return
        }
        when (api) {
            "protocol/config/getConfig.json" -> {
                val base = "http://${req.header("Host")}/protocol/$appSource/"
                val items = listOf(1 to "privacy", 2 to "user", 7 to "sdk_list", 8 to "detailed_list").map { (type, name) ->
                    mapOf("protocolType" to type, "protocolUrl" to "$base$name.html")
                }
                req.send(200, appAnswer(200, "success", items))
            }
            "user/sendAuthSms.json" -> {
                val phone = req.query["phoneNumber"].orEmpty()
                if (!phone.matches(Regex("1\\d{10}"))) {
                    req.send(200, appAnswer(400, "手机号格式不正确", null))
                    return
                }
                val code = (1000 + random.nextInt(9000)).toString()
                smsCodes[phone] = code
                println("[local-server] SMS code for $phone (${req.query["from"]}): $code")
                req.send(200, appAnswer(200, "验证码已发送", null))
            }
            "user/touristsRegisterOrGetInfo.json" -> {
                val body = req.jsonObject()
                val device = req.header("reqimei")?.takeIf { it.isNotEmpty() }
                    ?: body?.get("reqimei")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
                if (device.isEmpty()) {
                    req.send(200, appAnswer(400, "缺少设备标识", null))
                    return
                }
                // Tokens issued here are never removed from validTokens, so none of them expires,
                // and the 401 "token expired" answer comes only for a token this server never
                // issued.
                val token = touristTokens.getOrPut(device) { newToken().also { validTokens.add(it) } }
                req.send(200, appAnswer(200, "success", profile(appSource, device, token, null, body?.get("appSource")?.takeIf { !it.isJsonNull }?.asString)))
            }
            "user/phoneLoginAccount.json" -> {
                val phone = req.query["phoneNumber"].orEmpty()
                val code = req.query["code"].orEmpty()
                val token = req.header("token")
                when {
                    token.isNullOrEmpty() || token !in validTokens -> req.send(200, appAnswer(401, "token过期，请重新登录", null))
                    smsCodes[phone] == null || smsCodes[phone] != code -> req.send(200, appAnswer(400, "验证码错误", null))
                    else -> {
                        smsCodes.remove(phone)
                        val device = req.header("deviceId").orEmpty()
                        val userToken = newToken().also { validTokens.add(it) }
                        req.send(200, appAnswer(200, "登录成功", profile(appSource, device, userToken, phone, appSource)))
                    }
                }
            }
            "feedback/add.json" -> {
                val body = req.jsonObject()
                val content = body?.get("content")?.takeIf { !it.isJsonNull }?.asString
                if (content.isNullOrBlank()) {
                    req.send(200, appAnswer(400, "反馈内容不能为空", null))
                    return
                }
                feedback.add(body)
                val contact = body.get("contactInformation")?.takeIf { !it.isJsonNull }?.asString
                val reply = "已收到您的第${feedback.size}条反馈（${content.trim().take(10)}）" +
                    if (contact.isNullOrBlank()) "" else "，我们会通过$contact 联系您"
                req.send(200, appAnswer(200, "success", reply))
            }
            "configInfo/list.json" -> {
                val body = req.jsonObject()
                val key = body?.get("configKey")?.takeIf { !it.isJsonNull }?.asString
                val source = body?.get("appSource")?.takeIf { !it.isJsonNull }?.asString ?: appSource
                val channel = body?.get("channelName")?.takeIf { !it.isJsonNull }?.asString ?: "default"
                if (key != "version_message_info") {
                    req.send(200, appAnswer(404, "没有配置项 $key", null))
                    return
                }
                // Announces 1.0.0 until setLatestVersion sets another version for that source, and
                // mustUpdate is always false, so this stub never asks for a forced update.
                val version = latestVersion[source] ?: "1.0.0"
                val value = mapOf(
                    "versionId" to version,
                    "versionBody" to "$source $version（$channel）",
                    "downloadUrl" to "http://${req.header("Host")}/download/$source-$channel-$version.apk",
                    "mustUpdate" to "false"
                )
                req.send(200, appAnswer(200, "success", mapOf("configValue" to gson.toJson(value), "status" to 1)))
            }
            else -> req.send(200, appAnswer(404, "接口不存在：$api", null))
        }
    }

    private fun newToken(): String = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    /** The fields of a user record: text (empty when unknown), numbers (0) and flags (false). */
    private val USER_TEXT = listOf(
        "WxUnionid", "addIp", "addTime", "appSource", "appleUserIdentifier", "bdDid", "blackBox", "channel",
        "channel2", "claimVipTime", "cleanupTotal", "earn", "earnBalance", "headPicture", "idfa", "imei", "inTime",
        "mac", "mobileDevice", "nickname", "oaid", "registrationId", "token", "updateTime", "vipGrade",
        "walletBalance", "wxNumber", "wxOpenid", "zfbAccount", "specialId", "phone", "jiguangId", "code",
        "idCardNumber", "inviteCode", "luckyTurntablePlayNumber", "myBonusTreeProgressPercent", "newMessage",
        "outTime", "phoneNumber", "playNumber", "playTotalNumber", "realName", "shareQrCodeImage", "uuid",
        "vipEndTime", "withdrawalTotal", "wxOpenid2", "wxUnionid2"
    )
    private val USER_NUMBERS = listOf(
        "activeDayCnt", "cash", "coin", "deleted", "earnPhase", "fantasyValue", "finishedAppFuncCnt", "id",
        "isNewbieGuide", "isPlatform", "isVip", "loginStatus", "luckyDrawNumber", "plantTreeNumber",
        "realNameStatus", "remindState", "shareNumber", "todayCoin", "useDays", "userStatus", "vipSurplusDays",
        "waterValue", "yesterdayCoin", "firstOpenVipTimeStamp"
    )
    private val USER_FLAGS = listOf("newRegisterUser", "showSignBtn")

    private fun profile(appSource: String, device: String, token: String, phone: String?, source: String?): Map<String, Any?> {
        val now = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(java.util.Date())
        return USER_TEXT.associateWith { "" } + USER_NUMBERS.associateWith { 0 } + USER_FLAGS.associateWith { false } + mapOf(
            "id" to (token.hashCode() and 0x7fffffff),
            "token" to token,
            "appSource" to (source ?: appSource),
            "imei" to device,
            "nickname" to if (phone == null) "游客${device.takeLast(4)}" else "用户${phone.takeLast(4)}",
            "phoneNumber" to phone.orEmpty(),
            "phone" to phone.orEmpty(),
            "loginStatus" to if (phone == null) 0 else 1,
            "newRegisterUser" to (phone != null),
            "addTime" to now,
            "updateTime" to now,
        )
    }

    private fun agreementPage(req: Req) {
        // /protocol/<appSource>/<name>.html
        val parts = req.path.removePrefix("/protocol/").split('/')
        val title = when (parts.lastOrNull()?.removeSuffix(".html")) {
            "privacy" -> "隐私政策"
            "user" -> "用户服务协议"
            "sdk_list" -> "第三方SDK列表"
            "detailed_list" -> "收集个人信息明示清单"
            else -> null
        }
        if (parts.size != 2 || title == null) {
            req.sendText(404, "text/plain", "no such page")
            return
        }
        req.sendText(200, "text/html; charset=utf-8",
            "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1><p>${parts[0]}</p></body></html>")
    }

    // ---- key server ----------------------------------------------------------------------------

    private val KEY_TYPES = listOf("1", "2", "3", "4")

    /** The access key issued for [appSource] and key type [atype] (1 Volcengine, 2 Baidu; 3, 4 app keys). */
    internal fun accessKey(appSource: String, atype: String): String {
        val prefix = when (atype) { "1" -> "AKLT"; "2" -> "bd"; else -> "app" }
        // Keys are derived by HMAC over a fixed local secret from the app source and type, so they
        // are the same on every run and none is stored; Volcengine's signature check gets the
        // secret back from the access key alone through secretKey.
        return prefix + hex(hmac(SECRET, "$appSource:$atype".toByteArray())).take(24)
    }

    /** The secret key that belongs to an access key this server issued. */
    internal fun secretKey(accessKey: String): String = hex(hmac(SECRET, "sk:$accessKey".toByteArray())).take(32)

    private fun keyServer(req: Req) {
        val appSource = req.jsonObject()?.get("appSource")?.takeIf { !it.isJsonNull }?.asString
        if (appSource.isNullOrEmpty()) {
            req.send(400, JsonObject().apply { addProperty("code", 400); addProperty("msg", "appSource required") })
            return
        }
        val accounts = KEY_TYPES.map { atype ->
            val ak = accessKey(appSource, atype)
            if (atype == "1" || atype == "2") mapOf("atype" to atype, "ak" to ak, "sk" to secretKey(ak))
            else mapOf("atype" to atype, "appKey" to ak)
        }
        req.send(200, JsonObject().apply {
            addProperty("code", 200)
            addProperty("msg", "success")
            addProperty("data", encrypt(gson.toJson(accounts)))
        })
    }

    /** Base64 of a random 16-byte IV and the AES/CBC/PKCS5 ciphertext, as the app's AesDecryptor reads. */
    private fun encrypt(text: String): String {
        val iv = ByteArray(16).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(AES_KEY.toByteArray(), "AES"), IvParameterSpec(iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(text.toByteArray()))
    }

    // ---- shared helpers ------------------------------------------------------------------------

    internal fun hmac(key: ByteArray, data: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data)

    internal fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    private fun send(exchange: HttpExchange, status: Int, body: JsonElement) {
        runCatching { Req(exchange).send(status, body) }
    }
}

/** One request: path, decoded query, headers, body (form, JSON or multipart). */
internal class Req(private val exchange: HttpExchange) {
    val path: String = exchange.requestURI.rawPath
    val query: Map<String, String> = parseForm(exchange.requestURI.rawQuery)
    val body: ByteArray by lazy { exchange.requestBody.readBytes() }

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    private val contentType get() = header("Content-Type").orEmpty()

    /** Form fields of a urlencoded body, with the query's. */
    val params: Map<String, String> by lazy {
        query + if (contentType.startsWith("application/x-www-form-urlencoded")) parseForm(String(body, Charsets.UTF_8)) else emptyMap()
    }

    fun json(): JsonElement? = runCatching { JsonParser.parseString(String(body, Charsets.UTF_8)) }.getOrNull()

    fun jsonObject(): JsonObject? = json()?.takeIf { it.isJsonObject }?.asJsonObject

    /** Parts of a multipart body by name. */
    val parts: Map<String, ByteArray> by lazy {
        val boundary = Regex("boundary=\"?([^\";]+)").find(contentType)?.groupValues?.get(1) ?: return@lazy emptyMap()
        val text = String(body, Charsets.ISO_8859_1)
        text.split("--$boundary").mapNotNull { part ->
            val split = part.indexOf("\r\n\r\n")
            if (split < 0) return@mapNotNull null
            val name = Regex("name=\"([^\"]*)\"").find(part.substring(0, split))?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substring(split + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }.toMap()
    }

    fun send(status: Int, body: JsonElement) = sendText(status, "application/json; charset=utf-8", body.toString())

    fun sendText(status: Int, type: String, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private companion object {
        fun parseForm(text: String?): Map<String, String> =
            text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val i = it.indexOf('=')
                val key = if (i < 0) it else it.substring(0, i)
                val value = if (i < 0) "" else it.substring(i + 1)
                URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }
    }
}
