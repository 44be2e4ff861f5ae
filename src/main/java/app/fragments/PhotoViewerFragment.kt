/*
 * Shows one image file, passed in as a FileReference argument and drawn into photoView by Coil's
 * ImageLoader. The image is requested when the view is created. A listener on BareStorageManager
 * requests it again whenever a status for the same storage path reports isReadyToTransfer. The
 * listener is added in onViewCreated and removed in onDestroyView, in step with the binding that
 * loadImage draws into.
 */
package app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.lifecycle.lifecycleScope
import com.allator.probuild.app.common.data.FileReference
import app.databinding.PhotoViewBinding
import app.database.UserSessionManager
import coil.ImageLoader
import coil.request.ImageRequest
import com.allator.probuild.barestorage.ActiveFileStatus
import com.allator.probuild.barestorage.BareStorageManager
import files.ResultCallback
import kotlinx.coroutines.launch

class PhotoViewerFragment : PhotoViewerInjector() {
    companion object {
        private const val EXTRA_FILE = "EXTRA_FILE"

        fun newInstance(file: FileReference): PhotoViewerFragment {
            return PhotoViewerFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_FILE, file)
                }
            }
        }
    }

    /**
     * This single instance is handed to addListener and removeListener, so removal matches the
     * object that was registered.
     */
    private val storageListener = object : ResultCallback {
        override fun onResult(result: ActiveFileStatus) {
            onStorageChanged(result)
        }
    }

    /**
     * Read from arguments once, on first access. It is null when arguments are missing or lack
     * EXTRA_FILE.
     */
    val fileReference by lazy { loadFileArgument() }
    private var binding: PhotoViewBinding? = null
    lateinit var bareStorage: BareStorageManager
    lateinit var imageLoader: ImageLoader
    lateinit var navigator: UserSessionManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = PhotoViewBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        bareStorage.removeListener(storageListener)
        // With binding cleared, any later loadImage call finds no photoView and skips.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState).also {
            bareStorage.addListener(storageListener)
            loadImage()
        }
    }

    private fun onStorageChanged(status: ActiveFileStatus) {
        // Only storage references carry a path. For any other reference storagePath is null, so a
        // match needs status.path to be null as well.
        val storagePath = (fileReference as? FileReference.StorageFileReference)?.storagePath

        if (status.isReadyToTransfer && (storagePath == status.path)) {
            loadImage()
        }
    }

    /**
     * BundleCompat reads the parcelable in the same way on old and new Android versions.
     */
    private fun loadFileArgument(): FileReference? =
        arguments?.let { BundleCompat.getParcelable(it, EXTRA_FILE, FileReference::class.java) }

    /**
     * Does nothing once the view is gone. The FileReference itself is passed as request data, so
     * the loader must be able to fetch that type. The image cross-fades in over 300 ms.
     */
    private fun loadImage() {
        binding?.photoView?.also {
            lifecycleScope.launch {
                imageLoader.enqueue(
                    ImageRequest.Builder(requireContext())
                        .data(fileReference)
                        .crossfade(300)
                        .target(it)
                        .build()
                )
            }
        }
    }
}
