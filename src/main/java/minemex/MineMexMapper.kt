/*
 * Turns a localized context and a profile result into help content with a prefilled mailto link.
 * createView receives both values untyped from CachedViewProvider and passes them to
 * buildMailtoContent, which reads every contact field from the locale.
 */
package minemex

import app.common.PhoneUris
import app.common.UrlEncoder
import app.help.HelpContent
import app.instance.view.CachedViewProvider
import app.observable.ObservableValue
import app.teamprofile.viewmodel.ProfileViewResult
import app.contract.StringFormatter
import localize.LocalizedState

class MineMexMapper(
    localizedContextResult: ObservableValue<*>
) : CachedViewProvider<Any?, Any?, Any>(
    state = localizedContextResult
) {

    /**
     * Both casts are unchecked at compile time, so a state that is not a LocalizedState or data
     * that is not a ProfileViewResult throws ClassCastException.
     */
    override fun createView(
        state: Any?,
        data: Any?
    ): Any =
        buildMailtoContent(
            state as LocalizedState,
            data as ProfileViewResult
        )

    protected fun buildMailtoContent(
        context: LocalizedState,
        result: ProfileViewResult
    ): HelpContent {
        val subject = StringFormatter.format(
            template = context.locale.subjectTemplate,
            result.subject
        )

        // The formatted subject is URL-encoded before it goes into the mailto query, so spaces and
        // reserved characters in it do not break the URI.
        return HelpContent(
            name = context.locale.name,
            phoneUri = PhoneUris.builder.toUri(context.locale.phoneNumber),
            website = context.locale.email,
            worksNowWebsite = "mailto:${context.locale.email}?subject=${UrlEncoder.encode(subject)}",
            address = context.locale.address,
            city = context.locale.city,
            province = context.locale.province,
            postalCode = context.locale.postalCode,
            extraDetails = context.locale.extraDetails,
            logoUrl = context.locale.localeIdentifier,
            fallbackName = context.locale.localeIdentifier
        )
    }
}
