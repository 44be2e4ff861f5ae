/*
 * Shows the project list in Compose and opens the project-editing and map activities from it.
 * Scheduling a project, or a project result from MainTabResults, starts NavigationActivity through
 * a result launcher. A result code of 4 writes a timestamp into resultMessage, and the composition
 * watches that value to scroll the list back to its first item. While the fragment is resumed,
 * project-update and comment notifications are muted for the activity's current user, and onPause
 * unmutes them for that user.
 */
package app.projects.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import app.actions.PreviewActionDispatcher
import app.chat.data.NotificationChannels
import app.data2.ProbuildTheme
import app.database.UserSessionManager
import app.lifecycle2.MainTabResults
import app.projects.viewmodel.UserScopedViewModel
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.ui.AuthActivity
import com.allator.probuild.app.ui.MapActivity
import com.allator.probuild.app.util.DateTimeUtils
import javax.inject.Inject
import projects.ui.components.ProjectListScreen
import coil.ImageLoader

class ProjectListFragment : ProjectBaseFragment() {
    @Inject
    lateinit var users: UserSessionManager
    @Inject
    lateinit var imageLoader: ImageLoader
    @Inject
    lateinit var notifications: NotificationChannels

    /**
     * Holds the last refresh stamp; each new value changes the LaunchedEffect key below and makes
     * the list scroll to the top.
     */
    private val resultMessage = MutableLiveData<String?>()

    private val viewModel: UserScopedViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Each project result from the tab host opens NavigationActivity the same way as
        // scheduling a project, and the listener is given the view's lifecycle owner.
        MainTabResults(parentFragmentManager).onProjectResult(viewLifecycleOwner) {
            startNavigationActivity()
        }
        return ComposeView(requireContext()).also { composeView ->
            composeView.setContent {
                ProbuildTheme(this@ProjectListFragment, imageLoader) {
                    val listState = rememberLazyListState()
                    val result by resultMessage.observeAsState()
                    val state = viewModel.state.observeAsState()
                    // Keyed on the stamp, so the effect runs again only when the stamp changes;
                    // the first value is null and is skipped, so a fresh view does not scroll.
                    LaunchedEffect(key1 = result) {
                        if (result != null) {
                            listState.requestScrollToItem(0)
                        }
                    }
                    ProjectListScreen(
                        sheetState = listState,
                        data = state.value,
                        actionDispatcher = viewModel.dependencies.viewData as PreviewActionDispatcher,
                        onScheduleProject = { startNavigationActivity() },
                        onMap = { startMapActivity(it) },
                    )
                }
            }
        }
    }

    // The activity's user: the one onResume muted, still set when the activity pauses after the session ended.
    override fun onPause() {
        super.onPause()
        notifications.projectUpdateSink.unmute(AuthActivity.requireAuthActivity(activity).currentUser)
        notifications.commentSink.unmute(AuthActivity.requireAuthActivity(activity).currentUser)
    }

    override fun onResume() {
        super.onResume()
        notifications.projectUpdateSink.mute(AuthActivity.requireAuthActivity(activity).currentUser)
        notifications.commentSink.mute(AuthActivity.requireAuthActivity(activity).currentUser)
    }

    /**
     * Registered in a property initializer, so it runs while the fragment is constructed, which
     * meets the rule that launchers are registered before the fragment is created.
     */
    private val navigationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        handleActivityResult(it)
    }

    private fun handleActivityResult(result: ActivityResult) {
        // Result code 4 stores a new stamp, which scrolls the list back to the top
        if (result.resultCode == 4) {
            resultMessage.value = DateTimeUtils.nowIso8601()
        }
    }

    /**
     * Opens the map for the given project key without waiting for a result; the last two arguments
     * are passed as null.
     */
    private fun startMapActivity(projectKey: String?) {
        startActivity(
            MapActivity.newProjectIntent(
                requireContext(),
                projectKey,
                null,
                null
            )
        )
    }

    private fun startNavigationActivity() {
        // The intent gets null as its second argument, and the activity's result comes back
        // through navigationLauncher into handleActivityResult.
        navigationLauncher.launch(NavigationActivity.createProjectEditIntent(requireContext(), null))
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments Bundle.
         */
        fun newInstance(): ProjectListFragment {
            return ProjectListFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }
}
