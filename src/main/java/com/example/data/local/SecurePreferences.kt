/*
 * Keeps the login session, student details, saved credentials, server settings, account flags and
 * AI quota counters in one private SharedPreferences file. Sensitive strings go through encrypt
 * before they are written and through decrypt after they are read. Both use a single AES-256 GCM
 * key held in the Android Keystore under one alias. The init block creates that key once, and each
 * encrypt or decrypt call looks it up again. The base URL, client ID, boolean flags and quota
 * counters are stored as plain values. Writes use apply, so they are queued to disk in the
 * background while later reads see the new values at once.
 */
package com.example.data.local

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.example.data.model.Student
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class SecurePreferences(private val context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(
        "solotutes_secure_storage",
        Context.MODE_PRIVATE
    )

    companion object {
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        private const val KEY_ALIAS = "SoloTutesMasterKey"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val GCM_TAG_LENGTH = 128
        private const val GCM_IV_LENGTH = 12
        private const val KEY_AUTH_TOKEN = "enc_auth_token"
        private const val KEY_STUDENT_ID = "enc_student_id"
        private const val KEY_STUDENT_NAME = "enc_student_name"
        private const val KEY_STUDENT_ROLL_NO = "enc_student_roll_no"
        private const val KEY_STUDENT_EMAIL = "enc_student_email"
        private const val KEY_STUDENT_DOB = "enc_student_dob"
        private const val KEY_SAVED_PASSWORD = "enc_saved_password"
        private const val KEY_BASE_URL = "base_url"
        private const val KEY_GOOGLE_CLIENT_ID = "google_client_id"

        private const val KEY_IS_DEMO_ACCOUNT = "is_demo_account"
        private const val KEY_HAS_PRO_PASS = "has_pro_pass"

        const val DEMO_ROLL_NO = "0000"
        const val DEMO_PASSWORD = "01012026"

        const val DEFAULT_BASE_URL = "https://portal.example/wp-json/app/v1/"
        const val DEFAULT_GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com"
    }

    init {
        initKeyStore()
    }

    /**
     * Generates the key only when the alias is absent, so the same key survives new instances and
     * app restarts and earlier ciphertexts stay readable. The spec allows only GCM with no
     * padding, which matches TRANSFORMATION.
     */
    private fun initKeyStore() {
        try {
            val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE)
            keyStore.load(null)
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                val keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES,
                    ANDROID_KEYSTORE
                )
                val keyGenParameterSpec = KeyGenParameterSpec.Builder(
                    KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build()
                keyGenerator.init(keyGenParameterSpec)
                keyGenerator.generateKey()
            }
        } catch (_: Exception) {}
    }

    /**
     * Reloads the keystore on every call instead of caching the key. Returns null when the alias
     * has no entry or the entry is not a secret key.
     */
    private fun getSecretKey(): SecretKey? {
        return try {
            val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE)
            keyStore.load(null)
            val secretKeyEntry = keyStore.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry
            secretKeyEntry?.secretKey
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Output is Base64 of the IV followed by the ciphertext with its 128-bit tag appended. For a
     * 5-byte UTF-8 string that is 12 + 5 + 16 = 33 bytes, which encodes to 44 characters.
     */
    private fun encrypt(plainText: String): String {
        val secretKey = getSecretKey() ?: return plainText
        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            // The keystore picks a fresh random IV on each init, so it must be read back here and
            // stored with the ciphertext, or decrypt could not rebuild the cipher.
            val iv = cipher.iv
            val encryptedBytes = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
            val combined = ByteArray(iv.size + encryptedBytes.size)
            System.arraycopy(iv, 0, combined, 0, iv.size)
            System.arraycopy(encryptedBytes, 0, combined, iv.size, encryptedBytes.size)
            Base64.encodeToString(combined, Base64.NO_WRAP)
        } catch (_: Exception) {
            plainText
        }
    }

    /**
     * Reverses encrypt by taking the first 12 bytes as the IV and the rest as ciphertext plus tag.
     * Returns null for malformed Base64, for a truncated or altered value that fails the GCM tag
     * check, or for input no longer than the IV.
     */
    private fun decrypt(encryptedBase64: String): String? {
        val secretKey = getSecretKey() ?: return encryptedBase64
        return try {
            val combined = Base64.decode(encryptedBase64, Base64.NO_WRAP)
            // A payload of 12 bytes or fewer leaves no ciphertext or tag after the IV.
            if (combined.size <= GCM_IV_LENGTH) return null

            val iv = ByteArray(GCM_IV_LENGTH)
            val encryptedBytes = ByteArray(combined.size - GCM_IV_LENGTH)
            System.arraycopy(combined, 0, iv, 0, GCM_IV_LENGTH)
            System.arraycopy(combined, GCM_IV_LENGTH, encryptedBytes, 0, encryptedBytes.size)

            val cipher = Cipher.getInstance(TRANSFORMATION)
            // The tag length must match the 128 bits produced at encryption, or doFinal fails
            // authentication.
            val spec = GCMParameterSpec(GCM_TAG_LENGTH, iv)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
            val decryptedBytes = cipher.doFinal(encryptedBytes)
            String(decryptedBytes, Charsets.UTF_8)
        } catch (_: Exception) {
            null
        }
    }

    // Save active authentication token securely
    fun saveAuthToken(token: String) {
        val encrypted = encrypt(token)
        prefs.edit().putString(KEY_AUTH_TOKEN, encrypted).apply()
    }

    // Retrieve active authentication token securely
    fun getAuthToken(): String? {
        val encrypted = prefs.getString(KEY_AUTH_TOKEN, null) ?: return null
        return decrypt(encrypted)
    }

    // Clear authentication token
    fun clearAuthToken() {
        prefs.edit().remove(KEY_AUTH_TOKEN).apply()
    }

    // Save student details securely
    fun saveStudent(student: Student) {
        // Each field is encrypted separately, so each gets its own IV. A null optional field is
        // passed to putString as null, which removes any value stored earlier under that key. For
        // the date of birth, dob takes precedence over dateOfBirth.
        prefs.edit()
            .putString(KEY_STUDENT_ID, encrypt(student.displayId.toString()))
            .putString(KEY_STUDENT_NAME, encrypt(student.name))
            .putString(KEY_STUDENT_ROLL_NO, student.rollNo?.let { encrypt(it) })
            .putString(KEY_STUDENT_EMAIL, student.email?.let { encrypt(it) })
            .putString(KEY_STUDENT_DOB, (student.dob ?: student.dateOfBirth)?.let { encrypt(it) })
            .apply()
    }

    // Retrieve student securely
    fun getStudent(): Student? {
        // The id and name are required. A missing key, a failed decryption or a non-numeric id
        // makes the whole result null. Optional fields that fail to decrypt become null one by
        // one.
        val idEncrypted = prefs.getString(KEY_STUDENT_ID, null) ?: return null
        val idStr = decrypt(idEncrypted) ?: return null
        val id = idStr.toLongOrNull() ?: return null

        val nameEncrypted = prefs.getString(KEY_STUDENT_NAME, null) ?: return null
        val name = decrypt(nameEncrypted) ?: return null

        val rollNoEncrypted = prefs.getString(KEY_STUDENT_ROLL_NO, null)
        val rollNo = rollNoEncrypted?.let { decrypt(it) }

        val emailEncrypted = prefs.getString(KEY_STUDENT_EMAIL, null)
        val email = emailEncrypted?.let { decrypt(it) }

        val dobEncrypted = prefs.getString(KEY_STUDENT_DOB, null)
        val dob = dobEncrypted?.let { decrypt(it) }

        // Only displayId is stored, so it fills both id and studentId.
        return Student(
            id = id,
            studentId = id,
            name = name,
            rollNo = rollNo,
            email = email,
            dob = dob,
            dateOfBirth = dob
        )
    }

    /**
     * Writes to the same roll-number key as saveStudent, so whichever call runs last decides what
     * getSavedRollNo and getStudent return.
     */
    fun saveCredentials(rollNo: String, password: String) {
        prefs.edit()
            .putString(KEY_STUDENT_ROLL_NO, encrypt(rollNo))
            .putString(KEY_SAVED_PASSWORD, encrypt(password))
            .apply()
    }

    /**
     * Returns null both when nothing is saved and when the stored value cannot be decrypted.
     */
    fun getSavedRollNo(): String? {
        val enc = prefs.getString(KEY_STUDENT_ROLL_NO, null) ?: return null
        return decrypt(enc)
    }

    fun getSavedPassword(): String? {
        val enc = prefs.getString(KEY_SAVED_PASSWORD, null) ?: return null
        return decrypt(enc)
    }

    // Clear student details
    fun clearStudent() {
        // Removes the saved password and the pro pass flag along with the student fields. The auth
        // token, demo flag, server settings and AI counters stay in place.
        prefs.edit()
            .remove(KEY_STUDENT_ID)
            .remove(KEY_STUDENT_NAME)
            .remove(KEY_STUDENT_ROLL_NO)
            .remove(KEY_STUDENT_EMAIL)
            .remove(KEY_STUDENT_DOB)
            .remove(KEY_SAVED_PASSWORD)
            .remove(KEY_HAS_PRO_PASS)
            .apply()
    }

    // Clear all stored data
    fun clearAll() {
        // Also wipes the server settings, which then fall back to their defaults, and removes the
        // AI usage count and quota. The keystore key itself is not deleted.
        prefs.edit().clear().apply()
    }

    // Base URL configuration
    fun getBaseUrl(): String {
        // The elvis fallback only satisfies the nullable return type, because the stored default
        // already covers a missing key.
        return prefs.getString(KEY_BASE_URL, DEFAULT_BASE_URL) ?: DEFAULT_BASE_URL
    }

    fun setBaseUrl(url: String) {
        // Adds a trailing slash if one is missing, so a value ending in "v1" is stored ending in
        // "v1/". A value that already ends in a slash is stored unchanged.
        val sanitized = if (!url.endsWith("/")) "$url/" else url
        prefs.edit().putString(KEY_BASE_URL, sanitized).apply()
    }

    // Google Client ID Configuration
    fun getGoogleClientId(): String {
        return prefs.getString(KEY_GOOGLE_CLIENT_ID, DEFAULT_GOOGLE_CLIENT_ID) ?: DEFAULT_GOOGLE_CLIENT_ID
    }

    fun setGoogleClientId(clientId: String) {
        prefs.edit().putString(KEY_GOOGLE_CLIENT_ID, clientId).apply()
    }

    // Pro pass & Demo Account statuses
    fun setDemoAccount(isDemo: Boolean) {
        prefs.edit().putBoolean(KEY_IS_DEMO_ACCOUNT, isDemo).apply()
    }

    fun isDemoAccount(): Boolean {
        return prefs.getBoolean(KEY_IS_DEMO_ACCOUNT, false)
    }

    fun setHasProPass(hasPass: Boolean) {
        prefs.edit().putBoolean(KEY_HAS_PRO_PASS, hasPass).apply()
    }

    fun hasProPass(): Boolean {
        // Demo accounts never count as Pro
        if (isDemoAccount()) return false
        return prefs.getBoolean(KEY_HAS_PRO_PASS, false)
    }

    fun isLoggedIn(): Boolean {
        // A demo session counts as logged in without any token. Otherwise a token that decrypts to
        // a non-blank string is needed.
        return isDemoAccount() || (!getAuthToken().isNullOrBlank())
    }

    // AI Free Quota Tracking
    fun getAiUsageCount(): Int {
        return prefs.getInt("ai_usage_count", 0)
    }

    /**
     * Returns the new count, so a stored 0 becomes 1 and 1 is returned.
     */
    fun incrementAiUsageCount(): Int {
        val newCount = getAiUsageCount() + 1
        prefs.edit().putInt("ai_usage_count", newCount).apply()
        return newCount
    }

    fun resetAiUsageCount() {
        prefs.edit().remove("ai_usage_count").apply()
    }

    // AI Quota Configuration
    fun getAiAllowedQuota(): Int {
        return prefs.getInt("ai_allowed_quota", 1) // default is 1
    }

    fun setAiAllowedQuota(quota: Int) {
        prefs.edit().putInt("ai_allowed_quota", quota).apply()
    }

    /**
     * Adds to the current allowance, which is 1 when nothing is stored. A bonus of 2 on a fresh
     * install therefore gives 3.
     */
    fun addAiQuota(bonus: Int) {
        val current = getAiAllowedQuota()
        prefs.edit().putInt("ai_allowed_quota", current + bonus).apply()
    }

    /**
     * Pro pass holders are never limited. Otherwise, with the default quota of 1, a single
     * recorded use exhausts the allowance until the quota is raised or the count is reset.
     */
    fun hasAvailableAiQuota(): Boolean {
        if (hasProPass()) return true
        return getAiUsageCount() < getAiAllowedQuota()
    }
}
