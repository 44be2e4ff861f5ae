/*
 * Places the referral content inside the platform scaffold and shows it only when viewData is
 * non-null. If state is null, the send button does nothing.
 */
package V5

import androidx.compose.runtime.Composable
import app.events.ChatEvent
import app.store.ChatState
import ui.components.core.PlatformScaffold

@Composable
fun ReferralSendScreen(
  viewData: ChatEvent?,
  state: ChatState?,
) {
  PlatformScaffold(
    title = viewData?.screenTitle,
    showContent = viewData != null,
  ) { contentPadding ->
    if (viewData != null) {
      ReferralSendContent(
        contentPadding = contentPadding,
        viewData = viewData,
        onSend = { state?.send() }
      )
    }
  }
}
