/*
 * Hosts the profile-editing Compose screen and drives its avatar flow. Tapping the avatar opens an
 * image request dialog, the first picked image goes to AvatarCreateActivity, and an accepted
 * result is uploaded through the view model's presenterState. The view model's state feeds the
 * screen, its error events become snackbars and a true success event clears the back stack and
 * navigates back.
 */
package com.allator.probuild.app.users.ui

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.allator.probuild.app.common.ui.dialogs.ImageRequestDialog
import com.allator.probuild.app.ui.AvatarCreateActivity
import com.allator.probuild.app.util.ViewUtils
import app.data2.LaunchedEffectChannel
import app.data2.LocalPaletteHolder
import app.data2.ProbuildTheme
import app.contract.PassThroughContract
import app.util.toFileInfo
import androidx.compose.runtime.livedata.observeAsState
import app.invite.ui.UserProfileEditScreen
import coil.ImageLoader
import javax.inject.Inject
import app.screens.UserKeyViewModel

class UserProfileEditFragment : UserProfileEditFragmentBase() {
    @Inject
    lateinit var imageLoader: ImageLoader
    private val viewModel: UserKeyViewModel by viewModels()

    private lateinit var imageRequestDialogLauncher: (Boolean) -> Boolean

    /**
     * Registered as a property initializer, so it is set up during construction, as the Activity
     * Result API requires before the fragment starts.
     */
    private val avatarCropLauncher = registerForActivityResult(PassThroughContract()) {
        onAvatarCropResult(it)
    }

    // Only the first picked image is sent on to the avatar editor
    private val onImagesPicked: (List<Uri>) -> Unit = { contentUris ->
        contentUris.firstOrNull()?.let { uri ->
            avatarCropLauncher.launch(AvatarCreateActivity.createIntent(requireContext(), uri))
        }
    }

    private fun onAvatarCropResult(result: ActivityResult) {
        // Acts only when the result is RESULT_OK and carries an intent; a cancelled crop, a
        // missing intent or null metadata from extractFileMetadata ends with no upload.
        result.data?.takeIf { result.resultCode == Activity.RESULT_OK }?.let { cropIntent ->
            AvatarCreateActivity.extractFileMetadata(cropIntent)
                ?.let { data -> viewModel.presenterState.uploadFile(data.toFileInfo()) }
        }
    }

    private fun showImageRequestDialog() {
        // The keyboard is hidden only when the launcher returns true.
        if (imageRequestDialogLauncher(false)) {
            ViewUtils.hideKeyboard(view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, so showImageRequestDialog must not run before this point or the
        // lateinit access throws.
        imageRequestDialogLauncher =
            ImageRequestDialog.registerResultListener(
                parentFragmentManager,
                this,
                onImagesPicked
            )

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                ProbuildTheme(this@UserProfileEditFragment, imageLoader) {
                    val data by viewModel.state.observeAsState()
                    // remember keeps one SnackbarHostState across recompositions, so the screen
                    // and the error collector below share the same host.
                    val snackbarHostState = remember { SnackbarHostState() }
                    val paletteHolder = LocalPaletteHolder.getLocalPalette().current

                    UserProfileEditScreen(
                        snackbarHostState,
                        data,
                        viewModel.presenterState,
                        { showImageRequestDialog() },
                        {
                            // Passes the view model's userKey so the phone change destination
                            // edits the same user.
                            paletteHolder.navigate(
                                UserProfileEditDirections.toPhoneNumberChange(
                                    viewModel.userKey
                                )
                            )
                        }
                    )

                    LaunchedEffectChannel(viewModel.errorEvents) {
                        snackbarHostState.showSnackbar(it)
                    }
                    LaunchedEffectChannel(viewModel.successEvents) {
                        // A false success event is ignored and the user stays on the screen.
                        if (it) paletteHolder.clearAndNavigateBack()
                    }
                }
            }
        }
    }
}
