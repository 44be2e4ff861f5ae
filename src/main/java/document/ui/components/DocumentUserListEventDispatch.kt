/*
 * Collects list events from the channel and maps each one to its callback. The estimate and
 * invoice events call plain functions. The scroll-to-top event suspends inside the collecting
 * block until onScrollToTop returns.
 */
package document.ui.components

import androidx.compose.runtime.Composable
import app.data2.LaunchedEffectChannel
import app.documents.viewmodel.CreateMenuViewModel.ListEvent
import kotlinx.coroutines.channels.Channel

@Composable
fun DocumentUserListEventDispatch(
    events: Channel<ListEvent>,
    onScrollToTop: suspend () -> Unit,
    onCreateInvoice: () -> Unit,
    onCreateEstimate: () -> Unit
) {
    LaunchedEffectChannel(events) { event ->
        when (event) {
            ListEvent.CreateEstimateEvent -> {
                onCreateEstimate.invoke()
            }

            ListEvent.CreateInvoiceEvent -> {
                onCreateInvoice.invoke()
            }

            ListEvent.ScrollToTopEvent -> {
                onScrollToTop.invoke()
            }
        }
    }
}
