/*
 * Parcels an image's width and height as two ints, width first, and ImageMetadataCreator reads
 * them back in that order.
 */
package com.allator.probuild.app.common.data

import android.os.Parcel
import android.os.Parcelable

data class ImageMetadata(
    val width: Int,
    val height: Int,
): Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(width)
        dest.writeInt(height)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageMetadata> =
            ImageMetadataCreator()
    }

    class ImageMetadataCreator: Parcelable.Creator<ImageMetadata> {
        override fun createFromParcel(parcel: Parcel): ImageMetadata =
            ImageMetadata(
                parcel.readInt(),
                parcel.readInt()
            )

        override fun newArray(size: Int): Array<ImageMetadata?> = arrayOfNulls(size)

    }
}
