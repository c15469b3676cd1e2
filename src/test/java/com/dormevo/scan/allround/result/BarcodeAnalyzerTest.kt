/*
 * Feeds BarcodeAnalyzer a hand-built CameraX frame holding a QR code and checks that it decodes
 * the text and closes the frame. Frame fakes an ImageProxy with only a Y plane whose rows are
 * padded past the width, so a decode only succeeds if the analyzer honours rowStride. The config
 * uses a plain Application in place of the app's own.
 */
package com.dormevo.scan.allround.result

import android.app.Application
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatReader
import com.google.zxing.qrcode.QRCodeWriter
import com.zj.magnifier.moremultiple.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.nio.ByteBuffer

@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class BarcodeAnalyzerTest {

    /** A YUV frame whose Y plane is the given grey matrix, rows padded to rowStride. */
    private class Frame(private val w: Int, private val h: Int, private val stride: Int, luma: (Int, Int) -> Int) : ImageProxy {
        var closed = false
        /**
         * Row y starts at y * stride, and the bytes from w up to stride stay zero. With width 200
         * and stride 232 that leaves 32 padding bytes per row.
         */
        private val bytes = ByteArray(stride * h).also { b ->
            for (y in 0 until h) for (x in 0 until w) b[y * stride + x] = luma(x, y).toByte()
        }
        private val plane = object : ImageProxy.PlaneProxy {
            override fun getRowStride() = stride
            override fun getPixelStride() = 1
            // wrap shares the pixel array, and each call returns a new buffer positioned at 0.
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
        }
        override fun close() { closed = true }
        override fun getCropRect() = Rect(0, 0, w, h)
        override fun setCropRect(rect: Rect?) {}
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = h
        override fun getWidth() = w
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(plane)
        /**
         * Any read of the image info throws and fails the test.
         */
        override fun getImageInfo(): ImageInfo = throw UnsupportedOperationException()
        override fun getImage(): Image? = null
    }

    @Test
    fun decodesQrCodeFromPaddedFrame() {
        val matrix = QRCodeWriter().encode("ZJ-SCAN-42", BarcodeFormat.QR_CODE, 200, 200)
        // Dark modules become 0 and light ones 255.
        val frame = Frame(200, 200, 232) { x, y -> if (matrix.get(x, y)) 0 else 255 }
        var result: String? = null
        val analyzer = BarcodeAnalyzer().apply {
            reader = MultiFormatReader()
            resultCallback = { result = it }
        }

        analyzer.analyze(frame)

        assertEquals("ZJ-SCAN-42", result)
        // The frame is closed once analysis ends.
        assertTrue(frame.closed)
    }
}
