/*
 * Prefers the device path: it gives a device reference when present, otherwise a storage reference
 * built from path and generation.
 */
package com.allator.probuild.app.common.data

import app.model3.FileInfoViewData

fun FileInfoViewData.toFileReference(): FileReference {
    // Copied into a local so the null check smart-casts it to String.
    val devicePath = this.devicePath
    return if (devicePath != null) {
        FileReference.DeviceFileReference(devicePath)
    } else {
        FileReference.StorageFileReference(path, generation)
    }
}
