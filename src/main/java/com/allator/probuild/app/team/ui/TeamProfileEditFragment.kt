/*
 * Hosts the team profile edit screen in Compose and links its callbacks to dialogs, the logo
 * activity and the view model. In onCreate, two dialog result listeners are registered. The image
 * listener launches TeamLogoCreateActivity, and that activity's result is uploaded through the
 * presenter. The date listener sets the close date. onCreateView feeds the view model's state to
 * the screen, shows channel messages as snackbars, and navigates back when the event channel emits
 * true.
 */
package com.allator.probuild.app.team.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.allator.probuild.app.common.ui.dialogs.DateRequestDialog
import com.allator.probuild.app.common.ui.dialogs.ImageRequestDialog
import com.allator.probuild.app.ui.TeamLogoCreateActivity
import compose.TeamProfileEditScreen
import javax.inject.Inject
import coil.ImageLoader
import app.data2.LaunchedEffectChannel
import app.data2.LocalPaletteHolder
import app.data2.ProbuildTheme
import app.util.toFileInfo
import app.ui.viewmodel2.DocumentViewModel

class TeamProfileEditFragment : TeamProfileEditFragmentBase() {

    @Inject
    lateinit var imageLoader: ImageLoader

    /**
     * Assigned in onCreate, so calling either launcher before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imageRequestDialogLauncher: (Boolean) -> Boolean
    private lateinit var dateRequestDialogLauncher: (String) -> Boolean

    private val viewModel: DocumentViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the first returned URI is used; an empty list returns without launching anything.
        imageRequestDialogLauncher = ImageRequestDialog.registerResultListener(parentFragmentManager, this) { contentUris ->
            val launchIntents = contentUris.firstOrNull()
                ?.let { uri ->
                    TeamLogoCreateActivity.createIntent(
                        requireContext(),
                        uri
                    )
                } ?: return@registerResultListener
            logoPicker.launch(launchIntents)
        }
        // A null timestamp leaves the close date unchanged.
        dateRequestDialogLauncher = DateRequestDialog.registerDateResultListener(parentFragmentManager, this) { timestamp ->
            timestamp?.let { viewModel.getPresenter().setCloseDate(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            ProbuildTheme(
                fragment = this@TeamProfileEditFragment,
                imageLoader = imageLoader
            ) {
                // Null until the view model's state first emits, so the screen gets a null
                // navigator at first.
                val uiData by viewModel.state.observeAsState()
                // Remembered so the screen and the message effect below share one host across
                // recompositions.
                val snackbarHostState = remember { SnackbarHostState() }

                TeamProfileEditScreen(
                    snackbarHostState = snackbarHostState,
                    navigator = uiData,
                    actions = viewModel.getPresenter(),
                    onChangePhotoSelected = remember(this@TeamProfileEditFragment) { { this@TeamProfileEditFragment.onImageClick() } },
                    onChangeLastPeriodClosedAtSelected = remember(this@TeamProfileEditFragment) { { this@TeamProfileEditFragment.onDateChosen(it) } },
                )

                // Read here during composition because the effect block below runs outside
                // composition, where it cannot read a composition local.
                val paletteHolder = LocalPaletteHolder.getLocalPalette().current

                LaunchedEffectChannel(viewModel.messageChannel) { message ->
                    snackbarHostState.showSnackbar(message)
                }

                LaunchedEffectChannel(viewModel.eventChannel) {
                    // A false event does nothing.
                    if (it) paletteHolder.clearAndNavigateBack()
                }
            }
        }
        return composeView
    }

    // Uploads the logo created by TeamLogoCreateActivity once it returns RESULT_OK
    private val logoPicker: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A result with no data intent is ignored even when it is OK. A non-OK result with
            // data maps to null, so nothing is uploaded.
            it.data
                ?.let { intent ->
                    if (it.resultCode != Activity.RESULT_OK) return@let null
                    TeamLogoCreateActivity.readFileMetadata(intent)
                }
                ?.also { metadata ->
                    viewModel.getPresenter().uploadFile(metadata.toFileInfo())
                }
        }

    private fun onImageClick() {
        imageRequestDialogLauncher(false)
    }

    private fun onDateChosen(lastPeriodClosedAtIso: String) {
        // The current ISO value is passed to the dialog; the chosen date comes back through the
        // listener registered in onCreate.
        dateRequestDialogLauncher(lastPeriodClosedAtIso)
    }
}
