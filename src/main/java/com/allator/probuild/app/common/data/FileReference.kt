/*
 * Points to a file in one of two ways, as the variants of a sealed Parcelable interface: a path on
 * the device, or a storage path with an optional generation. The interface itself has no CREATOR.
 * Each variant writes and reads its own fields and exposes its own CREATOR. Parcel.writeParcelable
 * records the concrete class name, so readParcelable rebuilds the matching variant.
 */
package com.allator.probuild.app.common.data

import android.os.Parcel
import android.os.Parcelable

sealed interface FileReference: Parcelable {
    data class DeviceFileReference(val devicePath: String): Parcelable, FileReference {

        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(devicePath)
        }

        class DeviceFileReferenceCreator: Parcelable.Creator<DeviceFileReference> {
            override fun createFromParcel(parcel: Parcel): DeviceFileReference =
                DeviceFileReference(parcel.readString()!!)

            override fun newArray(size: Int): Array<DeviceFileReference?> = arrayOfNulls(size)

        }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<DeviceFileReference> = DeviceFileReferenceCreator()
        }
    }

    data class StorageFileReference(val storagePath: String, val generation: String?): Parcelable, FileReference {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(storagePath)
            dest.writeString(generation)
        }

        class StorageFileReferenceCreator: Parcelable.Creator<StorageFileReference> {
            /**
             * storagePath is read with !! and must have been written non-null. A null generation
             * comes back as null.
             */
            override fun createFromParcel(parcel: Parcel): StorageFileReference =
                StorageFileReference(parcel.readString()!!, parcel.readString())

            override fun newArray(size: Int): Array<StorageFileReference?> = arrayOfNulls(size)

        }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<StorageFileReference> = StorageFileReferenceCreator()
        }
    }
}
