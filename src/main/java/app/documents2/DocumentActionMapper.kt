/*
 * Turns an action's icon key into a Material outlined icon for Compose. The key is resolved
 * through the ItemAction enum and then mapped to a fixed vector. A missing or unresolved key gives
 * null, so callers can skip drawing an icon.
 */
package app.documents2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.NoteAdd
import androidx.compose.material.icons.automirrored.outlined.Notes
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.FileCopy
import androidx.compose.material.icons.outlined.InsertDriveFile
import androidx.compose.material.icons.outlined.Photo
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Unarchive
import androidx.compose.material.icons.outlined.UploadFile
import androidx.compose.ui.graphics.vector.ImageVector
import app.model3.ActionViewData
import app.model3.ItemAction

fun ActionViewData.toDocumentAction(): ImageVector? {
    // A null actionIcon means the action has no icon.
    val key = actionIcon ?: return null
    // The key is read as an ItemAction name. When fromName finds no match, the result is null
    // instead of a default icon.
    val action = ItemAction.fromName(key) ?: return null
    // The when has no else and covers ItemAction exhaustively, so adding an enum constant stops
    // compilation until that constant gets an icon here.
    return when (action) {
        ItemAction.ARCHIVE -> Icons.Outlined.Archive
        ItemAction.UNARCHIVE -> Icons.Outlined.Unarchive
        ItemAction.EDIT -> Icons.Outlined.Edit
        ItemAction.SHARE -> Icons.Outlined.Share
        ItemAction.DELETE -> Icons.Outlined.Delete
        ItemAction.WRITE_TEXT -> Icons.AutoMirrored.Outlined.Notes
        ItemAction.CAMERA -> Icons.Outlined.PhotoCamera
        ItemAction.SELECT_PHOTOS -> Icons.Outlined.Photo
        // Invoices and estimates share the NoteAdd icon, so they differ only by label.
        ItemAction.CREATE_INVOICE -> Icons.AutoMirrored.Outlined.NoteAdd
        ItemAction.CREATE_ESTIMATE -> Icons.AutoMirrored.Outlined.NoteAdd
        ItemAction.SELECT_DOCUMENT -> Icons.Outlined.InsertDriveFile
        ItemAction.SELECT_FILES -> Icons.Outlined.UploadFile
        ItemAction.EMAIL -> Icons.AutoMirrored.Outlined.Send
        ItemAction.COPY -> Icons.Outlined.FileCopy
        ItemAction.PRINT -> Icons.Outlined.Print
    }
}
