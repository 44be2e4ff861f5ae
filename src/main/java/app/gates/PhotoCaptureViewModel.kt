/*
 * Prepares a URI for a camera app to write a new photo into, and keeps it in saved state until the
 * result is taken. capturePhoto checks the storage permission below API 29, creates the URI and
 * saves it; takePendingPhotoUri later reads and clears it. Below API 29 the URI is a FileProvider
 * URI for a file in the public Pictures folder; from API 29 on it is a MediaStore row under
 * DCIM/Camera.
 */
package app.gates

import android.Manifest
import android.app.Application
import android.content.ContentValues
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.devicestorage.ExportFileType
import app.injection.AppSettings
import com.allator.probuild.R
import com.allator.probuild.app.util.ImageUtils
import logging.Logger2

class PhotoCaptureViewModel(
    private val application: Application,
    private val appSettings: AppSettings,
    private val stateHandle: SavedStateHandle,
) : ViewModel()
{

    /**
     * Outcome of capturePhoto; only Ready carries a URI to hand to the camera.
     */
    sealed class PhotoResult
    {
        data class Ready(val contentUri: Uri) : PhotoResult()
        data object StoragePermissionDenied : PhotoResult()
        data object FileCreationError : PhotoResult()
    }

    /**
     * Returns null if the MediaStore insert fails or any exception is thrown, which capturePhoto
     * reports as FileCreationError.
     */
    private fun createPhotoUri(): Uri?
    {
        return try
        {
            val contentUri: Uri?
            if (Build.VERSION.SDK_INT < 29)
            {
                val picturesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                if (!picturesFolder.exists())
                    picturesFolder.mkdirs()
                val file = picturesFolder.resolve(ExportFileType.JPEG.buildFileName())
                // getUriForFile throws if the authority does not cover this path; the catch below
                // turns that into null.
                contentUri = FileProvider.getUriForFile(application, appSettings.fileProviderAuthority, file)
            }
            else
            {
                val cv = ContentValues()
                cv.put(MediaStore.Images.Media.DISPLAY_NAME, ExportFileType.JPEG.buildFileName())
                cv.put(MediaStore.Images.Media.MIME_TYPE, ExportFileType.JPEG.mimeType)
                // RELATIVE_PATH exists only from API 29, which is why this branch is gated on the
                // SDK level.
                cv.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera")
                contentUri = application.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv)
                if (contentUri == null)
                    Logger2.logError(Exception("ContentResolverInsertError"), "Failed create entry for photo app")
            }

            contentUri
        }
        catch (e: Exception)
        {
            Logger2.exception(e)
            null
        }
    }

    fun capturePhoto(): PhotoResult
    {
        //Below API 29 writing to shared storage needs the storage permission.
        if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(
                application,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        )
        {
            Toast.makeText(
                application,
                R.string.permissions_on_denied_write_external,
                Toast.LENGTH_LONG
            ).show()
            return PhotoResult.StoragePermissionDenied
        }

        val contentUri = createPhotoUri() ?: return PhotoResult.FileCreationError
        // Saved before returning so the URI survives process death while the camera app is in
        // front.
        stateHandle[TAKE_PICTURE_URI_KEY] = contentUri
        return PhotoResult.Ready(contentUri)
    }

    fun takePendingPhotoUri(consume: Boolean): Uri?
    {
        val uri = stateHandle.get<Uri>(TAKE_PICTURE_URI_KEY) ?: return null
        // With consume false the saved URI is left in place and null is returned.
        if (!consume)
            return null
        stateHandle.remove<Uri>(TAKE_PICTURE_URI_KEY)

        //Make the new photo visible to the gallery on older devices.
        if (Build.VERSION.SDK_INT < 29)
            // Files written directly to the public folder are not indexed on their own, unlike the
            // MediaStore insert used from API 29, so a scan is requested.
            ImageUtils.scanFile(application, uri.toString())

        return uri
    }

    companion object
    {
        private const val TAKE_PICTURE_URI_KEY = "TAKE_PICTURE_URI_KEY"
    }
}
