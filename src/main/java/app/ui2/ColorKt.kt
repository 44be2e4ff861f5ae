/*
 * Keeps the attachment type's color and sets its alpha to 0.38 to form the overlay.
 */
package app.ui2

import androidx.compose.ui.graphics.Color
import app.attachment.AttachmentType

val AttachmentType.overlayColor: Color
    get() = color.copy(alpha = 0.38f)
