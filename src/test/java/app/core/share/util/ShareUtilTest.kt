/*
 * Checks ShareUtil's two jobs: sending a file or text through the system chooser, and writing
 * images into PDF files. The photo helper writes a small two-colour PNG into the app's files
 * directory. The sharing test unwraps the chooser intent that the Activity started to check the
 * inner ACTION_SEND. The PDF test reopens the output with PdfReader and counts pages. A plain
 * Application is configured, so the app's own start-up does not run.
 */
package app.core.share.util

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.lowagie.text.pdf.PdfReader
import com.zj.magnifier.moremultiple.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class ShareUtilTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun photo(name: String, w: Int, h: Int): File {
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        // Columns with x < w / 2 are red and the rest are blue; for w = 40, columns 0 to 19 are
        // red.
        for (x in 0 until w) for (y in 0 until h) image.setRGB(x, y, if (x < w / 2) 0xff0000 else 0x0000ff)
        return File(app.filesDir, name).also { ImageIO.write(image, "png", it) }
    }

    @Test
    fun sharesThroughTheChooserWithAProviderUri() {
        // the callers share from their screen (an Activity context)
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        val file = photo("shot.png", 40, 30)
        // True means a chooser was started. The false cases at the end are empty text and a
        // missing file.
        assertTrue(ShareUtil.shareImageFile(screen, file))
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file travels as a content Uri under this FileProvider authority, with a read grant,
        // so the receiving app can open it without file permissions.
        assertEquals("com.zj.magnifier.moremultiple.fileprovider", uri.authority)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        assertTrue(ShareUtil.shareText(screen, "识别结果"))
        assertEquals("识别结果", shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // Empty text and a missing file both return false.
        assertFalse(ShareUtil.shareText(screen, ""))
        assertFalse(ShareUtil.shareImageFile(screen, File(app.filesDir, "missing.png")))
    }

    @Test
    fun writesImagesAsPdfPages() {
        val pdf = File(app.filesDir, "out/doc.pdf")
        // The "out" folder is never created by the test, so addImage must create it. The second
        // call on the same path appends a page rather than replacing the file, which gives two
        // pages.
        assertTrue(ShareUtil.addImage(photo("a.png", 300, 200).path, pdf.path))
        assertTrue(ShareUtil.addImage(photo("b.png", 100, 400).path, pdf.path))
        PdfReader(pdf.path).use { reader ->
            assertEquals(2, reader.numberOfPages)
            // each page holds its image as an XObject
            for (page in 1..2) assertTrue(String(reader.getPageContent(page)).contains(" Do"))
        }
        val single = File(app.filesDir, "single.pdf")
        // processImage turns one image into a one-page PDF, and returns false when the source
        // cannot be read.
        assertTrue(ShareUtil.processImage(photo("c.png", 50, 50).path, single.path))
        PdfReader(single.path).use { assertEquals(1, it.numberOfPages) }
        assertFalse(ShareUtil.processImage(File(app.filesDir, "none.png").path, File(app.filesDir, "none.pdf").path))
    }
}
