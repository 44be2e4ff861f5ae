/*
 * Copies a DialogViewData's text and button fields, plus the caller's identifier, into the
 * parcelable ConfirmationViewData that the confirmation dialog stores.
 */
package app.dialogs

import app.model3.DialogViewData
import com.allator.probuild.app.common.ui.dialogs.ConfirmationViewData

fun toViewData(viewData: DialogViewData, identifier: String): ConfirmationViewData {
    return ConfirmationViewData(
        identifier = identifier,
        title = viewData.title,
        message = viewData.message,
        cancelButtonText = viewData.cancelButtonText,
        confirmButtonText = viewData.confirmButtonText,
        confirmButtonIsDestructive = viewData.confirmButtonIsDestructive
    )
}
