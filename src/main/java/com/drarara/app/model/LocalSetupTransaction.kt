/*
 * Runs as a Firestore transaction that finishes local-user setup by writing the account, user
 * profile, username handle reservation and public directory entry together. All four documents are
 * read before any write, as Firestore transactions require. The account must already exist with
 * accountType "local", and the handle must be unclaimed or owned by this uid. Each map keeps the
 * stored createdAt where one exists and otherwise uses a server timestamp, and every write is
 * logged just before it is queued. A thrown exception aborts the transaction, so either all four
 * writes commit or none do.
 */
package com.drarara.app.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Transaction
import java.util.Date

internal class LocalSetupTransaction(
    private val accountRef: DocumentReference,
    private val profileRef: DocumentReference,
    private val handleRef: DocumentReference,
    private val directoryRef: DocumentReference,
    private val firebaseUid: String,
    private val repository: FirebaseAuthRepository,
    private val normalizedProfile: UserProfile,
    private val validation: UsernameValidationResult
) : Transaction.Function<Void?> {
    override fun apply(transaction: Transaction): Void? {
        val accountSnapshot: DocumentSnapshot = transaction.get(accountRef)
        val profileSnapshot: DocumentSnapshot = transaction.get(profileRef)
        val handleSnapshot: DocumentSnapshot = transaction.get(handleRef)
        // The directory snapshot is used only to keep its existing createdAt.
        val directorySnapshot: DocumentSnapshot = transaction.get(directoryRef)
        if (!accountSnapshot.exists()) {
            throw FirebaseAuthRepository.InvalidAccountDocumentException()
        }
        // A missing account and a wrong account type throw the same exception, so callers cannot
        // tell them apart.
        if (accountSnapshot.getString("accountType") != "local") {
            throw FirebaseAuthRepository.InvalidAccountDocumentException()
        }
        // A handle reserved by another account cannot be taken over.
        val handleOwnerUid = handleSnapshot.getString("ownerUid")
            ?: handleSnapshot.getString("uid")
        // The owner comes from ownerUid, falling back to uid. An existing handle document with
        // neither field counts as foreign and fails. A missing document passes because exists() is
        // false.
        if (handleSnapshot.exists() && handleOwnerUid != firebaseUid) {
            throw FirebaseAuthRepository.DuplicateHandleException()
        }

        val serverTimestamp = FieldValue.serverTimestamp()
        // authProvider and schemaVersion carry over from the stored account, defaulting to the
        // repository's current provider label and to 1.
        val completeAccount = completedLocalAccountData(
            uid = firebaseUid,
            authProvider = accountSnapshot.getString("authProvider")
                ?: repository.currentAuthProviderLabel(),
            createdAt = accountSnapshot.getTimestamp("createdAt") ?: serverTimestamp,
            updatedAt = serverTimestamp,
            schemaVersion = (accountSnapshot.getLong("schemaVersion") ?: 1L).toInt()
        )
        // lastKnownLocationUpdatedAt is read as epoch milliseconds and wrapped in a Firestore
        // Timestamp. For example, 0 becomes the Unix epoch, and null stays null.
        val completeProfile = normalizedProfile.toSafeFirestoreUserProfileData(
            createdAt = profileSnapshot.getTimestamp("createdAt") ?: serverTimestamp,
            updatedAt = serverTimestamp,
            lastKnownLocationUpdatedAtValue = normalizedProfile.lastKnownLocationUpdatedAt?.let { Timestamp(Date(it)) }
        )
        // The reservation stores both validation.normalized and validation.display for this uid.
        val completeHandle = localHandleReservationData(
            uid = firebaseUid,
            normalizedUsername = validation.normalized,
            displayUsername = validation.display,
            createdAt = handleSnapshot.getTimestamp("createdAt") ?: serverTimestamp,
            updatedAt = serverTimestamp
        )
        // The public entry is built from the same normalized profile as the private profile, so
        // the two stay consistent within one commit.
        val completeDirectory = normalizedProfile.toSafePublicDirectoryData(
            createdAt = directorySnapshot.getTimestamp("createdAt") ?: serverTimestamp,
            updatedAt = serverTimestamp
        )

        // Firestore may rerun this function when the documents change underneath it, so a step can
        // be logged more than once for a single commit.
        FirebaseRuntimeConfig.logProfileSetup(
            repository.appContext,
            "1_core_account",
            true,
            LocalProfileSetupWriteTarget.Account.pathTemplate,
            completeAccount.keys
        )
        transaction.set(accountRef, completeAccount)

        FirebaseRuntimeConfig.logProfileSetup(
            repository.appContext,
            "2_core_user_profile",
            true,
            LocalProfileSetupWriteTarget.UserProfile.pathTemplate,
            completeProfile.keys
        )
        transaction.set(profileRef, completeProfile)

        FirebaseRuntimeConfig.logProfileSetup(
            repository.appContext,
            "3_core_handle",
            true,
            LocalProfileSetupWriteTarget.Handle.pathTemplate,
            completeHandle.keys
        )
        transaction.set(handleRef, completeHandle)

        FirebaseRuntimeConfig.logProfileSetup(
            repository.appContext,
            "4_core_public_directory",
            true,
            LocalProfileSetupWriteTarget.PublicDirectory.pathTemplate,
            completeDirectory.keys
        )
        transaction.set(directoryRef, completeDirectory)
        return null
    }
}
