/*
 * Answers requests on the "webasset:" scheme. The scheme is stripped, and the remaining path is
 * routed by prefix: "/api/device/" goes to device files, "/api/storage/" goes to storage paths,
 * and anything else goes to bundled files under gen/website in the app assets. Device images and
 * team-scoped storage images are loaded through Glide with the current user's team encryptor,
 * center-cropped to 400 by 400, and re-encoded as PNG bytes. Other storage paths are fetched
 * through BareStorageManager and streamed as they are. Both routes block the calling thread on
 * futures or Tasks.await.
 */
package app.documents.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebResourceResponse
import app.database.UserSessionManager
import app.database2.ProviderUri
import app.avatar.cache.AvatarLoader
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.Tasks
import com.allator.probuild.app.common.data.FileReference
import com.allator.probuild.app.util.UriUtils
import com.allator.probuild.barestorage.BareStorageManager
import com.allator.probuild.barestorage.StorageFile
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.util.concurrent.ExecutionException
import timber.log.Timber

class WebAssetHandler(
    private val context: Context,
    private val bareStorage: BareStorageManager,
    private val users: UserSessionManager
) {

    companion object

    // Made on first use: the handler itself calls it nowhere, and this build has no ktor engine for it.
    private val httpClient: HttpClient by lazy {
        HttpClient {
            install(HttpTimeout) {
                connectTimeoutMillis = 2000L
                requestTimeoutMillis = 2000L
            }
        }
    }

    /**
     * Its path "/index.html" matches neither API prefix, so it resolves to the asset
     * gen/website/index.html.
     */
    val baseUrl = "webasset:/index.html"

    private fun openAssetResponse(
        path: String
    ): WebResourceResponse {
        // For example, "/css/site.css" opens gen/website/css/site.css. A missing asset throws
        // here, and shouldInterceptRequest catches that.
        val assetPath = "gen/website$path"
        val mimeType = UriUtils.getMimeTypeFromUrl(path)
        Timber.d("Opening asset: $assetPath with mimeType $mimeType")
        val responseStream = context.resources.assets.open(assetPath)
        return WebResourceResponse(mimeType, StandardCharsets.UTF_8.name(), responseStream)
    }

    private fun openDeviceResponse(
        devicePath: String
    ): WebResourceResponse? {
        return try {
            val stream = loadTeamBitmapStream(FileReference.DeviceFileReference(devicePath))
            // No mime type is given even though the bytes are PNG. The stream is null when loading
            // returned null.
            WebResourceResponse(null, StandardCharsets.UTF_8.name(), stream)
        } catch (e: Exception) {
            Timber.e(e, "Failed to read in resource.")
            null
        }
    }

    private fun openStorageResponse(
        path: String
    ): WebResourceResponse? {
        return try {
            val mimeType = UriUtils.getMimeTypeFromUrl(path)
            val providerUri = ProviderUri.fromUriString(path)
            // Paths carrying a team id or document key go through Glide, so the team encryptor can
            // be applied; plain paths are read straight from bare storage.
            val stream = if (providerUri.hasTeamId() || providerUri.hasDocumentKey()) {
                loadTeamBitmapStream(FileReference.StorageFileReference(path, null))
            } else {
                val ref = bareStorage.getFileReference(path)
                // A null file gives a response whose stream is null.
                val file = Tasks.await(ref.request.setOverwrite(true).dispatch()) as StorageFile?
                file?.openInputStream()
            }
            WebResourceResponse(mimeType, StandardCharsets.UTF_8.name(), stream)
        } catch (e: Exception) {
            Timber.e(e, "Failed to read in resource.")
            null
        }
    }

    private fun loadTeamBitmapStream(
        reference: FileReference
    ): InputStream? {
        return try {
            val request = Glide.with(context)
                .asBitmap()
                .load(reference)
            users.currentUser.teamDataEncryptor?.let {
                request.set(AvatarLoader.ENCRYPTOR_OPTION, it)
            }
            val future = request
                .set(AvatarLoader.LOCAL_PREFERRED_OPTION, true)
                .optionalCenterCrop()
                .submit(400, 400)
            // The finally block clears the Glide request on every exit, including the early null
            // return and any exception from compress.
            try {
                val bitmap = future.get()
                bitmap ?: return null
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                val imageData = stream.toByteArray()
                ByteArrayInputStream(imageData)
            } finally {
                Glide.with(context).clear(future)
            }
        } catch (e: InterruptedException) {
            Timber.e(e, "Failed to read in team bitmap.")
            null
        } catch (e: ExecutionException) {
            Timber.e(e, "Failed to load team bitmap.")
            null
        }
    }

    // Serves bundled website assets plus device and storage images for the custom scheme.
    fun shouldInterceptRequest(url: String): WebResourceResponse? {
        Timber.d("Requested url: $url")
        // Any other URL gets null, meaning it is not handled here.
        if (!url.startsWith("webasset:")) return null
        return try {
            // For example, "webasset:/api/device/a.png" gives path "/api/device/a.png" and then
            // device path "a.png".
            val path = url.substring("webasset:".length)
            when {
                path.startsWith("/api/device/") -> {
                    val deviceUrl = path.substring("/api/device/".length)
                    openDeviceResponse(deviceUrl)
                }
                path.startsWith("/api/storage/") -> {
                    val storageUrl = path.substring("/api/storage/".length)
                    openStorageResponse(storageUrl)
                }
                else -> openAssetResponse(path)
            }
        } catch (e: Exception) {
            Timber.e(e, "Loading document error.")
            // A failure yields an empty response rather than null, so the request is still
            // answered here, with no data.
            WebResourceResponse(null, null, null)
        }
    }

}
