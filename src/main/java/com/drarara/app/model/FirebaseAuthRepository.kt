/*
 * Connects the app's sign-in and profile setup to Firebase Auth, Firestore and the Android
 * Credential Manager, and keeps a local copy of sessions and profiles in a SessionStore. Every
 * successful sign-in ends in resolveFirebaseAccountAfterAuth: email create or sign-in, a user
 * reload, or a Google ID token. That method reads accounts/{uid} through loadAccountForUid and
 * then either restores the account with its profile or, during a signup, creates an incomplete
 * account document in a transaction. The pending state written by selectAccountType, beginLogin
 * and signInWithGoogle decides which of these happens, because only a non-login pending type
 * allows creation. Setup and repair methods first check that the stored active session belongs to
 * the signed-in Firebase user, then write Firestore documents and copy the results into the store.
 * Top-level helpers turn snapshots into profiles and exceptions into AuthResult values for the
 * callbacks.
 */
package com.drarara.app.model

import android.app.Activity
import android.content.Context
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.drarara.app.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.content.pm.ApplicationInfo
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException

/**
 * Collaborators are constructor parameters with process-wide defaults, so tests can pass their
 * own; clock gives the millisecond time used for verifiedAt, and for createdAt when Firestore has
 * none.
 */
class FirebaseAuthRepository(
    context: Context,
    internal val store: SessionStore,
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance(),
    private val clock: () -> Long = { System.currentTimeMillis() }
) : AuthRepository {
    // Only the application context is kept in the field; it serves logging and isFirebaseReady,
    // while Google sign-in uses the context passed to each call.
    internal val appContext = context.applicationContext
    // Taken by compareAndSet in signInWithGoogle and released only by its local finish, so every
    // result after the flag is taken must go through finish, or later Google sign-ins are refused
    // as already in progress.
    private val googleSignInInProgress = AtomicBoolean(false)

    override fun selectAccountType(accountType: AccountType) {
        // Replaces the whole pending state with a fresh one for this type, so an earlier
        // verification method or login flag is dropped.
        store.savePendingAuth(PendingAuthState(accountType = accountType))
    }

    override fun beginLogin() {
        // Marking the pending state as a login makes selectedAccountTypeForSignup return null. A
        // Firebase user without an accounts document then gets NeedsAccountType instead of a new
        // account, so the LocalUser type stored here is never used to create one.
        store.savePendingAuth(PendingAuthState(accountType = AccountType.LocalUser, isLogin = true))
    }

    override fun chooseVerificationMethod(method: VerificationMethod) {
        // With no pending state yet, a LocalUser state is started so that the chosen method is
        // still recorded.
        val current = store.loadPendingAuth() ?: PendingAuthState(accountType = AccountType.LocalUser)
        store.savePendingAuth(current.copy(verificationMethod = method))
    }

    override fun createAccountWithEmail(email: String, password: String, onResult: (AuthResult) -> Unit) {
        // Readiness is checked before the input, so when Firebase is not set up even malformed
        // input yields ConfigurationError.
        if (!isFirebaseReady()) {
            onResult(AuthResult.ConfigurationError)
            return
        }
        val emailValidation = AuthValidators.validateEmail(email)
        if (!emailValidation.isValid) {
            // Because of orEmpty, an invalid result whose error is null still reports
            // InvalidInput, with an empty message.
            onResult(AuthResult.InvalidInput(emailValidation.error.orEmpty()))
            return
        }
        val passwordValidation = AuthValidators.validatePassword(password)
        if (!passwordValidation.isValid) {
            onResult(AuthResult.InvalidInput(passwordValidation.error.orEmpty()))
            return
        }

        // Firebase receives the normalized email from the validator, and the password exactly as
        // typed once it has passed local validation.
        auth.createUserWithEmailAndPassword(emailValidation.normalized, password)
            .addOnSuccessListener {
                // auth.currentUser is the new user here. During a signup the pending type lets
                // loadAccountForUid create accounts/{uid}; a login pending state, or none, gives
                // NeedsAccountType through onResult.
                resolveFirebaseAccountAfterAuth(auth.currentUser, selectedAccountTypeForSignup(), "email", onResult)
            }
            .addOnFailureListener { error ->
                onResult(error.toEmailAuthResult())
            }
    }

    override fun signInWithEmail(email: String, password: String, onResult: (AuthResult) -> Unit) {
        if (!isFirebaseReady()) {
            onResult(AuthResult.ConfigurationError)
            return
        }
        val emailValidation = AuthValidators.validateEmail(email)
        if (!emailValidation.isValid) {
            onResult(AuthResult.InvalidInput(emailValidation.error.orEmpty()))
            return
        }

        // The password is not validated locally on sign-in, so a wrong or short password is judged
        // only by Firebase and then mapped by toEmailAuthResult. For example, an
        // invalid-credentials exception becomes "Incorrect email or password."
        auth.signInWithEmailAndPassword(emailValidation.normalized, password)
            .addOnSuccessListener {
                // With a null account type, email sign-in never creates an accounts document, and
                // a user without one receives NeedsAccountType.
                resolveFirebaseAccountAfterAuth(auth.currentUser, selectedAccountType = null, authProvider = "email", onResult = onResult)
            }
            .addOnFailureListener { error ->
                onResult(error.toEmailAuthResult())
            }
    }

    override fun sendVerificationEmail(onResult: (AuthResult) -> Unit) {
        onResult(AuthResult.InvalidInput("This retired authentication action is no longer used."))
    }

    override fun reloadCurrentUser(onResult: (AuthResult) -> Unit) {
        val firebaseUser = auth.currentUser
        if (firebaseUser == null) {
            onResult(AuthResult.SessionExpired)
            return
        }
        // reload refreshes the cached Firebase user from the server before the account lookup. The
        // user captured above is passed on, and a failed reload is reported with
        // verification-refresh wording rather than the email sign-in messages.
        firebaseUser.reload()
            .addOnSuccessListener {
                resolveFirebaseAccountAfterAuth(firebaseUser, selectedAccountTypeForSignup(), "email", onResult)
            }
            .addOnFailureListener { error ->
                onResult(error.toEmailVerificationRefreshResult())
            }
    }

    // Runs the same reload-then-resolve steps as reloadCurrentUser, with the same result mapping.
    override fun continueAfterEmailVerified(onResult: (AuthResult) -> Unit) {
        val firebaseUser = auth.currentUser
        if (firebaseUser == null) {
            onResult(AuthResult.SessionExpired)
            return
        }

        firebaseUser.reload()
            .addOnSuccessListener {
                resolveFirebaseAccountAfterAuth(firebaseUser, selectedAccountTypeForSignup(), "email", onResult)
            }
            .addOnFailureListener { error ->
                onResult(error.toEmailVerificationRefreshResult())
            }
    }

    override fun sendPasswordResetEmail(email: String, onResult: (AuthResult) -> Unit) {
        val emailValidation = AuthValidators.validateEmail(email)
        if (!emailValidation.isValid) {
            onResult(AuthResult.InvalidInput(emailValidation.error.orEmpty()))
            return
        }

        // Passing true makes toEmailAuthResult report Success for any failure it does not
        // recognise, so to the caller such a failure reads like a sent email. Collision,
        // credential, user, weak-password and network failures still get their own results.
        auth.sendPasswordResetEmail(emailValidation.normalized)
            .addOnSuccessListener { onResult(AuthResult.Success()) }
            .addOnFailureListener { error -> onResult(error.toEmailAuthResult(true)) }
    }

    override fun signInWithGoogle(context: Context, preferredAccountType: AccountType?, onResult: (AuthResult) -> Unit) {
        if (!isFirebaseReady()) {
            onResult(AuthResult.ConfigurationError)
            return
        }
        // The ID token request needs the default_web_client_id resource as its server client ID;
        // without a non-blank value the flow stops before the in-progress flag is taken.
        if (!hasGoogleWebClientId(context)) {
            onResult(AuthResult.InvalidInput("Google sign-in is not configured for this build."))
            return
        }

        val credentialManager = CredentialManager.create(context)
        // compareAndSet takes the flag atomically, so a second call while a request is running is
        // refused at once. It returns without calling finish, which leaves the running attempt's
        // flag in place.
        if (!googleSignInInProgress.compareAndSet(false, true)) {
            onResult(AuthResult.InvalidInput("Google sign-in is already in progress."))
            return
        }

        // Clears the flag before handing the result on, so the caller may start a new Google
        // sign-in from inside its own callback.
        fun finish(result: AuthResult) {
            googleSignInInProgress.set(false)
            onResult(result)
        }

        // A non-null preferred type is saved as a signup pending state before the picker opens,
        // and it is also passed straight to handleGoogleCredential. With null, a new Firebase user
        // without an accounts document gets NeedsAccountType whatever the pending state holds.
        preferredAccountType?.let(::selectAccountType)
        // getCredential suspends, so the request runs in a coroutine on the main dispatcher, in a
        // scope made for this call only.
        CoroutineScope(Dispatchers.Main).launch {
            runCatching { requestGoogleCredential(context, credentialManager, GoogleCredentialAttempt.AuthorizedOnly) }
                // When no credential was found, try once more with the retry policy's next attempt.
                .recoverCatching { error ->
                    val fallbackAttempt = GoogleCredentialRetryPolicy
                        .nextAttemptAfterFailure(GoogleCredentialAttempt.AuthorizedOnly, error.javaClass.simpleName)
                    // Only a NoCredentialException for which the retry policy names a next attempt
                    // is retried, and only once. Any other error, a null next attempt, or a
                    // failure of the retry itself ends in onFailure; for example, cancelling the
                    // picker on the first attempt goes straight to Cancelled.
                    if (error is NoCredentialException && fallbackAttempt != null) {
                        requestGoogleCredential(context, credentialManager, fallbackAttempt)
                    } else {
                        throw error
                    }
                }
                .onSuccess { response ->
                    handleGoogleCredential(response, preferredAccountType, ::finish)
                }
                .onFailure { error ->
                    FirebaseRuntimeConfig.logGoogleAuth(
                        context = appContext,
                        stage = "credential_failed",
                        diagnostic = error.javaClass.simpleName
                    )
                    // Only the exception's class name is logged. finish releases the flag, and
                    // toGoogleAuthResult picks the message; for example, a NoCredentialException
                    // after the retry gives the "No Google Account was found" text.
                    finish(error.toGoogleAuthResult())
                }
        }
    }

    override fun clearCredentialState(context: Context, onComplete: () -> Unit) {
        val credentialManager = CredentialManager.create(context)
        CoroutineScope(Dispatchers.Main).launch {
            // A failure to clear credentials is only logged. onComplete always runs, on the main
            // thread.
            ClearCredentialStateTask(credentialManager, this@FirebaseAuthRepository, onComplete).run(this)
        }
    }

    override fun createAccountForCurrentFirebaseUser(accountType: AccountType, onResult: (AuthResult) -> Unit) {
        // The provider label comes from the signed-in user, and the given type is used only when
        // accounts/{uid} is missing. If the document exists, its stored type wins, and the notice
        // from AccountTypeResolutionPolicy can report the mismatch.
        resolveFirebaseAccountAfterAuth(auth.currentUser, accountType, currentAuthProviderLabel(), onResult)
    }

    override fun currentAuthEmail(): String? = auth.currentUser?.email

    // getString throws when the resource is missing; runCatching turns that into false, and a
    // blank value also gives false.
    override fun hasGoogleWebClientId(context: Context): Boolean =
        runCatching { context.getString(R.string.default_web_client_id).isNotBlank() }.getOrDefault(false)

    override fun startSmsVerification(countryCode: String, mobileNumber: String): OtpSendResult =
        OtpSendResult(null, AuthResult.ConfigurationError)

    override fun startSmsVerification(
        activity: Activity,
        countryCode: String,
        mobileNumber: String,
        onResult: (OtpSendResult) -> Unit
    ) {
        onResult(OtpSendResult(null, AuthResult.ConfigurationError))
    }

    override fun startEmailVerification(email: String): OtpSendResult =
        OtpSendResult(null, AuthResult.InvalidInput("Email code flow is no longer available."))

    override fun resendOtp(challengeId: String, method: VerificationMethod): OtpSendResult =
        OtpSendResult(null, AuthResult.ConfigurationError)

    override fun resendOtp(
        activity: Activity,
        challengeId: String,
        method: VerificationMethod,
        onResult: (OtpSendResult) -> Unit
    ) {
        onResult(OtpSendResult(null, AuthResult.ConfigurationError))
    }

    override fun verifyOtp(challengeId: String, method: VerificationMethod, code: String): AuthResult =
        AuthResult.ConfigurationError

    override fun verifyOtp(challengeId: String, method: VerificationMethod, code: String, onResult: (AuthResult) -> Unit) {
        onResult(AuthResult.ConfigurationError)
    }

    override fun requiresEmailVerification(): Boolean = false

    override fun completeLocalUserSetup(profile: UserProfile): AuthResult = AuthResult.ConfigurationError

    override fun completeLocalUserSetup(profile: UserProfile, onResult: (AuthResult) -> Unit) {
        // The stored session must exist and belong to the signed-in Firebase user. A session left
        // from another uid, or no Firebase user at all, is refused before any Firestore read or
        // write.
        val activeSession = store.loadActiveSession()
        val uid = auth.currentUser?.uid
        if (activeSession == null || uid.isNullOrBlank() || activeSession.accountId != uid) {
            onResult(AuthResult.InvalidInput("Verify your identity before creating a profile."))
            return
        }
        if (activeSession.accountType != AccountType.LocalUser) {
            onResult(AuthResult.InvalidInput("This setup is for Local accounts."))
            return
        }
        // No taken names are passed to the validator, so uniqueness is decided in Firestore
        // through the handles document. A clash reaches the caller through toProfileSetupResult as
        // UsernameAlreadyUsed when its mapper recognises it.
        val publicHandleValidation = AuthValidators.validateUsername(profile.username, emptyList())
        if (!publicHandleValidation.isValid) {
            onResult(AuthResult.InvalidInput(publicHandleValidation.error.orEmpty()))
            return
        }

        // The profile is tied to the Firebase uid and to the validator's display form of the name,
        // so whatever userId the caller set is replaced.
        val sanitizedProfile = profile.copy(
            userId = uid,
            username = publicHandleValidation.display
        )
        // Handle ids carry a type prefix, so local and business names share the handles collection
        // without clashing. A normalized name "ana" gives "local_ana", while the business path
        // turns "business@ana" into "business_ana".
        val normalizedHandle = "local_${publicHandleValidation.normalized}"
        // The account, profile and directory documents use the uid as their id; only the handle
        // document is keyed by the name.
        val accountRef = firestore.collection("accounts").document(uid)
        val userRef = firestore.collection("userProfiles").document(uid)
        val handleRef = firestore.collection("handles").document(normalizedHandle)
        val directoryRef = firestore.collection("publicDirectory").document(uid)

        // The account document is made to exist before the transaction runs. If that read or write
        // fails, onError reports it and the transaction never starts; on success, the
        // transaction's result goes to LocalSetupCompletion with the session and the prepared
        // profile.
        ensureAccountDocumentForSetup(uid, AccountType.LocalUser, currentAuthProviderLabel(), onReady = {
            firestore.runTransaction(
                LocalSetupTransaction(accountRef, userRef, handleRef, directoryRef, uid, this, sanitizedProfile, publicHandleValidation)
            ).addOnSuccessListener(LocalSetupCompletion(this, activeSession, sanitizedProfile, onResult))
            .addOnFailureListener { error ->
                FirebaseRuntimeConfig.logProfileSetup(
                    context = appContext,
                    stage = "core_transaction_failed",
                    userDocumentExists = uid.isNotBlank(),
                    attemptedFields = "accounts/{uid}|userProfiles/{uid}|handles/{usernameNormalized}|publicDirectory/{uid}",
                    error = error
                )
                // The log carries path templates rather than concrete ids, and the error is mapped
                // by toProfileSetupResult.
                onResult(error.toProfileSetupResult())
            }
        }, onError = { error ->
            onResult(error)
        })
    }

    override fun completeBusinessSetup(profile: BusinessProfile): AuthResult = AuthResult.ConfigurationError

    override fun completeBusinessSetup(profile: BusinessProfile, onResult: (AuthResult) -> Unit) {
        val activeSession = store.loadActiveSession()
        val uid = auth.currentUser?.uid
        // The same ownership check as in local setup, with business wording.
        if (activeSession == null || uid.isNullOrBlank() || activeSession.accountId != uid) {
            onResult(AuthResult.InvalidInput("Verify your identity before creating a business profile."))
            return
        }
        if (activeSession.accountType != AccountType.Business) {
            onResult(AuthResult.InvalidInput("This setup is for Business accounts."))
            return
        }
        val businessHandleValidation = AuthValidators.validateBusinessHandle(profile.businessHandle, emptyList())
        if (!businessHandleValidation.isValid) {
            onResult(AuthResult.InvalidInput(businessHandleValidation.error.orEmpty()))
            return
        }

        // The handle document id drops the "business@" prefix, while the profile keeps the full
        // normalized handle; a normalized value without that prefix is used as it is.
        val normalizedHandle = businessHandleValidation.normalized.removePrefix("business@")
        // A missing or blank businessId falls back to "business-" plus the uid, e.g. uid "u1"
        // gives "business-u1". This is the same form that toBusinessProfile rebuilds from
        // ownerAccountId.
        val businessId = profile.businessId?.takeIf { it.isNotBlank() } ?: "business-$uid"
        // Before anything is written, the owner becomes the signed-in uid, the verified email and
        // phone are cleared and the status is set to "Verified", whatever the caller passed.
        val businessProfile = profile.copy(
            businessId = businessId,
            ownerAccountId = uid,
            businessHandle = businessHandleValidation.normalized,
            verifiedEmail = "",
            verifiedPhone = "",
            accountVerificationStatus = "Verified"
        )
        val handleId = "business_$normalizedHandle"
        val accountRef = firestore.collection("accounts").document(uid)
        // The business profile document is keyed by the owner's uid, not by businessId.
        val businessRef = firestore.collection("businessProfiles").document(uid)
        val handleRef = firestore.collection("handles").document(handleId)

        // The order matches local setup: the account preflight, then the transaction. This path
        // passes no publicDirectory reference to its transaction.
        ensureAccountDocumentForSetup(uid, AccountType.Business, currentAuthProviderLabel(), onReady = {
            firestore.runTransaction(
                BusinessSetupTransaction(accountRef, businessRef, handleRef, uid, this, businessProfile, businessHandleValidation)
            ).addOnSuccessListener(BusinessSetupCompletion(this, activeSession, businessProfile, onResult))
            .addOnFailureListener { error ->
                FirebaseRuntimeConfig.logProfileSetup(
                    context = appContext,
                    stage = "business_core_transaction_failed",
                    userDocumentExists = !uid.isNullOrBlank(),
                    attemptedFields = "accounts/{uid}|businessProfiles/{uid}|handles/business_{handle}",
                    error = error
                )
                // toBusinessProfileSetupResult checks for a taken handle, then for an
                // InvalidAccountDocumentException, before it falls back to the generic mapper.
                onResult(error.toBusinessProfileSetupResult())
            }
        }, onError = { error ->
            onResult(error)
        })
    }

    override fun appendBusinessGalleryUrls(
        downloadUrls: List<String>,
        onResult: (BusinessGalleryUpdateResult) -> Unit
    ) {
        val activeSession = store.loadActiveSession()
        val uid = auth.currentUser?.uid
        // Links are filtered by MediaStoragePaths.isRemoteStorageUrl and then de-duplicated; for
        // example, [a, a, x], where x fails the check, becomes [a]. The session check below still
        // takes priority over an empty list.
        val safeUrls = downloadUrls
            .filter(MediaStoragePaths::isRemoteStorageUrl)
            .distinct()
        // The stored session must be a Business session owned by the signed-in uid. With no stored
        // session the first test is already true, since null is not Business.
        if (
            activeSession?.accountType != AccountType.Business ||
            uid.isNullOrBlank() ||
            activeSession.accountId != uid
        ) {
            onResult(BusinessGalleryUpdateResult.Error("Sign in to update business photos."))
            return
        }
        if (safeUrls.isEmpty()) {
            onResult(BusinessGalleryUpdateResult.Error("No valid business photos were selected."))
            return
        }

        val businessRef = firestore.collection("businessProfiles").document(uid)
        val directoryRef = firestore.collection("publicDirectory").document(uid)
        // Firestore transactions need all reads before any write, so both documents are read
        // first. Firestore may run this block more than once when documents are contended, so it
        // only reads, computes and queues writes.
        firestore.runTransaction { transaction ->
            val business = transaction.get(businessRef)
            val directory = transaction.get(directoryRef)
            // A missing business document, or one whose owner differs from the uid, aborts the
            // transaction; the failure listener then reports the generic photo error.
            val profile = toBusinessProfile(business) ?: throw InvalidAccountDocumentException()
            if (profile.ownerAccountId != uid) {
                throw InvalidAccountDocumentException()
            }

            val mergedGallery = mergeBusinessGalleryUrls(profile.galleryUrls, safeUrls)
            val updatedProfile = profile.copy(galleryUrls = mergedGallery)
            // Writes happen only when the merge changed the list; an unchanged list still succeeds
            // and returns the current links.
            if (mergedGallery != profile.galleryUrls) {
                // One server-timestamp value is used for both documents, so each updatedAt
                // resolves to the commit time.
                val updatedAt = FieldValue.serverTimestamp()
                transaction.update(
                    businessRef,
                    mapOf(
                        "galleryUrls" to mergedGallery,
                        "updatedAt" to updatedAt
                    )
                )
                // The directory document is replaced whole from the updated profile. It keeps its
                // createdAt, or takes the server time when the directory had none.
                transaction.set(
                    directoryRef,
                    updatedProfile.toSafePublicDirectoryData(
                        createdAt = directory.getTimestamp("createdAt") ?: updatedAt,
                        updatedAt = updatedAt
                    )
                )
            }
            // The profile becomes the Task result and is saved to the store on success; because it
            // was read through toBusinessProfile, its verified email and phone are empty.
            updatedProfile
        }.addOnSuccessListener { profile ->
            store.saveBusinessProfile(profile)
            onResult(BusinessGalleryUpdateResult.Success(profile.galleryUrls))
        }.addOnFailureListener { error ->
            FirebaseRuntimeConfig.logProfileSetup(
                context = appContext,
                stage = "append_business_gallery",
                userDocumentExists = true,
                attemptedFields = "businessProfiles/{uid}|publicDirectory/{uid}",
                writtenFields = listOf("galleryUrls", "updatedAt"),
                error = error
            )
            // Every transaction failure, ownership failures included, shows the same message; the
            // details go only to the log.
            onResult(BusinessGalleryUpdateResult.Error("Business photos could not be saved."))
        }
    }

    // The directory write runs first, and the search index write starts from its callback whether
    // or not the directory write succeeded. The result is always Success with the session; the
    // notice is null only when both writes succeeded, so for example a working directory write
    // with a failing index write gives the retry notice.
    internal fun repairBusinessDiscovery(
        profile: BusinessProfile,
        session: AuthSession,
        onResult: (AuthResult) -> Unit
    ) {
        replacePublicDirectoryOnly(
            uid = session.accountId,
            data = { createdAt, updatedAt ->
                profile.toSafePublicDirectoryData(createdAt, updatedAt)
            },
            session = session
        ) { directoryResult ->
            replaceSearchIndexOnly(profile.toSearchIndexEntry(), session) { indexResult ->
                val directoryRepaired = directoryResult is AuthResult.Success
                val indexRepaired = indexResult is AuthResult.Success
                onResult(
                    AuthResult.Success(
                        session = session,
                        notice = if (directoryRepaired && indexRepaired) null
                        else "Business profile created. Public discovery will retry automatically."
                    )
                )
            }
        }
    }

    // For the signed-in owner, rewrites publicDirectory/{uid} from the profile cached in the
    // store. When none is cached, it reads the profile document, caches it and then rewrites. A
    // missing Firebase user, or a session for another uid, gives SessionExpired and writes
    // nothing.
    override fun ensurePublicDirectoryForCurrentUser(onResult: (AuthResult) -> Unit) {
        val uid = auth.currentUser?.uid
        val activeSession = store.loadActiveSession()
        if (uid.isNullOrBlank() || activeSession == null || activeSession.accountId != uid) {
            onResult(AuthResult.SessionExpired)
            return
        }

        when (activeSession.accountType) {
            AccountType.LocalUser -> {
                val localProfile = store.loadLocalUserProfile(uid)
                if (localProfile != null) {
                    // The copy binds the directory data to the signed-in uid, whatever userId the
                    // cached profile holds.
                    val directoryProfile = localProfile.copy(userId = uid)
                    replacePublicDirectoryOnly(
                        uid = uid,
                        data = { createdAt, updatedAt -> directoryProfile.toSafePublicDirectoryData(createdAt, updatedAt) },
                        session = activeSession,
                        onResult = onResult
                    )
                    return
                }
                // Read failures here go through toAuthResult, unlike the search-index path, which
                // logs them and uses toProfileSetupResult.
                firestore.collection("userProfiles").document(uid).get()
                    .addOnSuccessListener { snapshot ->
                        val profile = toUserProfile(snapshot)
                        if (profile == null) {
                            // A missing profile document is reported as not ready yet rather than
                            // as a failure, and the directory is left as it is.
                            onResult(AuthResult.InvalidInput("Your search profile is not available yet."))
                        } else {
                            store.saveLocalUserProfile(profile)
                            replacePublicDirectoryOnly(
                                uid = uid,
                                data = { createdAt, updatedAt -> profile.toSafePublicDirectoryData(createdAt, updatedAt) },
                                session = activeSession,
                                onResult = onResult
                            )
                        }
                    }
                    .addOnFailureListener { error -> onResult(error.toAuthResult()) }
            }
            AccountType.Business -> {
                val businessProfile = store.loadBusinessProfile(uid)
                if (businessProfile != null) {
                    // As in the local case, the copy binds the cached business profile to the
                    // signed-in uid.
                    val directoryProfile = businessProfile.copy(ownerAccountId = uid)
                    replacePublicDirectoryOnly(
                        uid = uid,
                        data = { createdAt, updatedAt -> directoryProfile.toSafePublicDirectoryData(createdAt, updatedAt) },
                        session = activeSession,
                        onResult = onResult
                    )
                    return
                }
                firestore.collection("businessProfiles").document(uid).get()
                    .addOnSuccessListener { snapshot ->
                        val profile = toBusinessProfile(snapshot)
                        if (profile == null) {
                            onResult(AuthResult.InvalidInput("Your search profile is not available yet."))
                        } else {
                            store.saveBusinessProfile(profile)
                            replacePublicDirectoryOnly(
                                uid = uid,
                                data = { createdAt, updatedAt -> profile.toSafePublicDirectoryData(createdAt, updatedAt) },
                                session = activeSession,
                                onResult = onResult
                            )
                        }
                    }
                    .addOnFailureListener { error -> onResult(error.toAuthResult()) }
            }
        }
    }

    // Follows ensurePublicDirectoryForCurrentUser step for step, but writes the search index entry
    // built from the profile.
    override fun ensureSearchIndexForCurrentUser(onResult: (AuthResult) -> Unit) {
        val uid = auth.currentUser?.uid
        val activeSession = store.loadActiveSession()
        if (uid.isNullOrBlank() || activeSession == null || activeSession.accountId != uid) {
            onResult(AuthResult.SessionExpired)
            return
        }

        when (activeSession.accountType) {
            AccountType.LocalUser -> {
                val localProfile = store.loadLocalUserProfile(uid)
                if (localProfile != null) {
                    replaceSearchIndexOnly(
                        localProfile.copy(userId = uid).toSearchIndexEntry(),
                        activeSession,
                        onResult
                    )
                    return
                }
                firestore.collection("userProfiles").document(uid).get()
                    .addOnSuccessListener { snapshot ->
                        val profile = toUserProfile(snapshot)
                        if (profile == null) {
                            onResult(AuthResult.InvalidInput("Your search profile is not available yet."))
                        } else {
                            store.saveLocalUserProfile(profile)
                            replaceSearchIndexOnly(profile.toSearchIndexEntry(), activeSession, onResult)
                        }
                    }
                    .addOnFailureListener { error ->
                        FirebaseRuntimeConfig.logProfileSetup(
                            context = appContext,
                            stage = "search_source_read_failed",
                            userDocumentExists = true,
                            attemptedFields = LocalProfileSetupWriteTarget.UserProfile.pathTemplate,
                            error = error
                        )
                        // The failed read of the source profile is logged with its path template
                        // and mapped for display.
                        onResult(error.toProfileSetupResult())
                    }
            }
            AccountType.Business -> {
                val businessProfile = store.loadBusinessProfile(uid)
                if (businessProfile != null) {
                    replaceSearchIndexOnly(
                        businessProfile.copy(ownerAccountId = uid).toSearchIndexEntry(),
                        activeSession,
                        onResult
                    )
                    return
                }
                firestore.collection("businessProfiles").document(uid).get()
                    .addOnSuccessListener { snapshot ->
                        val profile = toBusinessProfile(snapshot)
                        if (profile == null) {
                            onResult(AuthResult.InvalidInput("Your search profile is not available yet."))
                        } else {
                            store.saveBusinessProfile(profile)
                            replaceSearchIndexOnly(profile.toSearchIndexEntry(), activeSession, onResult)
                        }
                    }
                    .addOnFailureListener { error ->
                        FirebaseRuntimeConfig.logProfileSetup(
                            context = appContext,
                            stage = "search_source_read_failed",
                            userDocumentExists = true,
                            attemptedFields = "businessProfiles/{uid}",
                            error = error
                        )
                        onResult(error.toProfileSetupResult())
                    }
            }
        }
    }

    // A read-then-set preflight rather than a transaction. An existing document is left untouched
    // and onReady runs without any write; a missing one is created as incomplete. A failure of
    // either step is logged and reported with create wording through onError.
    private fun ensureAccountDocumentForSetup(
        uid: String,
        accountType: AccountType,
        authProvider: String,
        onReady: () -> Unit,
        onError: (AuthResult) -> Unit
    ) {
        val accountRef = firestore.collection("accounts").document(uid)
        accountRef.get()
            .addOnSuccessListener { snapshot ->
                if (snapshot.exists()) {
                    onReady()
                    return@addOnSuccessListener
                }

                val initialData = incompleteAccountDocument(uid, accountType, authProvider)
                FirebaseRuntimeConfig.logProfileSetup(
                    context = appContext,
                    stage = "setup_account_preflight",
                    userDocumentExists = true,
                    attemptedFields = LocalProfileSetupWriteTarget.Account.pathTemplate,
                    writtenFields = initialData.keys
                )
                // set without merge runs only after the read found no document.
                accountRef.set(initialData)
                    .addOnSuccessListener { onReady() }
                    .addOnFailureListener { error ->
                        FirebaseRuntimeConfig.logProfileSetup(
                            context = appContext,
                            stage = "setup_account_preflight_failed",
                            userDocumentExists = true,
                            attemptedFields = LocalProfileSetupWriteTarget.Account.pathTemplate,
                            writtenFields = initialData.keys,
                            error = error
                        )
                        onError(error.toAccountCreationResult())
                    }
            }
            .addOnFailureListener { error ->
                FirebaseRuntimeConfig.logProfileSetup(
                    context = appContext,
                    stage = "setup_account_preflight_read_failed",
                    userDocumentExists = true,
                    attemptedFields = LocalProfileSetupWriteTarget.Account.pathTemplate,
                    error = error
                )
                onError(error.toAccountCreationResult())
            }
    }

    // data receives the createdAt to keep and a server-timestamp updatedAt, and returns the whole
    // document; set replaces any fields that data leaves out. On success the given session is
    // returned.
    private fun replacePublicDirectoryOnly(
        uid: String,
        data: (createdAt: Any, updatedAt: Any) -> Map<String, Any?>,
        session: AuthSession,
        onResult: (AuthResult) -> Unit
    ) {
        val directoryRef = firestore.collection("publicDirectory").document(uid)
        directoryRef.get()
            .addOnSuccessListener { snapshot ->
                val retainedCreatedAt = snapshot.getTimestamp("createdAt") ?: FieldValue.serverTimestamp()
                val directoryData = data(retainedCreatedAt, FieldValue.serverTimestamp())
                FirebaseRuntimeConfig.logProfileSetup(
                    context = appContext,
                    stage = "repair_public_directory",
                    userDocumentExists = true,
                    attemptedFields = LocalProfileSetupWriteTarget.PublicDirectory.pathTemplate,
                    writtenFields = directoryData.keys
                )
                directoryRef.set(directoryData)
                    .addOnSuccessListener { onResult(AuthResult.Success(session)) }
                    .addOnFailureListener { error ->
                        FirebaseRuntimeConfig.logProfileSetup(
                            context = appContext,
                            stage = "repair_public_directory_failed",
                            userDocumentExists = true,
                            attemptedFields = LocalProfileSetupWriteTarget.PublicDirectory.pathTemplate,
                            writtenFields = directoryData.keys,
                            error = error
                        )
                        onResult(error.toProfileSetupResult())
                    }
            }
            .addOnFailureListener { error ->
                FirebaseRuntimeConfig.logProfileSetup(
                    context = appContext,
                    stage = "read_public_directory_failed",
                    userDocumentExists = true,
                    attemptedFields = LocalProfileSetupWriteTarget.PublicDirectory.pathTemplate,
                    error = error
                )
                onResult(error.toProfileSetupResult())
            }
    }

    // The document id comes from the entry itself, and createdAt is kept the same way as in
    // replacePublicDirectoryOnly.
    internal fun replaceSearchIndexOnly(
        searchEntry: SearchIndexEntry,
        session: AuthSession,
        onResult: (AuthResult) -> Unit
    ) {
        val searchRef = firestore.collection("searchIndex").document(searchEntry.id)
        searchRef.get()
            .addOnSuccessListener { snapshot ->
                val retainedCreatedAt = snapshot.getTimestamp("createdAt") ?: FieldValue.serverTimestamp()
                val searchData = searchEntry.toFirestoreData(retainedCreatedAt, FieldValue.serverTimestamp())
                // The entry type only chooses which path template is logged; the write is the same
                // for users and businesses.
                val user = searchEntry.type == SearchIndexType.User
                FirebaseRuntimeConfig.logProfileSetup(
                    context = appContext,
                    stage = "5_search_index",
                    userDocumentExists = true,
                    attemptedFields = if (user) LocalProfileSetupWriteTarget.SearchIndex.pathTemplate else "searchIndex/business_{uid}",
                    writtenFields = searchData.keys
                )
                searchRef.set(searchData)
                    .addOnSuccessListener { onResult(AuthResult.Success(session)) }
                    .addOnFailureListener { error ->
                        FirebaseRuntimeConfig.logProfileSetup(
                            context = appContext,
                            stage = "search_index_write_failed",
                            userDocumentExists = true,
                            attemptedFields = if (user) LocalProfileSetupWriteTarget.SearchIndex.pathTemplate else "searchIndex/business_{uid}",
                            writtenFields = searchData.keys,
                            error = error
                        )
                        onResult(error.toProfileSetupResult())
                    }
            }
            .addOnFailureListener { error ->
                FirebaseRuntimeConfig.logProfileSetup(
                    context = appContext,
                    stage = "search_index_read_failed",
                    userDocumentExists = true,
                    attemptedFields = if (searchEntry.type == SearchIndexType.User) LocalProfileSetupWriteTarget.SearchIndex.pathTemplate else "searchIndex/business_{uid}",
                    error = error
                )
                onResult(error.toProfileSetupResult())
            }
    }

    // Negative steps are clamped, e.g. -2 is stored as 0, and with no stored session nothing
    // happens. Locally the step is saved both as the active session and as the session record.
    override fun updateSetupStep(step: Int) {
        val activeSession = store.loadActiveSession() ?: return
        val updatedSession = activeSession.copy(setupStep = step.coerceAtLeast(0))
        store.saveActiveSession(updatedSession)
        store.saveSessionRecord(updatedSession)
        // Firestore receives only an updatedAt value merged into accounts/{uid}, not the step.
        // Without a Firebase user the update stays local, and the outcome of the write is not
        // reported.
        val uid = auth.currentUser?.uid ?: return
        firestore.collection("accounts").document(uid)
            .set(mapOf("updatedAt" to FieldValue.serverTimestamp()), SetOptions.merge())
    }

    override fun logout() {
        // Signs out and drops the active session and the pending state; cached profiles and
        // session records stay in the store.
        auth.signOut()
        store.clearActiveSession()
        store.clearPendingAuth()
    }

    // What sign-up and setup wrote for the account goes with it, so it is no longer found and its
    // handle (found by its owner) is free again. The user is signed out, and onDeleted called, only
    // once those deletes have run with the user's sign-in.
    override fun deleteActiveAccount(onDeleted: () -> Unit) {
        // All deletes are queued in one batch so the documents go together on commit; the four
        // per-uid collections are queued first.
        auth.currentUser?.uid?.let { uid ->
            val batch = firestore.batch()
            listOf("accounts", "userProfiles", "businessProfiles", "publicDirectory").forEach { batch.delete(firestore.collection(it).document(uid)) }
            // Both search index ids are deleted because the account may be of either type;
            // Firestore does not treat deleting an absent document as an error.
            listOf("user_$uid", "business_$uid").forEach { batch.delete(firestore.collection("searchIndex").document(it)) }
            // Handles are found by their ownerUid field. If that query fails, the batch still
            // commits, just without the handle deletes.
            firestore.collection("handles").whereEqualTo("ownerUid", uid).get()
                .addOnCompleteListener { handles ->
                    if (handles.isSuccessful) handles.result.documents.forEach { batch.delete(it.reference) }
                    // This listener runs whether the commit succeeded or failed. The Auth user
                    // deletion is started but not awaited before sign-out and onDeleted.
                    batch.commit().addOnCompleteListener {
                        auth.currentUser?.delete()
                        auth.signOut()
                        onDeleted()
                    }
                }
            // The local store is cleared at once, before the handle query answers, so anything
            // reading the store sees no session while the remote deletes are still running.
            store.deleteAccount(uid)
            store.clearActiveSession()
            store.clearPendingAuth()
            return
        }
        // Without a signed-in Firebase user only local state is cleared, and onDeleted runs
        // immediately.
        store.clearActiveSession()
        store.clearPendingAuth()
        auth.currentUser?.delete()
        auth.signOut()
        onDeleted()
    }

    override fun activeSession(): AuthSession? {
        // Needs both a signed-in Firebase user and a stored session for that uid marked signedIn;
        // otherwise it returns null and leaves the store unchanged.
        val firebaseUid = auth.currentUser?.uid ?: return null
        val session = store.loadActiveSession() ?: return null
        return session.takeIf { it.accountId == firebaseUid && it.signedIn }
    }

    override fun hasAuthenticatedUser(): Boolean = auth.currentUser != null

    override fun prepareSignedOutStartup() {
        // Stored state is cleared only when there is no Firebase user; a persisted Firebase
        // sign-in keeps it for resolveCurrentSession to check.
        if (auth.currentUser == null) {
            store.clearActiveSession()
            store.clearPendingAuth()
        }
    }

    override fun resolveCurrentSession(onResult: (AuthSession?) -> Unit) {
        val firebaseUser = auth.currentUser
        // When Firebase is not set up or there is no user, all active and pending state is cleared
        // and the callback gets null.
        if (!isFirebaseReady() || firebaseUser == null) {
            store.clearActiveSession()
            store.clearPendingAuth()
            onResult(null)
            return
        }
        val uid = firebaseUser.uid
        val email = firebaseUser.email.orEmpty()
        // The identifier always uses the Email method with the user's email, and is blank when the
        // user has none.
        val identifier = VerifiedIdentifier(
            method = VerificationMethod.Email,
            normalizedValue = email,
            verifiedAt = clock()
        )
        // The pending type is passed only for a signup, as selectedAccountTypeForSignup decides.
        // A resolution error clears the active session but keeps the
        // pending state, and reports only null.
        loadAccountForUid(
            uid = uid,
            verifiedIdentifier = identifier,
            selectedAccountType = selectedAccountTypeForSignup(),
            authProvider = currentAuthProviderLabel(),
            onResult = onResult,
            onError = {
                store.clearActiveSession()
                onResult(null)
            }
        )
    }

    override fun pendingAuth(): PendingAuthState? = store.loadPendingAuth()

    override fun loadActiveLocalProfile(): UserProfile? {
        // Reads the stored session without checking the Firebase user, unlike activeSession.
        val session = store.loadActiveSession() ?: return null
        return store.loadLocalUserProfile(session.accountId)
    }

    override fun loadActiveBusinessProfile(): BusinessProfile? {
        val session = store.loadActiveSession() ?: return null
        return store.loadBusinessProfile(session.accountId)
    }

    override fun allLocalUserProfiles(): List<UserProfile> = store.loadAllLocalUserProfiles()

    override fun allBusinessProfiles(): List<BusinessProfile> = store.loadAllBusinessProfiles()

    override fun findSessionByIdentifier(method: VerificationMethod, normalizedIdentifier: String): AuthSession? = null

    private suspend fun requestGoogleCredential(
        context: Context,
        credentialManager: CredentialManager,
        attempt: GoogleCredentialAttempt
    ): GetCredentialResponse {
        // A missing or blank client ID throws IllegalStateException, which signInWithGoogle's
        // runCatching catches and maps through toGoogleAuthResult.
        val serverClientId = defaultWebClientId(context) ?: error("Missing default web client ID")
        FirebaseRuntimeConfig.logGoogleAuth(
            context = appContext,
            stage = "credential attempt: ${attempt.logLabel}"
        )
        // The attempt decides whether only accounts already authorized for this app are listed.
        // Auto-select is off, so a single available account is not signed in without the user
        // choosing it.
        val option = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(attempt.filterAuthorizedAccounts)
            .setServerClientId(serverClientId)
            .setAutoSelectEnabled(false)
            .build()
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(option)
            .build()
        // getCredential suspends until the user picks an account or the request fails; a cancel,
        // or no matching account, is thrown as a GetCredentialException subclass.
        return credentialManager.getCredential(context, request)
    }

    private fun handleGoogleCredential(
        response: GetCredentialResponse,
        selectedAccountType: AccountType?,
        onResult: (AuthResult) -> Unit
    ) {
        val credential = response.credential
        // Only a CustomCredential of the Google ID token type is accepted; any other credential
        // gives the generic failure message.
        if (
            credential !is androidx.credentials.CustomCredential ||
            credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            FirebaseRuntimeConfig.logGoogleAuth(
                context = appContext,
                stage = "invalid_credential_type"
            )
            onResult(AuthResult.InvalidInput("Google authentication could not be completed."))
            return
        }

        val googleCredential = try {
            GoogleIdTokenCredential.createFrom(credential.data)
        } catch (error: GoogleIdTokenParsingException) {
            FirebaseRuntimeConfig.logGoogleAuth(
                context = appContext,
                stage = "invalid_token",
                diagnostic = error.javaClass.simpleName
            )
            onResult(AuthResult.InvalidInput("Google authentication could not be completed."))
            return
        }

        // Only the Google ID token is exchanged for a Firebase credential; no access token is
        // passed.
        val firebaseCredential = GoogleAuthProvider.getCredential(googleCredential.idToken, null)
        auth.signInWithCredential(firebaseCredential)
            .addOnSuccessListener {
                FirebaseRuntimeConfig.logGoogleAuth(
                    context = appContext,
                    stage = "firebase_sign_in_success"
                )
                FirebaseRuntimeConfig.logGoogleAuth(
                    context = appContext,
                    stage = "firebase_user_present_${auth.currentUser != null}"
                )
                // The preferred type given to signInWithGoogle is passed here, not the pending
                // state, so with null a Firebase user without an accounts document gets
                // NeedsAccountType.
                resolveFirebaseAccountAfterAuth(auth.currentUser, selectedAccountType, "google", onResult)
            }
            .addOnFailureListener { error ->
                FirebaseRuntimeConfig.logGoogleAuth(
                    context = appContext,
                    stage = "firebase_sign_in_failed",
                    diagnostic = error.javaClass.simpleName
                )
                onResult(error.toGoogleAuthResult())
            }
    }

    private fun resolveAuthenticatedUser(authProvider: String, onResult: (AuthResult) -> Unit) {
        resolveFirebaseAccountAfterAuth(
            firebaseUser = auth.currentUser,
            selectedAccountType = selectedAccountTypeForSignup(),
            authProvider = authProvider,
            onResult = onResult
        )
    }

    // The common end point of the sign-in paths. It turns the Firebase user into a session through
    // loadAccountForUid and wraps that session in Success with a notice.
    private fun resolveFirebaseAccountAfterAuth(
        firebaseUser: FirebaseUser?,
        selectedAccountType: AccountType?,
        authProvider: String,
        onResult: (AuthResult) -> Unit
    ) {
        val uid = firebaseUser?.uid
        val firebaseUserExists = firebaseUser != null
        val uidExists = !uid.isNullOrBlank()
        val selectedType = selectedAccountType?.label ?: "null"
        // The log holds flags and the type label only, never the uid or the email.
        FirebaseRuntimeConfig.logAccountResolution(
            context = appContext,
            stage = "start; firebaseUserExists=$firebaseUserExists; uidExists=$uidExists; authProvider=$authProvider; selectedAccountType=$selectedType"
        )
        if (uid.isNullOrBlank()) {
            // A blank uid is reported as UnknownError without touching Firestore or the store.
            onResult(AuthResult.UnknownError("Firebase sign-in completed, but no account ID was returned."))
            return
        }
        val identifier = VerifiedIdentifier(
            method = VerificationMethod.Email,
            normalizedValue = firebaseUser?.email.orEmpty(),
            verifiedAt = clock()
        )
        // The notice comes from comparing the selected type with the account's stored type. Errors
        // from the lookup reach onResult unchanged, since onError is onResult itself.
        loadAccountForUid(
            uid = uid,
            verifiedIdentifier = identifier,
            selectedAccountType = selectedAccountType,
            authProvider = authProvider,
            onResult = { restoredSession ->
                val notice = AccountTypeResolutionPolicy.noticeForSelection(
                    selected = selectedAccountType,
                    canonical = restoredSession?.accountType
                )
                onResult(AuthResult.Success(session = restoredSession, notice = notice))
            },
            onError = onResult
        )
    }

    // The same resource check as hasGoogleWebClientId, but it returns the value; a blank or
    // missing value gives null.
    private fun defaultWebClientId(context: Context): String? =
        runCatching { context.getString(R.string.default_web_client_id).takeIf { it.isNotBlank() } }
            .getOrNull()

    // Reads accounts/{uid} once and takes one of three paths: restore an existing account, create
    // an incomplete one when a type is given, or report NeedsAccountType. Read failures are logged
    // by code and class only, and mapped with read wording.
    private fun loadAccountForUid(
        uid: String,
        verifiedIdentifier: VerifiedIdentifier,
        selectedAccountType: AccountType?,
        authProvider: String,
        onResult: (AuthSession?) -> Unit,
        onError: (AuthResult) -> Unit
    ) {
        val accountRef = firestore.collection("accounts").document(uid)
        FirebaseRuntimeConfig.logAccountResolution(
            context = appContext,
            stage = "accounts/{uid} read attempted"
        )
        accountRef.get()
            .addOnSuccessListener { snapshot ->
                val accountExists = snapshot.exists()
                val setupCompleted = snapshot.getBoolean("setupCompleted")
                val accountType = snapshot.getString("accountType")
                FirebaseRuntimeConfig.logAccountResolution(
                    context = appContext,
                    stage = "accounts/{uid} exists=$accountExists; setupCompleted=$setupCompleted; accountType=$accountType"
                )
                if (snapshot.exists()) {
                    restoreExistingAccount(uid, verifiedIdentifier, snapshot, onResult, onError)
                } else {
                    // With a selected type the account is created. Without one, for example after
                    // beginLogin, the result is NeedsAccountType through onError, so no session is
                    // stored.
                    selectedAccountType?.let { type ->
                        createIncompleteAccountIfMissing(
                            uid = uid,
                            verifiedIdentifier = verifiedIdentifier,
                            accountType = type,
                            authProvider = authProvider,
                            onResult = onResult,
                            onError = onError
                        )
                        return@addOnSuccessListener
                    }
                    onError(AuthResult.NeedsAccountType)
                }
            }
            .addOnFailureListener { error ->
                FirebaseRuntimeConfig.logAccountResolution(
                    context = appContext,
                    stage = error.safeFirestoreDiagnostic()
                )
                onError(error.toAccountResolutionResult())
            }
    }

    // Builds the session from the account document, loads the matching profile into the store, and
    // stores the session before calling back.
    private fun restoreExistingAccount(
        uid: String,
        verifiedIdentifier: VerifiedIdentifier,
        account: com.google.firebase.firestore.DocumentSnapshot,
        onResult: (AuthSession?) -> Unit,
        onError: (AuthResult) -> Unit
    ) {
        // Only "local" and "business" are accepted; any other value, or none, gives the repair
        // message and no session.
        val accountType = toAccountTypeOrNull(account.getString("accountType"))
        if (accountType == null) {
            onError(AuthResult.InvalidInput("This account data needs repair. Please contact support or try another account."))
            return
        }
        // A missing setupCompleted counts as false.
        val setupCompleted = account.getBoolean("setupCompleted") ?: false

        // createdAt is the account's Timestamp in epoch millis, or the current time from clock
        // when the field is absent.
        val createdAt = account.getTimestamp("createdAt")?.toDate()?.time ?: clock()
        // setupStep follows completion and type: an incomplete account gives 0, a complete
        // LocalUser gives 4 and a complete Business gives 5.
        val restoredSession = AuthSession(
            accountId = uid,
            accountType = accountType,
            verifiedIdentifier = verifiedIdentifier,
            setupCompleted = setupCompleted,
            signedIn = true,
            createdAt = createdAt,
            setupStep = if (!setupCompleted) 0 else if (accountType == AccountType.LocalUser) 4 else 5
        )

        val profileRef = if (accountType == AccountType.Business) {
            firestore.collection("businessProfiles").document(uid)
        } else {
            firestore.collection("userProfiles").document(uid)
        }
        profileRef.get()
            .addOnSuccessListener { profileSnapshot ->
                // A usable local profile on an account not marked complete gets its account document repaired.
                var shouldRepairLocalProfileMarker = false
                if (accountType == AccountType.Business) {
                    // A missing profile document does not fail the restore; the store simply keeps
                    // what it had.
                    toBusinessProfile(profileSnapshot)?.let(store::saveBusinessProfile)
                } else {
                    toUserProfile(profileSnapshot)?.let { profile ->
                        store.saveLocalUserProfile(profile)
                        shouldRepairLocalProfileMarker =
                            !setupCompleted && profile.isUsableLocalProfileForRecovery(uid)
                    }
                }
                // For example, an account with setupCompleted false whose user profile passes
                // isUsableLocalProfileForRecovery yields a session with setupCompleted true and
                // setupStep 4.
                val recoveredSession = if (shouldRepairLocalProfileMarker) {
                    restoredSession.copy(
                        setupCompleted = true,
                        setupStep = 4
                    )
                } else {
                    restoredSession
                }

                // The store holds the session and the pending state is gone before the callback
                // runs; the repair write starts only afterwards and is not awaited.
                store.saveActiveSession(recoveredSession)
                store.saveSessionRecord(recoveredSession)
                store.clearPendingAuth()
                onResult(recoveredSession)
                if (shouldRepairLocalProfileMarker) {
                    repairRecoveredLocalAccount(account)
                }
            }
            .addOnFailureListener { error ->
                FirebaseRuntimeConfig.logAccountResolution(
                    context = appContext,
                    stage = error.safeFirestoreDiagnostic()
                )
                // A failed profile read fails the whole restore, so no session is stored even
                // though the account itself was read.
                onError(error.toAccountResolutionResult())
            }
    }

    private fun repairRecoveredLocalAccount(account: com.google.firebase.firestore.DocumentSnapshot) {
        // The account document's id is the uid.
        val uid = account.id
        // The existing authProvider, createdAt and schemaVersion are carried over. A missing
        // schemaVersion counts as 1, and a missing provider takes the current user's label.
        val repairData = completedLocalAccountData(
            uid = uid,
            authProvider = account.getString("authProvider") ?: currentAuthProviderLabel(),
            createdAt = account.getTimestamp("createdAt") ?: FieldValue.serverTimestamp(),
            updatedAt = FieldValue.serverTimestamp(),
            schemaVersion = (account.getLong("schemaVersion") ?: 1L).toInt()
        )
        FirebaseRuntimeConfig.logProfileSetup(
            context = appContext,
            stage = "recover_completed_account",
            userDocumentExists = true,
            attemptedFields = LocalProfileSetupWriteTarget.Account.pathTemplate,
            writtenFields = repairData.keys
        )
        // set without merge replaces the account document with the repair data. A failure is only
        // logged, while the session already reports setup as complete.
        firestore.collection("accounts").document(uid).set(repairData)
            .addOnFailureListener { error ->
                FirebaseRuntimeConfig.logProfileSetup(
                    context = appContext,
                    stage = "recover_completed_account_failed",
                    userDocumentExists = true,
                    attemptedFields = LocalProfileSetupWriteTarget.Account.pathTemplate,
                    writtenFields = repairData.keys,
                    error = error
                )
            }
    }

    // The transaction reads accounts/{uid} again, so a document created after loadAccountForUid's
    // read is restored rather than overwritten. It returns the existing snapshot when there is
    // one, or null after queuing the new document.
    private fun createIncompleteAccountIfMissing(
        uid: String,
        verifiedIdentifier: VerifiedIdentifier,
        accountType: AccountType,
        authProvider: String,
        onResult: (AuthSession?) -> Unit,
        onError: (AuthResult) -> Unit
    ) {
        val accountRef = firestore.collection("accounts").document(uid)
        FirebaseRuntimeConfig.logAccountResolution(
            context = appContext,
            stage = "accounts/{uid} create incomplete attempted"
        )
        firestore.runTransaction { transaction ->
            val snapshot = transaction.get(accountRef)
            if (snapshot.exists()) {
                // An existing document with an unknown accountType aborts the transaction, and the
                // failure listener turns that into the repair message.
                toAccountTypeOrNull(snapshot.getString("accountType"))
                    ?: throw InvalidAccountDocumentException()
                snapshot
            } else {
                transaction.set(accountRef, incompleteAccountDocument(uid, accountType, authProvider))
                null
            }
        }.addOnSuccessListener { snapshot ->
            val existingAccount = snapshot?.takeIf { it.exists() }
            if (existingAccount != null) {
                restoreExistingAccount(uid, verifiedIdentifier, existingAccount, onResult, onError)
                return@addOnSuccessListener
            }
            // A new account's session is incomplete, takes its createdAt from clock, and leaves
            // setupStep at its default.
            val session = AuthSession(
                accountId = uid,
                accountType = accountType,
                verifiedIdentifier = verifiedIdentifier,
                setupCompleted = false,
                signedIn = true,
                createdAt = clock()
            )
            store.saveActiveSession(session)
            store.saveSessionRecord(session)
            store.clearPendingAuth()
            onResult(session)
        }.addOnFailureListener { error ->
                FirebaseRuntimeConfig.logAccountResolution(
                    context = appContext,
                    stage = error.safeFirestoreDiagnostic()
                )
                // Only InvalidAccountDocumentException gets the repair text; other failures are
                // mapped with create wording.
                onError(
                    if (error is InvalidAccountDocumentException) {
                        AuthResult.InvalidInput("This account data needs repair. Please contact support or try another account.")
                    } else {
                        error.toAccountCreationResult()
                    }
                )
            }
    }

    // The first account document: setupCompleted false, status "active", both timestamps as
    // server-timestamp values, and schemaVersion 1.
    private fun incompleteAccountDocument(
        uid: String,
        accountType: AccountType,
        authProvider: String
    ): Map<String, Any> = mapOf(
        "uid" to uid,
        "accountType" to accountType.firestoreValue,
        "setupCompleted" to false,
        "status" to "active",
        "authProvider" to authProvider,
        "createdAt" to FieldValue.serverTimestamp(),
        "updatedAt" to FieldValue.serverTimestamp(),
        "schemaVersion" to SCHEMA_VERSION
    )

    // Returns the pending type only during a signup; no pending state, or a login state, gives
    // null.
    private fun selectedAccountTypeForSignup(): AccountType? {
        val pending = store.loadPendingAuth() ?: return null
        return pending.accountType.takeIf { !pending.isLogin }
    }

    private fun isFirebaseReady(): Boolean {
        // Requires both the app's Firebase configuration check and an initialized FirebaseApp.
        return FirebaseRuntimeConfig.isConfigured(appContext) && FirebaseApp.getApps(appContext).isNotEmpty()
    }

    // True when any provider entry of the signed-in user is Google; no user gives false.
    private fun isGoogleProviderUser(): Boolean =
        auth.currentUser?.providerData?.any { it.providerId == GoogleAuthProvider.PROVIDER_ID } == true

    // The label written into account documents: "google" for a user linked to Google, otherwise
    // "email".
    internal fun currentAuthProviderLabel(): String = if (isGoogleProviderUser()) "google" else "email"

    internal class DuplicateHandleException : Exception("Duplicate handle")
    // Thrown inside Firestore transactions to abort them; callers recognise it by type or by class
    // name.
    internal class InvalidAccountDocumentException : Exception("Invalid account document")
    private companion object {
        const val COLLECTION_ACCOUNTS = "accounts"
        const val COLLECTION_BUSINESS_PROFILES = "businessProfiles"
        const val COLLECTION_HANDLES = "handles"
        const val COLLECTION_PUBLIC_DIRECTORY = "publicDirectory"
        const val COLLECTION_USER_PROFILES = "userProfiles"
        const val SCHEMA_VERSION = 1
    }
}

/**
 * Returns null for a missing document. Absent strings become empty, and absent flags for connect
 * requests, neighborhood and activity default to true.
 */
private fun toUserProfile(snapshot: DocumentSnapshot): UserProfile? = with(snapshot) {
    if (!exists()) return null
    return UserProfile(
        userId = getString("uid").orEmpty(),
        fullName = getString("fullName").orEmpty(),
        // Prefer the normalized username; fall back to the stored username.
        username = formatVisibleUsername(getString("usernameNormalized") ?: getString("username").orEmpty()),
        bio = getString("bio").orEmpty(),
        avatarValue = getString("avatarValue").orEmpty(),
        // When no avatar type is stored, derive it from the avatar value.
        avatarType = getString("avatarType")
            ?: if (getString("avatarValue").orEmpty().startsWith("https://")) "image" else "initials",
        currentCity = getString("currentCity").orEmpty(),
        neighborhood = getString("neighborhood").orEmpty(),
        hometown = getString("hometown").orEmpty(),
        interests = getStringList("interests"),
        citiesKnown = getStringList("citiesKnown"),
        travelHelpCities = getStringList("travelHelpCities"),
        roleTags = getStringList("roleTags"),
        profilePrivacy = getString("profilePrivacy") ?: "Public",
        allowConnectRequests = getBoolean("allowFriendRequests") ?: true,
        showNeighborhood = getBoolean("showNeighborhood") ?: true,
        showActivity = getBoolean("showActivity") ?: true,
        discoveryRadiusMode = getString("discoveryRadiusMode") ?: "city",
        discoveryRadiusMeters = (get("discoveryRadiusMeters") as? Number)?.toInt(),
        lastKnownApproxLatitude = getDouble("lastKnownApproxLatitude"),
        lastKnownApproxLongitude = getDouble("lastKnownApproxLongitude"),
        lastKnownLocationUpdatedAt = getTimestamp("lastKnownLocationUpdatedAt")?.toDate()?.time
    )
}

/**
 * The id is built from the owner, e.g. ownerAccountId "abc" gives "business-abc". A missing owner
 * gives "business-". verifiedPhone and verifiedEmail are always empty here and are never read
 * from the document.
 */
private fun toBusinessProfile(snapshot: DocumentSnapshot): BusinessProfile? = with(snapshot) {
    if (!exists()) return null
    val ownerAccountId = getString("ownerAccountId").orEmpty()
    // Absent booking numbers take defaults: 0 bookable tables, 8 guests, a 30-minute interval, 60
    // minutes of advance notice and a 7-day horizon. An absent createdAt gives 0, and the status
    // is read from "verificationStatus", defaulting to "Verified".
    return BusinessProfile(
        businessId = "business-${ownerAccountId}",
        ownerAccountId = ownerAccountId,
        businessName = getString("businessName").orEmpty(),
        businessHandle = getString("businessHandle").orEmpty(),
        category = getString("category").orEmpty(),
        description = getString("description").orEmpty(),
        avatarValue = getString("avatarValue").orEmpty(),
        verifiedPhone = "",
        verifiedEmail = "",
        city = getString("city").orEmpty(),
        neighborhood = getString("neighborhood").orEmpty(),
        publicAddress = getString("publicAddress").orEmpty(),
        openingHours = getString("openingHours").orEmpty(),
        services = getStringList("services"),
        priceRange = getString("priceRange").orEmpty(),
        showPhone = getBoolean("showPhone") ?: false,
        showEmail = getBoolean("showEmail") ?: false,
        showAddress = getBoolean("showAddress") ?: false,
        allowCustomerMessages = getBoolean("allowCustomerMessages") ?: true,
        accountVerificationStatus = getString("verificationStatus") ?: "Verified",
        createdAt = (get("createdAt") as? Timestamp)?.toDate()?.time ?: 0L,
        discoveryRadiusMode = getString("discoveryRadiusMode") ?: "city",
        discoveryRadiusMeters = (get("discoveryRadiusMeters") as? Number)?.toInt(),
        avatarType = getString("avatarType")
            ?: if (getString("avatarValue").orEmpty().startsWith("https://")) "image" else "initials",
        diningServices = getStringList("diningServices"),
        tableBookingEnabled = getBoolean("tableBookingEnabled") ?: false,
        onlineBookableTables = (get("onlineBookableTables") as? Number)?.toInt() ?: 0,
        maxGuestsPerBooking = (get("maxGuestsPerBooking") as? Number)?.toInt() ?: 8,
        bookingIntervalMinutes = (get("bookingIntervalMinutes") as? Number)?.toInt() ?: 30,
        minimumAdvanceMinutes = (get("minimumAdvanceMinutes") as? Number)?.toInt() ?: 60,
        bookingHorizonDays = (get("bookingHorizonDays") as? Number)?.toInt() ?: 7,
        galleryUrls = getStringList("galleryUrls"),
        paymentOnboardingStatus = getString("paymentOnboardingStatus") ?: "NOT_AVAILABLE",
        bannerImageUrl = getString("bannerImageUrl").orEmpty()
    )
}

private fun DocumentSnapshot.getStringList(field: String): List<String> {
    // A field that is not a list gives an empty list, and non-string entries are dropped, e.g.
    // ["a", 3, null] becomes ["a"].
    return (get(field) as? List<*>)
        ?.filterIsInstance<String>()
        .orEmpty()
}

private fun toAccountTypeOrNull(value: String?): AccountType? {
    // Matching is exact and case-sensitive, so "Local" maps to null.
    return when (value) {
        "local" -> AccountType.LocalUser
        "business" -> AccountType.Business
        else -> null
    }
}

/**
 * The infix and binds tighter than !=, so this tests whether the debuggable bit is set in the
 * flags.
 */
internal fun Context.isDebuggable(): Boolean = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

private fun Exception.toAuthResult(): AuthResult {
    // Checks run in order and the first match wins: the credential type, then class-name
    // fragments, then message fragments. For example, a class whose name contains "Network" and
    // whose message mentions quota gives the connection message, not ResendLimited.
    return when {
        this is FirebaseAuthInvalidCredentialsException -> AuthResult.InvalidInput("Authentication failed. Please try again.")
        javaClass.simpleName.contains("TooManyRequests", ignoreCase = true) -> AuthResult.ResendLimited
        javaClass.simpleName.contains("MissingActivity", ignoreCase = true) -> AuthResult.InvalidInput("App verification failed. Check Firebase configuration.")
        javaClass.simpleName.contains("Network", ignoreCase = true) -> AuthResult.InvalidInput("Authentication could not be completed. Check your connection and try again.")
        message?.contains("CONFIGURATION_NOT_FOUND", ignoreCase = true) == true -> AuthResult.ConfigurationError
        message?.contains("quota", ignoreCase = true) == true -> AuthResult.ResendLimited
        else -> AuthResult.UnknownError("Authentication could not be completed. Check your connection and try again.")
    }
}

/**
 * privateMessage affects only failures that none of the checks above it recognise.
 */
private fun Exception.toEmailAuthResult(privateMessage: Boolean = false): AuthResult {
    return when {
        this is FirebaseAuthUserCollisionException -> AuthResult.AccountCollision
        javaClass.simpleName.contains("InvalidCredentials", ignoreCase = true) -> AuthResult.InvalidInput("Incorrect email or password.")
        javaClass.simpleName.contains("InvalidUser", ignoreCase = true) -> AuthResult.InvalidInput("Incorrect email or password.")
        javaClass.simpleName.contains("WeakPassword", ignoreCase = true) -> AuthResult.InvalidInput("Use a stronger password.")
        javaClass.simpleName.contains("Network", ignoreCase = true) -> AuthResult.InvalidInput("Check your connection and try again.")
        privateMessage -> AuthResult.Success()
        else -> AuthResult.UnknownError("Authentication could not be completed. Please try again.")
    }
}

private fun Exception.toEmailVerificationRefreshResult(): AuthResult {
    // A network failure is recognised by class name, or by "network" anywhere in the message in
    // any case.
    val isNetworkError = javaClass.simpleName.contains("Network", ignoreCase = true) ||
        message?.contains("network", ignoreCase = true) == true
    return if (isNetworkError) {
        AuthResult.InvalidInput("Could not refresh verification status. Check your connection and try again.")
    } else {
        AuthResult.InvalidInput("Authentication status could not be confirmed. Please try again.")
    }
}

/** Maps a failure while reading the account to a user-facing message. */
private fun Exception.toAccountResolutionResult(): AuthResult = AuthResult.InvalidInput(
    FirestoreAccountResolutionErrorMapper.messageFor(
        codeName = (this as? FirebaseFirestoreException)?.code?.name,
        exceptionClassName = javaClass.simpleName,
        message = message,
        operation = "read"
    )
)

/** Maps a failure while creating the account to a user-facing message. */
private fun Exception.toAccountCreationResult(): AuthResult = AuthResult.InvalidInput(
    FirestoreAccountResolutionErrorMapper.messageFor(
        codeName = (this as? FirebaseFirestoreException)?.code?.name,
        exceptionClassName = javaClass.simpleName,
        message = message,
        operation = "create"
    )
)

private fun Exception.toProfileSetupResult(): AuthResult {
    // The username-taken check runs before the generic mapping, so a taken name is reported as
    // UsernameAlreadyUsed.
    if (LocalProfileSetupErrorMapper.isUsernameTaken(javaClass.simpleName, message)) {
        return AuthResult.UsernameAlreadyUsed
    }
    // Map the Firestore code and exception class to a specific message.
    return AuthResult.InvalidInput(
        LocalProfileSetupErrorMapper.messageFor(
            codeName = (this as? FirebaseFirestoreException)?.code?.name,
            exceptionClassName = javaClass.simpleName,
            message = message
        )
    )
}

private fun Exception.toBusinessProfileSetupResult(): AuthResult {
    if (BusinessProfileSetupErrorMapper.isHandleTaken(javaClass.simpleName, message)) {
        return AuthResult.BusinessHandleAlreadyUsed
    }
    // Matches by class name, which catches the InvalidAccountDocumentException thrown in the setup
    // transaction.
    if (javaClass.simpleName.contains("InvalidAccountDocument", ignoreCase = true)) {
        return AuthResult.InvalidInput("Your account setup is incomplete. Please log in again.")
    }
    // Map the Firestore code and exception class to a specific message.
    return AuthResult.InvalidInput(
        BusinessProfileSetupErrorMapper.messageFor(
            codeName = (this as? FirebaseFirestoreException)?.code?.name,
            exceptionClassName = javaClass.simpleName,
            message = message
        )
    )
}

/**
 * Sanitizes raw exception text for diagnostics: redacts e-mail addresses, long
 * numbers and credential-like values, flattens line breaks and caps the length
 * at 300 characters.
 */
internal fun safeProfileSetupDiagnosticMessage(original: String?): String {
    if (original.isNullOrBlank()) return "none"
    return original
        .replace(Regex("""[A-Z0-9._%+-]+@[A-Z0-9.-]+\.[A-Z]{2,}""", RegexOption.IGNORE_CASE), "[redacted-email]")
        .replace(Regex("""\+?\d[\d -]{6,}\d"""), "[redacted-number]")
        .replace(Regex("""(?i)(password|token|otp|verificationId)\s*[:=]\s*\S+"""), "$1=[redacted]")
        .replace('\n', ' ')
        .replace('\r', ' ')
        .take(300)
}

/** Firestore failure descriptor that never includes the raw exception message. */
private fun Exception.safeFirestoreDiagnostic(): String {
    // Uses only the Firestore code name, or "none" for other exceptions, plus the class name.
    val code = (this as? FirebaseFirestoreException)?.code?.name ?: "none"
    return "firestore error; code=$code; exception=${javaClass.simpleName}"
}

/** Maps a Google sign-in failure to a user-facing result. */
private fun Throwable.toGoogleAuthResult(): AuthResult {
    val className = javaClass.simpleName
    // Order matters: cancellation and no-credential are checked before the configuration policy
    // and the general GetCredentialException branch, so those two always keep their own results. A
    // GetCredentialException that points to the network asks the user to check the connection.
    return when {
        this is GetCredentialCancellationException ->
            AuthResult.Cancelled
        this is NoCredentialException ->
            AuthResult.InvalidInput("No Google Account was found on this device. Add a Google account or use email login.")
        GoogleAuthErrorPolicy.isConfigurationFailure(className, message) ->
            AuthResult.InvalidInput("Google sign-in is not configured for this build.")
        this is GetCredentialException ->
            if (className.contains("Network", ignoreCase = true) ||
                message?.contains("network", ignoreCase = true) == true) {
                AuthResult.InvalidInput("Couldn't sign in. Check your connection and try again.")
            } else {
                AuthResult.UnknownError("Google sign-in failed. Please try again.")
            }
        // A ClearCredentialException maps to Success, so such a failure never reports an error
        // through this mapping.
        this is ClearCredentialException -> {
            // A failure to clear credentials is non-fatal.
            AuthResult.Success()
        }
        // A collision raised while signing in with the Google credential becomes AccountCollision.
        this is FirebaseAuthUserCollisionException ->
            AuthResult.AccountCollision
        else ->
            AuthResult.UnknownError("Google sign-in failed. Please try again.")
    }
}
