// Stands in for Baidu AI's open platform: token, OCR general basic, recognitions (car, red wine, landmark, business licence, seal), stretch restore, picture translation.
// Text is read off the upload by Debian's tesseract (chi_sim+eng): general basic, business licence, seal and the
// translation's source. Translating needs an engine no registry serves, so `dst` is the source marked `[from→to]`.
// Car, red wine and landmark need an image classifier no registry serves: they are plain stand-ins, picked from
// the upload's hash and colour.
package server

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

internal object BaiduAi {
    private const val EXPIRES = 2_592_000L
    private val tokens = ConcurrentHashMap<String, Long>()

    fun handle(req: Req) {
        if (req.path == "/oauth/2.0/token") return token(req)
        val token = req.params["access_token"]
        val expiry = token?.let { tokens[it] }
        // An unknown token and an expired one get the same error 110. Tokens live only in this
        // process's map, so a restart makes all of them unknown.
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return req.send(200, error(110, "Access token invalid or no longer valid"))
        }
        if (req.path == "/file/2.0/mt/pictrans/v1") return translate(req)
        val base64 = req.params["image"]
        if (base64.isNullOrEmpty()) return req.send(200, error(216200, "empty image"))
        val image = Images.decode(base64) ?: return req.send(200, error(216201, "image format error"))
        val id = Images.hash(base64)
        val text by lazy { read(java.util.Base64.getMimeDecoder().decode(base64)) }
        val answer: Any = when (req.path) {
            "/rest/2.0/ocr/v1/general_basic" -> mapOf("log_id" to id, "words_result_num" to text.size, "words_result" to text.map { mapOf("words" to it) })
            "/rest/2.0/image-classify/v1/car" -> car(image, id, req.params["top_num"]?.toIntOrNull() ?: 5)
            "/rest/2.0/image-classify/v1/redwine" -> redWine(image, id)
            "/rest/2.0/image-classify/v1/landmark" -> mapOf("log_id" to id, "result" to mapOf("landmark" to pick(LANDMARKS, id)))
            "/rest/2.0/ocr/v1/business_license" -> businessLicense(image, id, text)
            "/rest/2.0/ocr/v1/seal" -> seal(image, id, text)
            "/rest/2.0/image-process/v1/stretch_restore" -> mapOf("log_id" to id, "image" to Images.jpeg(Images.unstretch(image)))
            else -> return req.send(200, error(3, "Unsupported openapi method"))
        }
        req.send(200, LocalServer.gson.toJsonTree(answer))
    }

    private fun error(code: Int, message: String) = JsonObject().apply {
        addProperty("error_code", code)
        addProperty("error_msg", message)
    }

    /** client_credentials with a key pair the key server issued (atype 2). */
    private fun token(req: Req) {
        val clientId = req.params["client_id"].orEmpty()
        val secret = req.params["client_secret"].orEmpty()
        if (req.params["grant_type"] != "client_credentials") {
            return req.send(400, JsonObject().apply { addProperty("error", "unsupported_grant_type"); addProperty("error_description", "The authorization grant type is not supported") })
        }
        // The service checks a registered API key, but here the client id only has to start with
        // "bd" and the secret has to equal LocalServer.secretKey of that id.
        if (!clientId.startsWith("bd") || secret != LocalServer.secretKey(clientId)) {
            return req.send(401, JsonObject().apply { addProperty("error", "invalid_client"); addProperty("error_description", "unknown client id") })
        }
        val token = "24." + LocalServer.hex(LocalServer.hmac(clientId.toByteArray(), System.nanoTime().toString().toByteArray())).take(32) + ".$EXPIRES"
        tokens[token] = System.currentTimeMillis() + EXPIRES * 1000
        req.send(200, JsonObject().apply {
            addProperty("access_token", token)
            addProperty("expires_in", EXPIRES)
            addProperty("scope", "public brain_all_scope")
            addProperty("session_key", LocalServer.hex(clientId.toByteArray()))
        })
    }

    /**
     * Images.hash never returns a negative number, so the index is always in range. For example,
     * with 8 landmarks an id of 17 gives index 1.
     */
    private fun <T> pick(list: List<T>, id: Long) = list[(id % list.size).toInt()]

    private fun box(image: java.awt.image.BufferedImage) = mapOf(
        "left" to image.width / 10, "top" to image.height / 10, "width" to image.width * 8 / 10, "height" to image.height * 8 / 10
    )

    /** The picture's text as `tesseract FILE stdout -l chi_sim+eng` reads it: its non-blank lines, trimmed. */
    private fun read(upload: ByteArray): List<String> {
        val file = java.io.File.createTempFile("ocr", ".img")
        try {
            file.writeBytes(upload)
            val tesseract = ProcessBuilder("tesseract", file.path, "stdout", "-l", "chi_sim+eng")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            return tesseract.inputStream.bufferedReader().readLines().map { it.trim() }.filter { it.isNotEmpty() }
        } finally {
            file.delete()
        }
    }

    private fun car(image: java.awt.image.BufferedImage, id: Long, top: Int): Map<String, Any> {
        // The results are not ranked. The i-th guess takes CARS at ((id ushr i) + i) mod 6 and
        // scores 0.95, 0.75, 0.55 and so on, never below 0.01. distinctBy then drops repeated
        // names, so fewer than top_num can come back.
        val results = (0 until top.coerceIn(1, CARS.size)).map { i ->
            val car = CARS[((id ushr i) + i).mod(CARS.size.toLong()).toInt()]
            mapOf(
                "name" to car.first,
                "score" to (0.95 - i * 0.2).coerceAtLeast(0.01),
                "year" to car.second,
                "baike_info" to mapOf("baike_url" to "", "description" to "${car.first}（${car.second}）")
            )
        }.distinctBy { it["name"] }
        return mapOf("log_id" to id, "color_result" to Images.colorName(Images.average(image)), "location_result" to box(image), "result" to results)
    }

    private fun redWine(image: java.awt.image.BufferedImage, id: Long): Map<String, Any> {
        val wine = pick(WINES, id)
        val c = Images.average(image)
        // The wine's colour comes from the average pixel, not from a classifier. An average of
        // (180, 90, 80) gives 红葡萄酒, (220, 200, 150) gives 白葡萄酒, and anything else gives 桃红葡萄酒.
        val color = when { c.red > c.green + 40 && c.red > c.blue + 40 -> "红葡萄酒"; c.red > 200 && c.green > 150 -> "白葡萄酒"; else -> "桃红葡萄酒" }
        return mapOf(
            "log_id" to id,
            "result" to mapOf(
                "wineNameCn" to wine[0], "wineNameEn" to wine[1], "countryCn" to wine[2], "countryEn" to wine[3],
                "regionCn" to wine[4], "regionEn" to wine[5], "subRegionCn" to "", "subRegionEn" to "",
                "wineryCn" to wine[6], "wineryEn" to wine[7], "grapeCn" to wine[8], "grapeEn" to wine[9],
                "color" to color, "classifyByColor" to color, "classifyBySugar" to "干型",
                "tasteTemperature" to "16-18℃", "hasdetail" to 1,
                "description" to "$color，${wine[8]}，产自${wine[2]}${wine[4]}"
            )
        )
    }

    /** The fields the result screen reads, each from a recognised line `label：value` (or `label:value`). */
    private fun businessLicense(image: java.awt.image.BufferedImage, id: Long, text: List<String>): Map<String, Any> {
        // Field boxes are spaced evenly, not detected. For an 800-pixel-high image with 3 text
        // lines, lineHeight is 200, and the line at index 1 gets top 400.
        val lineHeight = image.height / (text.size + 1)
        val result = linkedMapOf<String, Any>()
        text.forEachIndexed { i, line ->
            val label = line.substringBefore('：').substringBefore(':')
            if (label.length < line.length && label.trim() in LICENSE_FIELDS) result[label.trim()] = mapOf(
                "words" to line.substring(label.length + 1).trim(),
                "location" to mapOf("left" to image.width / 10, "top" to (i + 1) * lineHeight, "width" to image.width * 8 / 10, "height" to lineHeight)
            )
        }
        if (result.isEmpty()) return mapOf("log_id" to id, "direction" to 0, "words_result_num" to 0)
        return mapOf("log_id" to id, "direction" to 0, "words_result_num" to result.size, "words_result" to result)
    }

    private fun seal(image: java.awt.image.BufferedImage, id: Long, text: List<String>): Map<String, Any> {
        if (text.isEmpty()) return mapOf("log_id" to id.toString(), "result_num" to 0, "result" to emptyList<Any>())
        val ratio = image.width.toDouble() / image.height
        // The seal's shape comes from the aspect ratio alone: a ratio of 1.0 gives circle, 1.3
        // gives ellipse and 2.0 gives rectangle.
        val type = when { ratio in 0.9..1.1 -> "circle"; ratio in 0.6..1.6 -> "ellipse"; else -> "rectangle" }
        val seal = mapOf(
            "type" to type,
            "probability" to 0.98,
            "location" to box(image),
            "major" to mapOf("words" to text.joinToString(""), "probability" to 0.97),
            "minor" to emptyList<Any>()
        )
        return mapOf("log_id" to id.toString(), "result_num" to 1, "result" to listOf(seal))
    }

    /** Multipart from/to/v/paste + image: the picture comes back with the translation pasted on. */
    private fun translate(req: Req) {
        val from = req.parts["from"]?.let { String(it) } ?: req.params["from"]
        val to = req.parts["to"]?.let { String(it) } ?: req.params["to"]
        val bytes = req.parts["image"] ?: return req.send(200, error(69001, "empty image"))
        val image = runCatching { javax.imageio.ImageIO.read(java.io.ByteArrayInputStream(bytes)) }.getOrNull()
            ?: return req.send(200, error(69003, "image format error"))
        if (from.isNullOrEmpty() || to.isNullOrEmpty()) return req.send(200, error(69002, "param from or to invalid"))
        val src = read(bytes).joinToString("\n")
        val dst = "[$from→$to] $src"
        val pasted = Images.caption(image, dst)
        val data = mapOf(
            "from" to from, "to" to to, "sumSrc" to src, "sumDst" to dst,
            "pasteImg" to if (String(req.parts["paste"] ?: byteArrayOf()) == "0") "" else Images.jpeg(pasted),
            "content" to listOf(mapOf(
                "src" to src, "dst" to dst, "rect" to "0 0 ${image.width} ${image.height}", "lineCount" to 1,
                "pasteImg" to "", "points" to listOf(mapOf("x" to 0, "y" to 0), mapOf("x" to image.width, "y" to image.height))
            ))
        )
        req.send(200, LocalServer.gson.toJsonTree(mapOf("error_code" to "0", "error_msg" to "success", "data" to data)))
    }

    private val CARS = listOf("大众朗逸" to "2019-2023", "丰田卡罗拉" to "2017-2022", "本田思域" to "2016-2021", "比亚迪汉" to "2020-2024", "特斯拉Model 3" to "2019-2024", "宝马3系" to "2018-2023")
    private val LANDMARKS = listOf("天安门", "东方明珠", "黄鹤楼", "西湖", "布达拉宫", "兵马俑", "广州塔", "长城")
    private val WINES = listOf(
        listOf("拉菲传奇波尔多红葡萄酒", "Legende Bordeaux Rouge", "法国", "France", "波尔多", "Bordeaux", "拉菲罗斯柴尔德集团", "Domaines Barons de Rothschild", "赤霞珠", "Cabernet Sauvignon"),
        listOf("奔富寇兰山设拉子", "Penfolds Koonunga Hill Shiraz", "澳大利亚", "Australia", "南澳", "South Australia", "奔富酒园", "Penfolds", "设拉子", "Shiraz"),
        listOf("干露红魔鬼梅洛", "Casillero del Diablo Merlot", "智利", "Chile", "中央山谷", "Central Valley", "干露酒庄", "Concha y Toro", "梅洛", "Merlot")
    )
    private val LICENSE_FIELDS = setOf("单位名称", "社会信用代码", "法人", "组成形式", "成立日期", "注册资本", "证件编号", "地址", "经营范围", "类型", "核准日期", "有效期")
}
