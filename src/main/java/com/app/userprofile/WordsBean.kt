/*
 * Carries one nullable string through a Parcel; the CREATOR companion rebuilds it.
 */
package com.app.userprofile

import android.os.Parcel
import android.os.Parcelable

/**
 * The recognized words of a document-analysis entry.
 */
data class WordsBean(var word: String? = null) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(word)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<WordsBean> {
        /**
         * Reads back the single string that writeToParcel wrote, so the two must stay in step.
         */
        override fun createFromParcel(parcel: Parcel): WordsBean = WordsBean(parcel.readString())

        override fun newArray(size: Int): Array<WordsBean?> = arrayOfNulls(size)
    }
}
