package app.injection

import android.app.Application
import android.content.SharedPreferences
import java.util.Locale

/**
 * The app's stored settings, kept in the default shared preferences. The backend address is
 * chosen here: the production server, or with "serverLocal" set (the developer setting of the
 * impersonation screen) the local server named by "serverLocalUrl".
 */
class AppSettings(
    private val application: Application,
    private val preferences: SharedPreferences,
) {
    var currentUserKey: String?
        get() = preferences.getString("currentUserKey", null)
        set(value) = preferences.edit().putString("currentUserKey", value).apply()

    var countryCode: String?
        get() = preferences.getString("countryCode", null)
        set(value) = preferences.edit().putString("countryCode", value).apply()

    var phoneNumber: String?
        get() = preferences.getString("phoneNumber", null)
        set(value) = preferences.edit().putString("phoneNumber", value).apply()

    var impersonationPhoneNumber: String?
        get() = preferences.getString("impersonationPhoneNumber", null)
        set(value) = preferences.edit().putString("impersonationPhoneNumber", value).apply()

    var isServerLocal: Boolean
        get() = preferences.getBoolean("serverLocal", false)
        set(value) = preferences.edit().putBoolean("serverLocal", value).apply()

    var syncToken: String?
        get() = preferences.getString("syncToken", null)
        set(value) = preferences.edit().putString("syncToken", value).apply()

    var sendCopyToCompanyEmail: Boolean
        get() = preferences.getBoolean("sendCopyToCompanyEmail", false)
        set(value) = preferences.edit().putBoolean("sendCopyToCompanyEmail", value).apply()

    var attributionSource: String?
        get() = preferences.getString("attributionSource", null)
        set(value) = preferences.edit().putString("attributionSource", value).apply()

    var attributionDetails: String?
        get() = preferences.getString("attributionDetails", null)
        set(value) = preferences.edit().putString("attributionDetails", value).apply()

    val attributionKey: String?
        get() = preferences.getString("attributionKey", null)

    fun setAttributionUploadScheduled(scheduled: Boolean) =
        preferences.edit().putBoolean("attributionUploadScheduled", scheduled).apply()

    /** The install's attribution (its Play install referrer, with any stored referral) is uploaded once. */
    fun shouldUploadAttribution(): Boolean = !preferences.getBoolean("attributionUploadScheduled", false)

    val impersonationSupportPhoneNumber: String?
        get() = preferences.getString("impersonationSupportPhoneNumber", null)

    val contactEmail: String?
        get() = preferences.getString("contactEmail", null)

    val savedPhoneNumber: String?
        get() = phoneNumber

    /** The device's country first. */
    val preferredCountries: List<String>
        get() = listOf(Locale.getDefault().country).filter { it.isNotEmpty() }

    /** Library resources are kept per language. */
    val resourceKey: String
        get() = preferences.getString("resourceKey", null) ?: Locale.getDefault().language

    val versionName: String
        get() = application.packageManager.getPackageInfo(application.packageName, 0).versionName ?: ""

    val fileProviderAuthority: String
        get() = application.packageName + ".fileprovider"

    fun useEmulator(): Boolean = preferences.getBoolean("useEmulator", false)

    /**
     * What UserSessionManager writes under the signed-in user's public device entry: the
     * platform, the device's maker and model, its OS release and this app's version.
     */
    val deviceInfo: Map<String, Any>
        get() = mapOf(
            "platform" to "android",
            "manufacturer" to (android.os.Build.MANUFACTURER ?: ""),
            "model" to (android.os.Build.MODEL ?: ""),
            "osVersion" to (android.os.Build.VERSION.RELEASE ?: ""),
            "sdkVersion" to android.os.Build.VERSION.SDK_INT,
            "appVersion" to versionName,
        )

    /** The backend's address, without a trailing slash. */
    val serverUrl: String
        get() = if (isServerLocal) {
            preferences.getString("serverLocalUrl", null) ?: LOCAL_SERVER_URL
        } else {
            SERVER_URL
        }

    val baseUrl: String
        get() = serverUrl

    /**
     * The backend's public key (and its version) that users' private secrets are encrypted with
     * before they are stored on the server. Like the backend's address it is a setting: the
     * "serverSecretPublic" and "serverSecretVersion" preferences.
     */
    val serverSecret: com.allator.probuild.app.data.server.ServerSecret
        get() = com.allator.probuild.app.data.server.ServerSecret().apply {
            publicSecret = preferences.getString("serverSecretPublic", null)
            version = preferences.getString("serverSecretVersion", null)
        }

    companion object {
        const val SERVER_URL = "https://backend.main.product.example"
        const val LOCAL_SERVER_URL = "http://127.0.0.1:8081"
    }
}
