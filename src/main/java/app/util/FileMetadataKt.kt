/*
 * Converts file metadata into an InputFile, copying each field and widening the byte size to
 * Double.
 */
package app.util

import app.device.files.InputFile
import com.allator.probuild.app.common.data.FileMetadata

fun FileMetadata.toFileInfo(): InputFile {
    return InputFile(
        devicePath = this.devicePath,
        filename = this.filename,
        contentType = this.contentType,
        sizeInBytes = this.sizeInBytes.toDouble()
    )
}
