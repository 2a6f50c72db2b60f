/*
 * Registers a JCA Provider that serves two services by class name: a KeyStore of type NAME backed
 * by Store, and an AES KeyGenerator backed by AesGenerator. Both use the companion's one keys map,
 * so a key made by the generator under an alias is later returned by Store.engineGetKey for that
 * alias. The map is static, so its keys last for the whole JVM and are shared across tests.
 */
package net.alvedor.repcamp.host

import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the device's keystore (a host part that Robolectric lacks): a JCA provider named
 * "AndroidKeyStore" that keeps AES keys in memory, so that MasterKey and EncryptedSharedPreferences
 * in AppDelegate.onCreate run unchanged. Installed by the launch and test side before the app starts.
 */
class FakeAndroidKeyStore : Provider(NAME, 1.0, "In-memory stand-in for AndroidKeyStore") {

    /**
     * Provider entries map service names to class names that the JCA creates on demand with a
     * no-argument constructor. For that reason Store and AesGenerator are nested classes and not
     * inner ones.
     */
    init {
        put("KeyStore.$NAME", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    /**
     * Holds only secret keys. Every certificate method answers null or false or does nothing, and
     * load and store keep nothing, because the keys live in the shared map.
     */
    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * Returns a new Date for any known alias, because no creation time is recorded.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (keys.containsKey(alias)) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            // A key that is not a SecretKey fails the cast with ClassCastException.
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {
            // Raw bytes are taken as AES key material.
            keys[alias] = SecretKeySpec(key, "AES")
        }
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = Unit
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * The aliases are copied to a list at the time of the call.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: java.io.OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) = Unit
    }

    class AesGenerator : KeyGeneratorSpi() {
        /**
         * Set only by the init that takes a spec. While it is null, engineGenerateKey returns a
         * key without storing it.
         */
        private var alias: String? = null
        /**
         * Stays 256 unless the spec gives a positive size or the size-taking init sets one.
         */
        private var bits = 256

        // The spec is android.security.keystore.KeyGenParameterSpec; read by reflection so that the
        // provider outlives one Robolectric sandbox's class loader.
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
            val size = params.javaClass.getMethod("getKeySize").invoke(params) as Int
            // A size of 0 or less keeps the previous bits.
            if (size > 0) bits = size
        }
        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(keysize: Int, random: SecureRandom?) { bits = keysize }
        override fun engineGenerateKey(): SecretKey {
            // The key comes from the SunJCE provider named explicitly, so the lookup cannot
            // resolve to this provider's own KeyGenerator.AES.
            val key = KeyGenerator.getInstance("AES", "SunJCE").apply { init(bits) }.generateKey()
            // A later key generated under the same alias replaces the earlier one.
            alias?.let { keys[it] = key }
            return key
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        /**
         * Kept in the companion so that every Store and AesGenerator instance the JCA creates
         * shares one map. Its synchronized wrapper covers single calls made from different
         * threads.
         */
        private val keys = Collections.synchronizedMap(HashMap<String, SecretKey>())

        /** Registers the provider once for this JVM; later calls keep it. */
        fun install() {
            // The name check makes every runner construction after the first do nothing.
            // Security.addProvider places the provider last in preference order.
            if (Security.getProvider(NAME) == null) Security.addProvider(FakeAndroidKeyStore())
        }
    }
}
