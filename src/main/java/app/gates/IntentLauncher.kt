/*
 * Wraps Android intents for email, maps, phone, SMS, web pages and file or text sharing behind
 * methods that return whether an activity was started. Every launch goes through
 * startActivitySafely, which turns a missing handler into false instead of an exception. File
 * paths become content URIs through BareFileProvider and carry a read grant; multi-file shares put
 * their URIs both in EXTRA_STREAM and in ClipData. openFile tries to view a file first and falls
 * back to shareFile. hasMailApp and canResolveSms let callers check for a handler before offering
 * an action.
 */
package app.gates

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.MimeTypeMap
import com.allator.probuild.R
import com.allator.probuild.barestorage.BareFileProvider
import java.net.URLEncoder

class IntentLauncher(
    private val context: Context
)
{
    // ── private helpers ───────────────────────────────────────────────────────

    private fun buildSmsIntent(phoneNumber: String, body: String) = Intent(Intent.ACTION_SENDTO).apply {
        // smsto: with an empty number still forms a valid URI, which canResolveSms relies on to
        // probe for any SMS app.
        data = Uri.parse("smsto:$phoneNumber")
        // sms_body is the extra SMS apps read for prefilled text; it is not a framework constant.
        putExtra("sms_body", body)
    }

    /**
     * With an empty path list the clip stays null and EXTRA_STREAM holds an empty list.
     */
    private fun buildMultiShareIntent(paths: List<String>, mimeType: String): Intent {
        val uris = paths.map { BareFileProvider.buildContentUri(it) }
        val stream = ArrayList(uris)
        // The first URI seeds the ClipData and each remaining one is appended, so three paths give
        // one clip with three items; the clip lets the read grant flag cover every URI, not just
        // the intent data.
        val clip = uris.firstOrNull()?.let { first ->
            val data = ClipData.newRawUri(null, first)
            uris.drop(1).forEach { data.addItem(ClipData.newRawUri(null, it).getItemAt(0)) }
            data
        }
        return Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            type = mimeType
            clipData = clip
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, stream)
        }
    }

    /**
     * Only ActivityNotFoundException becomes false; any other exception from startActivity reaches
     * the caller.
     */
    private fun startActivitySafely(intent: Intent): Boolean = try {
        context.startActivity(intent)
        true
    } catch (_: ActivityNotFoundException) { false }

    // ── capability checks ─────────────────────────────────────────────────────

    private fun queryMailApps(): List<ResolveInfo> {
        // A bare mailto: probe matches apps that can compose mail without a recipient being named.
        val probe = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        return context.packageManager.queryIntentActivities(probe, 0)
    }

    fun hasMailApp(): Boolean = queryMailApps().isNotEmpty()

    /**
     * resolveActivity returns null when no activity matches, so this is true if at least one SMS
     * handler exists.
     */
    fun canResolveSms(): Boolean =
        buildSmsIntent("", "Test").resolveActivity(context.packageManager) != null

    // ── behaviours ────────────────────────────────────────────────────────────

    fun sendEmail(emailActionUrl: String): Boolean =
        startActivitySafely(Intent(Intent.ACTION_SENDTO, Uri.parse(emailActionUrl)))

    fun openInMaps(url: String): Boolean = startActivitySafely(
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // setPackage limits resolution to that one app, so if it is not installed the launch
            // fails and returns false rather than falling back to a browser.
            setPackage("com.google.android.apps.maps")
        }
    )

    /**
     * The address is URL-encoded with UTF-8 so spaces and commas survive as a query parameter;
     * URLEncoder turns spaces into plus signs.
     */
    fun openAddressInMaps(address: String): Boolean =
        openInMaps("https://www.google.com/maps/search/?api=1&query=${URLEncoder.encode(address, Charsets.UTF_8.name())}")

    fun dialPhone(phoneActionUrl: String): Boolean =
        startActivitySafely(Intent(Intent.ACTION_DIAL, Uri.parse(phoneActionUrl)))

    fun sendSmsUrl(phoneActionUrl: String): Boolean =
        startActivitySafely(Intent(Intent.ACTION_SENDTO, Uri.parse(phoneActionUrl)))

    fun sendSmsText(phoneNumber: String, text: String): Boolean =
        startActivitySafely(buildSmsIntent(phoneNumber, text))


    fun openUrl(url: String): Boolean =
        startActivitySafely(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /** Open a local file in an external app; falls back to sending it if no handler exists. */
    fun openFile(path: String, mime: String?): Boolean {
        val uri  = BareFileProvider.buildContentUri(path)
        // mime is looked up as a file extension, so a value such as pdf yields application/pdf; an
        // unknown extension gives a null type.
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mime)
        val viewIntent = Intent(Intent.ACTION_VIEW).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setDataAndType(uri, type)
        }
        // If no viewer takes the intent, the same file is offered through ACTION_SEND, and the
        // result is whatever shareFile returns.
        return if (startActivitySafely(viewIntent)) true
               else shareFile(path, mime)
    }

    fun openSubscriptions(): Boolean =
        openUrl("https://play.google.com/store/account/subscriptions")

    fun openPricing(): Boolean =
        openUrl("https://vendor.example/#pricing")

    fun openPrivacyPolicy(): Boolean =
        openUrl("https://vendor.example/privacy-policy/")

    /** Share multiple files with a subject and text via the system chooser. */
    fun shareFilesWithText(subject: String, text: String, paths: List<String>): Boolean {
        val intent = buildMultiShareIntent(paths, "*/*").apply {
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, text)
        }
        // createChooser wraps the intent so the user picks a target; startActivitySafely then
        // fails only if the chooser itself cannot start.
        return startActivitySafely(Intent.createChooser(intent, context.getString(R.string.share_via_label)))
    }

    /** Share a single file with a send intent. */
    fun shareFile(path: String, mime: String?): Boolean {
        val uri  = BareFileProvider.buildContentUri(path)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mime)
        return startActivitySafely(Intent(Intent.ACTION_SEND).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setType(type)
            putExtra(Intent.EXTRA_STREAM, uri)
        })
    }

    /** Share multiple files via the system chooser with a generic label. */
    fun shareFilesChooser(paths: List<String>): Boolean {
        val intent = Intent.createChooser(buildMultiShareIntent(paths, "*/*"), context.getString(R.string.action_send_documents))
        return startActivitySafely(intent)
    }

    /** Share multiple images via the system chooser. */
    fun shareImages(paths: List<String>): Boolean {
        val intent = Intent.createChooser(buildMultiShareIntent(paths, "image/*"), context.getString(R.string.action_send_images))
        return startActivitySafely(intent)
    }

    fun shareText(text: String): Boolean {
        val intent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_TEXT, text)
            type = "text/plain"
        }
        // A null title leaves the chooser with its default heading.
        return startActivitySafely(Intent.createChooser(intent, null))
    }

    /**
     * Unlike shareFile, this adds no read-permission flag, so the receiving app can only open the
     * uri if it can already read it.
     */
    fun shareSingleFile(uri: Uri, mimeType: String?): Boolean {
        val singleItem = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
        }
        return startActivitySafely(Intent.createChooser(singleItem, null))
    }
}
