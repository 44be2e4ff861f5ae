/*
 * Turns one client list result into row view data for the current locale. Name fields fall back to
 * empty strings, while address, email, phones and notes go through
 * TextWithFallbackData.fromTextOrLocalized with the locale. The raw location fields are also
 * copied unchanged into the deprecated slots.
 */
package app.localized.mapping

import app.clientlist.ClientListItemResult
import app.instance.view.CachedViewProvider
import app.model3.TextWithFallbackData
import app.observable.ObservableValue
import app.viewdata.client.ClientListItemViewData
import localize.LocalizedState

class ContactMapper(localizedContext: ObservableValue<*>): CachedViewProvider<LocalizedState, ClientListItemResult, ClientListItemViewData>(localizedContext) {

    override fun createView(context: LocalizedState, result: ClientListItemResult): ClientListItemViewData {
        return mapContact(context, result)
    }

    protected fun mapContact(
        context: LocalizedState,
        result: ClientListItemResult
    ): ClientListItemViewData {
        // When location is null, the ?. chains pass null to the address fallback and to all three
        // deprecated fields instead of throwing.
        return ClientListItemViewData(
            firstName = result.firstName ?: "",
            lastName = result.lastName ?: "",
            fullName = result.fullName ?: "",
            clientKey = result.clientKey,
            address = TextWithFallbackData.fromTextOrLocalized(result.location?.address, context.locale),
            email = TextWithFallbackData.fromTextOrLocalized(result.email, context.locale),
            homePhone = TextWithFallbackData.fromTextOrLocalized(result.homePhone, context.locale),
            mobilePhone = TextWithFallbackData.fromTextOrLocalized(result.mobilePhone, context.locale),
            notes = TextWithFallbackData.fromTextOrLocalized(result.notes, context.locale),
            deprecatedAddress = result.location?.address,
            deprecatedLat = result.location?.lat,
            deprecatedLng = result.location?.lng
        )
    }

}
