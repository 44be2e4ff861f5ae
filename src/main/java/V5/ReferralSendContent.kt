/*
 * Renders the body of a referral-send screen as a scrollable, horizontally centered column with
 * the event's title, message and a button. The caller supplies the padding, the data and the send
 * action, and pressing the button runs that action.
 */
package V5

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import app.data2.ThemePaddings
import ui.components.core.PlatformButton
import app.events.ChatEvent

@Composable
fun ReferralSendContent(
  contentPadding: PaddingValues,
  viewData: ChatEvent,
  onSend: () -> Unit,
) {
  // The content padding comes before verticalScroll, so it stays outside the scrolling area and
  // the scaffold's insets never scroll away.
  Column(
    modifier =
      Modifier
        .fillMaxWidth()
        .padding(contentPadding)
        .verticalScroll(rememberScrollState()),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // The top gap is twice the theme spacing, so a spacing of 8.dp gives 16.dp.
    Spacer(modifier = Modifier.height(ThemePaddings.spacing * 2))
    // The title is kept to one line and cut with an ellipsis when it is too wide, while the
    // message below wraps to as many lines as it needs.
    Text(
      text = viewData.title,
      style = MaterialTheme.typography.h4,
      modifier = Modifier.padding(horizontal = ThemePaddings.spacing),
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
    )
    Text(
      text = viewData.message,
      modifier = Modifier.padding(ThemePaddings.spacing),
      textAlign = TextAlign.Start,
    )
    PlatformButton(
      modifier = Modifier.padding(ThemePaddings.spacing),
      text = viewData.buttonText,
      onClick = onSend,
    )
  }
}
