// Stand-in for androidx.credentials.playservices.CredentialProviderPlayServicesImpl and its
// CredentialProviderMetadataHolder service (credentials-play-services-auth, not served here): the
// provider that androidx.credentials' CredentialManager finds through the app manifest's
// CREDENTIAL_PROVIDER_KEY meta-data. It answers a Google ID option with a GoogleIdTokenCredential
// for a Google account on the device (AccountManager, type com.google), whose ID token the
// FirebaseAuth stand-in accepts; with no such account (or, when only authorized accounts are
// asked for, none that signed in here before) it answers NoCredentialException.
package androidx.credentials.playservices

import android.accounts.AccountManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.os.IBinder
import android.util.Base64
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
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.json.JSONObject
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.Executor

class CredentialProviderPlayServicesImpl(private val context: Context) : CredentialProvider {
    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
    ) {
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        val authorized = preferences().getStringSet(AUTHORIZED, emptySet()).orEmpty()
        val account = option?.let {
            AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)
                .firstOrNull { account -> !option.filterByAuthorizedAccounts || account.name in authorized }
        }
        if (option == null || account == null) {
            executor.execute { callback.onError(NoCredentialException("No credentials available")) }
            return
        }
        preferences().edit().putStringSet(AUTHORIZED, authorized + account.name).apply()
        val name = account.name.substringBefore('@')
        val credential = GoogleIdTokenCredential(account.name, idToken(account.name, name, option.serverClientId), name, name, null, null, null)
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Saving credentials is not supported")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>
    ) {
        executor.execute { callback.onResult(null) }
    }

    private fun preferences() = context.getSharedPreferences("credential_provider_accounts", Context.MODE_PRIVATE)

    /** An unsigned token of the JWT form: Google as issuer, the app's web client as audience. */
    private fun idToken(email: String, name: String, audience: String): String {
        val subject = BigInteger(1, MessageDigest.getInstance("SHA-256").digest(email.toByteArray())).toString().take(21)
        val now = System.currentTimeMillis() / 1000
        val payload = JSONObject()
            .put("iss", "https://accounts.google.com")
            .put("aud", audience)
            .put("sub", subject)
            .put("email", email)
            .put("email_verified", true)
            .put("name", name)
            .put("iat", now)
            .put("exp", now + 3600)
        return listOf("""{"alg":"none","typ":"JWT"}""", payload.toString(), "")
            .joinToString(".") { Base64.encodeToString(it.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) }
    }

    private companion object {
        const val GOOGLE_ACCOUNT_TYPE = "com.google"
        const val AUTHORIZED = "authorized"
    }
}

/** The manifest entry that carries the provider's meta-data; it is never started. */
class CredentialProviderMetadataHolder : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
