/*
 * Carries a file's device path, name, optional content type and size in bytes across a Parcel. The
 * four fields are written in one fixed order, and FileMetadataCreator reads them back in that same
 * order.
 */
package com.allator.probuild.app.common.data

import android.os.Parcel
import android.os.Parcelable

data class FileMetadata(
    val devicePath: String,
    val filename: String,
    val contentType: String?,
    val sizeInBytes: Long
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(devicePath)
        dest.writeString(filename)
        dest.writeString(contentType)
        dest.writeLong(sizeInBytes)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<FileMetadata> = FileMetadataCreator()
    }

    class FileMetadataCreator: Parcelable.Creator<FileMetadata> {
        /**
         * devicePath and filename are read with !!, so a parcel holding null in either position
         * throws. writeToParcel writes them from non-null fields.
         */
        override fun createFromParcel(parcel: Parcel): FileMetadata =
            FileMetadata(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readLong()
            )

        override fun newArray(size: Int): Array<FileMetadata?> = arrayOfNulls(size)

    }


}
