/*
 * Registers a JCA provider whose key store, AES key generator and RSA pair generator all read and
 * write one in-memory alias map held by the provider instance. A generator must get its
 * alias-bearing spec through init or initialize before it generates; generating then stores the
 * key under that alias, where a KeyStore opened on the same provider finds it. The stored keys
 * last only as long as the installed instance.
 */
package com.allator.probuild

import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * A plain stand-in for the phone's key store (Robolectric has none): a JCA provider named "AndroidKeyStore" that
 * keeps its keys in memory. Like the device's, it generates a key inside the store when a generator is given a
 * KeyGenParameterSpec (AES) or a KeyPairGeneratorSpec (RSA, with a self-signed certificate) naming an alias, and
 * hands the entries back through KeyStore. The app's own code (SecretCrypto, androidx.security's MasterKey and
 * EncryptedFile) runs unchanged against it.
 */
class DeviceKeyStore : Provider(NAME, "1.0", "in-memory stand-in for the device key store") {
    /**
     * Insertion order is kept, so aliases enumerate in the order first stored; storing an alias
     * again replaces its entry without moving it.
     */
    private val keyEntries = Collections.synchronizedMap(LinkedHashMap<String, KeyStore.Entry>())
    /**
     * Holds the time of the latest store for each alias in keyEntries.
     */
    private val created = HashMap<String, Date>()

    init {
        // Each service builds its engine as an inner instance of this provider, so every KeyStore
        // or generator obtained here shares these maps; an inner class has no no-argument
        // constructor for the default reflective creation to call.
        putService(object : Service(this, "KeyStore", NAME, Store::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = Store()
        })
        putService(object : Service(this, "KeyGenerator", "AES", AesGenerator::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = AesGenerator()
        })
        putService(object : Service(this, "KeyPairGenerator", "RSA", RsaGenerator::class.java.name, null, null) {
            override fun newInstance(constructorParameter: Any?): Any = RsaGenerator()
        })
    }

    /**
     * Both maps change together here and in engineDeleteEntry, so an alias has a date exactly when
     * it has an entry.
     */
    private fun store(alias: String, entry: KeyStore.Entry) {
        keyEntries[alias] = entry
        created[alias] = Date()
    }

    /** The certificate of a pair the store made for itself: it carries the public key. */
    private class SelfSigned(private val key: PublicKey) : Certificate("X.509") {
        /**
         * The encoding returned is the public key's own encoding.
         */
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey) = Unit
        override fun verify(key: PublicKey, sigProvider: String?) = Unit
        override fun toString() = "self-signed certificate of the device key store"
        override fun getPublicKey(): PublicKey = key
    }

    inner class Store : KeyStoreSpi() {
        /**
         * Loading and storing do nothing, so the usual KeyStore.load(null) before first use simply
         * succeeds and nothing is written out.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        /**
         * The protection parameter is ignored; an unknown alias gives null.
         */
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? = keyEntries[alias]
        override fun engineGetKey(alias: String, password: CharArray?): Key? = when (val entry = keyEntries[alias]) {
            is KeyStore.SecretKeyEntry -> entry.secretKey
            is KeyStore.PrivateKeyEntry -> entry.privateKey
            else -> null
        }
        /**
         * Only pair entries carry certificates, so an AES alias gives null here and in
         * engineGetCertificate.
         */
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? =
            (keyEntries[alias] as? KeyStore.PrivateKeyEntry)?.certificateChain
        override fun engineGetCertificate(alias: String): Certificate? =
            (keyEntries[alias] as? KeyStore.PrivateKeyEntry)?.certificate
        override fun engineGetCreationDate(alias: String): Date? = created[alias]
        /**
         * A private key becomes a pair entry with the given chain; any other key is cast to
         * SecretKey, so a public key fails with ClassCastException.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
            store(alias, if (key is PrivateKey) KeyStore.PrivateKeyEntry(key, chain) else KeyStore.SecretKeyEntry(key as SecretKey))
        override fun engineSetKeyEntry(alias: String, key: ByteArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("the device key store takes no encoded keys")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw UnsupportedOperationException("the device key store takes no trusted certificates")
        override fun engineDeleteEntry(alias: String) {
            keyEntries.remove(alias)
            created.remove(alias)
        }
        /**
         * Copies the keys first, so the enumeration is not affected by entries added or removed
         * later.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keyEntries.keys.toList())
        override fun engineContainsAlias(alias: String) = keyEntries.containsKey(alias)
        override fun engineSize() = keyEntries.size
        /**
         * Every entry is a key entry, since certificate-only entries are refused above.
         */
        override fun engineIsKeyEntry(alias: String) = keyEntries.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        /**
         * Certificate equality compares encodings, which for SelfSigned are the public keys'
         * encodings.
         */
        override fun engineGetCertificateAlias(cert: Certificate): String? =
            keyEntries.entries.firstOrNull { (it.value as? KeyStore.PrivateKeyEntry)?.certificate == cert }?.key
    }

    /** AES keys made inside the store, under the alias of their KeyGenParameterSpec. */
    inner class AesGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random = SecureRandom()
        override fun engineInit(random: SecureRandom?) = throw IllegalStateException("a KeyGenParameterSpec is required")
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw IllegalStateException("a KeyGenParameterSpec is required")
        /**
         * Any spec other than KeyGenParameterSpec fails the cast; a null random keeps the
         * generator's own.
         */
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
            if (random != null) this.random = random
        }
        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "not initialized" }
            // With no positive size in the spec, 256 bits are used: 256 / 8 gives 32 random bytes,
            // and a size of 128 gives 16.
            val size = if (spec.keySize > 0) spec.keySize else 256
            val key = SecretKeySpec(ByteArray(size / 8).also(random::nextBytes), "AES")
            // Stored before returning, so the alias can be read back at once; an earlier key under
            // it is replaced.
            store(spec.keystoreAlias, KeyStore.SecretKeyEntry(key))
            return key
        }
    }

    /** RSA pairs made inside the store, under the alias of their KeyPairGeneratorSpec. */
    inner class RsaGenerator : KeyPairGeneratorSpi() {
        private var alias: String? = null
        private var size = 2048
        override fun initialize(keysize: Int, random: SecureRandom?) = throw IllegalStateException("a key spec is required")
        /**
         * Both the older KeyPairGeneratorSpec and KeyGenParameterSpec name an alias; a
         * non-positive size keeps 2048, and the random source is not used.
         */
        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            when (params) {
                is KeyPairGeneratorSpec -> { alias = params.keystoreAlias; if (params.keySize > 0) size = params.keySize }
                is KeyGenParameterSpec -> { alias = params.keystoreAlias; if (params.keySize > 0) size = params.keySize }
                else -> throw IllegalArgumentException("unsupported spec $params")
            }
        }
        override fun generateKeyPair(): KeyPair {
            val alias = checkNotNull(alias) { "not initialized" }
            // The host JDK's provider is named, so the pair comes from it rather than from this
            // provider's own RSA service.
            val pair = java.security.KeyPairGenerator.getInstance("RSA", "SunRsaSign").apply { initialize(size) }.generateKeyPair()
            store(alias, KeyStore.PrivateKeyEntry(pair.private, arrayOf(SelfSigned(pair.public))))
            return pair
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"

        /** Puts a fresh, empty key store in place (each test's app starts with its own device). */
        fun install() {
            // Removing first matters: adding a provider whose name is already installed leaves the
            // old one in place, keys and all.
            Security.removeProvider(NAME)
            Security.addProvider(DeviceKeyStore())
        }
    }
}
