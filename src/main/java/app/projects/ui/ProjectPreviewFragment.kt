/*
 * Shows a Compose preview of one project and turns the screen's callbacks and the view model's
 * one-off events into activity launches, share intents and a save dialog. On attach it keeps the
 * host activity as a MapController, which onCreateView uses to hide the host's buttons and to
 * drive the map's visibility from a fraction the screen reports. Document opens go through a
 * result launcher, so a result code of 4 that carries a document record starts a post edit with
 * that document attached. Between onStart and onStop, project-update and comment notifications for
 * this project and the current user are muted.
 */
package app.projects.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import app.actions.PostActionsController
import app.chat.data.NotificationChannels
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.common.data.FilePreviewOptions
import com.allator.probuild.app.common.data.FileReference
import com.allator.probuild.app.common.data.toFileReference
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import app.contract.PassThroughContract
import app.data2.ProbuildTheme
import app.database.UserSessionManager
import app.dialogs.FileSaveDialog
import app.gates.IntentLauncher
import app.photo.PostPhotoSelection
import com.allator.probuild.app.projects.model.PostOpenMode
import app.projects.viewmodel.ProjectDetailViewModel
import com.allator.probuild.app.ui.StoragePhotoPagerActivity
import app.ui.injection.MapController
import app.ui2.getDocumentRecord
import projects.ui.components.ProjectPreviewEventDispatch
import projects.ui.components.ProjectPreviewScreen
import coil.ImageLoader
import javax.inject.Inject

/**
 * Relies on injection having filled users, notifications and imageLoader before onCreateView and
 * onStart read them.
 */
class ProjectPreviewFragment : TimesheetBaseFragment() {
    @Inject lateinit var users: UserSessionManager
    @Inject lateinit var notifications: NotificationChannels
    @Inject lateinit var imageLoader: ImageLoader

    companion object {
        /**
         * Puts the key in the arguments bundle under EXTRA_PROJECT_KEY, so it survives the
         * framework recreating the fragment; the methods below read the key from
         * viewModel.projectKey instead.
         */
        fun newInstance(projectKey: String): ProjectPreviewFragment {
            return ProjectPreviewFragment().apply {
                arguments = Bundle().apply {
                    putString("EXTRA_PROJECT_KEY", projectKey)
                }
            }
        }
    }

    /**
     * The owner producer returns this fragment, so the view model is scoped to this fragment and
     * kept across configuration changes; every intent below takes its project key from it.
     */
    private val viewModel by viewModels<ProjectDetailViewModel>({ this })
    /**
     * Stays null until onAttach runs, which is why every call on it uses a safe call.
     */
    private var host: MapController? = null
    /**
     * These wrappers only forward to the open and show methods further down; the Compose callbacks
     * call them.
     */
    private fun navigateToClient(clientKey: String) { openClientProfile(clientKey) }
    private fun navigateToDocument(documentKey: String) { openDocument(documentKey) }
    private fun navigateToPost(postKey: String) { openPost(postKey) }
    private fun navigateToPostWithMode(postKey: String, postOpenMode: PostOpenMode) { openPostWithMode(postKey, postOpenMode) }
    private fun navigateToProjectPosts() { openProjectPosts() }
    private fun navigateToProjectContacts() { openProjectContacts() }
    private fun navigateToProjectDetails() { openProjectDetails() }
    private fun openSelectedPhotos(selection: PostPhotoSelection) { showSelectedPhotos(selection) }
    private fun navigateToUser(userKey: String) { openUserProfile(userKey) }

    /**
     * Registered as a property initializer, so registration happens before the fragment is
     * created, as the result API requires; every result goes to handleActivityResult.
     */
    private val activityLauncher = registerForActivityResult(PassThroughContract()) { result ->
        handleActivityResult(result)
    }

    /**
     * Handles only result code 4 and ignores all other codes; the handler returns early when the
     * result has no document record or no key.
     */
    private fun handleActivityResult(result: ActivityResult) {
        when (result.resultCode) {
            4 -> {
                val documentKey = result.getDocumentRecord()?.documentKey ?: return
                openProjectAction(actionKey = null, documentKeyToAdd = documentKey)
            }
        }
    }

    private fun openClientProfile(clientKey: String) {
        val intent = NavigationActivity.createClientIntent(requireContext(), clientKey)
        startActivity(intent)
    }

    /**
     * Uses activityLauncher rather than startActivity, and this is the only path whose result
     * reaches handleActivityResult.
     */
    private fun openDocument(documentKey: String) {
        val intent = NavigationActivity.createDocumentIntent(requireContext(), documentKey)
        activityLauncher.launch(intent)
    }

    /**
     * Passes null in the post key slot, where openPost passes a key. The action key and the
     * document key may be null too; documentKeyToAdd is set only by handleActivityResult.
     */
    private fun openProjectAction(actionKey: String?, documentKeyToAdd: String? = null) {
        val intent = NavigationActivity.createPostEditIntent(requireContext(), viewModel.projectKey, null, actionKey, documentKeyToAdd)
        startActivity(intent)
    }

    /**
     * Opens the edit intent for an existing post with no action or document, reached from the
     * onNavigateToPostEdit event.
     */
    private fun openPost(postKey: String) {
        val intent = NavigationActivity.createPostEditIntent(requireContext(), viewModel.projectKey, postKey, null, null)
        startActivity(intent)
    }

    /**
     * Opens the detail intent instead of the edit intent, in the mode the preview card chose.
     */
    private fun openPostWithMode(postKey: String, postOpenMode: PostOpenMode) {
        val intent = NavigationActivity.createPostDetailIntent(requireContext(), viewModel.projectKey, postKey, postOpenMode)
        startActivity(intent)
    }

    /**
     * Reached from onProjectEditSelected and opens the project edit intent.
     */
    private fun openProjectPosts() {
        val intent = NavigationActivity.createProjectEditIntent(requireContext(), viewModel.projectKey)
        startActivity(intent)
    }

    private fun openProjectContacts() {
        val intent = NavigationActivity.createProjectMembersIntent(requireContext(), viewModel.projectKey)
        startActivity(intent)
    }

    /**
     * Reached from onProjectTimesheetTotalSelected and opens the project timesheets intent.
     */
    private fun openProjectDetails() {
        val intent = NavigationActivity.createProjectTimesheetsIntent(requireContext(), viewModel.projectKey)
        startActivity(intent)
    }

    /**
     * Photos without file info are dropped from the pager list, so with three photos where the
     * second has no info the pager gets two. If the tapped photo has no info, nothing opens.
     * Sharing, deleting and the light background are all switched off.
     */
    private fun showSelectedPhotos(selection: PostPhotoSelection) {
        val context = requireContext()

        // Convert all photos to FileReference
        val allRefs: List<FileReference> = selection.allPhotos
            .mapNotNull { it.file?.info?.toFileReference() }

        // Find the selected photo reference
        val selectedRef = selection.selectedPhoto.file?.info?.toFileReference() ?: return

        // Launch the pager at the selected photo
        val intent = StoragePhotoPagerActivity.createIntent(
            context = context,
            files = allRefs,
            fileToViewOnLaunch = selectedRef,
            previewOptions = FilePreviewOptions(
                allowShare = false,
                lightBackground = false,
                allowDelete = false
            )
        )
        startActivity(intent)
    }

    private fun openUserProfile(userKey: String) {
        val intent = NavigationActivity.createUserIntent(requireContext(), userKey)
        startActivity(intent)
    }

    /**
     * The cast throws a ClassCastException if the host activity does not implement MapController,
     * so this fragment can only be attached to such an activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        host = context as MapController
    }

    /**
     * The opt-in is needed for calculateWindowSizeClass, which sizes the layout from the
     * activity's window.
     */
    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Tells the host to switch its filter state and hides both its buttons before the view
        // exists.
        host?.onFilterChanged(true)
        host?.setPrimaryButtonVisible(false)
        host?.setSecondaryButtonVisible(false)
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            // uiState is null until the LiveData emits a value, so the screen must accept a null
            // viewData. The cast of store.viewData to PostActionsController throws if the store
            // holds any other type.
            ProbuildTheme(fragment = this@ProjectPreviewFragment, imageLoader) {
                val activity = requireActivity()
                val windowSize = calculateWindowSizeClass(activity = activity)
                val uiState by viewModel.uiState.observeAsState()
                val snackbarHostState = remember { SnackbarHostState() }
                ProjectPreviewScreen(
                    windowSize = windowSize,
                    snackbarHostState = snackbarHostState,
                    viewData = uiState,
                    controller = viewModel.store.viewData as PostActionsController,
                    onMapVisibilityChanged = { fraction ->
                        if (fraction == 0f || fraction == 1f || fraction == -1f) {
                            // The fractions 0, 1 and -1 are animated, and any value in between is
                            // applied at once; for example 0.4 calls setMapVisibility(0.4), while
                            // 1 calls animateMapVisibility(1).
                            host?.animateMapVisibility(fraction)
                        } else {
                            host?.setMapVisibility(fraction)
                        }
                    },
                    onProjectAddressSelected = { address ->
                        val launcher = IntentLauncher(requireContext())
                        launcher.openAddressInMaps(address)
                    },
                    onProjectClientSelected = { clientKey ->
                        this@ProjectPreviewFragment.navigateToClient(clientKey)
                    },
                    onProjectTimesheetTotalSelected = {
                        navigateToProjectDetails()
                    },
                    onProjectEditSelected = {
                        navigateToProjectPosts()
                    },
                    onProjectMembersSelected = {
                        navigateToProjectContacts()
                    },
                    onPostCreateActionSelected = { actionKey ->
                        openProjectAction(actionKey = actionKey)
                    },
                    onPostUserSelected = { userKey ->
                        navigateToUser(userKey)
                    },
                    onPostDocumentOpen = { documentKey ->
                        navigateToDocument(documentKey)
                    },
                    onPostPhotoOpen = { selection ->
                        openSelectedPhotos(selection)
                    },
                    onPostPreviewSelected = { postKey, openMode ->
                        navigateToPostWithMode(postKey, openMode)
                    }
                )
                // Handles the view model's events next to the screen and shares its
                // snackbarHostState, so messages from events show in the same host. Each intent
                // handler builds a new IntentLauncher from the current context.
                ProjectPreviewEventDispatch(
                    events = viewModel.events,
                    snackbarHostState = snackbarHostState,
                    onNavigateToPostEdit = { postKey ->
                        this@ProjectPreviewFragment.navigateToPost(postKey)
                    },
                    onNavigateToPostCreate = { actionKey ->
                        openProjectAction(actionKey)
                    },
                    onSendEmailReady = { subject, prompt, paths ->
                        val launcher = IntentLauncher(requireContext())
                        launcher.shareFilesWithText(subject = subject, text = prompt, paths = paths)
                    },
                    onDownloadedFileToOpenReady = { event ->
                        val launcher = IntentLauncher(requireContext())
                        launcher.openFile(event.path, event.extension)
                    },
                    onDownloadedFileToShareReady = { event ->
                        val launcher = IntentLauncher(requireContext())
                        launcher.shareFile(event.path, event.extension)
                    },
                    onDownloadedFileToSaveCopyReady = { event ->
                        val dialog = FileSaveDialog.create(event)
                        dialog.show(parentFragmentManager, FileSaveDialog::class.qualifiedName)
                    },
                    onSharePhotosReady = { paths ->
                        val launcher = IntentLauncher(requireContext())
                        launcher.shareImages(paths)
                    },
                    onShareFilesReady = { paths ->
                        val launcher = IntentLauncher(requireContext())
                        launcher.shareFilesChooser(paths)
                    }
                )
            }
        }
        // Runs once, after the first layout pass: the listener removes itself first, so later
        // layouts do not hide the map again.
        composeView.viewTreeObserver.addOnGlobalLayoutListener(object :
            android.view.ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                composeView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Hides the map fully once the view is laid out.
                host?.setMapVisibility(0f)
            }
        })
        return composeView
    }

    /**
     * Muting uses the current user and this project's key, so only this project's update and
     * comment notifications are held back while the screen is started.
     */
    override fun onStart() {
        super.onStart()
        notifications.projectUpdateSink.mute(users.currentUser, viewModel.projectKey)
        notifications.commentSink.mute(users.currentUser, viewModel.projectKey)
    }

    /**
     * Reverses onStart with the same sinks, user and project key, so notifications resume once the
     * screen is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        notifications.projectUpdateSink.unmute(users.currentUser, viewModel.projectKey)
        notifications.commentSink.unmute(users.currentUser, viewModel.projectKey)
    }
}
