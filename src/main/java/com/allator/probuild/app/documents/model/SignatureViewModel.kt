/*
 * Manages a signature image for a screen: it keeps the stored file's metadata in saved state,
 * loads and decodes that file when created, and lets the UI save a new bitmap or clear the current
 * one. Every result goes out through stateLiveData and bitmapLiveData. Save and clear first post a
 * loading copy of the current state, then finish the file work in viewModelScope. The busy check
 * at the start of each one stops a second operation from starting while the first is still
 * running.
 */
package com.allator.probuild.app.documents.model

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.allator.probuild.app.common.data.FileMetadata
import kotlinx.coroutines.launch
import state.StateDelegate
import files.BitmapFormat
import files.BitmapService
import files.EncodeOptions
import files.FileFormat
import files.FileStore
import files.FileWriteRequest
import files.ImageSize
import signature.SignatureState
import util.post

class SignatureViewModel(
    private val fileStore: FileStore,
    private val bitmapService: BitmapService,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    private val stateDelegate = StateDelegate(savedStateHandle)
    /**
     * Backed by the SavedStateHandle through StateDelegate, so a new instance built from the same
     * saved state sees the same file.
     */
    private var stateSignatureFile: FileMetadata? by stateDelegate
    // Expose screen UI state
    val stateLiveData: LiveData<SignatureState> = MutableLiveData()
    val bitmapLiveData: LiveData<Bitmap?> = MutableLiveData()

    init {
        stateLiveData.post(
            SignatureState(
                loaded = stateSignatureFile == null,
                isLoading = false,
                dirty = false,
                fileMetadata = stateSignatureFile
            )
        )
        loadSignature()
    }

    fun clearSignature(dirty: Boolean) {
        // A null current state does not count as busy, so the call goes ahead.
        if(stateLiveData.value?.isBusy() == true) return

        stateLiveData.post(value = stateLiveData.value?.copy(isLoading = true))

        viewModelScope.launch {
            // The reference is cleared before the delete, so a later save writes a new file
            // instead of overwriting the deleted path.
            val fileMetadata = stateSignatureFile
            stateSignatureFile = null
            if (fileMetadata != null) fileStore.delete(fileMetadata.path)
            stateLiveData.post(SignatureState(
                loaded = true,
                isLoading = false,
                dirty = dirty,
                fileMetadata = null
            ))
            bitmapLiveData.post(null)
        }
    }

    private fun loadSignature() {
        viewModelScope.launch {
            // If no file is recorded or the store cannot open it, nothing is posted and the state
            // from init stays in place.
            val fileMetadata = stateSignatureFile ?: return@launch
            val bytes = fileStore.open(fileMetadata.path)?.use {
                it.readBytes()
            } ?: return@launch
            val signatureBitmap = bitmapService.decode(bytes)
            stateLiveData.post(SignatureState(
                loaded = true,
                isLoading = false,
                dirty = false,
                fileMetadata = fileMetadata
            ))
            bitmapLiveData.post(signatureBitmap)
        }
    }

    fun saveSignature(bitmap: Bitmap, dirty: Boolean) {
        if(stateLiveData.value?.isBusy() == true) return

        stateLiveData.post(value = stateLiveData.value?.copy(isLoading = true))

        viewModelScope.launch {
            // The signature is re-encoded as PNG at quality 100 with a 1024 by 1024 target size
            // before it is stored.
            val resizedBytes = bitmapService.encode(bitmap = bitmap,
                encodeOptions = EncodeOptions(
                    format = BitmapFormat.PNG,
                    quality = 100,
                    size = ImageSize(
                        width = 1024,
                        height = 1024
                    )
                ))
            // Overwrite the existing file if possible, otherwise write a new one
            val fileMetadata = stateSignatureFile?.let {
                fileStore.save(it, resizedBytes.inputStream(), true)
            } ?: let {
                val imageWriteRequest = FileWriteRequest.ImageWriteRequest(
                    fileExtension = FileFormat.PNG.extension(),
                    fileFormat = FileFormat.PNG,
                    bytes = resizedBytes
                )
                fileStore.write(imageWriteRequest)
            }
            // Recording the result here means the next save overwrites this file and the next
            // clear deletes it.
            stateSignatureFile = fileMetadata

            stateLiveData.post(
                SignatureState(
                    loaded = true,
                    isLoading = false,
                    dirty = dirty,
                    fileMetadata = stateSignatureFile
                )
            )
            // The caller's bitmap is posted as given, not decoded again from the encoded bytes.
            bitmapLiveData.post(bitmap)
        }
    }
}
