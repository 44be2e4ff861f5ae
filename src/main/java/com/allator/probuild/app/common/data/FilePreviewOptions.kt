/*
 * Holds three flags for a file preview and parcels them as three ints in declaration order.
 * FilePreviewOptionsCreator reads them back in that same order.
 */
package com.allator.probuild.app.common.data

import android.os.Parcel
import android.os.Parcelable

data class FilePreviewOptions(
    val allowDelete: Boolean,
    val allowShare: Boolean,
    val lightBackground: Boolean
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each Boolean is stored as 1 or 0, and the reader treats any non-zero int as true. Only
        // position tells the three flags apart, so reordering on one side swaps them.
        dest.writeInt(if (allowDelete) 1 else 0)
        dest.writeInt(if (allowShare) 1 else 0)
        dest.writeInt(if (lightBackground) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilePreviewOptions> =
            FilePreviewOptionsCreator()
    }

    class FilePreviewOptionsCreator: Parcelable.Creator<FilePreviewOptions> {
        override fun createFromParcel(parcel: Parcel): FilePreviewOptions =
            FilePreviewOptions(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )


        override fun newArray(size: Int): Array<FilePreviewOptions?> = arrayOfNulls(size)

    }
}
