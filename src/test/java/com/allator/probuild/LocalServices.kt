package com.allator.probuild

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager
import androidx.startup.InitializationProvider
import com.allator.probuild.app.controller.services.OnlineService
import com.allator.probuild.app.timesheets.services.TimesheetService
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.google.firebase.sessions.SessionLifecycleService
import localbackend.LocalBackend
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * What the app finds around it on a phone, set up under Robolectric: the backend stand-in and the setting that
 * points the app at it, the device key store, the providers the manifest names (Robolectric creates none by itself), and the services
 * the app binds.
 */
object LocalServices {

    /**
     * [port] 0 takes a free one: tests run in several Robolectric sandboxes, each with its own backend; the
     * serverLocalUrl setting names the one this test's app talks to.
     */
    fun start(app: Application, port: Int = 0) {
        // Firebase keeps its apps in statics, which outlive a test's Application: each test starts its own.
        FirebaseApp.clearInstancesForTest()
        // The device's key store, which Robolectric lacks (SecretCrypto and EncryptedFile keep their keys there).
        DeviceKeyStore.install()
        // Services the app binds (BIND_AUTO_CREATE): MainActivity the timesheet's, AuthActivity the presence one,
        // Firebase Sessions its lifecycle service.
        for (type in listOf(TimesheetService::class.java, OnlineService::class.java, SessionLifecycleService::class.java)) {
            val intent = Intent(app, type)
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, type), Robolectric.buildService(type, intent).create().get().onBind(intent))
        }
        val previous = System.getProperty("localbackend.port")
        System.setProperty("localbackend.port", port.toString())
        val url = try {
            LocalBackend.start()
        } finally {
            if (previous == null) System.clearProperty("localbackend.port") else System.setProperty("localbackend.port", previous)
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("serverLocal", true).putString("serverLocalUrl", url)
            .putString("serverSecretPublic", LocalBackend.serverPublicSecret()).putString("serverSecretVersion", "1").commit()
        // p11b: the device's key store, which the app's encrypted device files need
        java.security.Security.removeProvider("AndroidKeyStore")
        java.security.Security.addProvider(AndroidKeyStoreStandIn())
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    /**
     * Runs the main looper (its clock too, so delays and transitions end) while the app's background work
     * answers, until the condition holds; fails after 20 seconds.
     */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Play services are present on a phone; Robolectric has none (the check answers SERVICE_INVALID). */
    @Implements(GoogleApiAvailability::class)
    class PlayServicesPresent {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    // p11b: the device's key store
    /**
     * A plain stand-in for the phone's AndroidKeyStore, which Robolectric lacks: AES keys made by its key
     * generator (under the alias the KeyGenParameterSpec names) and kept in memory, as androidx.security's
     * MasterKey and Tink's keystore client ask for them.
     */
    class AndroidKeyStoreStandIn : java.security.Provider("AndroidKeyStore", "1.0", "in-memory AndroidKeyStore stand-in") {
        init {
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyGenerator.AES", Generator::class.java.name)
        }

        class Store : java.security.KeyStoreSpi() {
            override fun engineGetKey(alias: String, password: CharArray?): java.security.Key? = keys[alias]
            override fun engineGetCertificateChain(alias: String?): Array<java.security.cert.Certificate>? = null
            override fun engineGetCertificate(alias: String?): java.security.cert.Certificate? = null
            override fun engineGetCreationDate(alias: String?): java.util.Date = java.util.Date()
            override fun engineSetKeyEntry(alias: String, key: java.security.Key, password: CharArray?, chain: Array<out java.security.cert.Certificate>?) {
                keys[alias] = key as javax.crypto.SecretKey
            }
            override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out java.security.cert.Certificate>?) = throw UnsupportedOperationException()
            override fun engineSetCertificateEntry(alias: String?, cert: java.security.cert.Certificate?) = throw UnsupportedOperationException()
            override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
            override fun engineAliases(): java.util.Enumeration<String> = java.util.Collections.enumeration(keys.keys)
            override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
            override fun engineSize(): Int = keys.size
            override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
            override fun engineIsCertificateEntry(alias: String?): Boolean = false
            override fun engineGetCertificateAlias(cert: java.security.cert.Certificate?): String? = null
            override fun engineStore(stream: java.io.OutputStream?, password: CharArray?) {}
            override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) {}
        }

        class Generator : javax.crypto.KeyGeneratorSpi() {
            private var alias = ""
            private var size = 256
            override fun engineInit(random: java.security.SecureRandom?) {}
            override fun engineInit(keysize: Int, random: java.security.SecureRandom?) { size = keysize }
            override fun engineInit(params: java.security.spec.AlgorithmParameterSpec, random: java.security.SecureRandom?) {
                val spec = params as android.security.keystore.KeyGenParameterSpec
                alias = spec.keystoreAlias
                if (spec.keySize > 0) size = spec.keySize
            }
            override fun engineGenerateKey(): javax.crypto.SecretKey {
                val bytes = ByteArray(size / 8).also { java.security.SecureRandom().nextBytes(it) }
                return javax.crypto.spec.SecretKeySpec(bytes, "AES").also { keys[alias] = it }
            }
        }

        companion object {
            val keys = java.util.concurrent.ConcurrentHashMap<String, javax.crypto.SecretKey>()
        }
    }
}
