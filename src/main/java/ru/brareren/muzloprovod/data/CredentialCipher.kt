package ru.brareren.muzloprovod.data

import android.content.Context
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-GCM for stored passwords and tokens. The key is made once at random and kept in the app's
 * private preferences; each value gets its own IV, stored before the ciphertext in one Base64
 * string.
 */
class CredentialCipher(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun encrypt(value: String): String {
        val iv = ByteArray(IV_SIZE).also(SecureRandom()::nextBytes)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key(), GCMParameterSpec(TAG_BITS, iv))
        return Base64.encodeToString(iv + cipher.doFinal(value.toByteArray()), Base64.NO_WRAP)
    }

    /**
     * Throws when the value was not made by [encrypt] with this app's key.
     */
    fun decrypt(value: String): String {
        val bytes = Base64.decode(value, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
    }

    // Synchronized on the class so that two instances never make two keys.
    private fun key(): SecretKey = synchronized(CredentialCipher::class.java) {
        val stored = preferences.getString(KEY, null)
        if (stored != null) return SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
        KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also { key ->
            preferences.edit().putString(KEY, Base64.encodeToString(key.encoded, Base64.NO_WRAP)).commit()
        }
    }

    private companion object {
        const val PREFERENCES = "credential_key"
        const val KEY = "aes_key"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
        const val TAG_BITS = 128
    }
}
