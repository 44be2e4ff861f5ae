/*
 * Hosts the post editing screen in Compose and connects its callbacks to a set of activity-result
 * launchers, passing every result back into PostEditViewModel. Picked or captured content URIs go
 * to launchContentUriLoad, document keys returned by other screens go to the router's
 * openDocument, and a file chosen in the photo pager goes to selectFileInEditor. Photo capture
 * uses state shared through PhotoCaptureViewModel: capturePhoto prepares a target Uri, and
 * handleCaptureResult later takes it back. All launchers are registered as property initializers,
 * so they exist before the fragment is created. imageLoader must be assigned before the view is
 * created.
 */
package com.allator.probuild.app.projects.ui

import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.IntentCompat
import androidx.fragment.app.viewModels
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.common.data.FilePreviewOptions
import com.allator.probuild.app.common.data.FileReference
import com.allator.probuild.app.common.data.toFileReference
import com.allator.probuild.app.projects.model.PostEditViewModel
import com.allator.probuild.app.ui.StoragePhotoPagerActivity
import app.dialogs.FileSaveDialog
import app.ui2.getDocumentRecord
import coil.ImageLoader
import app.gates.IntentLauncher
import app.gates.PhotoCaptureViewModel
import app.photo.PostPhotoSelection
import projects.ui.components.PostEditEventDispatch
import projects.ui.components.PostEditScreen
import app.data2.ProbuildTheme
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass

class PostEditFragment : PostEditBaseFragment() {

    private val viewModel by viewModels<PostEditViewModel>()

    private val pickerViewModel by viewModels<PhotoCaptureViewModel>()

    /**
     * Read inside setContent, so it must be set before onCreateView composes, or the lateinit
     * access throws.
     */
    lateinit var imageLoader: ImageLoader

    /**
     * Opens a document screen from openDocument; handlePhotoActivityResult only acts on result
     * code 4.
     */
    private val documentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        handlePhotoActivityResult(it)
    }

    /**
     * Starts the photo pager from showSelectedPhotos; handleFileSelectedResult only acts on result
     * code 2.
     */
    private val photoPagerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        handleFileSelectedResult(it)
    }

    /**
     * A granted permission re-enters checkStoragePermission, which retries the capture; a denial
     * is dropped without retrying.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        ::handlePermissionResult
    )

    /**
     * TakePicture writes into the Uri that capturePhoto supplied; the callback receives only
     * whether the picture was saved.
     */
    private val mediaPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture(), ::handleCaptureResult)

    /**
     * Both this launcher and filePickerLauncher use GetMultipleContents and differ only in the
     * MIME filter passed at launch. Both results end in launchContentUriLoad.
     */
    private val imagePickerLauncher =
        registerForActivityResult(ActivityResultContracts.GetMultipleContents(), ::handleImagesSelected)

    private val filePickerLauncher =
        registerForActivityResult(ActivityResultContracts.GetMultipleContents(), ::handleFilesSelected)

    /**
     * Shared by launchGallery and launchMediaPicker, so estimate and invoice screens both return
     * through handleDocumentActivityResult.
     */
    private val galleryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        handleDocumentActivityResult(it)
    }

    /**
     * Launched by launchCamera with the report intent; its result is read in
     * handleCaptureActivityResult.
     */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        handleCaptureActivityResult(it)
    }

    private fun handlePermissionResult(result: Boolean) {
        if (result)
            checkStoragePermission()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation. After a configuration change or restore, savedInstanceState
        // is non-null, so the pending action and document are not applied a second time.
        if (savedInstanceState == null) {
            viewModel.mediaPicker.actionKeyOnFirstLoad?.let { action ->
                viewModel.postEditor.router.applyPendingAction(action)
            }
            viewModel.mediaPicker.documentKeyToAdd?.let { documentKey ->
                viewModel.postEditor.router.openDocument(documentKey)
            }
        }
    }

    private fun handleCaptureResult(result: Boolean) {
        // A null from takePendingPhotoUri means nothing is loaded; otherwise the single photo goes
        // through the same path as picked files.
        val uri = pickerViewModel.takePendingPhotoUri(result) ?: return
        viewModel.launchContentUriLoad(listOf(uri))
    }

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                ProbuildTheme(this@PostEditFragment, imageLoader) {
                    // Computed from the host activity on each composition, so the layout follows
                    // window resizes.
                    val windowSizeClass = calculateWindowSizeClass(requireActivity())
                    val snackbarHostState = remember { SnackbarHostState() }
                    val effects = viewModel.effects.observeAsState().value
                    // Before the LiveData first emits, the value is null and is shown as zero
                    // saving files.
                    val contentUriCount = viewModel.contentUriCount.observeAsState().value ?: 0
                    PostEditScreen(
                        windowSize = windowSizeClass,
                        snackbarHostState = snackbarHostState,
                        savingFilesCount = contentUriCount,
                        viewData = effects,
                        actionRouter = viewModel.postEditor.router,
                        onPostUserSelected = ::openUserProfile,
                        onPostPhotoOpen = ::showSelectedPhotos,
                        onPostDocumentOpen = ::openDocument,
                    )
                    // Turns the view model's actionChannel into navigation. The wiring is crossed
                    // relative to the function names: onCreateInvoice calls launchMediaPicker,
                    // onCreateEstimate calls launchGallery, and onSelectInvoiceOrEstimate calls
                    // launchCamera. Each downloaded-file callback builds a fresh IntentLauncher
                    // from the current context.
                    PostEditEventDispatch(
                        events = viewModel.actionChannel,
                        snackbarHostState = snackbarHostState,
                        onTakePhotos = ::checkStoragePermission,
                        onSelectPhotos = ::launchImagePicker,
                        onCreateInvoice = ::launchMediaPicker,
                        onCreateEstimate = ::launchGallery,
                        onSelectInvoiceOrEstimate = ::launchCamera,
                        onSelectFiles = ::launchFilePicker,
                        onDownloadedFileToOpenReady = { file -> IntentLauncher(requireContext()).openFile(file.path, file.extension) },
                        onDownloadedFileToShareReady = { file -> IntentLauncher(requireContext()).shareFile(file.path, file.extension) },
                        onDownloadedFileToSaveCopyReady = { file ->
                            FileSaveDialog.create(file).show(
                                parentFragmentManager,
                                FileSaveDialog::class.qualifiedName
                            )
                        }
                    )
                }
            }
        }
    }

    private fun launchCamera() {
        val intent = NavigationActivity.intents.createReportIntent(
            requireContext(),
            true
        )
        // The report intent is created with the flag true and returns through cameraLauncher.
        cameraLauncher.launch(intent)
    }

    private fun launchGallery() {
        val intent = NavigationActivity.intents.createEstimateIntent(
            requireContext(),
            viewModel.mediaPicker.projectKey
        )
        // Passes the project key from mediaPicker, so the estimate screen opens for the current
        // project.
        galleryLauncher.launch(intent)
    }

    private fun launchMediaPicker() {
        val intent = NavigationActivity.intents.createInvoiceIntent(
            requireContext(),
            viewModel.mediaPicker.projectKey
        )
        galleryLauncher.launch(intent)
    }

    private fun launchFilePicker() {
        filePickerLauncher.launch("*/*")
    }

    private fun handleFilesSelected(contentUris: List<Uri>) {
        viewModel.launchContentUriLoad(contentUris)
    }

    private fun launchImagePicker() {
        imagePickerLauncher.launch("image/*")
    }

    private fun handleImagesSelected(uriList: List<Uri>) {
        viewModel.launchContentUriLoad(uriList)
    }

    private fun openUserProfile(userKey: String) {
        startActivity(
            NavigationActivity.intents.createUserIntent(
                requireContext(),
                userKey
            )
        )
    }

    /**
     * Starts taking a photo, or asks for storage permission first when the capture reports it as missing.
     */
    private fun checkStoragePermission() {
        // The three results are checked exhaustively. Only Ready launches the camera,
        // StoragePermissionDenied asks for permission, and FileCreationError does nothing.
        val result = pickerViewModel.capturePhoto()
        when (result) {
            is PhotoCaptureViewModel.PhotoResult.Ready -> mediaPermissionLauncher.launch(result.contentUri)
            PhotoCaptureViewModel.PhotoResult.FileCreationError -> {
                // Nothing is launched in this case
            }
            PhotoCaptureViewModel.PhotoResult.StoragePermissionDenied -> {
                // Prompt the user to grant permission to access the device storage
                permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }

    private fun handleCaptureActivityResult(result: ActivityResult) {
        // Only result code 2 counts. Any other code, or a result without a document record, leaves
        // the editor unchanged.
        if (result.resultCode == 2) {
            val documentRecord = result.getDocumentRecord() ?: return
            viewModel.postEditor.router.openDocument(documentRecord.documentKey)
        }
    }

    private fun handleDocumentActivityResult(result: ActivityResult) {
        // Same handling as the capture result, but this screen reports success with code 4.
        if (result.resultCode == 4) {
            val documentRecord = result.getDocumentRecord() ?: return
            viewModel.postEditor.router.openDocument(documentRecord.documentKey)
        }
    }

    private fun handlePhotoActivityResult(result: ActivityResult) {
        // The document screen also uses code 4 here, so the document it returns is reopened
        // through the router.
        if (result.resultCode == 4) {
            val documentRecord = result.getDocumentRecord() ?: return
            viewModel.postEditor.router.openDocument(documentRecord.documentKey)
        }
    }

    /**
     * The result comes back through documentLauncher rather than startActivity, so a returned
     * document record can update the editor.
     */
    private fun openDocument(documentKey: String) {
        documentLauncher.launch(
            NavigationActivity.intents.createDocumentIntent(
                requireContext(), documentKey = documentKey
            )
        )
    }

    private fun showSelectedPhotos(selection: PostPhotoSelection) {
        // The selection is stored before the pager launches, even if the selected photo has no
        // file info and the pager never opens.
        viewModel.updateSelection(selection)
        val context = requireContext()
        // mapNotNull drops photos without file info. For example, with five photos and one missing
        // info, the pager receives four files.
        val allPhotos = selection.allPhotos.mapNotNull { it.file?.info?.toFileReference() }
        val selectedPhoto = selection.selectedPhoto.file?.info?.toFileReference()

        // If the tapped photo has no file info, it resolves to null and nothing is launched.
        selectedPhoto?.let {
            photoPagerLauncher.launch(
                StoragePhotoPagerActivity.createIntent(
                    context = context,
                    files = allPhotos,
                    fileToViewOnLaunch = it,
                    previewOptions = FilePreviewOptions(true, false, false)
                )
            )
        }
    }

    private fun handleFileSelectedResult(result: ActivityResult) {
        if (result.resultCode == 2) {
            val data = result.data ?: return
            // IntentCompat reads the typed Parcelable on every API level. A missing extra gives
            // null, and then no file is selected.
            val file = IntentCompat.getParcelableExtra(
                data,
                "EXTRA_FILE_SELECTED",
                FileReference::class.java
            )
            file?.let { viewModel.selectFileInEditor(it) }
        }
    }
}
