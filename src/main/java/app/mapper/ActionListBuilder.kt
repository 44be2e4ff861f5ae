/*
 * Builds the add-content actions for a post. Each ActionKeyValue is kept or dropped by the
 * caller's flags, and each kept one is paired with a localized label and an icon name. The results
 * go into PostActionsViewData, which has four dedicated action slots plus a menu listing every
 * kept action. isOnline also switches the button text and the menu title between their online and
 * offline strings.
 */
package app.mapper

import app.model3.ActionViewData
import app.model3.MenuViewData
import app.post.viewdata.PostActionsViewData
import app.contract.LocalizedStrings
import app.actions.ActionKeyValue

internal class ActionListBuilder {
    fun buildActionList(
        isOnline: Boolean,
        canAttachPhotos: Boolean,
        canAttachPresets: Boolean,
        canCreateInvoiceOrEstimate: Boolean,
        canSelectInvoiceOrEstimate: Boolean,
        localizedStrings: LocalizedStrings,
    ): PostActionsViewData {
        // associateWith keeps the iteration order of values(), so the menu lists actions in enum
        // declaration order.
        val actions = ActionKeyValue.values()
            .filter { actionKeyValue ->
                when (actionKeyValue) {
                    // The write action is offered only while offline.
                    ActionKeyValue.WRITE -> !isOnline
                    ActionKeyValue.TAKE_PHOTOS -> canAttachPhotos
                    ActionKeyValue.SELECT_PHOTOS -> canAttachPresets
                    // Both create actions need both flags. For example, canCreate true with
                    // canSelect false drops both create actions as well as
                    // SELECT_INVOICE_OR_ESTIMATE.
                    ActionKeyValue.CREATE_ESTIMATE -> canCreateInvoiceOrEstimate && canSelectInvoiceOrEstimate
                    ActionKeyValue.CREATE_INVOICE -> canCreateInvoiceOrEstimate && canSelectInvoiceOrEstimate
                    ActionKeyValue.SELECT_INVOICE_OR_ESTIMATE -> canSelectInvoiceOrEstimate
                    ActionKeyValue.SELECT_FILES -> true
                }
            }
            .associateWith { actionKeyValue ->
                val label = when (actionKeyValue) {
                    ActionKeyValue.WRITE -> localizedStrings.writeActionLabel()
                    // The flag that shows SELECT_PHOTOS also picks this label:
                    // takePhotoActionLabel when select-photos exists, and the generic
                    // photoActionLabel when it does not.
                    ActionKeyValue.TAKE_PHOTOS -> if (canAttachPresets) {
                        localizedStrings.takePhotoActionLabel()
                    } else {
                        localizedStrings.photoActionLabel()
                    }
                    ActionKeyValue.SELECT_PHOTOS -> localizedStrings.selectPhotosActionLabel()
                    ActionKeyValue.CREATE_ESTIMATE -> localizedStrings.createEstimateActionLabel()
                    ActionKeyValue.CREATE_INVOICE -> localizedStrings.createInvoiceActionLabel()
                    ActionKeyValue.SELECT_INVOICE_OR_ESTIMATE -> localizedStrings.selectInvoiceOrEstimateActionLabel()
                    ActionKeyValue.SELECT_FILES -> localizedStrings.selectFilesActionLabel()
                }
                ActionViewData(
                    actionKey = actionKeyValue.name,
                    actionIcon = ActionKeyValue.iconFor(actionKeyValue).name,
                    actionLabel = label,
                )
            }

        // Looking up a filtered-out action returns null, so a hidden action leaves its slot empty.
        // WRITE and the two create actions have no slot and reach the user only through the menu.
        return PostActionsViewData(
            takePhotos = actions[ActionKeyValue.TAKE_PHOTOS],
            selectPhotos = actions[ActionKeyValue.SELECT_PHOTOS],
            selectFiles = actions[ActionKeyValue.SELECT_FILES],
            addEstimateOrInvoice = actions[ActionKeyValue.SELECT_INVOICE_OR_ESTIMATE],
            addMoreContentButtonText = if (isOnline) {
                localizedStrings.onlineAddMoreContentButtonText()
            } else {
                localizedStrings.addMoreContentButtonText()
            },
            addMoreContentMenu = MenuViewData(
                title = if (isOnline) {
                    localizedStrings.onlineAddMoreContentMenuTitle()
                } else {
                    localizedStrings.addMoreContentMenuTitle()
                },
                actions = actions.values.toList(),
            ),
        )
    }
}
