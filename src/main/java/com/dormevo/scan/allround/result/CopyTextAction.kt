/*
 * Copies the text content of the activity's photos object to the system clipboard as plain text
 * and shows a short toast. Nothing happens when getPhotos() or its content is null.
 */
package com.dormevo.scan.allround.result

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

class CopyTextAction(private val activity: ImageEditActivity) : () -> Unit {
    override fun invoke() {
        val content = activity.getPhotos()?.content
        content?.apply {
            val manager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Inside apply, this is the non-null content. The clip label is fixed.
            val clip = ClipData.newPlainText("Label", this)
            manager.setPrimaryClip(clip)
            Toast.makeText(activity.application, "复制成功", Toast.LENGTH_SHORT).show()
        }
    }
}
