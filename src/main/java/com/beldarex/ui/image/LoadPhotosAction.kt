/*
 * Runs on the worker thread started by ConfirmContentAction and queues one Luban compression per
 * extra page path. Each compression reports to its own PhotoLoadCallback, which receives the page
 * index, the watermark text and the shared state holder.
 */
package com.beldarex.ui.image

import com.lantetor.nausjiz.Photo
import kotlin.jvm.internal.Ref
import top.zibin.luban.Luban
import com.dormevo.scan.allround.result.ImageEditActivity
import com.dormevo.scan.allround.result.PhotoLoadCallback

class LoadPhotosAction(
    val photo: Photo,
    val imageEditActivity: ImageEditActivity,
    val content: String?,
    val state: Ref.ObjectRef<Int?>,
) : () -> Unit {

    override fun invoke() {
        loadPhotos()
    }

    fun loadPhotos() {
        photo.paths!!.forEachIndexed { index, _ ->
            val loader: Luban.Builder = Luban.with(imageEditActivity)
            loader.load(photo.paths!![index])
            // Luban leaves files under 100 KB uncompressed.
            loader.ignoreBy(100)
            loader.setCompressListener(
                PhotoLoadCallback(
                    imageEditActivity, content, index, photo, state
                )
            )
            loader.launch()
        }
    }

}
