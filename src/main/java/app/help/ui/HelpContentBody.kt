/*
 * Lays out the help screen's contact actions as a column of three text buttons, each forwarding
 * its click to a lambda from the caller. The labels come from string resources.
 */
package app.help.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.help.data.HelpContent
import com.allator.probuild.R

/** The help screen's three contact rows: email, phone and website, each a button. */
@Composable
fun HelpContentBody(
    contentPadding: PaddingValues,
    content: HelpContent,
    onEmailClick: () -> Unit,
    onPhoneClick: () -> Unit,
    onWebsiteClick: () -> Unit,
) {
    // contentPadding is applied first and the fixed 16.dp inside it, so the two add up; the
    // buttons are spaced 8.dp apart.
    Column(
        modifier = Modifier.fillMaxWidth().padding(contentPadding).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each button only invokes its lambda; opening the contact is left to the caller.
        TextButton(onClick = onEmailClick) { Text(stringResource(R.string.help_email_us)) }
        TextButton(onClick = onPhoneClick) { Text(stringResource(R.string.help_call_us)) }
        TextButton(onClick = onWebsiteClick) { Text(stringResource(R.string.help_website)) }
    }
}
