package com.example.stubs

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.Executor
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for Google sign-in on the device: a credential provider that androidx.credentials
 * finds through the test manifest's CREDENTIAL_PROVIDER_KEY entry. It signs in [account] without
 * a picker and returns a Google ID token credential whose token is a JWT signed with
 * [TOKEN_SECRET], which the backend stand-in checks in auth/google.
 */
class StubGoogleCredentialProvider(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    data class Account(val email: String, val name: String)

    companion object {
        /** Shared with [StubBackend], which accepts only ID tokens signed with it. */
        const val TOKEN_SECRET = "stub-google-signing-secret"

        /** The account the "user" picks; tests may change it. */
        @Volatile
        var account = Account("google.student@example.com", "Google Student")

        /** Signs header.payload as an HS256 JWT. */
        fun signToken(claims: Map<String, Any?>): String {
            val encoder = Base64.getUrlEncoder().withoutPadding()
            val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
            val payload = encoder.encodeToString(StubJson.write(claims).toByteArray())
            val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(TOKEN_SECRET.toByteArray(), "HmacSHA256")) }
            return "$header.$payload.${encoder.encodeToString(mac.doFinal("$header.$payload".toByteArray()))}"
        }
    }

    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
    ) {
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        val signedIn = account
        val idToken = signToken(
            mapOf("iss" to "stub-google", "aud" to option?.serverClientId, "sub" to signedIn.email, "email" to signedIn.email, "name" to signedIn.name)
        )
        val credential = GoogleIdTokenCredential.Builder().setId(signedIn.email).setIdToken(idToken).setDisplayName(signedIn.name).build()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("The sign-in stand-in stores no credentials.")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>
    ) {
        executor.execute { callback.onResult(null) }
    }
}
