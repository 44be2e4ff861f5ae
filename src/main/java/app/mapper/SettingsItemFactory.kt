package app.mapper

import app.model3.DialogViewData
import app.contract.LocalizedStrings

class SettingsItemFactory {
    fun createSettingsItem(
        localizedStrings: LocalizedStrings,
    ): DialogViewData {
        // The negative button is always enabled; all four texts come from localizedStrings.
        return DialogViewData(
            title = localizedStrings.settingsDialogTitle(),
            message = localizedStrings.settingsDialogMessage(),
            positiveAction = localizedStrings.positiveButtonText(),
            negativeAction = localizedStrings.negativeButtonText(),
            isNegativeButtonEnabled = true,
        )
    }
}
