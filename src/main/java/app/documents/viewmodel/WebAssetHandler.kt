package app.documents.viewmodel

import Da.I_2
import Sb.a_2
import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebResourceResponse
import app.database.UserSessionManager
import app.database2.ProviderUri
import app.imageloading.ImageLoadOptions
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.Tasks
import com.allator.probuild.app.common.data.FileReference
import com.allator.probuild.app.util.UriUtils
import com.allator.probuild.barestorage.BareStorageManager
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.util.concurrent.ExecutionException
import xa.c_2
import xa.k_2

class WebAssetHandler(
    private val context: Context,
    private val bareStorage: BareStorageManager,
    private val users: UserSessionManager
) {

    companion object

    private val httpClient: c_2 = k_2.a {
        k(I_2.h()) {
            e(2000L)
            f(2000L)
        }
    }

    val baseUrl = "webasset:/index.html"

    private fun openAssetResponse(
        path: String
    ): WebResourceResponse {
        val assetPath = "gen/website$path"
        val mimeType = UriUtils.getMimeTypeFromUrl(path)
        a_2.a.h("Opening asset: $assetPath with mimeType $mimeType")
        val responseStream = context.resources.assets.open(assetPath)
        return WebResourceResponse(mimeType, StandardCharsets.UTF_8.name(), responseStream)
    }

    private fun openDeviceResponse(
        devicePath: String
    ): WebResourceResponse? {
        return try {
            val stream = loadTeamBitmapStream(FileReference.DeviceFileReference(devicePath))
            WebResourceResponse(null, StandardCharsets.UTF_8.name(), stream)
        } catch (e: Exception) {
            a_2.a.n(e, "Failed to read in resource.")
            null
        }
    }

    private fun openStorageResponse(
        path: String
    ): WebResourceResponse? {
        return try {
            val mimeType = UriUtils.getMimeTypeFromUrl(path)
            val providerUri = ProviderUri.fromUriString(path)
            val stream = if (providerUri.hasTeamId() || providerUri.hasDocumentKey()) {
                loadTeamBitmapStream(FileReference.StorageFileReference(path, null))
            } else {
                val ref = bareStorage.getFileReference(path)
                val file = Tasks.await(ref.fetch().setForced(true).start())
                file?.openInputStream()
            }
            WebResourceResponse(mimeType, StandardCharsets.UTF_8.name(), stream)
        } catch (e: Exception) {
            a_2.a.n(e, "Failed to read in resource.")
            null
        }
    }

    private fun loadTeamBitmapStream(
        reference: FileReference
    ): InputStream? {
        return try {
            val request = Glide.t(context)
                .c()
                .z0(reference)
            users.currentUser.teamDataEncryptor?.let {
                request.d0(ImageLoadOptions.ENCRYPTOR_OPTION, it)
            }
            val bitmap = request
                .d0(ImageLoadOptions.LOCAL_PREFERRED_OPTION, true)
                .k()
                .C0(400, 400)
                .get()
            bitmap ?: return null
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            val imageData = stream.toByteArray()
            ByteArrayInputStream(imageData)
        } catch (e: InterruptedException) {
            a_2.a.n(e, "Failed to read in team bitmap.")
            null
        } catch (e: ExecutionException) {
            a_2.a.n(e, "Failed to load team bitmap.")
            null
        }
    }

    // Serves bundled website assets plus device and storage images for the custom scheme.
    fun shouldInterceptRequest(url: String): WebResourceResponse? {
        a_2.a.h("Requested url: $url")
        if (!url.startsWith("webasset:")) return null
        return try {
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
            a_2.a.n(e, "Loading document error.")
            WebResourceResponse(null, null, null)
        }
    }

}
