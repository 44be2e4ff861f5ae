package com.allator.probuild.app.team.ui

import registry.ImageLoader
import extensions.asFragment
import extensions.navigateSafely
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
     * Scoped to this fragment, so it survives configuration changes but not removal of the
     * fragment.
     */
    private val viewModel: ReportViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                ProbuildTheme(this@TeamProfilePreviewFragment.asFragment(), imageLoader) {
                    // Reading the observed state here makes the screen recompose each time the
                    // view model's LiveData emits.
                    val stateData = viewModel.stateLiveData.observeAsState()
                    val state = stateData.value
                    TeamProfilePreviewScreen(
                        state = state,
                        onBackClick = { navigateToRoute() },
                        onFileClick = { file -> openFile(file) }
                    )
                }
            }
        }
    }

    /**
     * Opens the file in a separate activity with an empty items list, so the pager gets only this
     * file as its default item; saving is turned off for the preview.
     */
    private fun openFile(file: FileViewData) {
        startActivity(
            StoragePhotoPagerActivity.createIntent(
                context = requireContext(),
                items = emptyList(),
                defaultItem = file.info.toFileReference(),
                options = FilePreviewOptions(
                    allowsSave = false,
                    showTitleBar = true,
                    showDoneButton = true,
                )
            )
        )
    }

    private fun navigateToRoute() {
        navigateSafely(TeamRoutes.getRoute())
    }
}
