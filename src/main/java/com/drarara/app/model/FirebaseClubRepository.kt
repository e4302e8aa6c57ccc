/*
 * Firestore-backed club repository that reads clubs, tracks the signed-in user's memberships and
 * pending join requests, and writes clubs, memberships and join requests. Public methods first
 * resolve the uid from FirebaseAuth and report the session message through their callback when no
 * user is found. All results arrive asynchronously through the callbacks. The observe methods
 * return a FriendSubscription whose closure removes the snapshot listeners, so callers must invoke
 * it to stop updates. Joining and requesting first go through ensureClubDocument before writing
 * the membership or request, while creation and sync use one write batch for club, search-index
 * entry and owner membership.
 */
package com.drarara.app.model

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

/**
 * Both dependencies default to the process-wide Firebase instances, so callers can pass other
 * instances through the constructor instead.
 */
class FirebaseClubRepository(
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance(),
) : ClubRepository {
    /**
     * Null when nobody is signed in; every other method derives its uid from here.
     */
    override fun currentUserUid(): String? = auth.currentUser?.uid

    override fun observeClubs(
        onUpdate: (List<Club>) -> Unit,
        onError: (String) -> Unit,
    ): FriendSubscription {
        val uid = currentUserUid()
        // Without a user no listener is registered, and the returned no-op subscription still lets
        // callers dispose it unconditionally.
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return FriendSubscription { }
        }

        logClubReadAttempt(ClubFirestoreFeature.Clubs, uid)
        // The listener covers the whole clubs collection with no filter, so each change delivers
        // the full mapped list again, not a diff.
        val registration = firestore.collection(CLUBS)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    logClubReadFailure(ClubFirestoreFeature.Clubs, uid, error)
                    onError("Could not load clubs.")
                    return@addSnapshotListener
                }

                // A null snapshot yields an empty list, and documents for which toClub returns
                // null are silently dropped.
                onUpdate(
                    snapshot?.documents
                        .orEmpty()
                        .mapNotNull { it.toClub() },
                )
            }
        return FriendSubscription { registration.remove() }
    }

    /**
     * Two reads run one after the other, club ids first and then this user's memberships, and only
     * then is a single batch written; a failure at either read stops the chain and reports an
     * error.
     */
    override fun syncSearchableClubs(clubs: List<Club>, onResult: (ClubActionResult) -> Unit) {
        val uid = currentUidOrError(onResult) ?: return
        logClubReadAttempt(ClubFirestoreFeature.Sync, uid)
        firestore.collection(CLUBS)
            .get()
            .addOnSuccessListener { existingClubSnapshot ->
                val existingClubIds = existingClubSnapshot.documents.mapNotNull { it.id }.toSet()
                firestore.collection(CLUB_MEMBERSHIPS)
                    .whereEqualTo("uid", uid)
                    .get()
                    .addOnSuccessListener { membershipSnapshot ->
                        val existingMembershipIds = membershipSnapshot.documents.mapNotNull { it.id }.toSet()
                        // For example, with clubs A (creatorId = uid) and B (another creator),
                        // existing club ids {B} and no membership for A, missingClubs is [A] and
                        // missingOwnerMemberships is [A].
                        val missingClubs = clubs.filter { it.id !in existingClubIds }
                        val missingOwnerMemberships = clubs.filter {
                            it.creatorId == uid && membershipId(it.id, uid) !in existingMembershipIds
                        }
                        // When nothing is missing, no batch is committed and success is reported
                        // at once.
                        if (missingClubs.isEmpty() && missingOwnerMemberships.isEmpty()) {
                            onResult(ClubActionResult.Success)
                            return@addOnSuccessListener
                        }

                        // One server-timestamp sentinel is shared by every write in the batch;
                        // Firestore resolves it when the batch is committed.
                        val serverNow = FieldValue.serverTimestamp()
                        val batch = firestore.batch()
                        missingClubs.forEach { club ->
                            batch.set(
                                firestore.collection(CLUBS).document(club.id),
                                club.toFirestoreMap(uid, if (club.creatorId == uid) "user" else "demo"),
                            )
                            // Each missing club also gets its search-index entry in the same
                            // batch, so a successful commit never leaves one without the other.
                            val searchEntry = club.toSearchIndexEntry(uid)
                            batch.set(
                                firestore.collection("searchIndex").document(searchEntry.id),
                                searchEntry.toFirestoreData(serverNow, serverNow),
                            )
                        }
                        missingOwnerMemberships.forEach { club ->
                            val membershipId = membershipId(club.id, uid)
                            batch.set(
                                firestore.collection(CLUB_MEMBERSHIPS).document(membershipId),
                                mapOf(
                                    "membershipId" to membershipId,
                                    "clubId" to club.id,
                                    "uid" to uid,
                                    "role" to "owner",
                                    "status" to "active",
                                    "joinedAt" to serverNow,
                                    "updatedAt" to serverNow,
                                ),
                            )
                        }

                        // The batch is atomic: on failure none of the club, index or membership
                        // writes are applied.
                        batch.commit()
                            .addOnSuccessListener { onResult(ClubActionResult.Success) }
                            .addOnFailureListener { error ->
                                onResult(ClubActionResult.Error(error.clubMessage()))
                            }
                    }
                    .addOnFailureListener { error ->
                        logClubReadFailure(ClubFirestoreFeature.Sync, uid, error)
                        onResult(ClubActionResult.Error(error.clubMessage()))
                    }
            }
            .addOnFailureListener { error ->
                logClubReadFailure(ClubFirestoreFeature.Sync, uid, error)
                onResult(ClubActionResult.Error(error.clubMessage()))
            }
    }

    override fun observeOwnMemberships(
        onUpdate: (ClubMembershipState) -> Unit,
        onError: (String) -> Unit,
    ): FriendSubscription {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return FriendSubscription { }
        }

        // Both listener closures capture these two sets. Each listener replaces only its own set,
        // so every emission pairs the newest value of one with the last known value of the other.
        var memberClubIds = emptySet<String>()
        var pendingClubIds = emptySet<String>()
        // Both listeners publish the combined state of memberships and pending requests.
        fun emitMembershipState() {
            onUpdate(ClubMembershipState(memberClubIds, pendingClubIds))
        }

        logClubReadAttempt(ClubFirestoreFeature.Memberships, uid)
        val membershipRegistration = firestore.collection(CLUB_MEMBERSHIPS)
            .whereEqualTo("uid", uid)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    logClubReadFailure(ClubFirestoreFeature.Memberships, uid, error)
                    onError("Could not load your joined clubs.")
                    return@addSnapshotListener
                }

                // Only documents with status "active" count as memberships, and documents without
                // a clubId are skipped.
                memberClubIds = snapshot?.documents
                    .orEmpty()
                    .filter { it.getString("status") == "active" }
                    .mapNotNull { it.getString("clubId") }
                    .toSet()
                emitMembershipState()
            }

        logClubReadAttempt(ClubFirestoreFeature.JoinRequests, uid)
        val requestRegistration = firestore.collection(CLUB_JOIN_REQUESTS)
            .whereEqualTo("fromUid", uid)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    logClubReadFailure(ClubFirestoreFeature.JoinRequests, uid, error)
                    onError("Could not load your club join requests.")
                    return@addSnapshotListener
                }

                // Only "pending" requests are kept, so requests with any other status disappear
                // from the pending set.
                pendingClubIds = snapshot?.documents
                    .orEmpty()
                    .filter { it.getString("status") == "pending" }
                    .mapNotNull { it.getString("clubId") }
                    .toSet()
                emitMembershipState()
            }

        // Disposing removes both listeners together; removing only one would keep emitting
        // half-updated state.
        return FriendSubscription {
            membershipRegistration.remove()
            requestRegistration.remove()
        }
    }

    override fun searchClubs(
        query: String,
        onResult: (List<Club>) -> Unit,
        onError: (String) -> Unit,
    ) {
        if (currentUserUid().isNullOrBlank()) {
            onError(SESSION_ERROR)
            return
        }
        // A query that normalizes to blank returns an empty list without reading Firestore.
        val normalizedQuery = clubSearchToken(query)
        if (normalizedQuery.isBlank()) {
            onResult(emptyList())
            return
        }

        logClubReadAttempt(ClubFirestoreFeature.Search, currentUserUid())
        // whereArrayContains matches the single normalized token exactly against the
        // searchKeywords array, and limit caps results at 20 clubs.
        firestore.collection(CLUBS)
            .whereArrayContains("searchKeywords", normalizedQuery)
            .limit(20)
            .get()
            .addOnSuccessListener { snapshot ->
                onResult(snapshot.documents.mapNotNull { it.toClub() })
            }
            .addOnFailureListener { error ->
                logClubReadFailure(ClubFirestoreFeature.Search, currentUserUid(), error)
                onError(error.clubMessage())
            }
    }

    override fun joinPublicClub(club: Club, onResult: (ClubActionResult) -> Unit) {
        // Private clubs are refused here and must go through requestPrivateClub.
        if (club.isPrivate) {
            onResult(ClubActionResult.Error("Request access to join this private club."))
            return
        }

        val action = ClubWriteAction.JoinPublic
        val uid = currentUserUid()
        // The attempt is logged before the session check, so a missing session is still recorded
        // with the flag false.
        logClubWriteAttempt(action, club.id, "$CLUBS/${club.id}", !uid.isNullOrBlank())
        if (uid.isNullOrBlank()) {
            onResult(ClubActionResult.Error(SESSION_ERROR))
            return
        }

        // Only an Error from ensureClubDocument stops the join; any other result proceeds to
        // writing the membership.
        ensureClubDocument(club, action) { ensureResult ->
            when (ensureResult) {
                is ClubActionResult.Error -> onResult(ensureResult)
                else -> createActiveMembership(club, action, onResult)
            }
        }
    }

    override fun requestPrivateClub(club: Club, onResult: (ClubActionResult) -> Unit) {
        // Public clubs are routed to the direct join instead of creating a request.
        if (!club.isPrivate) {
            joinPublicClub(club, onResult)
            return
        }

        val action = ClubWriteAction.RequestPrivate
        val uid = currentUserUid()
        logClubWriteAttempt(action, club.id, "$CLUBS/${club.id}", !uid.isNullOrBlank())
        if (uid.isNullOrBlank()) {
            onResult(ClubActionResult.Error(SESSION_ERROR))
            return
        }

        ensureClubDocument(club, action) { ensureResult ->
            if (ensureResult is ClubActionResult.Error) {
                onResult(ensureResult)
                return@ensureClubDocument
            }

            // The request document id comes from the same membershipId helper as memberships, so
            // repeat requests by this user for one club hit one document.
            val requestId = membershipId(club.id, uid)
            val requestRef = firestore.collection(CLUB_JOIN_REQUESTS).document(requestId)
            val serverNow = FieldValue.serverTimestamp()
            logClubWriteAttempt(action, club.id, "$CLUB_JOIN_REQUESTS/{clubId_uid}", true)
            // set without merge replaces any earlier request document, resetting status to
            // "pending" and createdAt to the server time.
            requestRef
                .set(
                    mapOf(
                        "requestId" to requestId,
                        "clubId" to club.id,
                        "fromUid" to uid,
                        "status" to "pending",
                        "createdAt" to serverNow,
                        "updatedAt" to serverNow,
                    ),
                )
                .addOnSuccessListener {
                    onResult(ClubActionResult.Success)
                }
                .addOnFailureListener { error ->
                    logClubWriteFailure(action, club.id, "$CLUB_JOIN_REQUESTS/{clubId_uid}", true, error)
                    onResult(ClubActionResult.Error(action.userMessage))
                }
        }
    }

    override fun createOwnedClub(club: Club, onResult: (ClubActionResult) -> Unit) {
        val uid = currentUidOrError(onResult) ?: return
        // creatorId is overwritten with the current uid whatever the caller passed, which also
        // makes toFirestoreMap use the "user" tag.
        val ownedClub = club.copy(creatorId = uid)
        val membershipId = membershipId(ownedClub.id, uid)
        val serverNow = FieldValue.serverTimestamp()
        // Club, search-index entry and owner membership go in one batch, so either all three exist
        // after commit or none do.
        val batch = firestore.batch()
        batch.set(
            firestore.collection(CLUBS).document(ownedClub.id),
            ownedClub.toFirestoreMap(uid, "user"),
        )
        ownedClub.toSearchIndexEntry(uid).let { searchEntry ->
            batch.set(
                firestore.collection("searchIndex").document(searchEntry.id),
                searchEntry.toFirestoreData(serverNow, serverNow),
            )
        }
        batch.set(
            firestore.collection(CLUB_MEMBERSHIPS).document(membershipId),
            mapOf(
                "membershipId" to membershipId,
                "clubId" to ownedClub.id,
                "uid" to uid,
                "role" to "owner",
                "status" to "active",
                "joinedAt" to serverNow,
                "updatedAt" to serverNow,
            ),
        )

        batch.commit()
            .addOnSuccessListener { onResult(ClubActionResult.Success) }
            .addOnFailureListener { error ->
                onResult(ClubActionResult.Error(error.clubMessage()))
            }
    }

    /**
     * Writes a plain "member" membership; it is only reached after ensureClubDocument has
     * succeeded.
     */
    private fun createActiveMembership(
        club: Club,
        action: ClubWriteAction,
        onResult: (ClubActionResult) -> Unit,
    ) {
        val uid = currentUidOrError(onResult) ?: return
        val membershipRef = firestore.collection(CLUB_MEMBERSHIPS)
            .document(membershipId(club.id, uid))
        logClubWriteAttempt(action, club.id, "$CLUB_MEMBERSHIPS/{clubId_uid}", true)
        // set without merge replaces any existing document with this id in full, including its
        // role and joinedAt.
        membershipRef
            .set(
                mapOf(
                    "membershipId" to membershipId(club.id, uid),
                    "clubId" to club.id,
                    "uid" to uid,
                    "role" to "member",
                    "status" to "active",
                    "joinedAt" to FieldValue.serverTimestamp(),
                    "updatedAt" to FieldValue.serverTimestamp(),
                ),
            )
            .addOnSuccessListener {
                onResult(ClubActionResult.Success)
            }
            .addOnFailureListener { error ->
                logClubWriteFailure(action, club.id, "$CLUB_MEMBERSHIPS/{clubId_uid}", true, error)
                onResult(ClubActionResult.Error(action.userMessage))
            }
    }

    // Writes the club document (merged) when it does not exist yet, so memberships can reference it.
    private fun ensureClubDocument(
        club: Club,
        action: ClubWriteAction,
        onResult: (ClubActionResult) -> Unit,
    ) {
        // Its uid check runs again here because the callback from the caller may be reached
        // without the caller's own check.
        val uid = currentUidOrError(onResult) ?: return
        val clubRef = firestore.collection(CLUBS).document(club.id)
        val clubPath = "$CLUBS/${club.id}"
        logClubWriteAttempt(action, club.id, clubPath, true)
        // The existence check and the later write are separate operations, not a transaction.
        clubRef
            .get()
            .addOnSuccessListener { snapshot ->
                if (snapshot.exists()) {
                    onResult(ClubActionResult.Success)
                    return@addOnSuccessListener
                }

                clubRef
                    .set(club.toFirestoreMap(uid, if (club.creatorId == uid) "user" else "demo"), SetOptions.merge())
                    .addOnSuccessListener {
                        onResult(ClubActionResult.Success)
                    }
                    .addOnFailureListener { error ->
                        logClubWriteFailure(action, club.id, clubPath, true, error)
                        onResult(ClubActionResult.Error(action.userMessage))
                    }
            }
            .addOnFailureListener { error ->
                logClubWriteFailure(action, club.id, clubPath, true, error)
                onResult(ClubActionResult.Error(action.userMessage))
            }
    }

    /**
     * Reports the session error and still returns the uid; callers use the elvis return so that a
     * null result ends their work.
     */
    private fun currentUidOrError(onResult: (ClubActionResult) -> Unit): String? {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onResult(ClubActionResult.Error(SESSION_ERROR))
        }
        return uid
    }

    /**
     * Collection names used by this repository; the search index collection is written as a
     * literal at each use.
     */
    private companion object {
        private const val CLUBS = "clubs"
        private const val CLUB_JOIN_REQUESTS = "clubJoinRequests"
        private const val CLUB_MEMBERSHIPS = "clubMemberships"
        private const val SESSION_ERROR = "Your session expired. Please log in again."
    }
}
