/*
 * Decodes barcodes from CameraX frames with ZXing. analyze accepts only YUV_420_888 frames, copies
 * the luminance plane into a reused buffer, closes the frame, then decodes. It passes either the
 * text or the exception message to resultCallback. reader and resultCallback must be set before
 * the first frame arrives, or the lateinit access throws.
 */
package com.dormevo.scan.allround.result

import android.graphics.ImageFormat
import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

class BarcodeAnalyzer : ImageAnalysis.Analyzer {

    lateinit var reader: MultiFormatReader

    @JvmField
    var yBytes: ByteArray = ByteArray(0)

    lateinit var resultCallback: (String?) -> Unit

    // Copies the Y plane row by row, skipping the padding beyond each row's width.
    fun copyYPlane(image: ImageProxy): ByteArray {
        val imagePlane = image.planes[0]
        val buffer = imagePlane.buffer
        buffer.rewind()
        val size = buffer.remaining()
        if (yBytes.size != size) {
            Log.w("BarcodeAnalyzer", "swap buffer since size ${yBytes.size} != $size")
            yBytes = ByteArray(size)
        }
        var target = 0
        for (row in 0 until image.height) {
            buffer.get(this.yBytes, target, image.width)
            target += image.width
            // After a read, the position is the row start plus the width, so subtracting the width
            // and adding rowStride lands on the next row's start. The result is clamped to size
            // because the last row may lack padding. With width 640 and rowStride 704, each row
            // skips 64 bytes.
            buffer.position(Math.min(size, buffer.position() - image.width + imagePlane.rowStride))
        }
        return yBytes
    }

    override fun analyze(image: ImageProxy) {
        val format = image.format
        if (ImageFormat.YUV_420_888 != format) {
            Log.e("BarcodeAnalyzer", "expect YUV_420_888, now = $format")
            image.close()
            return
        }
        val width = image.width
        val height = image.height
        val target = PlanarYUVLuminanceSource(
            copyYPlane(image),
            width,
            height,
            0,
            0,
            width,
            height,
            false
        )
        // Closing right after the copy lets CameraX deliver the next frame while decoding runs.
        image.close()
        val binaryBitmap = BinaryBitmap(HybridBinarizer(target))
        try {
            val result = reader.decode(binaryBitmap)
            resultCallback.invoke(result.text)
        } catch (e: Exception) {
            // Any failure, including no barcode found, reaches the callback as the exception
            // message, which may be null.
            resultCallback.invoke(e.message)
        }
    }

}
