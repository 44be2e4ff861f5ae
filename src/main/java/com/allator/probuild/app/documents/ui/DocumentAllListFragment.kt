/*
 * Shows a searchable document list in Compose, then either hands a tapped document back to the
 * calling activity or opens its preview. The choice depends on the isSelecting argument held by
 * the view model. Screen callbacks go to viewModel.controller for search, actions and refresh.
 * ExportCsvEventDispatch collects the view model's events and shares the exported file. Previews
 * start through activityLauncher, and a preview that returns result code 4 with a record causes
 * that record to be opened next.
 */
package com.allator.probuild.app.documents.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import app.contract.PassThroughContract
import app.data2.ProbuildTheme
import app.document2.DocumentKey
import app.documents.viewmodel.ExportCsvViewModel
import app.gates.IntentLauncher
import app.ui2.getDocumentRecord
import app.viewdata2.DocumentsListViewData
import document.ui.components.DocumentListScreen
import document.ui.components.ExportCsvEventDispatch
import javax.inject.Inject
import kotlinx.coroutines.launch
import coil.ImageLoader
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.common.data.FileMetadata

class DocumentAllListFragment: DocumentAllListFragmentBase() {

    @Inject
    lateinit var imageLoader: ImageLoader

    /**
     * Reads isSelecting from the view model's navArgs on every tap, so one screen serves both
     * picking and browsing.
     */
    private fun selectDocument(record: DocumentKey) {
        if (viewModel.navArgs.isSelecting) {
            returnDocumentResult(record)
        } else {
            openDocument(record)
        }
    }

    /**
     * Puts the record under "EXTRA_DOCUMENT_RECORD" with result code 2 on the host activity, so a
     * caller that launched the list for selection receives the record instead of a preview.
     */
    private fun returnDocumentResult(record: DocumentKey) {
        val intent = Intent()
        intent.putExtra("EXTRA_DOCUMENT_RECORD", record)
        requireActivity().setResult(2, intent)
        // Finish the activity so the result is delivered to the caller
        requireActivity().finish()
    }

    /**
     * Passes the file's device path and content type to IntentLauncher to share one file.
     */
    private fun downloadFile(file: FileMetadata) {
        IntentLauncher(requireContext()).shareSingleFile(uri = Uri.parse(file.devicePath), mimeType = file.contentType)
    }

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the fragment reaches STARTED. Other result codes are ignored.
     */
    private val activityLauncher = registerForActivityResult(
        PassThroughContract()
    ) { result ->
        // First, confirm the expected result code was used
        if (result.resultCode == 4) {
            // Extract the returned record from the result
            val record: DocumentKey = result.getDocumentRecord() ?: return@registerForActivityResult
            // Opening through the same launcher means each returned record starts another preview
            // whose result also comes back here.
            openDocument(record)
        }
    }

    private val viewModel: ExportCsvViewModel by viewModels()

    private fun openDocument(record: DocumentKey) {
        // The row opens the document's preview (the composer data form: its graph starts at the preview).
        val intent = NavigationActivity.intents.createDocumentPreviewIntent(requireContext(), record.documentKey, null)
        activityLauncher.launch(intent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        // The whole UI is a ComposeView, so no layout is inflated and inflater and container go
        // unused.
        return ComposeView(requireContext()).apply {
            setContent {
                ProbuildTheme(fragment = this@DocumentAllListFragment, imageLoader = imageLoader) {

                    // observeAsState yields null until the LiveData first emits, so
                    // DocumentListScreen receives null on the first frame.
                    val viewData = viewModel.viewState.observeAsState()
                    val lazyListState = rememberLazyListState()

                    // The scope is tied to this composition, so pending scrolls are cancelled when
                    // the content leaves.
                    val scope = rememberCoroutineScope()

                    DocumentListScreen(
                        listState = lazyListState,
                        viewState = viewData.value,
                        onCalendarClick = {
                        },
                        onFilterClick = { query ->
                            viewModel.controller.search(query)
                        },
                        onPlusClick = { text ->
                            scope.launch {
                                // scrollToItem suspends, so the jump back to the top runs in a
                                // coroutine while performAction is called at once.
                                lazyListState.scrollToItem(0)
                            }
                            viewModel.controller.performAction(text)
                        },
                        onUploadClick = {
                            viewModel.controller.refresh()
                        },
                        onDocumentClick = {
                            selectDocument(DocumentKey(it))
                        },
                        onSelectClick = { }
                    )
                    // Composed beside the screen so export events are only handled while this
                    // content is shown.
                    ExportCsvEventDispatch(events = viewModel.events, onExportCsvReady = { file ->
                        downloadFile(file)
                    })
                }
            }
        }
    }
}
