package com.allator.probuild.app.documents.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.allator.probuild.app.common.NavigationActivity
import document.ui.components.DocumentListScreen
import document.ui.components.DocumentUserListEventDispatch
import app.ui2.getDocumentRecord
import app.ui2.navigateSafely
import coil.ImageLoader
import javax.inject.Inject
import app.document2.DocumentKey
import app.lifecycle2.SerializableResultChannel
import app.data2.ProbuildTheme
import app.documents.viewmodel.CreateMenuViewModel

/**
 * A Fragment representing a list of the user's documents.
 *
 * When the list is selectable, a chosen document is returned to the calling activity;
 * otherwise it is opened for editing.
 */

internal class DocumentUserListFragment : DocumentUserListFragmentBase() {

  @Inject lateinit var imageLoader: ImageLoader

  /**
   * Only result code 4 is treated as carrying a document. Any other code, or a result without a
   * document record, is dropped silently.
   */
  private val documentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
    if (result.resultCode == 4) {
      val document = result.getDocumentRecord()
      if (document != null) {
        onDocumentSelected(document)
      }
    }
  }

  /**
   * Handled exactly like the document launcher. A newly created estimate or invoice is routed
   * through onDocumentSelected just like a document returned from the detail screen.
   */
  private val navigationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
    if (result.resultCode == 4) {
      val document = result.getDocumentRecord()
      if (document != null) {
        onDocumentSelected(document)
      }
    }
  }

  private val documentViewModel: CreateMenuViewModel by viewModels()

  /**
   * Starts creating a new estimate; the result comes back through the navigation launcher.
   */

  private fun launchNewDocument() {
    val intent = NavigationActivity.intents.createEstimateIntent(requireContext(), null)
    navigationLauncher.launch(intent)
  }

  /**
   * Starts creating a new invoice; the result comes back through the navigation launcher.
   */

  private fun launchDocumentPicker() {
    val intent = NavigationActivity.intents.createInvoiceIntent(requireContext(), null)
    navigationLauncher.launch(intent)
  }

  /**
   * Passes the current isSelectable flag on to the create-document destination, so that screen
   * follows the same return-or-open mode.
   */
  private fun navigateToNext() {
    navigateSafely(
      DocumentAllListFragmentDirections.actionToDocumentAllListFragment(
        documentViewModel.args.isSelecting
      )
    )
  }

  /**
   * Handles a document that came back from another screen: returns it to the caller when
   * the list is selectable, otherwise resets the list and opens the document.
   */

  private fun onDocumentSelected(document: DocumentKey) {
    if (documentViewModel.args.isSelecting) {
      returnDocumentResult(document)
    }
    else {
      // The list is reset to the top before the document opens. Documents routed through
      // routeDocumentRecord keep the current position.
      documentViewModel.scrollToTop()

      openDocumentDetail(document)
    }
  }

  /**
   * Used for taps in the list and for documents posted through the result channel.
   */
  private fun routeDocumentRecord(document: DocumentKey) {

    if (documentViewModel.args.isSelecting) {
      returnDocumentResult(document)
    }
    else {
      openDocumentDetail(document)
    }
  }

  /**
   * Hands the chosen document back to the calling activity and closes it.
   */

  private fun returnDocumentResult(document: DocumentKey) {
    val intent = Intent()
    intent.putExtra("EXTRA_DOCUMENT_RECORD", document)
    // The document goes under "EXTRA_DOCUMENT_RECORD" with result code 2, and the whole hosting
    // activity finishes, not just this fragment.
    requireActivity().setResult(2, intent)
    requireActivity().finish()
  }

  private fun openDocumentDetail(documentRecord: DocumentKey) {
    val detailIntent =
      // The preview (the composer data form: its graph starts at the preview).
      NavigationActivity.intents.createDocumentPreviewIntent(requireContext(), documentRecord.documentKey, null)
    documentLauncher.launch(detailIntent)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Listens on the parent fragment manager for results keyed by DocumentAllListFragment's class,
    // not this fragment's. It is registered in onCreate, before any view exists.
    val resultChannel = SerializableResultChannel(DocumentAllListFragment::class)
    resultChannel.observe(parentFragmentManager, this) { documentRecord ->
      routeDocumentRecord(documentRecord as DocumentKey)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = ComposeView(requireContext()).apply {
    setContent {
      ProbuildTheme(fragment = this@DocumentUserListFragment, imageLoader = imageLoader) {

        val viewData by documentViewModel.viewState.observeAsState()
        val listState = rememberLazyListState()

        DocumentListScreen(
          listState = listState,
          viewState = viewData,
          onPlusClick = { documentViewModel.presenter.performAction(it) },
          onCalendarClick = {},
          onFilterClick = {
            listState.requestScrollToItem(0)
            documentViewModel.presenter.search(it) },
          onUploadClick = { documentViewModel.presenter.clear() },
          onDocumentClick = { routeDocumentRecord(DocumentKey(it)) },
          onSelectClick = {
            navigateToNext()
          }
        )

            // Events from the view model: an item selection scrolls to the top, import starts the
            // invoice flow, and add starts the estimate flow.
            DocumentUserListEventDispatch(
              events = documentViewModel.eventChannel,
              onScrollToTop = {
                listState.scrollToItem(0)
              },
              onCreateInvoice = {
                launchDocumentPicker()
              },
              onCreateEstimate = {
                launchNewDocument()
              }
            )
      }
    }
  }
}
