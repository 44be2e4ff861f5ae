/*
 * Hosts the post preview as a Compose screen and turns its callbacks into navigation, activity
 * launches and share intents. The screen reads state from FileShareViewModel, and
 * PostPreviewEventDispatch reacts to the view model's one-off events. Comment notifications for
 * the shown post are muted from onStart to onStop. Photos picked in the image request dialog go to
 * viewModel.loadFileMetadata. Documents open through an activity-for-result launcher, and a
 * returned document record leads to a navigation that carries that document key.
 */
package com.allator.probuild.app.projects.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import app.actions.ItemActionsPresenter
import app.chat.data.NotificationChannels
import com.allator.probuild.R
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.common.data.FilePreviewOptions
import com.allator.probuild.app.common.data.toFileReference
import com.allator.probuild.app.common.ui.dialogs.ImageRequestDialog
import app.contract.PassThroughContract
import app.data2.ProbuildTheme
import app.database.UserSessionManager
import app.dialogs.FileSaveDialog
import app.gates.IntentLauncher
import app.model3.FileViewData
import app.photo.PostPhotoSelection
import app.projects.viewmodel.FileShareViewModel
import com.allator.probuild.app.ui.StoragePhotoPagerActivity
import app.ui2.getDocumentRecord
import app.ui2.navigateSafely
import com.allator.probuild.app.util.ViewUtils
import projects.ui.components.PostPreviewEventDispatch
import projects.ui.components.PostPreviewScreen
import coil.ImageLoader

/**
 * The lateinit services must be assigned before onCreateView or onStart reads them, or Kotlin
 * throws UninitializedPropertyAccessException.
 */
class PostPreviewFragment : PostPreviewBaseFragment() {
    // Services
    lateinit var users: UserSessionManager
    /**
     * Read in onStart and onStop to mute and unmute comment notifications for this post.
     */
    lateinit var notifications: NotificationChannels
    /**
     * Passed to ProbuildTheme so the screen's image loading uses this instance.
     */
    lateinit var imageLoader: ImageLoader
    // Misc
    private lateinit var imageRequestDialogLauncher: (show: Boolean) -> Boolean
    // We provide ourself as the ViewModelStoreOwner
    private val viewModel: FileShareViewModel by viewModels({ this })
    // Image request
    private val documentPicker = registerForActivityResult(PassThroughContract(), ::handleImageResult)

    /**
     * onCreate runs before onCreateView, so the launcher stored here is set before any Compose
     * callback can call it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The returned function opens the dialog, and the picked content URIs are handed to the
        // view model to load their metadata.
        imageRequestDialogLauncher = ImageRequestDialog.registerResultListener(
            parentFragmentManager,
            this
        ) { contentUris -> viewModel.loadFileMetadata(contentUris) }
    }

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = ComposeView(requireContext()).apply {
        setContent {
            // Everything below runs inside ProbuildTheme, which gets this fragment and the image
            // loader.
            ProbuildTheme(this@PostPreviewFragment, imageLoader) {
                val windowSize = calculateWindowSizeClass(requireActivity())
                val snackbarHostState = remember { SnackbarHostState() }
                // observeAsState yields null until the LiveData first emits, so the screen must
                // handle a null view data.
                val postViewData by viewModel.state.observeAsState()
                val postOpenMode = viewModel.stateHolder.postOpenMode
                val actionsPresenter = viewModel.dependencies.presenter
                // Each callback is wrapped in remember keyed on this fragment, so its lambda keeps
                // the same identity across recompositions while the fragment instance is
                // unchanged.
                PostPreviewScreen(
                    windowSize = windowSize,
                    snackbarHostState = snackbarHostState,
                    postPreviewViewData = postViewData,
                    postOpenMode = postOpenMode,
                    commentsPresenter = actionsPresenter,
                    onUserPreviewOpen = remember(this@PostPreviewFragment) { { userKey -> openUserProfile(userKey) } },
                    onPostEditSelected = remember(this@PostPreviewFragment) { { navigateToPostEditor() } },
                    onPostPhotoOpen = remember(this@PostPreviewFragment) { { selection -> openMediaPreview(selection) } },
                    onPostDocumentOpen = remember(this@PostPreviewFragment) { { documentKey -> openDocument(documentKey) } },
                    onCommentPhotoOpen = remember(this@PostPreviewFragment) { { photo -> openPhotoPreview(photo) } },
                    onCommentPhotoAdd = remember(this@PostPreviewFragment) {
                        {
                            // The keyboard is hidden only when the launcher returns true for the
                            // show request.
                            if (imageRequestDialogLauncher(true)) {
                                ViewUtils.hideKeyboardFromActivity(activity)
                            }
                        }
                    }
                )
                // Events are handled in the composition next to the screen, sharing the same
                // snackbar host state so messages appear on it.
                val events = viewModel.events
                PostPreviewEventDispatch(
                    events = events,
                    snackbarHostState = snackbarHostState,
                    onNavigateToPostEdit = remember(this@PostPreviewFragment) { { navigateToPostEditor() } },
                    onSendEmailReady = remember(this@PostPreviewFragment) {
                        { subject, message, paths ->
                            IntentLauncher(requireContext()).shareFilesWithText(subject, message, paths)
                        }
                    },
                    onDownloadedFileToOpenReady = remember(this@PostPreviewFragment) {
                        { event -> IntentLauncher(requireContext()).openFile(event.path, event.extension) }
                    },
                    onDownloadedFileToShareReady = remember(this@PostPreviewFragment) {
                        { event -> IntentLauncher(requireContext()).shareFile(event.path, event.extension) }
                    },
                    onDownloadedFileToSaveCopyReady = remember(this@PostPreviewFragment) {
                        { event ->
                            FileSaveDialog.create(event).show(parentFragmentManager, FileSaveDialog::class.qualifiedName)
                        }
                    },
                    onSharePhotosReady = remember(this@PostPreviewFragment) {
                        { paths -> IntentLauncher(requireContext()).shareImages(paths) }
                    },
                    onShareFilesReady = remember(this@PostPreviewFragment) {
                        { paths -> IntentLauncher(requireContext()).shareFilesChooser(paths) }
                    }
                )
            }
        }
    }

    /**
     * Mutes comment notifications for the current user's view of this project and post while the
     * fragment is started.
     */
    override fun onStart() {
        super.onStart()
        with (viewModel.stateHolder) {
            notifications.commentSink.mute(users.currentUser, projectKey, postKey)
        }
    }

    /**
     * Undoes the onStart mute using the same user, project and post keys, so each start is paired
     * with one unmute.
     */
    override fun onStop() {
        super.onStop()
        with (viewModel.stateHolder) {
            notifications.commentSink.unmute(users.currentUser, projectKey, postKey)
        }
    }


    /**
     * Only result code 4 is handled. Other codes, or a result without a document record, are
     * ignored.
     */
    private fun handleImageResult(result: ActivityResult) {
        if (result.resultCode == 4) {
            val record = result.getDocumentRecord() ?: return
            addDocumentToPost(record.documentKey)
        }
    }

    /**
     * Launching through documentPicker sends the result back to handleImageResult.
     */
    private fun openDocument(documentKey: String) {
        documentPicker.launch(
            NavigationActivity.createDocumentIntent(requireContext(), documentKey)
        )
    }

    /**
     * Navigates with the project key and the document to add, and no post key.
     */
    private fun addDocumentToPost(documentKeyToAdd: String) {
        with (viewModel.stateHolder) {
            navigateSafely(
                PostPreviewFragmentDirections.create(projectKey, null, null, documentKeyToAdd)
            ) {
                // popUpTo with inclusive set to true also removes this preview from the back
                // stack, so Back does not return here.
                setPopUpTo(R.id.nav_fragment_post_preview, true)
            }
        }
    }

    /**
     * Passes the current post key and no document key, and sets no popUpTo, so the preview stays
     * on the back stack.
     */
    private fun navigateToPostEditor() {
        with (viewModel.stateHolder) {
            navigateSafely(
                PostPreviewFragmentDirections.create(projectKey, postKey, null, null)
            )
        }
    }

    /**
     * Photos without file info are dropped from the pager list. For example, three photos with one
     * lacking a file give a list of two. If the selected photo itself has no file, nothing opens.
     */
    private fun openMediaPreview(selection: PostPhotoSelection) {
        val photos = selection.allPhotos.mapNotNull { photo -> photo.file?.info?.toFileReference() }
        val photo = selection.selectedPhoto.file?.info?.toFileReference()
        photo?.let {
            startActivity(
                StoragePhotoPagerActivity.createIntent(
                    requireContext(),
                    photos,
                    it,
                    FilePreviewOptions(allowDelete = false, allowShare = false, lightBackground = false)
                )
            )
        }
    }

    /**
     * Opens a single comment photo with an empty pager list and with delete and share disabled.
     */
    private fun openPhotoPreview(photo: FileViewData) {
        startActivity(
            StoragePhotoPagerActivity.createIntent(
                requireContext(),
                listOf(),
                photo.info.toFileReference(),
                FilePreviewOptions(allowDelete = false, allowShare = false, lightBackground = false)
            )
        )
    }

    /**
     * Starts a new activity for the profile instead of navigating inside this graph.
     */
    private fun openUserProfile(userKey: String) {
        startActivity(NavigationActivity.createUserIntent(requireContext(), userKey))
    }
}
