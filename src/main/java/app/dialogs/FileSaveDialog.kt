/*
 * Saves a downloaded file to a location the user picks in the system create-document picker.
 * create packs the event's path, filename and extension into string arguments keyed by ArgumentKey
 * names. On first creation, onViewCreated launches the picker with the filename while a Compose
 * progress view is shown. onFileChosen copies the stored file from FileStore into the chosen URI
 * on the IO dispatcher, shows a success or failure toast, then dismisses. A cancelled picker or a
 * missing filename dismisses straight away.
 */
package app.dialogs

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import com.allator.probuild.R
import app.devicestorage.FileStore
import app.download.DownloadedFileEvent
import app.data2.ProbuildTheme
import com.allator.probuild.app.util.CursorUtil
import dialogs.ModalProgressContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class FileSaveDialog : HiltInjectedFragment() {
    @javax.inject.Inject
    lateinit var fileStore: FileStore

    /**
     * Values are stored under the enum constant's name, so reads and writes must use the same
     * ArgumentKey. An absent key reads back as null.
     */
    fun readArgument(bundle: Bundle, key: ArgumentKey): String? =
        bundle.getString(key.name)

    fun writeArgument(bundle: Bundle, key: ArgumentKey, value: String?) {
        bundle.putString(key.name, value)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    private val extension: String?
        get() = arguments?.let { args ->
            readArgument(args, ArgumentKey.Extension)
        }

    private val createDocumentLauncher = registerForActivityResult(object : ActivityResultContracts.CreateDocument("*/*") {
        override fun createIntent(context: Context, input: String): Intent =
            super.createIntent(context, input)
                .setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*")
    }, ::onFileChosen)

    private val filename: String?
        get() = arguments?.let { args ->
            readArgument(args, ArgumentKey.Filename)
        }

    /**
     * Unlike filename and extension, path is required: reading it when the arguments were not set
     * through create throws IllegalStateException.
     */
    private val path: String
        get() = arguments?.let { args ->
            readArgument(args, ArgumentKey.Path)
        } ?: throw IllegalStateException("Did you call newInstance?")

    private fun onFileChosen(uri: Uri?) {
        if (uri == null) {
            dismiss()
        } else {
            lifecycleScope.launch {
                // runCatching turns a failure to open either stream, or a failed copy, into a
                // failed Result instead of an uncaught exception, so the toast and dismiss still
                // run.
                val result = runCatching {
                    withContext(Dispatchers.IO) {
                        // use closes both streams whether the copy completes or throws. The output
                        // stream closes first because its block is nested inside the input's.
                        fileStore.openStorageStream(path, null, true).use { inputStream ->
                            requireContext().contentResolver
                                .openOutputStream(uri)
                                .use { outputStream ->
                                    CursorUtil.copy(inputStream, outputStream)
                                }
                        }
                    }
                }

                Timber.i("Saved $path to $uri - successful = ${result.isSuccess}")
                if (result.isSuccess) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.format_saved_file, filename),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.format_file_save_failure, filename),
                        Toast.LENGTH_SHORT
                    ).show()
                    Timber.e(result.exceptionOrNull())
                }

                dismiss()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The content is only a modal progress indicator, visible while the picker is open and
        // while the copy runs.
        return ComposeView(requireContext()).apply {
            setContent {
                ProbuildTheme(this@FileSaveDialog, null) {
                        ModalProgressContent()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState == null) {
            // Launch the document picker only on first creation, not when the
            // fragment is restored from saved state.
             val filename = filename
            if (filename != null) {
                // The filename becomes the picker's suggested document title, and the chosen URI,
                // or null on cancel, is delivered to onFileChosen.
                createDocumentLauncher.launch(filename)
            } else {
                dismiss()
            }
        }
    }

    enum class ArgumentKey {
        Path,
        Filename,
        Extension
    }

    companion object {
        fun create(event: DownloadedFileEvent): FileSaveDialog {
            val fragment = FileSaveDialog()
            val args = Bundle()
            // Path, filename and extension all come from the event, and a null extension or
            // filename is stored as null rather than left out.
            fragment.writeArgument(args, ArgumentKey.Path, event.path)
            fragment.writeArgument(args, ArgumentKey.Filename, event.filename)
            fragment.writeArgument(args, ArgumentKey.Extension, event.extension)
            fragment.arguments = args
            return fragment
        }
    }

}
