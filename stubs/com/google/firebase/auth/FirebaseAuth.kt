// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served here): email and
// password accounts and Google accounts kept in memory, one set per FirebaseApp. Tasks finish at
// once; their listeners run on the main thread, as the real SDK's do.
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.json.JSONObject
import java.util.UUID
import java.util.IdentityHashMap

/**
 * Each sign-in builds a new FirebaseUser and makes it currentUser. That user and every account
 * live only in memory, so unlike firebase-auth nothing survives a process restart.
 * signInWithCredential takes only Google credentials and fails every other kind with
 * ERROR_INVALID_CREDENTIAL, where firebase-auth also accepts email and other provider credentials.
 */
class FirebaseAuth private constructor(val app: FirebaseApp) {
    private class Account(val uid: String, var email: String?, var password: String?, var googleSubject: String?) {
        var displayName: String? = null
    }

    private val accounts = mutableListOf<Account>()
    private val deletedUids = mutableSetOf<String>()

    /** The password-reset emails sent, newest last (what a mail outbox would hold). */
    val sentPasswordResetEmails = mutableListOf<String>()

    var currentUser: FirebaseUser? = null
        private set

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = authTask {
        val normalized = checkEmail(email)
        if (password.length < 6) {
            throw FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]")
        }
        if (accounts.any { it.email.equals(normalized, ignoreCase = true) }) {
            throw FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
        }
        Account(newUid(), normalized, password, null).also { accounts += it }
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = authTask {
        val normalized = checkEmail(email)
        // One message for an unknown email and a wrong password, as with email enumeration protection.
        accounts.firstOrNull { it.email.equals(normalized, ignoreCase = true) && it.password != null && it.password == password }
            ?: throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is incorrect, malformed or has expired.")
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = authTask {
        val google = credential as? GoogleAuthCredential
            ?: throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "Unsupported credential.")
        val claims = google.idToken?.let(::decodeIdToken)
            ?: throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed.")
        val subject = claims.optString("sub")
        val email = claims.optString("email").lowercase()
        if (subject.isBlank() || claims.optString("iss") != GoogleAuthProvider.ISSUER || claims.optString("aud") != webClientId()) {
            throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed.")
        }
        // Google vouches for the email, so an account with that email is the same account.
        val account = accounts.firstOrNull { it.googleSubject == subject }
            ?: accounts.firstOrNull { email.isNotBlank() && it.email.equals(email, ignoreCase = true) }?.also { it.googleSubject = subject }
            ?: Account(newUid(), email.ifBlank { null }, null, subject).also { accounts += it }
        account.displayName = account.displayName ?: claims.optString("name").ifBlank { null }
        account
    }

    fun sendPasswordResetEmail(email: String): Task<Void> = synchronized(this) {
        try {
            val normalized = checkEmail(email)
            // Sent only to a known account; an unknown email succeeds just the same.
            if (accounts.any { it.email.equals(normalized, ignoreCase = true) && it.password != null }) {
                sentPasswordResetEmails += normalized
            }
            Tasks.forResult(null)
        } catch (error: FirebaseAuthException) {
            Tasks.forException(error)
        }
    }

    fun signOut() {
        currentUser = null
    }

    internal fun reload(user: FirebaseUser): Task<Void> = synchronized(this) {
        val account = accounts.firstOrNull { it.uid == user.uid }
        if (account == null || user.uid in deletedUids) {
            if (currentUser?.uid == user.uid) currentUser = null
            Tasks.forException(FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted."))
        } else {
            user.refresh(account.email, account.displayName, providers(account))
            Tasks.forResult(null)
        }
    }

    /**
     * The account is removed at once, with no check for a recent sign-in; in firebase-auth that
     * check can make delete() fail with FirebaseAuthRecentLoginRequiredException.
     */
    internal fun delete(user: FirebaseUser): Task<Void> = synchronized(this) {
        accounts.removeAll { it.uid == user.uid }
        deletedUids += user.uid
        if (currentUser?.uid == user.uid) currentUser = null
        Tasks.forResult(null)
    }

    private fun providers(account: Account): List<String> =
        listOfNotNull(account.password?.let { EmailAuthProvider.PROVIDER_ID }, account.googleSubject?.let { GoogleAuthProvider.PROVIDER_ID })

    private fun authTask(block: () -> Account): Task<AuthResult> = synchronized(this) {
        try {
            val account = block()
            val user = FirebaseUser(this, account.uid, account.email, account.displayName, providers(account))
            currentUser = user
            Tasks.forResult(AuthResult(user))
        } catch (error: FirebaseAuthException) {
            Tasks.forException(error)
        }
    }

    private fun checkEmail(email: String): String {
        val trimmed = email.trim().lowercase()
        if (!EMAIL.matches(trimmed)) {
            throw FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
        }
        return trimmed
    }

    /** The audience this project's Google ID tokens carry: its web client id. */
    private fun webClientId(): String? {
        val context = app.applicationContext
        val id = context.resources.getIdentifier("default_web_client_id", "string", context.packageName)
        return if (id == 0) null else context.getString(id)
    }

    private fun newUid(): String = UUID.randomUUID().toString().replace("-", "").take(28)

    private fun decodeIdToken(token: String): JSONObject? = runCatching {
        val payload = token.split('.').getOrNull(1) ?: return null
        JSONObject(String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
    }.getOrNull()

    companion object {
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val instances = IdentityHashMap<FirebaseApp, FirebaseAuth>()

        @JvmStatic
        fun getInstance(): FirebaseAuth = getInstance(FirebaseApp.getInstance())

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseAuth = synchronized(instances) { instances.getOrPut(app) { FirebaseAuth(app) } }
    }
}

/** What a sign-in or sign-up gives back. */
class AuthResult internal constructor(val user: FirebaseUser?)
