/*
 * Keeps the signed-in user's business follows in Firestore. One live query lists every business
 * the user follows, and two listeners combine the user's own follow record with the business's
 * follower count into one state. Follow and unfollow write or delete that single record. All four
 * operations start from the current FirebaseAuth uid. Without one, the observers return a
 * subscription that does nothing, and the write actions report the session message. Because the
 * record id is built from the business id and the follower uid, following twice reaches the same
 * document and does not add a second one.
 */
package com.drarara.app.model

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Follow records are stored in their own collection, separate from public
 * business profiles, under `{businessUid}_{customerUid}`; the aggregate
 * follower count is read from a separate stats document.
 */
class FirebaseBusinessFollowRepository(
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
) : BusinessFollowRepository {

    override fun observeFollowedBusinessIds(
        onUpdate: (Set<String>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        val uid = auth.currentUser?.uid
        // A missing session is reported as an error here, unlike observeBusinessFollowState, which
        // emits a default state without an error.
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return FriendSubscription {}
        }

        val registration = firestore
            .collection(BUSINESS_FOLLOWERS)
            .whereEqualTo("followerUid", uid)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    onError(error.message ?: "Followed businesses could not be loaded.")
                    return@addSnapshotListener
                }
                // Blank businessId values are skipped and duplicates collapse in the set. After a
                // listener error nothing is emitted, so the last set stays in effect.
                onUpdate(
                    snapshot?.documents
                        ?.mapNotNull { it.getString("businessId") }
                        ?.filter { it.isNotBlank() }
                        ?.toSet()
                        .orEmpty()
                )
            }
        return FriendSubscription(registration::remove)
    }

    override fun observeBusinessFollowState(
        businessId: String,
        onUpdate: (BusinessFollowState) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        val uid = auth.currentUser?.uid
        // When there is no session or the business id is blank, the default state is emitted once
        // and no listener is attached.
        if (uid.isNullOrBlank() || businessId.isBlank()) {
            onUpdate(BusinessFollowState())
            return FriendSubscription {}
        }

        // Both listeners write these captured locals, and each one emits the combined pair. The
        // first emission can therefore carry the other listener's default: if the follow record
        // arrives first the state is (true, 0), and when the stats document arrives it becomes
        // (true, 12).
        var isFollowing = false
        var followerCount = 0L

        fun emitState() {
            onUpdate(
                BusinessFollowState(
                    isFollowing = isFollowing,
                    followerCount = followerCount
                )
            )
        }

        val followerRegistration = firestore
            .collection(BUSINESS_FOLLOWERS)
            .document(businessFollowId(businessId, uid))
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    onError(error.message ?: "Follow status could not be loaded.")
                    return@addSnapshotListener
                }
                // A missing follow document means the user is not following.
                isFollowing = snapshot?.exists() == true
                emitState()
            }
        val statsRegistration = firestore
            .collection(BUSINESS_FOLLOW_STATS)
            .document(businessId)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    onError(error.message ?: "Follower count could not be loaded.")
                    return@addSnapshotListener
                }
                // A missing document or field counts as zero, and a negative stored count is
                // clamped, so -3 is shown as 0.
                followerCount = snapshot?.getLong("followerCount")?.coerceAtLeast(0L) ?: 0L
                emitState()
            }
        // Closing must remove both listeners, because each one keeps updating the shared state on
        // its own.
        return FriendSubscription {
            followerRegistration.remove()
            statsRegistration.remove()
        }
    }

    override fun follow(profile: BusinessProfile, onResult: (BusinessFollowResult) -> Unit) {
        val uid = auth.currentUser?.uid
        // The owner's account id is preferred as the follow target, and the profile's businessId
        // is used only when that id is blank.
        val businessId = profile.ownerAccountId.takeIf { it.isNotBlank() } ?: profile.businessId
        if (uid.isNullOrBlank()) {
            onResult(BusinessFollowResult.Error(SESSION_ERROR))
            return
        }
        // Matching the uid to the target id is how a user following their own business is caught.
        // A blank target is reported with the same message.
        if (businessId.isBlank() || uid == businessId) {
            onResult(BusinessFollowResult.Error("You cannot follow your own business."))
            return
        }

        val followRef = firestore
            .collection(BUSINESS_FOLLOWERS)
            .document(businessFollowId(businessId, uid))
        // set replaces the whole document, so following again gives createdAt a new server time.
        // businessOwnerUid holds the same value as businessId.
        followRef
            .set(
                mapOf(
                    "businessId" to businessId,
                    "businessOwnerUid" to businessId,
                    "followerUid" to uid,
                    "createdAt" to FieldValue.serverTimestamp()
                )
            )
            .addOnSuccessListener { onResult(BusinessFollowResult.Success) }
            .addOnFailureListener { writeError ->
                // If the write fails but a follow record for this user already
                // exists, treat it as success.
                followRef.get()
                    .addOnSuccessListener { snapshot ->
                        if (snapshot.exists() && snapshot.getString("followerUid") == uid) {
                            onResult(BusinessFollowResult.Success)
                        } else {
                            // Both failure branches report the original write error's message, not
                            // anything from the follow-up read.
                            onResult(
                                BusinessFollowResult.Error(
                                    writeError.message ?: "Business could not be followed."
                                )
                            )
                        }
                    }
                    .addOnFailureListener {
                        onResult(
                            BusinessFollowResult.Error(
                                writeError.message ?: "Business could not be followed."
                            )
                        )
                    }
            }
    }

    override fun unfollow(businessId: String, onResult: (BusinessFollowResult) -> Unit) {
        val uid = auth.currentUser?.uid
        if (uid.isNullOrBlank()) {
            onResult(BusinessFollowResult.Error(SESSION_ERROR))
            return
        }

        // businessId is not checked for blanks here, and the delete targets the id built from
        // whatever value was passed.
        firestore
            .collection(BUSINESS_FOLLOWERS)
            .document(businessFollowId(businessId, uid))
            .delete()
            .addOnSuccessListener { onResult(BusinessFollowResult.Success) }
            .addOnFailureListener { error ->
                onResult(
                    BusinessFollowResult.Error(
                        error.message ?: "Business could not be unfollowed."
                    )
                )
            }
    }

    /**
     * Holds the two collection names and the message shared by every no-session path.
     */
    private companion object {
        const val BUSINESS_FOLLOWERS = "businessFollowers"
        const val BUSINESS_FOLLOW_STATS = "businessFollowStats"
        const val SESSION_ERROR = "Your session expired. Please log in again."
    }
}
