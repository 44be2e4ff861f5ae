/*
 * Builds a confirmation dialog whose title and message are localized templates formatted with the
 * given name, with localized cancel and confirm texts and the confirm button marked destructive.
 */
package app.document.mapping

import app.model3.DialogViewData
import app.contract.LocalizedStrings
import app.contract.StringFormatter

class SettingFactory {
    fun createSetting(localizedStrings: LocalizedStrings, name: String): DialogViewData {
        return DialogViewData(
            title = StringFormatter.format(localizedStrings.titleTemplate(), name),
            message = StringFormatter.format(localizedStrings.messageTemplate(), name),
            cancelButtonText = localizedStrings.cancelButtonText(),
            confirmButtonText = localizedStrings.confirmButtonText(),
            confirmButtonIsDestructive = true
        )
    }
}
