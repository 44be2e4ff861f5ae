/*
 * Bundles the add-content actions a post screen offers, each nullable.
 */
package app.post.viewdata

import app.model3.ActionViewData
import app.model3.MenuViewData

/**
 * The button text and the menu are non-null, so the add-more-content control always has both.
 */
data class PostActionsViewData(
    val takePhotos: ActionViewData?,
    val selectPhotos: ActionViewData?,
    val selectFiles: ActionViewData?,
    val addEstimateOrInvoice: ActionViewData?,
    val addMoreContentButtonText: String,
    val addMoreContentMenu: MenuViewData
)
