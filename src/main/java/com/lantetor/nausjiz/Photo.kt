/*
 * Holds one saved record's paths, title, card type, level, images and QR text, and moves it
 * between components as a Parcelable. writeToParcel and PhotoCreator.createFromParcel handle the
 * same fields in the same order, so any field that is added or moved must change in both together.
 * name and content are two views of title.
 */
package com.lantetor.nausjiz

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import com.app.userprofile.ImageItem

data class Photo(
    var paths: MutableList<String>? = null,
    var type: String = "",
    var title: String = "",
    var cardType: String = "",
    var level: Int = 0,
    var createTime: Long = 0,
    var images: List<ImageItem>? = null,
    var qrtext: String? = null,
    var contentType: Int = 0,
    var id: Int = 0
) : Parcelable {
    // The record id, read under another name by the editor.
    val fileId: Int get() = id
    /**
     * Setting name also changes content, since both read and write title.
     */
    var name: String
        get() = title
        set(value) { title = value }
    var content: String
        get() = title
        set(value) { title = value }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Photo> = PhotoCreator()
    }

    class PhotoCreator : Parcelable.Creator<Photo> {
        override fun newArray(size: Int): Array<Photo?> {
            return arrayOfNulls(size)
        }

        /**
         * Reads the fields in exactly the order writeToParcel wrote them. The non-null reads of
         * type, title and cardType rely on the writer always sending non-null strings for those
         * fields.
         */
        override fun createFromParcel(source: Parcel): Photo {
            val paths = source.createStringArrayList()
            val type = source.readString()!!
            val title = source.readString()!!
            val cardType = source.readString()!!
            val level = source.readInt()
            val createTime = source.readLong()
            // A zero flag means the image list was null
            var images: ArrayList<IBinder?>? = null
            // Mirrors the writer's flag: a 1 is followed by a count and that many binders. For
            // example, the sequence 1, 2, b1, b2 gives a two-entry list.
            if (source.readInt() != 0) {
                val size = source.readInt()
                images = ArrayList(size)
                for (i in 0 until size) {
                    images.add(source.readStrongBinder())
                }
            }
            val qrtext = source.readString()
            val contentType = source.readInt()
            val id = source.readInt()
            @Suppress("UNCHECKED_CAST")
            return Photo(paths, type, title, cardType, level, createTime, images as List<ImageItem>?, qrtext, contentType, id)
        }
    }

    /**
     * Only strings, numbers and binders are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeStringList(paths)
        out.writeString(type)
        out.writeString(title)
        out.writeString(cardType)
        out.writeInt(level)
        out.writeLong(createTime)
        // Presence flag, then the size and each image binder
        if (images == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(images!!.size)
            for (item in images!!) {
                out.writeStrongBinder(item)
            }
        }
        // qrtext is nullable and written after the variable-length image block.
        out.writeString(qrtext)
        out.writeInt(contentType)
        // id is written last, so the reader's final readInt must also stay last.
        out.writeInt(id)
    }
}
