// Stands in for Volcengine's visual effects API (visual.volcengineapi.com): HMAC-SHA256 signed requests checked, effects made from the uploaded picture.
package server

import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.net.URLEncoder
import java.security.MessageDigest
import kotlin.math.max
import kotlin.math.roundToInt

internal object Volcengine {
    private val AUTH = Regex("""HMAC-SHA256 Credential=([^/]+)/(\d{8})/([^/]+)/([^/]+)/request, SignedHeaders=([^,]+), Signature=([0-9a-f]+)""")

    fun handle(req: Req) {
        val action = req.query["Action"].orEmpty()
        val version = req.query["Version"].orEmpty()
        signatureError(req)?.let { return req.send(401, error(action, "SignatureDoesNotMatch", it)) }

        val json = if (req.header("Content-Type").orEmpty().startsWith("application/json")) req.jsonObject() else null
        val base64 = json?.getAsJsonArray("binary_data_base64")?.firstOrNull()?.asString ?: req.params["image_base64"]
        val image = Images.decode(base64)?.let { Images.fit(it, 1024) }
            ?: return req.send(200, JsonObject().apply { addProperty("code", 50205); addProperty("message", "image decode error") })
        val data = JsonObject()
        when (action) {
            "JPCartoon" -> data.addProperty("image", Images.jpeg(cartoon(image, req.params["cartoon_type"].orEmpty())))
            "ConvertPhoto" -> data.addProperty("image", Images.jpeg(Images.grayscale(image)))
            "FacePretty" -> data.addProperty("image", Images.jpeg(Images.brighten(image, 24)))
            "AllAgeGeneration" -> {
                // The sepia strength is target_age divided by 80, clamped to 0..1: an age of 40
                // gives 0.5, and 100 gives 1.0; a missing age or a non-JSON body gives 0.
                val age = json?.get("target_age")?.asInt ?: 0
                data.add("binary_data_base64", LocalServer.gson.toJsonTree(listOf(Images.jpeg(Images.sepia(image, (age / 80.0).coerceIn(0.0, 1.0))))))
            }
            "HumanSegment" -> data.addProperty("foreground_image", Images.png(Images.foreground(image)))
            "FaceSwap" -> {
                val template = Images.decode(req.params["template_base64"]) ?: return req.send(200, JsonObject().apply { addProperty("code", 50205); addProperty("message", "template decode error") })
                data.addProperty("image", Images.jpeg(Images.blend(template, image, 0.5)))
            }
            "HairStyle" -> data.addProperty("image", Images.jpeg(Images.tint(image, tone(req.params["hair_type"]), 0.3)))
            "StretchRecovery" -> data.addProperty("image", Images.jpeg(Images.unstretch(image)))
            "ImageStyleConversion" -> data.addProperty("image", Images.jpeg(Images.tint(Images.posterize(image, 5), tone(req.params["type"]), 0.25)))
            "PotraitEffect" -> data.addProperty("image", Images.jpeg(Images.vignette(Images.tint(image, tone(req.params["type"]), 0.2))))
            "OverResolutionV2" -> data.add("binary_data_base64", LocalServer.gson.toJsonTree(listOf(Images.jpeg(Images.scale(image, image.width * 2, image.height * 2)))))
            "ImageScoreV2" -> {
                val detail = Images.detail(image); val luma = Images.luma(image)
                // The scores come from two picture measures and not from a model: score_luma is
                // 100 at luma 0.55 and loses 1.5 points per 0.01 away from it, so luma 0.85 gives
                // 55; score_face is always 0.
                data.addProperty("score_detail", (detail * 400).coerceAtMost(100.0))
                data.addProperty("score_luma", 100 - kotlin.math.abs(luma - 0.55) * 150)
                data.addProperty("score_aesthetics_v2", ((detail * 400).coerceAtMost(100.0) + 100 - kotlin.math.abs(luma - 0.55) * 150) / 2)
                data.addProperty("score_face", 0.0)
            }
            "ImageAnimation", "DollyZoom", "ImageFlow" -> data.addProperty("video", video(action, image))
            else -> return req.send(400, error(action, "InvalidActionOrVersion", "Could not find operation $action for version $version"))
        }
        req.send(200, JsonObject().apply {
            addProperty("code", 10000)
            addProperty("message", "Success")
            addProperty("request_id", req.header("X-Date") + action)
            add("data", data)
        })
    }

    private fun error(action: String, code: String, message: String) = JsonObject().apply {
        add("ResponseMetadata", JsonObject().apply {
            addProperty("Action", action)
            add("Error", JsonObject().apply { addProperty("Code", code); addProperty("Message", message) })
        })
    }

    /** Recomputes the signature the client made: null when it matches, else why not. */
    private fun signatureError(req: Req): String? {
        val auth = AUTH.matchEntire(req.header("Authorization").orEmpty()) ?: return "malformed Authorization"
        val (ak, date, region, service, signed, signature) = auth.destructured
        // Any access key that starts with AKLT passes with no account lookup, because its secret
        // is recomputed from the key itself.
        if (!ak.startsWith("AKLT")) return "unknown access key"
        val xDate = req.header("X-Date").orEmpty()
        if (!xDate.startsWith(date)) return "X-Date does not match the credential date"
        val payloadHash = sha256(req.body)
        if (payloadHash != req.header("X-Content-Sha256")) return "X-Content-Sha256 does not match the body"
        val headers = signed.split(';').joinToString("") { "$it:${req.header(it).orEmpty()}\n" }
        val query = req.query.toSortedMap().entries.joinToString("&") { "${enc(it.key)}=${enc(it.value)}" }
        // The canonical request always names POST as its method, whatever method the client used.
        val canonical = listOf("POST", req.path, query, headers, signed, payloadHash).joinToString("\n")
        val scope = "$date/$region/$service/request"
        val toSign = listOf("HMAC-SHA256", xDate, scope, sha256(canonical.toByteArray())).joinToString("\n")
        var key = LocalServer.secretKey(ak).toByteArray()
        for (part in listOf(date, region, service, "request")) key = LocalServer.hmac(key, part.toByteArray())
        return if (LocalServer.hex(LocalServer.hmac(key, toSign.toByteArray())) == signature) null else "signature mismatch"
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

    private fun sha256(bytes: ByteArray) = LocalServer.hex(MessageDigest.getInstance("SHA-256").digest(bytes))

    private fun tone(name: String?): Color = Color.getHSBColor(((name ?: "").hashCode() and 0xff) / 255f, 0.6f, 0.8f)

    private fun cartoon(image: BufferedImage, type: String): BufferedImage =
        Images.tint(Images.posterize(image, if (type.contains("head")) 3 else 4), tone(type), 0.15)

    /** Two seconds of video made from the picture: a slow pan, a zoom, or a flowing hue. */
    private fun video(action: String, image: BufferedImage): String {
        val small = Images.fit(image, 320)
        val w = small.width / 2 * 2; val h = small.height / 2 * 2
        val frames = (0 until 24).map { i ->
            val t = i / 23.0
            when (action) {
                "DollyZoom" -> {
                    val f = 1 + 0.3 * t
                    val cw = (w / f).roundToInt(); val ch = (h / f).roundToInt()
                    Images.scale(small.getSubimage((small.width - cw) / 2, (small.height - ch) / 2, max(1, cw), max(1, ch)), w, h)
                }
                "ImageFlow" -> Images.tint(Images.scale(small, w, h), Color.getHSBColor(t.toFloat(), 0.5f, 0.9f), 0.25)
                else -> {
                    val cw = (w * 0.85).roundToInt(); val ch = (h * 0.85).roundToInt()
                    Images.scale(small.getSubimage(((small.width - cw) * t).roundToInt(), (small.height - ch) / 2, cw, ch), w, h)
                }
            }
        }
        return Images.mp4(frames, 12)
    }
}
