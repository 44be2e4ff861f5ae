/*
 * Holds one stored signature image for a preview screen and exposes its view state and decoded
 * bitmap as LiveData. The signature's file metadata lives in saved state, so a recreated instance
 * can publish initial state and reload the file in viewModelScope. saveBitmap and
 * deleteStateSignature both raise isInProgress before launching their work, and ignore calls made
 * while it is raised. Each of them ends by publishing a fresh SignatureViewData together with the
 * matching bitmap, or null.
 */
package app.documents.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.devicestorage.BitmapFormat
import app.devicestorage.BitmapOptions
import app.devicestorage.BitmapSize
import app.devicestorage.ExportFileType
import app.devicestorage.FileStore
import app.devicestorage.ImageEncoder
import app.devicestorage.ImageSource
import app.document2.SignatureViewData
import app.gates.SavedStateProperty
import app.ui2.setValueIfMutable
import com.allator.probuild.app.common.data.FileMetadata
import kotlinx.coroutines.launch

class ImagePreviewViewModel(
        private val fileStore: FileStore,
        private val bitmapService: ImageEncoder,
        savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Null means no signature is stored; this decides the initial isLoaded value, whether loading
     * runs, and whether saving overwrites or creates a file.
     */
    private var stateSignatureFile: FileMetadata? by SavedStateProperty(savedStateHandle)
    private val stateLiveData: LiveData<SignatureViewData> = MutableLiveData()
    private val bitmapLiveData: LiveData<Bitmap?> = MutableLiveData()

    init {
        // With no stored file there is nothing to read, so isLoaded starts true; otherwise it
        // stays false until loadStoredBitmap publishes.
        stateLiveData.setValueIfMutable(SignatureViewData(
                isLoaded = stateSignatureFile == null,
                isInProgress = false,
                isDone = false,
                signatureFile = stateSignatureFile
        ))
        loadStoredBitmap()
    }

    val state: LiveData<SignatureViewData>
        get() = stateLiveData

    val bitmap: LiveData<Bitmap?>
        get() = bitmapLiveData

    private fun loadStoredBitmap() {
        viewModelScope.launch {
            // If no stream can be opened, the coroutine stops quietly and isLoaded stays false.
            val file = stateSignatureFile ?: return@launch
            val bytes = fileStore.openDeviceStream(file.devicePath)?.use {
                it.readBytes()
            } ?: return@launch
            val image = bitmapService.decodeBitmap(bytes)
            stateLiveData.setValueIfMutable(SignatureViewData(
                    isLoaded = true,
                    isInProgress = false,
                    isDone = false,
                    signatureFile = file
            ))
            bitmapLiveData.setValueIfMutable(image)
        }
    }

    fun deleteStateSignature(isDone: Boolean) {
        // A second delete or save is dropped while one is running, because both share this flag.
        if (stateLiveData.value?.isInProgress == true) return

        stateLiveData.value?.let { stateLiveData.setValueIfMutable(it.copy(isInProgress = true)) }

        viewModelScope.launch {
            // With nothing to delete, the flag must still be lowered, or every later save or
            // delete would return early.
            val file = stateSignatureFile ?: run {
                stateLiveData.value?.let { stateLiveData.setValueIfMutable(it.copy(isInProgress = false)) }
                return@launch
            }

            // The metadata is cleared before the device file is removed.
            stateSignatureFile = null
            fileStore.deleteDeviceFile(file.devicePath)

            stateLiveData.setValueIfMutable(SignatureViewData(
                    isLoaded = true,
                    isInProgress = false,
                    isDone = isDone,
                    signatureFile = null
            ))
            bitmapLiveData.setValueIfMutable(null)
        }
    }

    fun saveBitmap(bitmap: Bitmap, isDone: Boolean) {
        if (stateLiveData.value?.isInProgress == true) return

        stateLiveData.value?.let { stateLiveData.setValueIfMutable(it.copy(isInProgress = true)) }

        viewModelScope.launch {
            // The image is stored as PNG at quality 100 with a 1024 by 1024 resize.
            val imageData = bitmapService.encode(bitmap, BitmapOptions(
                    format = BitmapFormat.PNG,
                    quality = 100,
                    resize = BitmapSize(
                            width = 1024,
                            height = 1024
                    )
            ))
            // Overwrite the existing file if there is one, otherwise store a new PNG.
            stateSignatureFile = stateSignatureFile?.run {
                fileStore.saveFile(this, imageData.inputStream(), true)
            } ?: fileStore.saveContent(ImageSource.ByteArrayContent(
                    filename = ExportFileType.PNG.buildFileName(),
                    format = ExportFileType.PNG,
                    data = imageData
            ))
            stateLiveData.setValueIfMutable(SignatureViewData(
                    isLoaded = true,
                    isInProgress = false,
                    isDone = isDone,
                    signatureFile = stateSignatureFile
            ))
            // The bitmap passed in is published, not a decode of the resized PNG bytes.
            bitmapLiveData.setValueIfMutable(bitmap)
        }
    }

}
