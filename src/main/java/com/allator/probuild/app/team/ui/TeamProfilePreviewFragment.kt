/*
 * Shows a team profile preview as a Compose screen, feeding it the view model's live state and
 * handling its two callbacks. Editing the profile navigates through the route built by TeamRoutes,
 * and selecting a logo opens that file in the photo pager activity. The injected image loader must
 * be set before the view is created, because the theme receives it when content is composed.
 */
package com.allator.probuild.app.team.ui

import coil.ImageLoader
import app.ui2.navigateSafely
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import app.data2.ProbuildTheme
import androidx.compose.runtime.livedata.observeAsState
import app.model3.FileViewData
import app.ui.viewmodel2.ReportViewModel
import com.allator.probuild.app.common.data.FilePreviewOptions
import com.allator.probuild.app.common.data.toFileReference
import com.allator.probuild.app.ui.StoragePhotoPagerActivity
import compose.TeamProfilePreviewScreen
import javax.inject.Inject

class TeamProfilePreviewFragment : TeamProfilePreviewFragmentBase() {

    @Inject
    lateinit var imageLoader: ImageLoader

    /**
     * Scoped to this fragment by viewModels(), so the same instance survives configuration
     * changes.
     */
    private val viewModel: ReportViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                ProbuildTheme(this@TeamProfilePreviewFragment, imageLoader) {
                    // observeAsState recomposes on each emission; until the first value arrives,
                    // state is null and is passed on as null.
                    val stateData = viewModel.stateLiveData.observeAsState()
                    val state = stateData.value
                    // A null file from the logo callback is ignored and starts no activity.
                    TeamProfilePreviewScreen(
                        navigator = state,
                        onEditProfileSelected = { navigateToRoute() },
                        onLogoSelected = { file -> file?.let { openFile(it) } }
                    )
                }
            }
        }
    }

    /**
     * Opens the file in a separate activity with an empty items list, so the pager gets only this
     * file as its default item; deleting and sharing are turned off for the preview.
     */
    private fun openFile(file: FileViewData) {
        startActivity(
            StoragePhotoPagerActivity.createIntent(
                context = requireContext(),
                files = emptyList(),
                fileToViewOnLaunch = file.info.toFileReference(),
                previewOptions = FilePreviewOptions(
                    allowDelete = false,
                    allowShare = false,
                    lightBackground = false,
                )
            )
        )
    }

    /**
     * Navigates with the arguments from TeamRoutes.getRoute.
     */
    private fun navigateToRoute() {
        navigateSafely(TeamRoutes.getRoute())
    }
}
