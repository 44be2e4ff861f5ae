/*
 * Shows help content in a platform scaffold and turns email, phone and website taps into intents.
 */
package app.help.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import app.gates.IntentLauncher
import app.help.data.HelpContent
import ui.components.core.PlatformScaffold

@Composable
fun HelpAndFeedbackScreen(
    content: HelpContent?,
) {
    // The positional flag tells the scaffold whether content is loaded; the body renders only when
    // it is non-null.
    PlatformScaffold(
        title = content?.title,
        content != null,
    ) { padding ->
        if (content != null) {
            // Read here because IntentLauncher needs the current Android context.
            val context = LocalContext.current

            // Each tap builds a fresh IntentLauncher rather than sharing one.
            fun openPhone() {
                IntentLauncher(context).dialPhone(content.phone)
            }

            fun openEmail() {
                IntentLauncher(context).sendEmail(content.email)
            }

            fun openWebsite() {
                IntentLauncher(context).openUrl(content.website)
            }

            HelpContentBody(
                contentPadding = padding,
                content = content,
                onEmailClick = { openEmail() },
                onPhoneClick = { openPhone() },
                onWebsiteClick = { openWebsite() },
            )
        }
    }
}
