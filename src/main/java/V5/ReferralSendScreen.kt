package V5

import androidx.compose.runtime.Composable
import ui.components.core.Scaffold
import w9.ChatState
import x9.ChatEvent

@Composable
fun ReferralSendScreen(
  viewData: ChatEvent?,
  state: ChatState?,
) {
  // Without view data there is no back action, no body, and send is skipped when state is null.
  Scaffold(
    title = viewData?.screenTitle,
    hasBack = viewData != null,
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
