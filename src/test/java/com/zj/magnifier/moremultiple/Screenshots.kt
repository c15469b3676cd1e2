/*
 * Draws a view in software into a bitmap of its own size and saves it as a lossless PNG. The
 * Activity overload forwards its window's decor view, and the bitmap is also returned for callers
 * to inspect.
 */
package com.zj.magnifier.moremultiple

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.io.File
import java.io.FileOutputStream

/** Renders an Activity's (or a dialog's) decor view into a PNG (needs @GraphicsMode(NATIVE)). */
object Screenshots {
    fun capture(activity: Activity, file: File): Bitmap = capture(activity.window.decorView, file)

    fun capture(view: View, file: File): Bitmap {
        // An unlaid-out view is 0x0 and createBitmap rejects zero sizes, so fail early with the
        // size instead.
        check(view.width > 0 && view.height > 0) { "decor view not laid out: ${view.width}x${view.height}" }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // absoluteFile keeps parentFile non-null for a bare name like a.png; mkdirs is a no-op
        // when the folder exists.
        file.absoluteFile.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bitmap
    }
}
