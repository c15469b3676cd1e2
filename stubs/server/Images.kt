// Stands in for the image work of the remote services (Baidu image process, Volcengine effects): decoding, filters, encoding, a short MP4 video.
package server

import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Base64
import javax.imageio.ImageIO
import org.jcodec.api.awt.AWTSequenceEncoder
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/** Image operations on decoded uploads; every answer is made from the uploaded picture. */
internal object Images {

    /** Decodes Base64 of a JPEG/PNG/BMP/GIF; null if it is none. */
    fun decode(base64: String?): BufferedImage? {
        if (base64.isNullOrEmpty()) return null
        val bytes = runCatching { Base64.getMimeDecoder().decode(base64) }.getOrNull() ?: return null
        return runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull()
    }

    /**
     * This takes the first 8 bytes of the SHA-256 of the Base64 text and clears the sign bit, so
     * BaiduAi.pick's modulo never goes negative.
     */
    fun hash(base64: String): Long =
        ByteBuffer.wrap(MessageDigest.getInstance("SHA-256").digest(base64.toByteArray())).long and Long.MAX_VALUE

    fun jpeg(image: BufferedImage): String = encode(rgb(image), "jpg")

    fun png(image: BufferedImage): String = encode(image, "png")

    private fun encode(image: BufferedImage, format: String): String {
        val out = ByteArrayOutputStream()
        ImageIO.write(image, format, out)
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }

    private fun rgb(image: BufferedImage): BufferedImage {
        if (image.type == BufferedImage.TYPE_INT_RGB) return image
        val copy = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB)
        copy.createGraphics().apply { color = Color.WHITE; fillRect(0, 0, image.width, image.height); drawImage(image, 0, 0, null); dispose() }
        return copy
    }

    fun average(image: BufferedImage): Color {
        var r = 0L; var g = 0L; var b = 0L; var n = 0L
        // Pixels are sampled on a grid about 64 steps across the shorter side. For 1280×720 the
        // step is 11, so every 11th pixel in each direction is averaged.
        val step = max(1, min(image.width, image.height) / 64)
        for (y in 0 until image.height step step) for (x in 0 until image.width step step) {
            val c = image.getRGB(x, y); r += c shr 16 and 255; g += c shr 8 and 255; b += c and 255; n++
        }
        return Color((r / n).toInt(), (g / n).toInt(), (b / n).toInt())
    }

    /** Mean luminance 0..1. */
    fun luma(image: BufferedImage): Double = average(image).let { (0.299 * it.red + 0.587 * it.green + 0.114 * it.blue) / 255 }

    /** Mean absolute neighbour difference 0..1 (how much detail the picture has). */
    fun detail(image: BufferedImage): Double {
        var sum = 0.0; var n = 0
        val step = max(1, min(image.width, image.height) / 64)
        for (y in 0 until image.height - step step step) for (x in 0 until image.width - step step step) {
            sum += abs(gray(image.getRGB(x, y)) - gray(image.getRGB(x + step, y))) + abs(gray(image.getRGB(x, y)) - gray(image.getRGB(x, y + step)))
            n += 2
        }
        return if (n == 0) 0.0 else sum / n / 255
    }

    fun colorName(c: Color): String {
        val hsb = Color.RGBtoHSB(c.red, c.green, c.blue, null)
        return when {
            hsb[2] < 0.2f -> "黑色"
            hsb[1] < 0.15f -> if (hsb[2] > 0.8f) "白色" else "灰色"
            hsb[0] < 0.05f || hsb[0] >= 0.92f -> "红色"
            hsb[0] < 0.11f -> "橙色"
            hsb[0] < 0.19f -> "黄色"
            hsb[0] < 0.45f -> "绿色"
            hsb[0] < 0.72f -> "蓝色"
            else -> "紫色"
        }
    }

    private fun gray(c: Int) = 0.299 * (c shr 16 and 255) + 0.587 * (c shr 8 and 255) + 0.114 * (c and 255)

    fun scale(image: BufferedImage, width: Int, height: Int): BufferedImage {
        val out = BufferedImage(max(1, width), max(1, height), BufferedImage.TYPE_INT_ARGB)
        out.createGraphics().apply {
            setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
            drawImage(image, 0, 0, out.width, out.height, null)
            dispose()
        }
        return out
    }

    /** Fits the picture into maxSide (keeps the aspect ratio). */
    fun fit(image: BufferedImage, maxSide: Int): BufferedImage {
        val f = maxSide.toDouble() / max(image.width, image.height)
        return if (f >= 1) image else scale(image, (image.width * f).roundToInt(), (image.height * f).roundToInt())
    }

    /** Undoes a stretch: the longer side is brought back towards a 4:3 frame. */
    fun unstretch(image: BufferedImage): BufferedImage {
        val ratio = image.width.toDouble() / image.height
        return when {
            // In place of the service's model, the picture is only rescaled: a 1600×900 picture
            // (ratio 1.78) becomes 1200×900.
            ratio > 4.0 / 3 -> scale(image, (image.height * 4.0 / 3).roundToInt(), image.height)
            // Likewise, a 900×1600 picture (ratio 0.56) becomes 900×1200.
            ratio < 3.0 / 4 -> scale(image, image.width, (image.width * 4.0 / 3).roundToInt())
            else -> scale(image, image.width, image.height)
        }
    }

    /** Applies [f] to every pixel (ARGB in, ARGB out). */
    fun map(image: BufferedImage, f: (a: Int, r: Int, g: Int, b: Int, x: Int, y: Int) -> Int): BufferedImage {
        val out = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_ARGB)
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val c = image.getRGB(x, y)
            out.setRGB(x, y, f(c ushr 24, c shr 16 and 255, c shr 8 and 255, c and 255, x, y))
        }
        return out
    }

    fun argb(a: Int, r: Int, g: Int, b: Int) = (a.coerceIn(0, 255) shl 24) or (r.coerceIn(0, 255) shl 16) or (g.coerceIn(0, 255) shl 8) or b.coerceIn(0, 255)

    fun posterize(image: BufferedImage, levels: Int): BufferedImage {
        // With levels 4 the step is 85, so a channel value of 100 becomes (100 + 42) / 85 * 85 =
        // 85.
        val step = 255 / (levels - 1)
        return map(image) { a, r, g, b, _, _ -> argb(a, (r + step / 2) / step * step, (g + step / 2) / step * step, (b + step / 2) / step * step) }
    }

    fun grayscale(image: BufferedImage) = map(image) { a, r, g, b, _, _ -> gray(argb(a, r, g, b)).toInt().let { argb(a, it, it, it) } }

    fun sepia(image: BufferedImage, strength: Double) = map(image) { a, r, g, b, _, _ ->
        val sr = 0.393 * r + 0.769 * g + 0.189 * b; val sg = 0.349 * r + 0.686 * g + 0.168 * b; val sb = 0.272 * r + 0.534 * g + 0.131 * b
        argb(a, (r + (sr - r) * strength).toInt(), (g + (sg - g) * strength).toInt(), (b + (sb - b) * strength).toInt())
    }

    fun brighten(image: BufferedImage, amount: Int) = map(image) { a, r, g, b, _, _ -> argb(a, r + amount, g + amount, b + amount) }

    fun tint(image: BufferedImage, tint: Color, strength: Double) = map(image) { a, r, g, b, _, _ ->
        argb(a, (r + (tint.red - r) * strength).toInt(), (g + (tint.green - g) * strength).toInt(), (b + (tint.blue - b) * strength).toInt())
    }

    fun vignette(image: BufferedImage): BufferedImage {
        val cx = image.width / 2.0; val cy = image.height / 2.0; val d = sqrt(cx * cx + cy * cy)
        // Darkening grows linearly with distance from the centre, from none at the centre to 60%
        // at the corners.
        return map(image) { a, r, g, b, x, y ->
            val k = 1 - 0.6 * (sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) / d)
            argb(a, (r * k).toInt(), (g * k).toInt(), (b * k).toInt())
        }
    }

    fun blend(image: BufferedImage, other: BufferedImage, weight: Double): BufferedImage {
        val o = scale(other, image.width, image.height)
        return map(image) { a, r, g, b, x, y ->
            val c = o.getRGB(x, y)
            argb(a, (r * (1 - weight) + (c shr 16 and 255) * weight).toInt(), (g * (1 - weight) + (c shr 8 and 255) * weight).toInt(), (b * (1 - weight) + (c and 255) * weight).toInt())
        }
    }

    /** Keeps what differs from the border colour (the background), the rest transparent. */
    fun foreground(image: BufferedImage): BufferedImage {
        val corners = listOf(image.getRGB(0, 0), image.getRGB(image.width - 1, 0), image.getRGB(0, image.height - 1), image.getRGB(image.width - 1, image.height - 1))
        val br = corners.map { it shr 16 and 255 }.average(); val bg = corners.map { it shr 8 and 255 }.average(); val bb = corners.map { it and 255 }.average()
        return map(image) { a, r, g, b, _, _ ->
            val dist = abs(r - br) + abs(g - bg) + abs(b - bb)
            // In place of segmentation, a pixel whose channel distances from the corners' mean
            // colour sum to less than 48 becomes fully transparent.
            argb(if (dist < 48) 0 else a, r, g, b)
        }
    }

    /** The picture with a band at the bottom carrying [text] (the band alone where no font can be drawn). */
    fun caption(image: BufferedImage, text: String): BufferedImage {
        val out = scale(image, image.width, image.height)
        // A 480-pixel-high picture gets a 60-pixel band with 40-point text.
        val band = max(12, image.height / 8)
        val g = out.createGraphics()
        g.color = Color(0, 0, 0, 160)
        g.fillRect(0, image.height - band, image.width, band)
        runCatching {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
            g.color = Color.WHITE
            g.font = Font(Font.SANS_SERIF, Font.PLAIN, band * 2 / 3)
            g.drawString(text, band / 4, image.height - band / 4)
        }
        g.dispose()
        return out
    }

    /** A short H.264 MP4 of [frames] (all of one size), at [fps]. */
    fun mp4(frames: List<BufferedImage>, fps: Int): String {
        val file = File.createTempFile("effect", ".mp4")
        try {
            val encoder = AWTSequenceEncoder.createSequenceEncoder(file, fps)
            frames.forEach { encoder.encodeImage(rgb(it)) }
            encoder.finish()
            return Base64.getEncoder().encodeToString(file.readBytes())
        } finally {
            file.delete()
        }
    }
}
