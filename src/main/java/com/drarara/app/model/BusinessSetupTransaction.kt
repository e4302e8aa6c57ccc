/*
 * Runs as a Firestore transaction that finishes business setup by writing the account, business
 * profile and handle reservation documents together. All three documents are read before any
 * write, as Firestore transactions require. The account must already exist with accountType
 * "business", and the handle must be unclaimed or owned by this uid. Each written map keeps the
 * stored createdAt where one exists and otherwise uses a server timestamp, and each write is
 * logged just before it is queued. Any thrown exception aborts the transaction, so either all
 * three writes commit or none do.
 */
package com.drarara.app.model

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Transaction

internal class BusinessSetupTransaction(
    private val accountRef: DocumentReference,
    private val profileRef: DocumentReference,
    private val handleRef: DocumentReference,
    private val firebaseUid: String,
    private val repository: FirebaseAuthRepository,
    private val normalizedProfile: BusinessProfile,
    private val validation: BusinessHandleValidationResult
) : Transaction.Function<Void?> {
    override fun apply(transaction: Transaction): Void? {
        val accountSnapshot = transaction.get(accountRef)
        val profileSnapshot = transaction.get(profileRef)
        val handleSnapshot = transaction.get(handleRef)

        if (!accountSnapshot.exists() || accountSnapshot.getString("accountType") != "business") {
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

        // One sentinel serves every write, so each updatedAt, and each createdAt that was not
        // already stored, resolves to the commit time on the server.
        val serverTimestamp = FieldValue.serverTimestamp()
        // authProvider and schemaVersion carry over from the stored account, defaulting to the
        // repository's current provider label and to 1.
        val completeAccount = completedBusinessAccountData(
            uid = firebaseUid,
            authProvider = accountSnapshot.getString("authProvider")
                ?: repository.currentAuthProviderLabel(),
            createdAt = accountSnapshot.getTimestamp("createdAt") ?: serverTimestamp,
            updatedAt = serverTimestamp,
            schemaVersion = (accountSnapshot.getLong("schemaVersion") ?: 1L).toInt()
        )
        val completeProfile = normalizedProfile.toSafeFirestoreBusinessProfileData(
            createdAt = profileSnapshot.getTimestamp("createdAt") ?: serverTimestamp,
            updatedAt = serverTimestamp
        )
        val completeHandle = businessHandleReservationData(
            uid = firebaseUid,
            normalizedHandle = validation.normalized,
            createdAt = handleSnapshot.getTimestamp("createdAt") ?: serverTimestamp,
            updatedAt = serverTimestamp
        )

        // Firestore may rerun this function when the documents change underneath it, so a step can
        // be logged more than once for a single commit.
        FirebaseRuntimeConfig.logProfileSetup(
            repository.appContext,
            "1_business_core_account",
            true,
            BusinessProfileSetupWriteTarget.Account.pathTemplate,
            completeAccount.keys
        )
        transaction.set(accountRef, completeAccount)

        FirebaseRuntimeConfig.logProfileSetup(
            repository.appContext,
            "2_business_core_profile",
            true,
            BusinessProfileSetupWriteTarget.BusinessProfile.pathTemplate,
            completeProfile.keys
        )
        transaction.set(profileRef, completeProfile)

        FirebaseRuntimeConfig.logProfileSetup(
            repository.appContext,
            "3_business_core_handle",
            true,
            BusinessProfileSetupWriteTarget.Handle.pathTemplate,
            completeHandle.keys
        )
        transaction.set(handleRef, completeHandle)
        return null
    }
}
