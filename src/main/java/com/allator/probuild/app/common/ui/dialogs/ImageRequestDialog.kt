/*
 * Shows a list dialog offering either a camera capture or an image pick from content, single or
 * multiple according to the multiSelect argument. Camera, picker and permission results all come
 * back through launchers registered at construction. Each ends in deliverResult, which posts the
 * URIs as a fragment result and dismisses. The companion registers the receiving listener and
 * returns a launcher that shows at most one dialog per FragmentManager at a time.
 */
package com.allator.probuild.app.common.ui.dialogs

import adapters.ImageOptionsAdapter
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import app.gates.PhotoCaptureViewModel
import com.allator.probuild.app.R
import com.allator.probuild.app.main.ui.DialogActions
import app.databinding.FrameRecyclerBinding
import app.devicestorage.FileStore

class ImageRequestDialog : BaseInjectedDialogFragment() {

    lateinit var fileStore: FileStore
    /**
     * Scoped to this dialog. capturePhoto and takePendingPhotoUri bracket one camera launch, so
     * the view model has to survive until the camera returns.
     */
    private val viewModel: PhotoCaptureViewModel by viewModels()

    // Activity result launchers, registered when the dialog is constructed.
    private val storagePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ){ granted -> onPermissionResult(granted) }

    /**
     * TakePicture writes to the URI it was given and reports only a success flag, so the URI has
     * to be recovered from the view model afterwards.
     */
    private val cameraLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success -> onCameraResult(success) }

    /**
     * A cancelled multi-pick yields an empty list rather than null, so the caller's callback runs
     * with no items.
     */
    private val multipleImagesLauncher = registerForActivityResult(
        ActivityResultContracts.GetMultipleContents()
    ) { uris: List<Uri> -> onMultiUrisPicked(uris) }

    /**
     * A cancelled single pick yields null, which is delivered as a null list and skipped by the
     * listener.
     */
    private val singleImageLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? -> onSingleUriPicked(uri) }

    /**
     * The order in these arrays sets both the row order and which action a clicked row runs,
     * because the click handler maps the position back to the resource id.
     */
    private val multiSelectStyles = intArrayOf(
        R.string.take_a_photo,
        R.string.multi_select_images
    )

    private val singleSelectStyles = intArrayOf(
        R.string.take_a_photo,
        R.string.select_an_image
    )

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no arguments an empty Bundle is used, and fromBundle then defaults multiSelect to
        // true.
        val argsMultiSelect = ImageRequestDialogArgs.fromBundle(arguments ?: Bundle()).multiSelect
        val styles = if (argsMultiSelect) multiSelectStyles else singleSelectStyles
        val options = styles.map { getString(it) }
        val binding = FrameRecyclerBinding.inflate(layoutInflater, null, false)

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = ImageOptionsAdapter(options) { position ->
                when (styles[position]) {
                    R.string.take_a_photo -> pickFromSource()
                    R.string.multi_select_images -> launchMultiImagePicker()
                    R.string.select_an_image -> launchSingleImagePicker()
                    else -> dismiss()
                }
            }
        }

        // The dialog has no buttons. It closes through deliverResult, a permission denial, or the
        // user cancelling it.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.choose_image_source)
            .setView(binding.root)
            .create()
    }

    private fun launchMultiImagePicker() {
        multipleImagesLauncher.launch("image/*")
    }

    private fun launchSingleImagePicker() {
        singleImageLauncher.launch("image/*")
    }

    private fun pickFromSource() {
        // The view model decides among three outcomes: a ready URI to hand to the camera, a
        // missing storage permission, or a failure to create the target file.
        when (val state = viewModel.capturePhoto()) {
            is PhotoCaptureViewModel.PhotoResult.Ready -> cameraLauncher.launch(state.contentUri)
            // A grant leads back into pickFromSource through onPermissionResult, so the capture is
            // attempted again.
            PhotoCaptureViewModel.PhotoResult.StoragePermissionDenied ->
                storagePermissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE")
            // Nothing to launch when no photo can be captured.
            PhotoCaptureViewModel.PhotoResult.FileCreationError -> Unit
        }
    }

    private fun onPermissionResult(granted: Boolean) {
        if (granted) {
            pickFromSource()
        } else {
            // The dialog is dismissed without posting a fragment result, so the registered
            // callback is not invoked.
            Toast.makeText(requireContext(), R.string.write_storage_permission_denied, Toast.LENGTH_LONG).show()
            dismiss()
        }
    }

    private fun onCameraResult(success: Boolean) {
        // The success flag goes to the view model, which returns the pending URI or null. A null
        // URI becomes a null list.
        val uri = viewModel.takePendingPhotoUri(success)
        deliverResult(uri?.let { listOf(it) })
    }

    private fun onMultiUrisPicked(contentUris: List<Uri>) {
        deliverResult(contentUris)
    }

    private fun onSingleUriPicked(uri: Uri?) {
        deliverResult(uri?.let { listOf(it) })
    }

    // ── Result delivery ───────────────────────────────────────────────────────

    private fun deliverResult(contentUris: List<Uri?>?) {
        // A null list is stored as a null value under RESULT_KEY. The listener's read then yields
        // null and it skips the callback. The result is posted before the dismiss.
        setFragmentResult(REQUEST_KEY, bundleOf(RESULT_KEY to contentUris?.let { ArrayList(it) }))
        dismiss()
    }

    // ── Companion object ──────────────────────────────────────────────────────

    companion object {
        /**
         * Inside the companion, this::class is the companion's own class, so both keys and the
         * fragment tag below derive from its qualified name.
         */
        private val REQUEST_KEY = this::class.qualifiedName + ".REQUEST"
        private val RESULT_KEY = this::class.qualifiedName + ".RESULT"

        fun registerResultListener(
            fragmentManager: FragmentManager,
            lifecycleOwner: LifecycleOwner,
            callback: (List<Uri>) -> Unit
        ): (Boolean) -> Boolean {
            // The request key argument is ignored. The callback runs only when a non-null URI list
            // is found under RESULT_KEY.
            val handler: (String, Bundle) -> Unit = { _, bundle ->
                if (bundle.containsKey(RESULT_KEY)) {
                    BundleCompat.getParcelableArrayList(bundle, RESULT_KEY, Uri::class.java)
                        ?.toList()
                        ?.let(callback)
                        ?: Unit
                }
            }

            // Registered at once, so a result from a dialog that is already showing still reaches
            // this owner. The same handler is set again before each show.
            fragmentManager.setFragmentResultListener(REQUEST_KEY, lifecycleOwner, handler)

            // Returns true only when no fragment with this tag exists and a new dialog was shown.
            // Otherwise it returns false and shows nothing.
            return { multiSelect ->
                if (fragmentManager.findFragmentByTag(this::class.qualifiedName) == null) {
                    fragmentManager.setFragmentResultListener(REQUEST_KEY, lifecycleOwner, handler)
                    ImageRequestDialog().apply {
                        // The arguments come from the DialogActions action, so fromBundle later
                        // finds the multiSelect key.
                        arguments = DialogActions.toImageRequestDialog(multiSelect = multiSelect).arguments
                    }.show(fragmentManager, this::class.qualifiedName)
                    true
                } else false
            }
        }
    }
}
