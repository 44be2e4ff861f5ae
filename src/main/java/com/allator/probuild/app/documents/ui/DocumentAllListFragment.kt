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
import document.DocumentRecord
import app.documents.viewmodel.ExportCsvViewModel
import app.gates.IntentLauncher
import ui.asFragment
import ui.getDocumentRecord
import app.viewdata2.DocumentsListViewData
import document.ui.components.DocumentListScreen
import components.DocumentUserListEventDispatch
import javax.inject.Inject
import kotlinx.coroutines.launch
import registry.ImageLoader
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.common.data.FileMetadata

class DocumentAllListFragment: DocumentAllListFragmentBase() {

    @Inject
    lateinit var imageLoader: ImageLoader

    private fun selectDocument(record: DocumentRecord) {
        // In selecting mode a tap hands the record back to the caller instead of opening it.
        if (viewModel.navArgs.isSelecting) {
            returnDocumentResult(record)
        } else {
            openDocument(record)
        }
    }

    private fun returnDocumentResult(record: DocumentRecord) {
        val intent = Intent()
        intent.putExtra("EXTRA_DOCUMENT_RECORD", record)
        // The caller must check for result code 2 and read the record from EXTRA_DOCUMENT_RECORD.
        requireActivity().setResult(2, intent)
        // Finish the activity so the result is delivered to the caller
        requireActivity().finish()
    }

    private fun downloadFile(file: FileMetadata) {
        // devicePath must already be a full URI string, since it is parsed as-is with no scheme
        // added.
        IntentLauncher(requireContext()).shareSingleFile(uri = Uri.parse(file.devicePath), contentType = file.contentType)
    }

    /**
     * Registered as a property initializer because AndroidX requires result launchers to be
     * registered before the fragment reaches CREATED.
     */
    private val activityLauncher = registerForActivityResult(
        PassThroughContract()
    ) { result ->
        // First, confirm the expected result code was used
        if (result.resultCode == 4) {
            // Extract the returned record from the result
            val record: DocumentRecord = result.getDocumentRecord() ?: return@registerForActivityResult
            // Opening goes through activityLauncher again, so each qualifying return can chain
            // into another document.
            openDocument(record)
        }
    }

    private val viewModel: ExportCsvViewModel by viewModels()

    private fun openDocument(record: DocumentRecord) {
        val intent = NavigationActivity.intents.createDocumentIntent(requireContext(), record.ndbNumber)
        activityLauncher.launch(intent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        return ComposeView(requireContext()).apply {
            setContent {
                ProbuildTheme(fragment = asFragment(), imageLoader = imageLoader) {

                    val viewData = viewModel.viewState.observeAsState()
                    val lazyListState = rememberLazyListState()

                    val scope = rememberCoroutineScope()

                    DocumentListScreen(
                        listState = lazyListState,
                        viewData = viewData.value as DocumentsListViewData,
                        onUpdateModeRequested = {
                        },
                        onEditClicked = { record ->
                            viewModel.controller.edit(record)
                        },
                        onFabClicked = { text ->
                            scope.launch {
                                // scrollToItem suspends, so it runs in its own coroutine;
                                // fabClicked is called without waiting for the scroll to finish.
                                lazyListState.scrollToItem(0)
                            }
                            viewModel.controller.fabClicked(text)
                        },
                        onRefreshClicked = {
                            viewModel.controller.refresh()
                        },
                        onItemSelected = {
                            selectDocument(DocumentRecord(it))
                        },
                        onFilterChanged = { }
                    )
                    // Each file event from the view model is passed to downloadFile, which shares
                    // the file instead of saving it.
                    DocumentUserListEventDispatch(event = viewModel.events, clicked = { file ->
                        downloadFile(file)
                    })
                }
            }
        }
    }
}
