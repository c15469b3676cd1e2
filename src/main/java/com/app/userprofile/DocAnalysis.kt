/*
 * Parcelable holder of a words type and an optional WordsBean, written as the type string, a
 * presence flag, then the bean's own fields; createFromParcel must read them back in that same
 * order.
 */
package com.app.userprofile

import android.os.Parcel
import android.os.Parcelable

data class DocAnalysis(
    var words_type: String? = null,
    var words: WordsBean? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(words_type)
        // A leading flag marks whether words follows
        val currentWords = words
        if (currentWords == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            currentWords.writeToParcel(parcel, flags)
        }
    }

    /**
     * Returns 0, so no special contents are flagged.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DocAnalysis> {
        override fun createFromParcel(parcel: Parcel): DocAnalysis {
            // A 0 flag yields null words and reads nothing more, matching the write side.
            return DocAnalysis(
                parcel.readString(),
                if (parcel.readInt() == 0) null else WordsBean.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<DocAnalysis?> {
            return arrayOfNulls(size)
        }
    }
}
