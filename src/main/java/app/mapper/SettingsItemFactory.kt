package app.mapper

import app.model3.DialogViewData
import app.contract.LocalizedStrings

class SettingsItemFactory {
    fun createSettingsItem(
        localizedStrings: LocalizedStrings,
    ): DialogViewData {
        // The confirm button is always destructive; all four texts come from localizedStrings.
        return DialogViewData(
            title = localizedStrings.settingsDialogTitle(),
            message = localizedStrings.settingsDialogMessage(),
            cancelButtonText = localizedStrings.cancelText(),
            confirmButtonText = localizedStrings.deleteText(),
            confirmButtonIsDestructive = true,
        )
    }
}
