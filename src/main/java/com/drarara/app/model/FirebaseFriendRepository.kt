/*
 * Implements FriendRepository on Firebase, storing friend requests, friendship status, direct,
 * business, club and group chats, audio call requests, people search and the user's public
 * directory entry in Firestore, and handing friend acceptance to a callable Cloud Function. Most
 * methods first resolve the signed-in uid and answer SESSION_ERROR through their callback when it
 * is missing. One-shot operations chain Firestore Tasks in nested success listeners, so each step
 * starts only after the previous one succeeds. They use transactions or a write batch where checks
 * and dependent writes must commit together. Observers attach snapshot listeners and return a
 * FriendSubscription that removes them, publishing a full parsed result on each change. The class
 * holds no mutable fields; state for observers with several listeners lives in locals captured by
 * their closures.
 */
package com.drarara.app.model

import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.functions.FirebaseFunctions
import java.util.Date

/**
 * The three Firebase handles default to the getInstance() singletons, so production code can build
 * this class with no arguments while other callers can pass their own instances. Every method
 * works only through these three fields, and nothing on the class changes after construction.
 */
class FirebaseFriendRepository(
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance(),
    private val functions: FirebaseFunctions = FirebaseFunctions.getInstance()
) : FriendRepository {
    /**
     * Returns null when nobody is signed in. Callers below also treat a blank uid as signed out,
     * either through currentUidOrReturn or through their own isNullOrBlank check.
     */
    override fun currentUserUid(): String? = auth.currentUser?.uid

    /**
     * Runs a chain of asynchronous steps, each started from the previous step's success listener:
     * self check, relationship check through getFriendshipStatus, a read of the sender's directory
     * document, a read of the target's, then createOrResendFriendRequest for the write. Every
     * branch ends in exactly one onResult call, so the caller sees a single result per attempt.
     */
    override fun sendFriendRequest(toUid: String, onResult: (FriendActionResult) -> Unit) {
        // When currentUidOrReturn yields null it has already reported SESSION_ERROR, so the elvis
        // return only stops here and does not send a second callback.
        val fromUid = currentUidOrReturn(onResult) ?: return
        // Sending to yourself is refused before any Firestore access. getFriendshipStatus returns
        // None for the same uid, so without this check the flow would continue.
        if (fromUid == toUid) {
            onResult(FriendActionResult.Error("You cannot send a friend request to yourself."))
            return
        }

        // This requestId is the document the write targets, and it is also the id
        // createOrResendFriendRequest looks for among the sender's earlier requests.
        // cancelFriendRequest rebuilds it with the same function from the sender and target uids
        // to find the document again.
        val requestId = deterministicFriendRequestId(fromUid, toUid)
        val sourceDoc = firestore.collection(PUBLIC_DIRECTORY).document(fromUid)
        val targetDoc = firestore.collection(PUBLIC_DIRECTORY).document(toUid)
        // Logs the intended write up front, before the relationship and profile reads. The log
        // gets a templated path instead of the real uids and only field names, never values. The
        // same operation name is logged again, with the error, if the batch commit fails.
        logSafeFirestoreWrite(
            operation = "friend_request_write",
            path = "$FRIEND_REQUESTS/{fromUid_toUid}",
            fieldNames = setOf(
                "requestId", "fromUid", "toUid", "fromDisplayName", "fromUsername",
                "fromAvatar", "toDisplayName", "toUsername", "toAvatar",
                "targetProfileVisibility", "status", "createdAt", "updatedAt"
            ),
            canIncludeFirestoreCode = true
        )

        // Duplicate gate. A request is refused when the pair are already friends, have a pending
        // request in either direction, or are blocked; only None lets the flow continue. If the
        // status lookup itself fails, its specific message is dropped and the user sees the
        // generic FRIEND_REQUEST_ERROR.
        getFriendshipStatus(
            otherUid = toUid,
            onResult = { status ->
                val duplicateMessage = when (status) {
                    // The when has no else branch, so a new FriendshipStatus value must be given a
                    // message, or null to allow sending, before this compiles.
                    FriendshipStatus.Friends -> "You are already friends."
                    FriendshipStatus.RequestedByMe,
                    FriendshipStatus.RequestedToMe -> "A friend request is already pending."
                    FriendshipStatus.None -> null
                    FriendshipStatus.Blocked -> "This friend request cannot be sent."
                }
                if (duplicateMessage != null) {
                    onResult(FriendActionResult.Error(duplicateMessage))
                } else {
                    // The sender's own directory document is read first and parsed with
                    // allowMissingIndex = false, while the target document below is parsed with
                    // the parser's default. A sender without a parsable profile is stopped before
                    // the target is ever read.
                    sourceDoc.get()
                        .addOnSuccessListener { sourceSnapshot ->
                            val sourceProfile = sourceSnapshot.toFriendPublicProfile(
                                allowMissingIndex = false
                            )
                            if (sourceProfile == null) {
                                onResult(
                                    FriendActionResult.Error(
                                        "Complete your public profile before sending friend requests."
                                    )
                                )
                            } else {
                                // Reached only with a valid sender profile; the target read is the
                                // last read before the write step.
                                targetDoc.get()
                                    .addOnSuccessListener { targetSnapshot ->
                                        val targetProfile = targetSnapshot.toFriendPublicProfile()
                                        // Checks run in this order: a missing or unparseable
                                        // target, then a target whose allowFriendRequests is
                                        // false, and only then the write. The parsed sender and
                                        // receiver profiles are passed on so their names and
                                        // avatars can be copied into the request and the
                                        // notification.
                                        when {
                                            targetProfile == null -> onResult(
                                                FriendActionResult.Error("This user could not be found.")
                                            )

                                            !targetProfile.allowFriendRequests -> onResult(
                                                FriendActionResult.Error(
                                                    "This user is not accepting friend requests."
                                                )
                                            )

                                            else -> createOrResendFriendRequest(
                                                requestId = requestId,
                                                fromUid = fromUid,
                                                toUid = toUid,
                                                sender = sourceProfile,
                                                receiver = targetProfile,
                                                onResult = onResult
                                            )
                                        }
                                    }
                                    .addOnFailureListener { error ->
                                        logSafeFirestoreWrite(
                                            operation = "friend_request_receiver",
                                            path = "$PUBLIC_DIRECTORY/{uid}",
                                            canIncludeFirestoreCode = true,
                                            error = error
                                        )
                                        // A failed target read is logged under its own operation
                                        // name and mapped through toSendFriendRequestMessage. The
                                        // sender-read and batch-write failures use the same
                                        // mapper, so every send error is worded by one function.
                                        onResult(
                                            FriendActionResult.Error(
                                                error.toSendFriendRequestMessage()
                                            )
                                        )
                                    }
                            }
                        }
                        .addOnFailureListener { error ->
                            logSafeFirestoreWrite(
                                operation = "friend_request_sender",
                                path = "$PUBLIC_DIRECTORY/{uid}",
                                canIncludeFirestoreCode = true,
                                error = error
                            )
                            // A failed sender read ends the flow here, and the target document is
                            // never read.
                            onResult(FriendActionResult.Error(error.toSendFriendRequestMessage()))
                        }
                }
            },
            onError = {
                onResult(FriendActionResult.Error(FRIEND_REQUEST_ERROR))
            }
        )
    }

    /**
     * Only the sender can cancel. updatePendingRequest re-reads the request in a transaction and
     * requires its fromUid to equal the signed-in uid and its status to still be Pending before it
     * sets Cancelled.
     */
    override fun cancelFriendRequest(toUid: String, onResult: (FriendActionResult) -> Unit) {
        val fromUid = currentUidOrReturn(onResult) ?: return
        updatePendingRequest(
            requestId = deterministicFriendRequestId(fromUid, toUid),
            expectedUid = fromUid,
            expectedField = "fromUid",
            newStatus = FriendRequestStatus.Cancelled,
            onResult = onResult
        )
    }

    /**
     * Acceptance runs in the acceptFriendRequest callable function. The client sends only the
     * requestId and writes no document itself, so whatever the function changes reaches the app
     * through the observers in this class.
     */
    override fun acceptFriendRequest(requestId: String, onResult: (FriendActionResult) -> Unit) {
        // The uid is thrown away. The call is there only so that a missing session fails fast with
        // SESSION_ERROR instead of reaching the function.
        currentUidOrReturn(onResult) ?: return
        functions.getHttpsCallable(FRIEND_ACCEPT_FUNCTION)
            .call(mapOf("requestId" to requestId))
            .addOnSuccessListener { result ->
                val pairId = (result.data as? Map<*, *>)?.get("pairId") as? String
                // Success needs result.data to be a map with a non-blank String under pairId. For
                // example, a pairId of "" or a numeric pairId produces the incomplete-response
                // error even though the call itself succeeded. The pairId value is not passed on
                // to the caller.
                if (pairId.isNullOrBlank()) {
                    onResult(
                        FriendActionResult.Error(
                            "Friend acceptance response was incomplete. Please try again."
                        )
                    )
                } else {
                    onResult(FriendActionResult.Success)
                }
            }
            .addOnFailureListener { error ->
                logSafeFirestoreWrite(
                    operation = "friend_request_accept",
                    path = "$FRIEND_REQUESTS/{fromUid_toUid}",
                    fieldNames = setOf("status", "updatedAt"),
                    canIncludeFirestoreCode = true,
                    error = error
                )
                // A call failure is logged as a friend-request write of status and updatedAt, then
                // mapped with toFriendMessage without a feature argument.
                onResult(FriendActionResult.Error(error.toFriendMessage()))
            }
    }

    /**
     * The rejecting user must be the request's toUid. updatePendingRequest checks this inside its
     * transaction and, for a rejection only, also writes a notification to the original sender in
     * the same commit.
     */
    override fun rejectFriendRequest(requestId: String, onResult: (FriendActionResult) -> Unit) {
        val toUid = currentUidOrReturn(onResult) ?: return
        updatePendingRequest(requestId, toUid, "toUid", FriendRequestStatus.Rejected, onResult)
    }

    /**
     * Live list of the pending requests sent to the signed-in user. Each snapshot produces the
     * full current list rather than a diff, so a request leaves the list as soon as its status
     * stops being pending.
     */
    override fun observeIncomingRequests(
        onUpdate: (List<FriendRequest>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            // A no-op FriendSubscription is returned after onError, so callers can always store
            // and later invoke the subscription without a null check. The same pattern is repeated
            // in each observer below.
            return FriendSubscription {}
        }

        // The query is logged with the uid before the listener is attached, and listener errors
        // are later reported under the same feature.
        logFirestoreQuery(FirestoreFeature.IncomingFriendRequests, uid)
        val registration = firestore.collection(FRIEND_REQUESTS)
            .whereEqualTo("toUid", uid)
            .whereEqualTo("status", FriendRequestStatus.Pending.firestoreValue)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    logFirestoreFailure(FirestoreFeature.IncomingFriendRequests, error)
                    onError(error.toFriendMessage(FirestoreFeature.IncomingFriendRequests))
                    // Returning here keeps an error event from also pushing a list, so onError and
                    // onUpdate never both fire for one event.
                    return@addSnapshotListener
                }
                // A null snapshot becomes an empty list. Documents that toFriendRequest cannot
                // parse are dropped by mapNotNull instead of failing the whole update, and the
                // rest are ordered with the newest createdAt first.
                val requests = snapshot?.documents
                    .orEmpty()
                    .mapNotNull { it.toFriendRequest() }
                    .sortedByDescending { it.createdAt }
                onUpdate(requests)
            }
        // The registration is held only inside the returned subscription, so the caller has to
        // keep that object to stop the listener later.
        return registration.asFriendSubscription()
    }

    /**
     * Mirror of observeIncomingRequests keyed on fromUid: it lists the pending requests the
     * signed-in user has sent, newest first. The two queries differ only in which field is
     * compared with the uid.
     */
    override fun observeOutgoingRequests(
        onUpdate: (List<FriendRequest>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return FriendSubscription {}
        }

        logFirestoreQuery(FirestoreFeature.OutgoingFriendRequests, uid)
        val registration = firestore.collection(FRIEND_REQUESTS)
            .whereEqualTo("fromUid", uid)
            .whereEqualTo("status", FriendRequestStatus.Pending.firestoreValue)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    logFirestoreFailure(FirestoreFeature.OutgoingFriendRequests, error)
                    onError(error.toFriendMessage(FirestoreFeature.OutgoingFriendRequests))
                    return@addSnapshotListener
                }
                val requests = snapshot?.documents
                    .orEmpty()
                    .mapNotNull { it.toFriendRequest() }
                    .sortedByDescending { it.createdAt }
                onUpdate(requests)
            }
        return registration.asFriendSubscription()
    }

    /**
     * Friendships are found with array-contains on memberUids, so one query returns every
     * friendship that lists the user, whoever the other member is. There is no status filter;
     * every document toFriendship can parse is kept, newest createdAt first.
     */
    override fun observeFriends(
        onUpdate: (List<Friendship>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return FriendSubscription {}
        }

        logFirestoreQuery(FirestoreFeature.Friendships, uid)
        val registration = firestore.collection(FRIENDSHIPS)
            .whereArrayContains("memberUids", uid)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    logFirestoreFailure(FirestoreFeature.Friendships, error)
                    onError(error.toFriendMessage(FirestoreFeature.Friendships))
                    return@addSnapshotListener
                }
                val friendships = snapshot?.documents
                    .orEmpty()
                    .mapNotNull { it.toFriendship() }
                    .sortedByDescending { it.createdAt }
                onUpdate(friendships)
            }
        return registration.asFriendSubscription()
    }

    /**
     * Direct conversations the user belongs to, newest lastMessageAt first. Combining
     * array-contains on memberUids with an equality on type may need a matching composite index in
     * Firestore, and a missing index arrives through the error branch.
     */
    override fun observeDirectConversations(
        onUpdate: (List<DirectConversation>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return FriendSubscription {}
        }

        logFirestoreQuery(FirestoreFeature.DirectConversations, uid)
        val registration = firestore.collection(CONVERSATIONS)
            .whereArrayContains("memberUids", uid)
            .whereEqualTo("type", ConversationType.Direct.firestoreValue)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    logFirestoreFailure(FirestoreFeature.DirectConversations, error)
                    onError(error.toFriendMessage(FirestoreFeature.DirectConversations))
                    return@addSnapshotListener
                }
                val conversations = snapshot?.documents
                    .orEmpty()
                    .mapNotNull { it.toDirectConversation() }
                    .sortedByDescending { it.lastMessageAt }
                onUpdate(conversations)
            }
        return registration.asFriendSubscription()
    }

    /**
     * Same query shape as observeDirectConversations but for the BusinessCustomer type. Both parse
     * through toDirectConversation, so the UI gets the same DirectConversation model for either
     * kind of chat.
     */
    override fun observeBusinessCustomerConversations(
        onUpdate: (List<DirectConversation>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return FriendSubscription {}
        }

        logFirestoreQuery(FirestoreFeature.BusinessCustomerConversations, uid)
        val registration = firestore.collection(CONVERSATIONS)
            .whereArrayContains("memberUids", uid)
            .whereEqualTo("type", ConversationType.BusinessCustomer.firestoreValue)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    logFirestoreFailure(FirestoreFeature.BusinessCustomerConversations, error)
                    onError(error.toFriendMessage(FirestoreFeature.BusinessCustomerConversations))
                    return@addSnapshotListener
                }
                val conversations = snapshot?.documents
                    .orEmpty()
                    .mapNotNull { it.toDirectConversation() }
                    .sortedByDescending { it.lastMessageAt }
                onUpdate(conversations)
            }
        return registration.asFriendSubscription()
    }

    /**
     * Two-level subscription. An outer listener on clubMemberships for the uid yields the set of
     * clubs with an active membership, and for each of those clubs an inner listener watches that
     * club's conversation document. The two maps below are shared by all these closures and keyed
     * by clubId; the listener map records which clubs are currently watched.
     */
    override fun observeClubConversations(
        onUpdate: (List<DirectConversation>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return FriendSubscription {}
        }

        logFirestoreQuery(FirestoreFeature.ClubConversations, uid)
        // linkedMapOf keeps insertion order, but every publish sorts by lastMessageAt, so the
        // order in which conversations arrive never reaches the UI.
        val conversations = linkedMapOf<String, DirectConversation>()
        // Holds one inner registration per watched club. It is changed only in listener callbacks
        // and in the unsubscribe block. Firestore on Android delivers listener callbacks on the
        // main thread by default, so these callbacks do not interleave with each other.
        val conversationListeners = mutableMapOf<String, ListenerRegistration>()
        val membershipRegistration = firestore.collection(CLUB_MEMBERSHIPS)
            .whereEqualTo("uid", uid)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    logFirestoreFailure(FirestoreFeature.ClubConversations, error)
                    onError(error.toFriendMessage(FirestoreFeature.ClubConversations))
                    return@addSnapshotListener
                }

                // Only memberships whose status is exactly "active" count, and a document without
                // a clubId string is skipped. toSet removes duplicates when two membership
                // documents name the same club.
                val activeClubIds = snapshot?.documents
                    .orEmpty()
                    .filter { document -> document.getString("status") == "active" }
                    .mapNotNull { document -> document.getString("clubId") }
                    .toSet()

                // Drops clubs that are watched but no longer active: the inner listener is
                // detached and the cached conversation removed. Example: with {A, C} watched and
                // {A, B} active, C is removed here, A is left untouched, and B is added in the
                // next step.
                conversationListeners.keys
                    .minus(activeClubIds)
                    .forEach { clubId ->
                        conversationListeners.remove(clubId)?.remove()
                        conversations.remove(clubId)
                    }

                // Attaches an inner listener only for newly active clubs, so a membership snapshot
                // that repeats the same set creates no duplicate listeners. Each club's
                // conversation id comes from clubConversationId, the same function
                // ensureClubConversation uses to create that document.
                activeClubIds
                    .minus(conversationListeners.keys)
                    .forEach { clubId ->
                        conversationListeners[clubId] = firestore.collection(CONVERSATIONS)
                            .document(clubConversationId(clubId))
                            .addSnapshotListener { conversationSnapshot, conversationError ->
                                if (conversationError != null) {
                                    // An error on one club's conversation is reported through the
                                    // shared onError. The other clubs' listeners keep running, and
                                    // this club's cached entry stays as it was because of the
                                    // return below.
                                    logFirestoreFailure(
                                        FirestoreFeature.ClubConversations,
                                        conversationError
                                    )
                                    onError(
                                        conversationError.toFriendMessage(
                                            FirestoreFeature.ClubConversations
                                        )
                                    )
                                    return@addSnapshotListener
                                }
                                val conversation = conversationSnapshot?.toDirectConversation()
                                // A conversation counts only if it parses and its type is Club. A
                                // missing document, one that fails to parse, or one of another
                                // type removes the club's entry, so a deleted or retyped chat
                                // leaves the list while its listener stays attached.
                                if (conversation?.type == ConversationType.Club) {
                                    conversations[clubId] = conversation
                                } else {
                                    conversations.remove(clubId)
                                }
                                // Each inner event republishes the whole sorted list, newest
                                // lastMessageAt first, not just the club that changed.
                                onUpdate(conversations.values.sortedByDescending { it.lastMessageAt })
                            }
                    }

                // Publishing after every membership snapshot makes removals show at once and
                // produces a first update, an empty list, even for a user with no active clubs. A
                // newly added club appears only after its own listener has fired.
                onUpdate(conversations.values.sortedByDescending { it.lastMessageAt })
            }

        // The outer registration is removed first so that no new inner listener can be added
        // afterwards. Then every inner registration is removed, iterating over a copied list, and
        // the map is cleared.
        return FriendSubscription {
            membershipRegistration.remove()
            conversationListeners.values.toList().forEach(ListenerRegistration::remove)
            conversationListeners.clear()
        }
    }

    /**
     * Ascending order with limitToLast(200) keeps the 200 newest messages.
     */
    override fun observeMessages(
        conversationId: String,
        onUpdate: (List<ChatMessage>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return FriendSubscription {}
        }

        logFirestoreQuery(FirestoreFeature.ConversationMessages, currentUserUid())
        // Messages live in a subcollection under the conversation document. Firestore requires an
        // orderBy for limitToLast, and because the order here is ascending createdAt, onUpdate
        // receives the kept messages oldest first with no client-side sort. Example: with 250
        // messages, the 50 earliest by createdAt are left out.
        val registration = firestore.collection(CONVERSATIONS)
            .document(conversationId)
            .collection(MESSAGES)
            .orderBy("createdAt")
            .limitToLast(200)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    logFirestoreFailure(FirestoreFeature.ConversationMessages, error)
                    onError(error.toFriendMessage(FirestoreFeature.ConversationMessages))
                    return@addSnapshotListener
                }
                // Messages that toChatMessage cannot parse are dropped; nothing else filters the
                // list by sender or type.
                val messages = snapshot?.documents.orEmpty().mapNotNull { it.toChatMessage() }
                onUpdate(messages)
            }
        return registration.asFriendSubscription()
    }

    /**
     * Calls that are ringing for the signed-in user as receiver, newest first.
     */
    override fun observeIncomingVoiceCalls(
        onUpdate: (List<CallRequest>) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return FriendSubscription {}
        }

        logFirestoreQuery(FirestoreFeature.CallRequests, uid)
        val registration = firestore.collection(CALL_REQUESTS)
            .whereEqualTo("receiverUid", uid)
            .whereEqualTo("status", CallStatus.Ringing.firestoreValue)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    logFirestoreFailure(FirestoreFeature.CallRequests, error)
                    onError(error.toFriendMessage(FirestoreFeature.CallRequests))
                    return@addSnapshotListener
                }
                // The client filter repeats the query's Ringing condition on the parsed status, so
                // any record whose parsed status is something else is dropped. Expiry is not
                // compared here, so a call stays listed until its document's status changes.
                val calls = snapshot?.documents
                    .orEmpty()
                    .mapNotNull { it.toCallRequest() }
                    .filter { it.status == CallStatus.Ringing }
                    .sortedByDescending { it.createdAt }
                onUpdate(calls)
            }
        return registration.asFriendSubscription()
    }

    /**
     * Watches one call document by id. No query log is written for it. onUpdate receives null when
     * the document is missing or cannot be parsed, which is how the caller sees a call that has
     * gone.
     */
    override fun observeVoiceCall(
        callId: String,
        onUpdate: (CallRequest?) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return FriendSubscription {}
        }

        val registration = firestore.collection(CALL_REQUESTS)
            .document(callId)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    logFirestoreFailure(FirestoreFeature.CallRequests, error)
                    onError(error.toFriendMessage(FirestoreFeature.CallRequests))
                    return@addSnapshotListener
                }
                onUpdate(snapshot?.toCallRequest())
            }
        return registration.asFriendSubscription()
    }

    /**
     * Creates a ringing audio call for a conversation in one transaction. The transaction reads
     * the conversation, the friendship document with the same id and both participants' directory
     * documents, applies CallAccessPolicy, and writes a new callRequests document. On success the
     * caller gets the CallRequest built locally, not a re-read of the stored document.
     */
    override fun startVoiceCall(
        conversationId: String,
        onResult: (CallActionResult) -> Unit
    ) {
        // orEmpty turns a missing user into a blank string, so one isBlank check covers both null
        // and blank.
        val callerUid = currentUserUid().orEmpty()
        if (callerUid.isBlank()) {
            onResult(CallActionResult.Error(SESSION_ERROR))
            return
        }

        // The auto id is created outside the transaction block, so it stays the same if Firestore
        // runs the block again after contention. It becomes the callId stored in the payload.
        val requestRef = firestore.collection(CALL_REQUESTS).document()
        val conversationRef = firestore.collection(CONVERSATIONS).document(conversationId)
        // The friendship document is looked up by the conversation id. A conversation whose id has
        // no friendship document passes exists() = false to CallAccessPolicy.startError and has no
        // friendship record to resolve participants from.
        val friendshipRef = firestore.collection(FRIENDSHIPS).document(conversationId)
        val callerDoc = firestore.collection(PUBLIC_DIRECTORY).document(callerUid)
        val now = System.currentTimeMillis()
        // The ringing window is 45,000 ms measured on the device clock. Example: now = 1,000,000
        // gives expiresAt = 1,045,000, which is stored as a Timestamp while createdAt and
        // updatedAt use the server clock.
        val expiresAt = now + 45_000L

        // Every transaction.get runs before transaction.set, because Firestore transactions
        // require all reads to come before any write. A FriendOperationException thrown inside
        // aborts the transaction with nothing written and arrives in the failure listener.
        firestore.runTransaction { transaction ->
            val conversation = transaction.get(conversationRef)
                .toDirectConversation()
                ?: throw FriendOperationException("This conversation is no longer available.")
            // Whether the friendship exists is passed to CallAccessPolicy.startError before
            // anything else is checked. A non-null return is the message shown to the user, and it
            // aborts the call.
            val friendship = transaction.get(friendshipRef)
            CallAccessPolicy.startError(callerUid, conversation, friendship.exists())?.let {
                throw FriendOperationException(it)
            }
            // The receiver is the conversation's other member as CallAccessPolicy.otherMemberUid
            // resolves it; a null result is reported with the friends-only message.
            val receiverUid = CallAccessPolicy.otherMemberUid(callerUid, conversation)
                ?: throw FriendOperationException("Audio calls are available only between accepted friends.")
            // This reference is built inside the block because the receiver's uid is known only
            // after the conversation has been read.
            val receiverDoc = firestore.collection(PUBLIC_DIRECTORY).document(receiverUid)
            // Both profiles are parsed with allowMissingIndex = false and may be null.
            // resolveCallParticipant receives each one together with the conversation and the
            // friendship, and a null participant stops the call with a message that says which
            // side is missing.
            val callerProfile = transaction.get(callerDoc).toFriendPublicProfile(allowMissingIndex = false)
            val receiverProfile = transaction.get(receiverDoc).toFriendPublicProfile(allowMissingIndex = false)
            val friendshipRecord = friendship.toFriendship()
                ?: throw FriendOperationException("Audio calls are available only between accepted friends.")
            val caller = resolveCallParticipant(callerUid, callerProfile, conversation, friendshipRecord)
                ?: throw FriendOperationException("Complete your public profile before calling.")
            val receiver = resolveCallParticipant(receiverUid, receiverProfile, conversation, friendshipRecord)
                ?: throw FriendOperationException("Your friend's profile is unavailable right now.")
            // The returned CallRequest uses the local now for createdAt and updatedAt, while the
            // stored document gets server timestamps, so the two can differ by clock skew until
            // the call document is observed again.
            val request = CallRequest(
                callId = requestRef.id,
                conversationId = conversationId,
                type = CallType.Audio,
                status = CallStatus.Ringing,
                caller = caller,
                receiver = receiver,
                createdAt = now,
                updatedAt = now,
                expiresAt = expiresAt
            )
            // Participant fields are flattened into callerX and receiverX keys. answeredAt and
            // endedAt start as explicit nulls so the fields exist from creation.
            val payload = mapOf(
                "callId" to request.callId,
                "conversationId" to request.conversationId,
                "type" to request.type.firestoreValue,
                "status" to request.status.firestoreValue,
                "callerUid" to caller.uid,
                "callerName" to caller.name,
                "callerUsername" to caller.username,
                "callerAvatar" to caller.avatar,
                "receiverUid" to receiver.uid,
                "receiverName" to receiver.name,
                "receiverUsername" to receiver.username,
                "receiverAvatar" to receiver.avatar,
                "createdAt" to FieldValue.serverTimestamp(),
                "updatedAt" to FieldValue.serverTimestamp(),
                "answeredAt" to null,
                "endedAt" to null,
                "expiresAt" to Timestamp(Date(expiresAt))
            )
            transaction.set(requestRef, payload)
            // The write is logged inside the block, after transaction.set but before the commit.
            // It can therefore be logged again if Firestore reruns the block, and it is logged
            // even when the commit later fails.
            logSafeFirestoreWrite(
                operation = "call_request_create",
                path = "$CALL_REQUESTS/{callId}",
                fieldNames = payload.keys,
                canIncludeFirestoreCode = true
            )
            // The block's last expression becomes the Task result handed to the success listener.
            request
        }.addOnSuccessListener { request ->
            onResult(CallActionResult.Success(request))
        }.addOnFailureListener { error ->
            logFirestoreFailure(FirestoreFeature.CallRequests, error)
            onResult(CallActionResult.Error(error.toFriendMessage(FirestoreFeature.CallRequests)))
        }
    }

    /**
     * Moves a call to a new status in one transaction. For statuses that have history text, it
     * also writes a system message into the conversation in the same commit. The conversation
     * preview and unread counters are updated afterwards in separate writes whose failures are
     * only logged.
     */
    override fun updateVoiceCallStatus(
        callId: String,
        status: CallStatus,
        onResult: (CallActionResult) -> Unit
    ) {
        val uid = currentUserUid().orEmpty()
        if (uid.isBlank()) {
            onResult(CallActionResult.Error(SESSION_ERROR))
            return
        }

        val requestRef = firestore.collection(CALL_REQUESTS).document(callId)
        val userDoc = firestore.collection(PUBLIC_DIRECTORY).document(uid)
        val now = System.currentTimeMillis()
        // Reads run in this order: the call request, then the conversation and friendship named by
        // the request's conversationId, then the acting user's profile. All of them come before
        // the writes below.
        firestore.runTransaction { transaction ->
            val request = transaction.get(requestRef).toCallRequest()
                ?: throw FriendOperationException("This call request is no longer available.")
            val conversationRef = firestore.collection(CONVERSATIONS).document(request.conversationId)
            val friendshipRef = firestore.collection(FRIENDSHIPS).document(request.conversationId)
            val conversation = transaction.get(conversationRef)
                .toDirectConversation()
                ?: throw FriendOperationException("This conversation is no longer available.")
            val friendship = transaction.get(friendshipRef)
            val callerDoc = transaction.get(userDoc)
            val actor = callerDoc.toFriendPublicProfile(allowMissingIndex = false)
            // The same startError check used when a call starts is applied to the acting user, so
            // losing access to the friendship or conversation also blocks status changes.
            CallAccessPolicy.startError(uid, conversation, friendship.exists())?.let {
                throw FriendOperationException(it)
            }
            // Member sets are compared, so order does not matter. Caller A and receiver B match
            // memberUids [B, A], while a conversation that now lists A, B and C, or only A, aborts
            // the update.
            val metadataStillMatches = request.conversationId == conversation.conversationId &&
                setOf(request.caller.uid, request.receiver.uid) == conversation.memberUids.toSet()
            if (!metadataStillMatches) {
                throw FriendOperationException(
                    "Audio calls are available only between accepted friends."
                )
            }

            // CallAccessPolicy.transitionError decides whether this uid may move the call from its
            // stored state to the requested status at time now. A non-null message aborts the
            // transaction.
            CallAccessPolicy.transitionError(uid, request, status, now)?.let {
                throw FriendOperationException(it)
            }
            val friendshipRecord = friendship.toFriendship()
                ?: throw FriendOperationException("Audio calls are available only between accepted friends.")
            val actorParticipant = resolveCallParticipant(uid, actor, conversation, friendshipRecord)
                ?: throw FriendOperationException("Complete your public profile before updating a call.")
            // callHistoryMessage returns text only for some statuses, and when it returns null no
            // message document is created. The message id comes from callSystemMessageId(callId,
            // status) instead of an auto id, so the same call and status always name the same
            // document.
            val systemMessage = callHistoryMessage(status)
            val messageRef = systemMessage?.let {
                conversationRef
                    .collection(MESSAGES)
                    .document(callSystemMessageId(request.callId, status))
            }
            // The map is typed Any? because it mixes strings with server-timestamp sentinels.
            val updates = mutableMapOf<String, Any?>(
                "status" to status.firestoreValue,
                "updatedAt" to FieldValue.serverTimestamp()
            )
            // The when has no else branch, so every CallStatus is covered. Accepted stamps
            // answeredAt; the four ending statuses stamp endedAt and record who ended the call;
            // Ringing changes only status and updatedAt.
            when (status) {
                CallStatus.Accepted -> updates["answeredAt"] = FieldValue.serverTimestamp()
                CallStatus.Declined,
                CallStatus.Missed,
                CallStatus.Cancelled,
                CallStatus.Ended -> {
                    updates["endedAt"] = FieldValue.serverTimestamp()
                    updates["endedByUid"] = uid
                }
                CallStatus.Ringing -> Unit
            }
            // update, unlike set, keeps the caller, receiver and expiry fields written when the
            // call was created.
            transaction.update(requestRef, updates)
            // messageRef is non-null exactly when systemMessage is, and checking both lets the
            // compiler smart-cast both values for the call below.
            if (systemMessage != null && messageRef != null) {
                transaction.set(
                    messageRef,
                    callSystemMessageMap(
                        messageId = messageRef.id,
                        conversationId = request.conversationId,
                        sender = actorParticipant,
                        text = systemMessage,
                        callId = request.callId
                    )
                )
            }
            // The returned copy mirrors the written fields, using the local now in place of server
            // timestamps. Example: Ended by uid B sets endedAt = now and endedByUid = B, while
            // answeredAt keeps its stored value.
            request.copy(
                status = status,
                updatedAt = now,
                answeredAt = if (status == CallStatus.Accepted) now else request.answeredAt,
                endedAt = if (status in setOf(
                        CallStatus.Declined,
                        CallStatus.Missed,
                        CallStatus.Cancelled,
                        CallStatus.Ended
                    )
                ) {
                    now
                } else {
                    request.endedAt
                },
                endedByUid = if (status in setOf(
                        CallStatus.Declined,
                        CallStatus.Missed,
                        CallStatus.Cancelled,
                        CallStatus.Ended
                    )
                ) {
                    uid
                } else {
                    request.endedByUid
                }
            )
        }.addOnSuccessListener { request ->
            callHistoryMessage(request.status)?.let { text ->
                updateDirectConversationPreviewNonFatal(request.conversationId, uid, text)
                // This block runs only when the final status has history text. Example: if
                // receiver B declines, the preview takes that text with B as lastSenderUid, and
                // only A's unread counter is incremented. Neither write delays or changes the
                // onResult below.
                incrementUnreadCountsNonFatal(
                    request.conversationId,
                    listOf(request.caller.uid, request.receiver.uid).filterNot { it == uid }
                )
            }
            onResult(CallActionResult.Success(request))
        }.addOnFailureListener { error ->
            logFirestoreFailure(FirestoreFeature.CallRequests, error)
            onResult(CallActionResult.Error(error.toFriendMessage(FirestoreFeature.CallRequests)))
        }
    }

    /**
     * Updates the conversation's preview fields without waiting for the result. There is no
     * callback, and a failure is only logged under DirectConversations.
     */
    private fun updateDirectConversationPreviewNonFatal(
        conversationId: String,
        senderUid: String,
        text: String
    ) {
        firestore.collection(CONVERSATIONS).document(conversationId).update(
            mapOf(
                "updatedAt" to FieldValue.serverTimestamp(),
                "lastMessage" to text,
                "lastMessageAt" to FieldValue.serverTimestamp(),
                "lastSenderUid" to senderUid
            )
        ).addOnFailureListener { error ->
            logFirestoreFailure(FirestoreFeature.DirectConversations, error)
        }
    }

    /**
     * Reads the conversation once, outside any transaction, only to choose the send path by type.
     * Club and Group use separate writes guarded by a membership check. Every other type,
     * including Direct and BusinessCustomer, goes to sendDirectMessage, which reads the
     * conversation again inside its own transaction.
     */
    override fun sendMessage(
        conversationId: String,
        text: String,
        onResult: (FriendActionResult) -> Unit
    ) {
        val senderUid = currentUidOrReturn(onResult) ?: return
        val conversationRef = firestore.collection(CONVERSATIONS).document(conversationId)

        conversationRef.get()
            .addOnSuccessListener { conversationSnapshot ->
                val conversation = conversationSnapshot.toDirectConversation()
                when {
                    conversation == null -> onResult(
                        FriendActionResult.Error("This conversation is no longer available.")
                    )

                    conversation.type == ConversationType.Club -> {
                        sendClubMessage(senderUid, conversation, text, onResult)
                    }

                    conversation.type == ConversationType.Group -> {
                        sendGroupMessage(senderUid, conversation, text, onResult)
                    }

                    else -> sendDirectMessage(senderUid, conversationId, text, onResult)
                }
            }
            .addOnFailureListener { error ->
                logFirestoreFailure(FirestoreFeature.ConversationMessages, error)
                // A failure of this first read is logged as ConversationMessages, but the message
                // is mapped without a feature argument.
                onResult(FriendActionResult.Error(error.toFriendMessage()))
            }
    }

    /**
     * Writes the message and the conversation preview in one transaction, so either both are
     * stored or neither is. Unread counters are incremented after the commit in a separate update,
     * and a failure there does not turn the result into an error.
     */
    private fun sendDirectMessage(
        senderUid: String,
        conversationId: String,
        text: String,
        onResult: (FriendActionResult) -> Unit
    ) {
        val conversationRef = firestore.collection(CONVERSATIONS).document(conversationId)
        // The auto id is created before the transaction, so it stays stable if the block reruns.
        val messageRef = conversationRef.collection(MESSAGES).document()
        val senderDoc = firestore.collection(PUBLIC_DIRECTORY).document(senderUid)
        firestore.runTransaction { transaction ->
            val conversation = transaction.get(conversationRef)
                .toDirectConversation()
                ?: throw FriendOperationException("This conversation is no longer available.")
            // DirectMessagePolicy.canMessage is checked against the conversation just read inside
            // the transaction, so a change made after sendMessage's first read is taken into
            // account here.
            if (!DirectMessagePolicy.canMessage(senderUid, conversation)) {
                throw FriendOperationException("You can message after the friend request is accepted.")
            }
            // Validation runs inside the transaction, after the policy check, with 500 as its
            // second argument; club and group chats pass 700. The normalizedText it returns, not
            // the raw input, is what gets stored and previewed, and any issue aborts with its
            // userMessage.
            val moderation = MessageSafetyValidator.validate(text, 500)
            moderation.issue?.let { throw FriendOperationException(it.userMessage) }
            // The sender's directory read comes after validation but still before both writes, as
            // transactions require.
            val senderDocument = transaction.get(senderDoc)
            val sender = senderDocument.toFriendPublicProfile(allowMissingIndex = false)
                ?: throw FriendOperationException("Complete your public profile before messaging.")
            transaction.set(
                messageRef,
                mapOf(
                    "messageId" to messageRef.id,
                    "conversationId" to conversationId,
                    "senderUid" to senderUid,
                    "senderDisplayName" to sender.displayName,
                    "senderAvatar" to sender.avatar,
                    "text" to moderation.normalizedText,
                    "type" to ChatMessageType.Text.firestoreValue,
                    "audioUrl" to null,
                    "audioDurationMs" to null,
                    "createdAt" to FieldValue.serverTimestamp(),
                    "status" to "sent",
                    "blockedByFilter" to false
                )
            )
            // The preview repeats the normalized text and commits together with the message.
            transaction.update(
                conversationRef,
                mapOf(
                    "updatedAt" to FieldValue.serverTimestamp(),
                    "lastMessage" to moderation.normalizedText,
                    "lastMessageAt" to FieldValue.serverTimestamp(),
                    "lastSenderUid" to senderUid
                )
            )
            // The transaction's result is the list of members other than the sender, which feeds
            // the unread increment. Example: members [A, B] with sender A give [B].
            conversation.memberUids.filter { it != senderUid }
        }.addOnSuccessListener { recipients ->
            incrementUnreadCountsNonFatal(conversationId, recipients)
            onResult(FriendActionResult.Success)
        }.addOnFailureListener { error ->
            onResult(FriendActionResult.Error(error.toFriendMessage()))
        }
    }

    /**
     * Club path: it checks the type and clubId, validates the text locally, confirms an active
     * membership document, reads the sender's profile, writes the message, then updates the
     * preview. These are separate writes, so a message can be stored even if the later preview
     * update fails, and the caller still gets Success in that case.
     */
    private fun sendClubMessage(
        senderUid: String,
        conversation: DirectConversation,
        text: String,
        onResult: (FriendActionResult) -> Unit
    ) {
        val conversationId = conversation.conversationId
        val clubId = conversation.clubId
        // sendMessage routes only Club conversations here, but the type is checked again together
        // with a non-blank clubId because the membership document id below is built from the
        // clubId.
        if (clubId.isNullOrBlank() || conversation.type != ConversationType.Club) {
            onResult(FriendActionResult.Error("This club chat could not be opened safely."))
            return
        }

        // Validation runs before any network call, so rejected text causes no Firestore reads.
        val moderation = MessageSafetyValidator.validate(text, 700)
        moderation.issue?.let {
            onResult(FriendActionResult.Error(it.userMessage))
            return
        }
        val normalizedText = moderation.normalizedText

        // The membership document id is the clubId and uid joined by an underscore; club c1 and
        // user u9 give c1_u9. The document's own uid, clubId and status fields must match as well,
        // so a document under this id that names another user or club, or is not active, is
        // refused.
        val membershipId = "${clubId}_$senderUid"
        val membershipRef = firestore.collection(CLUB_MEMBERSHIPS).document(membershipId)
        val conversationRef = firestore.collection(CONVERSATIONS).document(conversationId)
        val messageRef = conversationRef.collection(MESSAGES).document()
        val senderDoc = firestore.collection(PUBLIC_DIRECTORY).document(senderUid)
        membershipRef.get()
            .addOnSuccessListener { membershipSnapshot ->
                if (
                    !membershipSnapshot.exists() ||
                    membershipSnapshot.getString("uid") != senderUid ||
                    membershipSnapshot.getString("clubId") != clubId ||
                    membershipSnapshot.getString("status") != "active"
                ) {
                    onResult(
                        FriendActionResult.Error("Join this club before opening its group chat.")
                    )
                } else {
                    senderDoc.get()
                        .addOnSuccessListener { senderSnapshot ->
                            val sender = senderSnapshot.toFriendPublicProfile(
                                allowMissingIndex = false
                            )
                            if (sender == null) {
                                onResult(
                                    FriendActionResult.Error(
                                        "Complete your public profile before messaging."
                                    )
                                )
                            } else {
                                // Same message shape as in sendDirectMessage, with the validated
                                // text. status starts as "sent" and blockedByFilter as false.
                                val messageData = mapOf(
                                    "messageId" to messageRef.id,
                                    "conversationId" to conversationId,
                                    "senderUid" to senderUid,
                                    "senderDisplayName" to sender.displayName,
                                    "senderAvatar" to sender.avatar,
                                    "text" to normalizedText,
                                    "type" to ChatMessageType.Text.firestoreValue,
                                    "audioUrl" to null,
                                    "audioDurationMs" to null,
                                    "createdAt" to FieldValue.serverTimestamp(),
                                    "status" to "sent",
                                    "blockedByFilter" to false
                                )
                                // Logged before the write, and logged again with the error if the
                                // write fails.
                                logSafeFirestoreWrite(
                                    operation = "club_message_create",
                                    path = "$CONVERSATIONS/$conversationId/$MESSAGES/{messageId}",
                                    fieldNames = messageData.keys,
                                    canIncludeFirestoreCode = true
                                )
                                messageRef.set(messageData)
                                    .addOnSuccessListener {
                                        // onResult runs only after the preview update has
                                        // finished, whether it succeeded or failed.
                                        updateClubConversationPreviewNonFatal(
                                            conversationId = conversationId,
                                            senderUid = senderUid,
                                            text = normalizedText
                                        ) {
                                            onResult(FriendActionResult.Success)
                                        }
                                    }
                                    .addOnFailureListener { error ->
                                        logSafeFirestoreWrite(
                                            operation = "club_message_create",
                                            path = "$CONVERSATIONS/$conversationId/$MESSAGES/{messageId}",
                                            fieldNames = messageData.keys,
                                            canIncludeFirestoreCode = true,
                                            error = error
                                        )
                                        // A failed message write skips the preview update
                                        // entirely.
                                        onResult(FriendActionResult.Error(error.toFriendMessage()))
                                    }
                            }
                        }
                        .addOnFailureListener { error ->
                            logFirestoreFailure(FirestoreFeature.PublicDirectory, error)
                            onResult(
                                FriendActionResult.Error(
                                    error.toFriendMessage(FirestoreFeature.PublicDirectory)
                                )
                            )
                        }
                }
            }
            .addOnFailureListener { error ->
                logSafeFirestoreWrite(
                    operation = "club_membership_check",
                    path = "$CLUB_MEMBERSHIPS/$membershipId",
                    canIncludeFirestoreCode = true,
                    error = error
                )
                onResult(FriendActionResult.Error(error.toFriendMessage()))
            }
    }

    /**
     * Group counterpart of sendClubMessage with the same order of steps. It reads groupMemberships
     * and checks groupId instead of clubId, and it reuses updateClubConversationPreviewNonFatal
     * for the preview.
     */
    private fun sendGroupMessage(
        senderUid: String,
        conversation: DirectConversation,
        text: String,
        onResult: (FriendActionResult) -> Unit
    ) {
        val conversationId = conversation.conversationId
        val groupId = conversation.groupId
        if (groupId.isNullOrBlank() || conversation.type != ConversationType.Group) {
            onResult(FriendActionResult.Error("This group chat could not be opened safely."))
            return
        }
        val moderation = MessageSafetyValidator.validate(text, 700)
        moderation.issue?.let {
            onResult(FriendActionResult.Error(it.userMessage))
            return
        }
        val normalizedText = moderation.normalizedText

        // Same id scheme as the club path: group g7 and user u9 give g7_u9.
        val membershipId = "${groupId}_$senderUid"
        val membershipRef = firestore.collection(GROUP_MEMBERSHIPS).document(membershipId)
        val conversationRef = firestore.collection(CONVERSATIONS).document(conversationId)
        val messageRef = conversationRef.collection(MESSAGES).document()
        val senderDoc = firestore.collection(PUBLIC_DIRECTORY).document(senderUid)
        membershipRef.get()
            .addOnSuccessListener { membershipSnapshot ->
                if (
                    !membershipSnapshot.exists() ||
                    membershipSnapshot.getString("uid") != senderUid ||
                    membershipSnapshot.getString("groupId") != groupId ||
                    membershipSnapshot.getString("status") != "active"
                ) {
                    onResult(
                        FriendActionResult.Error(
                            "Join this group before opening its chat."
                        )
                    )
                } else {
                    senderDoc.get()
                        .addOnSuccessListener { senderSnapshot ->
                            val sender = senderSnapshot.toFriendPublicProfile(allowMissingIndex = false)
                            if (sender == null) {
                                onResult(
                                    FriendActionResult.Error(
                                        "Complete your public profile before messaging."
                                    )
                                )
                            } else {
                                val messageData = mapOf(
                                    "messageId" to messageRef.id,
                                    "conversationId" to conversationId,
                                    "senderUid" to senderUid,
                                    "senderDisplayName" to sender.displayName,
                                    "senderAvatar" to sender.avatar,
                                    "text" to normalizedText,
                                    "type" to ChatMessageType.Text.firestoreValue,
                                    "audioUrl" to null,
                                    "audioDurationMs" to null,
                                    "createdAt" to FieldValue.serverTimestamp(),
                                    "status" to "sent",
                                    "blockedByFilter" to false
                                )
                                logSafeFirestoreWrite(
                                    operation = "group_message_create",
                                    path = "$CONVERSATIONS/$conversationId/$MESSAGES/{messageId}",
                                    fieldNames = messageData.keys,
                                    canIncludeFirestoreCode = true
                                )
                                messageRef.set(messageData)
                                    .addOnSuccessListener {
                                        updateClubConversationPreviewNonFatal(
                                            conversationId = conversationId,
                                            senderUid = senderUid,
                                            text = normalizedText
                                        ) {
                                            onResult(FriendActionResult.Success)
                                        }
                                    }
                                    .addOnFailureListener { error ->
                                        logSafeFirestoreWrite(
                                            operation = "group_message_create",
                                            path = "$CONVERSATIONS/$conversationId/$MESSAGES/{messageId}",
                                            fieldNames = messageData.keys,
                                            canIncludeFirestoreCode = true,
                                            error = error
                                        )
                                        onResult(FriendActionResult.Error(error.toFriendMessage()))
                                    }
                            }
                        }
                        .addOnFailureListener { error ->
                            logFirestoreFailure(FirestoreFeature.PublicDirectory, error)
                            onResult(FriendActionResult.Error(error.toFriendMessage()))
                        }
                }
            }
            .addOnFailureListener { error ->
                logSafeFirestoreWrite(
                    operation = "group_membership_check",
                    path = "$GROUP_MEMBERSHIPS/$membershipId",
                    canIncludeFirestoreCode = true,
                    error = error
                )
                onResult(FriendActionResult.Error(error.toFriendMessage()))
            }
    }

    /**
     * Preview update used by club and group messages. It calls onComplete exactly once, on success
     * or on failure, which is why a message send reports Success even when only the preview update
     * failed.
     */
    private fun updateClubConversationPreviewNonFatal(
        conversationId: String,
        senderUid: String,
        text: String,
        onComplete: () -> Unit
    ) {
        val updates = mapOf(
            "updatedAt" to FieldValue.serverTimestamp(),
            "lastMessage" to text,
            "lastMessageAt" to FieldValue.serverTimestamp(),
            "lastSenderUid" to senderUid
        )
        // Logged before the write, and again with the error if the update fails.
        logSafeFirestoreWrite(
            operation = "club_conversation_preview_update",
            path = "$CONVERSATIONS/$conversationId",
            fieldNames = updates.keys,
            canIncludeFirestoreCode = true
        )
        firestore.collection(CONVERSATIONS).document(conversationId).update(updates)
            .addOnSuccessListener { onComplete() }
            .addOnFailureListener { error ->
                logSafeFirestoreWrite(
                    operation = "club_conversation_preview_update",
                    path = "$CONVERSATIONS/$conversationId",
                    fieldNames = updates.keys,
                    canIncludeFirestoreCode = true,
                    error = error
                )
                onComplete()
            }
    }

    /**
     * Posts a System-type message chosen by a SystemChatAction, committing it in one transaction
     * with the preview update, then increments unread counters outside that transaction.
     * Permission for the only action in the when below goes through ClubMessagePolicy.canMessage.
     */
    override fun sendSystemAction(
        conversationId: String,
        action: SystemChatAction,
        onResult: (FriendActionResult) -> Unit
    ) {
        val senderUid = currentUidOrReturn(onResult) ?: return
        val conversationRef = firestore.collection(CONVERSATIONS).document(conversationId)
        val messageRef = conversationRef.collection(MESSAGES).document()
        val senderDoc = firestore.collection(PUBLIC_DIRECTORY).document(senderUid)
        firestore.runTransaction { transaction ->
            val conversation = transaction.get(conversationRef)
                .toDirectConversation()
                ?: throw FriendOperationException("This conversation is no longer available.")

            // The when over SystemChatAction has one branch and no else, so a new action must be
            // given its own permission rule here before this compiles.
            val allowed = when (action) {
                SystemChatAction.GroupDiscussionRequest -> {
                    ClubMessagePolicy.canMessage(senderUid, conversation)
                }
            }
            if (!allowed) {
                throw FriendOperationException(
                    when (conversation.type) {
                        ConversationType.Club -> "Join this club before opening its group chat."
                        else -> "You can message after the friend request is accepted."
                    }
                )
            }

            val senderDocument = transaction.get(senderDoc)
            val sender = senderDocument.toFriendPublicProfile(allowMissingIndex = false)
                ?: throw FriendOperationException("Complete your public profile before messaging.")
            // The text is built by systemActionMessage from the action and the display name read
            // in this transaction. It does not pass through MessageSafetyValidator.
            val text = systemActionMessage(
                action = action,
                senderDisplayName = sender.displayName
            )
            transaction.set(
                messageRef,
                mapOf(
                    "messageId" to messageRef.id,
                    "conversationId" to conversationId,
                    "senderUid" to senderUid,
                    "senderDisplayName" to sender.displayName,
                    "senderAvatar" to sender.avatar,
                    "text" to text,
                    "type" to ChatMessageType.System.firestoreValue,
                    "audioUrl" to null,
                    "audioDurationMs" to null,
                    "createdAt" to FieldValue.serverTimestamp(),
                    "status" to "sent",
                    "blockedByFilter" to false
                )
            )
            transaction.update(
                conversationRef,
                mapOf(
                    "updatedAt" to FieldValue.serverTimestamp(),
                    "lastMessage" to text,
                    "lastMessageAt" to FieldValue.serverTimestamp(),
                    "lastSenderUid" to senderUid
                )
            )
            // Recipients exclude the sender, as in sendDirectMessage, and their counters are
            // incremented only after the commit.
            conversation.memberUids.filter { it != senderUid }
        }.addOnSuccessListener { recipients ->
            incrementUnreadCountsNonFatal(conversationId, recipients)
            onResult(FriendActionResult.Success)
        }.addOnFailureListener { error ->
            onResult(FriendActionResult.Error(error.toFriendMessage()))
        }
    }

    /**
     * Makes sure the club's chat document exists and lists the signed-in user. The id comes from
     * clubConversationId(club.id). If the document already exists the user joins it; otherwise the
     * user's profile is read and a new chat is created with them as the only member. If that
     * create is refused with permission denied, the method joins instead and re-reads the document
     * to verify it.
     */
    override fun ensureClubConversation(
        club: Club,
        onResult: (FriendActionResult) -> Unit
    ) {
        val uid = currentUidOrReturn(onResult) ?: return
        val conversationId = clubConversationId(club.id)
        val conversationRef = firestore.collection(CONVERSATIONS).document(conversationId)
        val senderDoc = firestore.collection(PUBLIC_DIRECTORY).document(uid)

        // The read is logged under ClubConversations before it starts.
        logFirestoreQuery(FirestoreFeature.ClubConversations, uid)
        conversationRef.get()
            .addOnSuccessListener { snapshot ->
                val existing = snapshot.toDirectConversation()
                // An existing club conversation for this club adds the signed-in user, if not in it
                // yet, to memberUids (with no unread messages) and their name and avatar beside the
                // creator's, then returns success.
                if (existing?.type == ConversationType.Club && existing.clubId == club.id) {
                    // A user who is already a member gets Success with no write. Joining still
                    // writes when the profile read yields null; only memberUids and the unread
                    // counter are set then. arrayUnion leaves the array unchanged if the uid is
                    // already present.
                    if (uid in existing.memberUids) onResult(FriendActionResult.Success)
                    else senderDoc.get().addOnSuccessListener { senderSnapshot ->
                        val member = senderSnapshot.toFriendPublicProfile(allowMissingIndex = false)
                        conversationRef.update(
                            mapOf("memberUids" to FieldValue.arrayUnion(uid), "unreadCounts.$uid" to 0L) +
                                member?.let { mapOf("memberNames.$uid" to it.displayName, "memberAvatars.$uid" to it.avatar) }.orEmpty()
                        )
                            .addOnSuccessListener { onResult(FriendActionResult.Success) }
                            .addOnFailureListener { error -> onResult(FriendActionResult.Error(error.toFriendMessage())) }
                    }.addOnFailureListener { error -> onResult(FriendActionResult.Error(error.toFriendMessage())) }
                } else {
                    // Reached when the document is missing, cannot be parsed, is not of type Club,
                    // or belongs to another clubId; in each case a full create with set is
                    // attempted.
                    senderDoc.get()
                        .addOnSuccessListener { senderSnapshot ->
                            val creator = senderSnapshot.toFriendPublicProfile(
                                allowMissingIndex = false
                            )
                            // Without a parsable profile there is no display name or avatar for
                            // the member maps, so creation stops with a message.
                            if (creator == null) {
                                onResult(
                                    FriendActionResult.Error(
                                        "Complete your public profile before opening club chat."
                                    )
                                )
                            } else {
                                // set writes the whole document. The creator is the only member
                                // with an unread count of 0, and the club name supplies both the
                                // title and a two-letter avatar, so "chess club" gives "CH".
                                // lastSenderUid and sourceFriendshipId are stored as empty
                                // strings.
                                conversationRef.set(
                                    mapOf(
                                        "conversationId" to conversationId,
                                        "type" to ConversationType.Club.firestoreValue,
                                        "memberUids" to listOf(uid),
                                        "memberNames" to mapOf(uid to creator.displayName),
                                        "memberAvatars" to mapOf(uid to creator.avatar),
                                        "title" to club.name,
                                        "avatar" to club.name.take(2).uppercase(),
                                        "clubId" to club.id,
                                        "isPrivate" to club.isPrivate,
                                        "createdAt" to FieldValue.serverTimestamp(),
                                        "updatedAt" to FieldValue.serverTimestamp(),
                                        "lastMessage" to "Club chat ready",
                                        "lastMessageAt" to FieldValue.serverTimestamp(),
                                        "lastSenderUid" to "",
                                        "unreadCounts" to mapOf(uid to 0L),
                                        "sourceFriendshipId" to ""
                                    )
                                ).addOnSuccessListener {
                                    onResult(FriendActionResult.Success)
                                }.addOnFailureListener { error ->
                                    // A denied create means the chat already exists; join it instead.
                                    val createRaceRejected = error is FirebaseFirestoreException &&
                                        error.code == FirebaseFirestoreException.Code
                                            .PERMISSION_DENIED

                                    // The dotted keys set only this user's entries in the name,
                                    // avatar and unread maps and leave the other members' entries
                                    // untouched.
                                    if (createRaceRejected) {
                                        conversationRef.update(
                                            mapOf(
                                                "memberUids" to FieldValue.arrayUnion(uid),
                                                "memberNames.$uid" to creator.displayName,
                                                "memberAvatars.$uid" to creator.avatar,
                                                "unreadCounts.$uid" to 0L,
                                                "updatedAt" to FieldValue.serverTimestamp()
                                            )
                                        ).addOnSuccessListener {
                                            // The re-read confirms that the joined document is
                                            // this club's Club chat. Anything else is reported as
                                            // unable to open, even though the join update has
                                            // already succeeded.
                                            conversationRef.get()
                                                .addOnSuccessListener { joinedSnapshot ->
                                                    val joined = joinedSnapshot.toDirectConversation()
                                                    if (
                                                        joined?.type == ConversationType.Club &&
                                                        joined.clubId == club.id
                                                    ) {
                                                        onResult(FriendActionResult.Success)
                                                    } else {
                                                        onResult(
                                                            FriendActionResult.Error(
                                                                "This club chat could not be opened safely."
                                                            )
                                                        )
                                                    }
                                                }
                                                .addOnFailureListener { verifyError ->
                                                    logFirestoreFailure(
                                                        FirestoreFeature.ClubConversations,
                                                        verifyError
                                                    )
                                                    onResult(
                                                        FriendActionResult.Error(
                                                            verifyError.toFriendMessage(
                                                                FirestoreFeature.ClubConversations
                                                            )
                                                        )
                                                    )
                                                }
                                        }.addOnFailureListener { joinError ->
                                            logFirestoreFailure(
                                                FirestoreFeature.ClubConversations,
                                                joinError
                                            )
                                            onResult(
                                                FriendActionResult.Error(
                                                    joinError.toFriendMessage(
                                                        FirestoreFeature.ClubConversations
                                                    )
                                                )
                                            )
                                        }
                                    } else {
                                        // Any other create failure is reported as it is, and no
                                        // join is attempted.
                                        logFirestoreFailure(FirestoreFeature.ClubConversations, error)
                                        onResult(
                                            FriendActionResult.Error(
                                                error.toFriendMessage(
                                                    FirestoreFeature.ClubConversations
                                                )
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        .addOnFailureListener { error ->
                            logFirestoreFailure(FirestoreFeature.PublicDirectory, error)
                            onResult(
                                FriendActionResult.Error(
                                    error.toFriendMessage(FirestoreFeature.PublicDirectory)
                                )
                            )
                        }
                }
            }
            .addOnFailureListener { error ->
                logFirestoreFailure(FirestoreFeature.ClubConversations, error)
                onResult(
                    FriendActionResult.Error(
                        error.toFriendMessage(FirestoreFeature.ClubConversations)
                    )
                )
            }
    }

    /**
     * Opens or creates the one-to-one chat between the signed-in user, as customer, and a business
     * account. Input checks run before Firestore. The transaction then returns the existing chat
     * if it is valid or creates it with both members. Every Success carries a title, subtitle and
     * avatar computed from the BusinessProfile passed in, not from stored data.
     */
    override fun ensureBusinessCustomerConversation(
        business: BusinessProfile,
        onResult: (BusinessConversationOpenResult) -> Unit
    ) {
        val customerUid = currentUserUid()
        if (customerUid.isNullOrBlank()) {
            onResult(BusinessConversationOpenResult.Error(SESSION_ERROR))
            return
        }

        // The business side is ownerAccountId, falling back to businessId when that is blank. If
        // both are blank, the chat cannot be opened.
        val businessUid = business.ownerAccountId.ifBlank { business.businessId }
        if (businessUid.isBlank()) {
            onResult(
                BusinessConversationOpenResult.Error("This business profile is unavailable.")
            )
            return
        }
        // A business owner opening a chat with their own profile is refused before any read.
        if (businessUid == customerUid) {
            onResult(BusinessConversationOpenResult.Error("This is your business profile."))
            return
        }

        // Whether the business accepts customer messages is read from the BusinessProfile passed
        // in, before any Firestore access, and is not checked again inside the transaction.
        if (!business.allowCustomerMessages) {
            onResult(
                BusinessConversationOpenResult.Error(
                    "Customer messaging is not enabled for this business."
                )
            )
            return
        }

        // Named arguments make sure the business and customer uids reach
        // deterministicBusinessCustomerConversationId in the right roles; the transaction reads
        // this id and creates it if it is missing.
        val conversationId = deterministicBusinessCustomerConversationId(
            businessUid = businessUid,
            customerUid = customerUid
        )
        val conversationRef = firestore.collection(CONVERSATIONS).document(conversationId)
        val customerDoc = firestore.collection(PUBLIC_DIRECTORY).document(customerUid)
        // A blank business name becomes "Local business", and that value then feeds the title,
        // member name and avatar fallback.
        val businessName = business.businessName.ifBlank { "Local business" }
        // Handle normalization: "bluecafe" becomes "@bluecafe" and "@bluecafe" stays as it is. A
        // blank handle falls back to the category or, if that is blank too, to "Business" with no
        // @.
        val businessHandle = business.businessHandle
            .takeIf { it.isNotBlank() }
            ?.let { handle -> if (handle.startsWith("@")) handle else "@${handle.trimStart('@')}" }
            ?: business.category.ifBlank { "Business" }
        // The avatar falls back to the first two characters of the name, uppercased: "Blue Cafe"
        // gives "BL", and the default name gives "LO".
        val businessAvatar = business.avatarValue.ifBlank { businessName.take(2).uppercase() }

        firestore.runTransaction { transaction ->
            val existing = transaction.get(conversationRef).toDirectConversation()
            // An existing document is reused only if it is a BusinessCustomer chat that lists both
            // uids. Any other document at this id aborts with an error and is not overwritten.
            if (existing != null) {
                val validExisting = existing.type == ConversationType.BusinessCustomer &&
                    existing.memberUids.contains(customerUid) &&
                    existing.memberUids.contains(businessUid)
                if (!validExisting) {
                    throw FriendOperationException("This business chat could not be opened safely.")
                }
                // return@runTransaction ends the block with a Success result, so nothing is
                // written on this path.
                return@runTransaction BusinessConversationOpenResult.Success(
                    conversationId = existing.conversationId,
                    title = businessName,
                    subtitle = businessHandle,
                    avatar = businessAvatar
                )
            }

            // The customer's profile is read only when creating, and this read still comes before
            // the single write.
            val customerDocument = transaction.get(customerDoc)
            val customer = customerDocument.toFriendPublicProfile(allowMissingIndex = false)
                ?: throw FriendOperationException(
                    "Complete your public profile before messaging a business."
                )
            // The business uid comes first in memberUids, and associateWith starts both members'
            // unread counts at 0.
            val memberUids = listOf(businessUid, customerUid)
            val conversationData = mapOf(
                "conversationId" to conversationId,
                "type" to ConversationType.BusinessCustomer.firestoreValue,
                "memberUids" to memberUids,
                "memberNames" to mapOf(
                    businessUid to businessName,
                    customerUid to customer.displayName
                ),
                "memberUsernames" to mapOf(
                    businessUid to businessHandle,
                    customerUid to customer.username
                ),
                "memberAvatars" to mapOf(
                    businessUid to businessAvatar,
                    customerUid to customer.avatar
                ),
                "businessUid" to businessUid,
                "customerUid" to customerUid,
                "businessName" to businessName,
                "businessHandle" to businessHandle,
                "businessAvatar" to businessAvatar,
                "customerName" to customer.displayName,
                "customerUsername" to customer.username,
                "customerAvatar" to customer.avatar,
                "title" to businessName,
                "avatar" to businessAvatar,
                "clubId" to "",
                "isPrivate" to false,
                "createdAt" to FieldValue.serverTimestamp(),
                "updatedAt" to FieldValue.serverTimestamp(),
                "lastMessage" to "Ask about offers, timings, services, or availability.",
                "lastMessageAt" to FieldValue.serverTimestamp(),
                "lastSenderUid" to "",
                "unreadCounts" to memberUids.associateWith { 0L },
                "sourceFriendshipId" to ""
            )
            // Logged inside the block before commit, so a rerun of the block logs it again.
            logSafeFirestoreWrite(
                operation = "business_customer_conversation_create",
                path = "$CONVERSATIONS/$conversationId",
                fieldNames = conversationData.keys,
                canIncludeFirestoreCode = true
            )
            transaction.set(conversationRef, conversationData)

            BusinessConversationOpenResult.Success(
                conversationId = conversationId,
                title = businessName,
                subtitle = businessHandle,
                avatar = businessAvatar
            )
        }.addOnSuccessListener { result ->
            onResult(result)
        }.addOnFailureListener { error ->
            logSafeFirestoreWrite(
                operation = "business_customer_conversation_create",
                path = "$CONVERSATIONS/$conversationId",
                fieldNames = setOf(
                    "conversationId", "type", "memberUids", "businessUid",
                    "customerUid", "lastMessage", "createdAt", "updatedAt"
                ),
                canIncludeFirestoreCode = true,
                error = error
            )
            // The failure log lists a fixed subset of field names, because the full data map
            // exists only inside the transaction block.
            onResult(BusinessConversationOpenResult.Error(error.toFriendMessage()))
        }
    }

    /**
     * Resets only the signed-in user's counter through a dotted field path and leaves every other
     * member's counter as it is. A null uid returns silently. A failed update, such as one on a
     * missing conversation, is only logged.
     */
    override fun markConversationRead(conversationId: String) {
        val uid = currentUserUid() ?: return
        firestore.collection(CONVERSATIONS).document(conversationId).update(
            mapOf(
                "unreadCounts.$uid" to 0L,
                "updatedAt" to FieldValue.serverTimestamp()
            )
        ).addOnFailureListener { error ->
            logFirestoreFailure(FirestoreFeature.DirectConversations, error)
        }
    }

    /**
     * Adds 1 to each recipient's counter with FieldValue.increment, which is applied on the
     * server, so concurrent senders do not overwrite each other. Example: recipients [B, C] give
     * the keys unreadCounts.B and unreadCounts.C, each incremented by 1. An empty list returns
     * before any write.
     */
    private fun incrementUnreadCountsNonFatal(
        conversationId: String,
        recipientUids: List<String>
    ) {
        if (recipientUids.isEmpty()) return
        val updates = recipientUids.associate { uid ->
            "unreadCounts.$uid" to FieldValue.increment(1L)
        }
        firestore.collection(CONVERSATIONS).document(conversationId).update(updates)
            .addOnFailureListener { error ->
                logFirestoreFailure(FirestoreFeature.DirectConversations, error)
            }
    }

    /**
     * One-shot relationship check made of three queries run one after another, stopping at the
     * first hit, so the order of precedence is Friends, RequestedByMe, RequestedToMe, then None.
     * Only these four statuses come out of this method. Asking about yourself gives None without
     * any query.
     */
    override fun getFriendshipStatus(
        otherUid: String,
        onResult: (FriendshipStatus) -> Unit,
        onError: (String) -> Unit
    ) {
        val currentUid = currentUserUid()
        if (currentUid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return
        }
        if (currentUid == otherUid) {
            onResult(FriendshipStatus.None)
            return
        }

        logFirestoreQuery(FirestoreFeature.Friendships, currentUid)
        // All of the user's friendships are fetched and scanned on the client for otherUid in
        // memberUids, because a Firestore query allows only one array-contains filter.
        firestore.collection(FRIENDSHIPS)
            .whereArrayContains("memberUids", currentUid)
            .get()
            .addOnSuccessListener { friendshipsSnapshot ->
                val isFriend = friendshipsSnapshot.documents.any { document ->
                    document.get("memberUids").asStringList().contains(otherUid)
                }
                if (isFriend) {
                    onResult(FriendshipStatus.Friends)
                    return@addOnSuccessListener
                }

                logFirestoreQuery(FirestoreFeature.OutgoingFriendRequests, currentUid)
                // All pending outgoing requests are fetched and scanned for toUid == otherUid, and
                // the incoming query below does the same with fromUid. A failing query reports
                // through reportRelationshipQueryFailure with its own feature, and the queries
                // after it do not run.
                firestore.collection(FRIEND_REQUESTS)
                    .whereEqualTo("fromUid", currentUid)
                    .whereEqualTo("status", FriendRequestStatus.Pending.firestoreValue)
                    .get()
                    .addOnSuccessListener { outgoingSnapshot ->
                        val requestedByMe = outgoingSnapshot.documents.any { document ->
                            document.getString("toUid") == otherUid
                        }
                        if (requestedByMe) {
                            onResult(FriendshipStatus.RequestedByMe)
                            return@addOnSuccessListener
                        }

                        logFirestoreQuery(FirestoreFeature.IncomingFriendRequests, currentUid)
                        firestore.collection(FRIEND_REQUESTS)
                            .whereEqualTo("toUid", currentUid)
                            .whereEqualTo("status", FriendRequestStatus.Pending.firestoreValue)
                            .get()
                            .addOnSuccessListener { incomingSnapshot ->
                                val requestedToMe = incomingSnapshot.documents.any { document ->
                                    document.getString("fromUid") == otherUid
                                }
                                onResult(
                                    if (requestedToMe) {
                                        FriendshipStatus.RequestedToMe
                                    } else {
                                        FriendshipStatus.None
                                    }
                                )
                            }
                            .addOnFailureListener { error ->
                                reportRelationshipQueryFailure(
                                    feature = FirestoreFeature.IncomingFriendRequests,
                                    error = error,
                                    onError = onError
                                )
                            }
                    }
                    .addOnFailureListener { error ->
                        reportRelationshipQueryFailure(
                            feature = FirestoreFeature.OutgoingFriendRequests,
                            error = error,
                            onError = onError
                        )
                    }
            }
            .addOnFailureListener { error ->
                reportRelationshipQueryFailure(
                    feature = FirestoreFeature.Friendships,
                    error = error,
                    onError = onError
                )
            }
    }

    /**
     * Live version of getFriendshipStatus, built from three listeners whose latest results are
     * kept in the local variables below; the closures capture and change those variables.
     */
    override fun observeFriendshipStatus(
        otherUid: String,
        onUpdate: (FriendshipStatus) -> Unit,
        onError: (String) -> Unit
    ): FriendSubscription {
        val currentUid = currentUserUid()
        if (currentUid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return FriendSubscription {}
        }
        if (currentUid == otherUid) {
            onUpdate(FriendshipStatus.None)
            return FriendSubscription {}
        }

        val registrations = mutableListOf<ListenerRegistration>()
        // Each query's latest answer is paired with a loaded flag. The flags keep a partial
        // picture from being published before all three listeners have delivered at least once.
        var friendsMatch = false
        var outgoingStatus: FriendRequestStatus? = null
        var incomingStatus: FriendRequestStatus? = null
        var friendsLoaded = false
        var outgoingLoaded = false
        var incomingLoaded = false

        // Publishes only once every listener has loaded, and again after any later snapshot.
        // Example: friendships arrive first and nothing is published; when outgoing and incoming
        // have both arrived, one status is sent. A listener that fails before its first snapshot
        // leaves its flag false, so only onError is ever called.
        fun publishWhenReady() {
            if (!friendsLoaded || !outgoingLoaded || !incomingLoaded) return
            onUpdate(
                when {
                    friendsMatch -> FriendshipStatus.Friends
                    // Precedence matches getFriendshipStatus: friendship first, then an outgoing
                    // pending request, then an incoming one.
                    outgoingStatus == FriendRequestStatus.Pending ->
                        FriendshipStatus.RequestedByMe
                    incomingStatus == FriendRequestStatus.Pending ->
                        FriendshipStatus.RequestedToMe
                    else -> FriendshipStatus.None
                }
            )
        }

        logFirestoreQuery(FirestoreFeature.Friendships, currentUid)
        registrations += firestore.collection(FRIENDSHIPS)
            .whereArrayContains("memberUids", currentUid)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    reportRelationshipQueryFailure(
                        FirestoreFeature.Friendships, error, onError
                    )
                } else {
                    friendsMatch = snapshot?.documents.orEmpty().any { document ->
                        document.get("memberUids").asStringList().contains(otherUid)
                    }
                    friendsLoaded = true
                    publishWhenReady()
                }
            }

        logFirestoreQuery(FirestoreFeature.OutgoingFriendRequests, currentUid)
        registrations += firestore.collection(FRIEND_REQUESTS)
            .whereEqualTo("fromUid", currentUid)
            .whereEqualTo("status", FriendRequestStatus.Pending.firestoreValue)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    reportRelationshipQueryFailure(
                        FirestoreFeature.OutgoingFriendRequests, error, onError
                    )
                } else {
                    // The any() result is turned into Pending for true and null for false, so the
                    // when above only has to compare against Pending.
                    outgoingStatus = snapshot?.documents.orEmpty().any { document ->
                        document.getString("toUid") == otherUid
                    }.takeIf { it == true }?.let { FriendRequestStatus.Pending }
                    outgoingLoaded = true
                    publishWhenReady()
                }
            }

        logFirestoreQuery(FirestoreFeature.IncomingFriendRequests, currentUid)
        registrations += firestore.collection(FRIEND_REQUESTS)
            .whereEqualTo("toUid", currentUid)
            .whereEqualTo("status", FriendRequestStatus.Pending.firestoreValue)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    reportRelationshipQueryFailure(
                        FirestoreFeature.IncomingFriendRequests, error, onError
                    )
                } else {
                    incomingStatus = snapshot?.documents.orEmpty().any { document ->
                        document.getString("fromUid") == otherUid
                    }.takeIf { it == true }?.let { FriendRequestStatus.Pending }
                    incomingLoaded = true
                    publishWhenReady()
                }
            }

        // Removes all three listeners; the flags and cached answers go away with the closures.
        return FriendSubscription {
            registrations.forEach(ListenerRegistration::remove)
        }
    }

    /**
     * Logs and maps the error under the same feature, and both relationship lookups share this
     * path.
     */
    private fun reportRelationshipQueryFailure(
        feature: FirestoreFeature,
        error: Throwable,
        onError: (String) -> Unit
    ) {
        logFirestoreFailure(feature, error)
        onError(error.toFriendMessage(feature))
    }

    /**
     * Reads one directory document. allowMissingIndex is false only when the uid is the signed-in
     * user's own. A document that does not parse into a profile is reported as private, whatever
     * made the parser return null.
     */
    override fun getPublicProfile(
        uid: String,
        onResult: (FriendPublicProfile) -> Unit,
        onError: (String) -> Unit
    ) {
        val currentUid = currentUserUid()
        if (currentUid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return
        }
        firestore.collection(PUBLIC_DIRECTORY).document(uid).get()
            .addOnSuccessListener { snapshot ->
                val profile = snapshot.toFriendPublicProfile(allowMissingIndex = uid != currentUid)
                if (profile == null) {
                    onError("This profile is private.")
                } else {
                    onResult(profile)
                }
            }
            .addOnFailureListener { error ->
                logFirestoreFailure(FirestoreFeature.PublicDirectory, error)
                onError(error.toFriendMessage(FirestoreFeature.PublicDirectory))
            }
    }

    /**
     * Delegates to searchPeople with the same text, so an @-prefixed query is treated specially
     * only if the unified search fails and searchPeopleLegacy runs.
     */
    override fun searchPeopleByUsername(
        username: String,
        onResult: (List<FriendPublicProfile>) -> Unit,
        onError: (String) -> Unit
    ) = searchPeople(username, onResult, onError)

    /**
     * Tries the unified search first, scoped to People, and keeps the results that convert to
     * FriendPublicProfile, the first one per uid. Any unified search error is discarded and the
     * legacy search runs instead, so the legacy search's onError is the only error a caller can
     * see.
     */
    override fun searchPeople(
        query: String,
        onResult: (List<FriendPublicProfile>) -> Unit,
        onError: (String) -> Unit
    ) {
        val currentUid = currentUserUid()
        if (currentUid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return
        }
        // A new FirebaseUnifiedSearchRepository is created for each call with this class's auth
        // and firestore. The context carries the uid and two empty strings.
        FirebaseUnifiedSearchRepository(auth, firestore).search(
            query = query,
            context = UnifiedSearchContext(currentUid, "", ""),
            scope = UnifiedSearchScope.People,
            onResult = { response ->
                onResult(
                    response.allResults
                        .mapNotNull { it.toFriendPublicProfileOrNull() }
                        .distinctBy { it.uid }
                )
            },
            onError = { searchPeopleLegacy(query, onResult, onError) }
        )
    }

    /**
     * Fallback search. A query that starts with @ after trimming becomes an exact username lookup;
     * anything else is turned by peopleSearchCandidates into keywords that are queried one at a
     * time.
     */
    private fun searchPeopleLegacy(
        query: String,
        onResult: (List<FriendPublicProfile>) -> Unit,
        onError: (String) -> Unit
    ) {
        val normalizedInput = query.trim()
        val isUsernameQuery = normalizedInput.startsWith("@")

        logFirestoreQuery(FirestoreFeature.PublicDirectory, currentUserUid())
        if (isUsernameQuery) {
            val usernameQuery = normalizeUsername(normalizedInput)
            // A username shorter than two characters after normalizeUsername returns an empty list
            // without any query.
            if (usernameQuery.length < 2) {
                onResult(emptyList())
                return
            }
            searchExactUsername(
                normalizedUsername = usernameQuery,
                onResult = onResult,
                onError = onError
            )
            return
        }

        // No candidates means an empty list, not an error.
        val candidates = peopleSearchCandidates(normalizedInput)
        if (candidates.isEmpty()) {
            onResult(emptyList())
            return
        }

        searchPeopleByKeywords(
            query = normalizedInput,
            candidates = candidates,
            index = 0,
            matches = linkedMapOf(),
            onResult = onResult,
            onError = onError
        )
    }

    /**
     * Exact match on usernameNormalized among searchable documents, up to 10, keeping only
     * profiles whose accountType is "local"; the current user's own document is then checked
     * separately.
     */
    private fun searchExactUsername(
        normalizedUsername: String,
        onResult: (List<FriendPublicProfile>) -> Unit,
        onError: (String) -> Unit
    ) {
        logPeopleSearchQuery(
            collection = PUBLIC_DIRECTORY,
            strategy = "exact_username_fallback",
            originalQuery = normalizedUsername,
            normalizedQuery = normalizedUsername,
            whereClause = "isSearchable==true,usernameNormalized==<normalizedQuery>",
            limit = 10
        )
        firestore.collection(PUBLIC_DIRECTORY)
            .whereEqualTo("isSearchable", true)
            .whereEqualTo("usernameNormalized", normalizedUsername)
            .limit(10)
            .get()
            .addOnSuccessListener { snapshot ->
                val matches = snapshot.documents
                    .mapNotNull { it.toFriendPublicProfile() }
                    .filter { it.accountType == "local" }
                includeCurrentUserExactMatch(
                    normalizedUsername = normalizedUsername,
                    publicProfiles = matches,
                    onResult = onResult,
                    onError = onError
                )
            }
            .addOnFailureListener { error ->
                logPeopleSearchFailure(
                    collection = PUBLIC_DIRECTORY,
                    strategy = "exact_username_fallback",
                    originalQuery = normalizedUsername,
                    normalizedQuery = normalizedUsername,
                    whereClause = "isSearchable==true,usernameNormalized==<normalizedQuery>",
                    error = error
                )
                logFirestoreFailure(FirestoreFeature.PublicDirectory, error)
                onError(error.toFriendMessage(FirestoreFeature.PublicDirectory))
            }
    }

    /**
     * Reads the current user's document directly, outside the isSearchable filter, so their own
     * profile can appear for their own username. The merged list is deduplicated by uid and capped
     * at 10. An empty result falls through to searchLegacyUsername. A failed self read falls back
     * to the public matches, or to the same legacy lookup if there are none.
     */
    private fun includeCurrentUserExactMatch(
        normalizedUsername: String,
        publicProfiles: List<FriendPublicProfile>,
        onResult: (List<FriendPublicProfile>) -> Unit,
        onError: (String) -> Unit
    ) {
        val uid = currentUserUid().orEmpty()
        logPeopleSearchQuery(
            collection = PUBLIC_DIRECTORY,
            strategy = "private_self_direct_read",
            originalQuery = normalizedUsername,
            normalizedQuery = normalizedUsername,
            whereClause = "document=<currentUser>;owner direct get"
        )
        firestore.collection(PUBLIC_DIRECTORY)
            .document(uid)
            .get()
            .addOnSuccessListener { snapshot ->
                val selfMatch = snapshot
                    .toFriendPublicProfile(allowMissingIndex = false)
                    ?.takeIf {
                        // The self profile counts only if it is a local account and its normalized
                        // username equals the query exactly.
                        it.accountType == "local" &&
                            normalizeUsername(it.username) == normalizedUsername
                    }
                val records = (publicProfiles + listOfNotNull(selfMatch))
                    .distinctBy { it.uid }
                    .take(10)
                if (records.isNotEmpty()) {
                    onResult(records)
                } else {
                    searchLegacyUsername(normalizedUsername, onResult, onError)
                }
            }
            .addOnFailureListener { error ->
                logPeopleSearchFailure(
                    collection = PUBLIC_DIRECTORY,
                    strategy = "private_self_direct_read",
                    originalQuery = normalizedUsername,
                    normalizedQuery = normalizedUsername,
                    whereClause = "document=<currentUser>;owner direct get",
                    error = error
                )
                if (publicProfiles.isNotEmpty()) {
                    onResult(publicProfiles)
                } else {
                    searchLegacyUsername(normalizedUsername, onResult, onError)
                }
            }
    }

    /**
     * Runs one keyword query per candidate, in order, each started from the previous query's
     * success listener, so the recursion happens across callbacks and not on one call stack.
     * matches keeps the first profile seen for each uid, in the order they were found.
     */
    private fun searchPeopleByKeywords(
        query: String,
        candidates: List<String>,
        index: Int,
        matches: LinkedHashMap<String, FriendPublicProfile>,
        onResult: (List<FriendPublicProfile>) -> Unit,
        onError: (String) -> Unit
    ) {
        // Stops at the end of the list or once 20 distinct profiles have been collected. Example:
        // with candidates ["ana", "lee"], the first query adds 15 and the second returns 10, of
        // which 3 are already known, making 22. The next call stops, and take(20) keeps the first
        // 20.
        if (index >= candidates.size || matches.size >= 20) {
            includeCurrentUserKeywordMatch(query, matches.values.take(20), onResult)
            return
        }

        val keyword = candidates[index]
        logPeopleSearchQuery(
            collection = PUBLIC_DIRECTORY,
            strategy = "keyword_fallback",
            originalQuery = query,
            normalizedQuery = keyword,
            whereClause = "isSearchable==true,searchKeywords array-contains <normalizedQuery>",
            limit = 20
        )
        firestore.collection(PUBLIC_DIRECTORY)
            .whereEqualTo("isSearchable", true)
            .whereArrayContains("searchKeywords", keyword)
            .limit(20L)
            .get()
            .addOnSuccessListener { snapshot ->
                snapshot.documents
                    .mapNotNull { it.toFriendPublicProfile() }
                    .filter { it.accountType == "local" }
                    .forEach { profile -> matches.putIfAbsent(profile.uid, profile) }
                searchPeopleByKeywords(
                    query = query,
                    candidates = candidates,
                    index = index + 1,
                    matches = matches,
                    onResult = onResult,
                    onError = onError
                )
            }
            .addOnFailureListener { error ->
                logPeopleSearchFailure(
                    collection = PUBLIC_DIRECTORY,
                    strategy = "keyword_fallback",
                    originalQuery = query,
                    normalizedQuery = keyword,
                    whereClause = "isSearchable==true,searchKeywords array-contains <normalizedQuery>",
                    error = error
                )
                logFirestoreFailure(FirestoreFeature.PublicDirectory, error)
                // A failure on any keyword ends the search with onError, and the matches gathered
                // from earlier keywords are not returned.
                onError(error.toFriendMessage(FirestoreFeature.PublicDirectory))
            }
    }

    /**
     * Adds the current user's own profile when it matches the query, reading it directly because
     * the keyword queries require isSearchable. A blank uid or a failed read returns the public
     * matches unchanged. A match is merged, deduplicated by uid and capped at 20.
     */
    private fun includeCurrentUserKeywordMatch(
        query: String,
        publicProfiles: List<FriendPublicProfile>,
        onResult: (List<FriendPublicProfile>) -> Unit
    ) {
        val uid = currentUserUid().orEmpty()
        if (uid.isBlank()) {
            onResult(publicProfiles)
            return
        }

        // normalizedQuery is used only in the log entries; the match itself uses
        // matchesPeopleSearch with the original query.
        val normalizedQuery = normalizeSearchInput(query)
        logPeopleSearchQuery(
            collection = PUBLIC_DIRECTORY,
            strategy = "private_self_keyword_direct_read",
            originalQuery = query,
            normalizedQuery = normalizedQuery,
            whereClause = "document=<currentUser>;owner direct get"
        )
        firestore.collection(PUBLIC_DIRECTORY)
            .document(uid)
            .get()
            .addOnSuccessListener { snapshot ->
                val selfMatch = snapshot
                    .toFriendPublicProfile(allowMissingIndex = false)
                    ?.takeIf {
                        it.accountType == "local" &&
                            it.matchesPeopleSearch(query)
                    }
                (publicProfiles + listOfNotNull(selfMatch))
                    .distinctBy { it.uid }
                    .take(20)
                    .let(onResult)
            }
            .addOnFailureListener { error ->
                logPeopleSearchFailure(
                    collection = PUBLIC_DIRECTORY,
                    strategy = "private_self_keyword_direct_read",
                    originalQuery = query,
                    normalizedQuery = normalizedQuery,
                    whereClause = "document=<currentUser>;owner direct get",
                    error = error
                )
                onResult(publicProfiles)
            }
    }

    /**
     * Writes the user's publicDirectory document and then their searchIndex entry, in that order
     * and as two separate writes. If the second write fails, the directory update stays in place
     * and the caller gets the search error.
     */
    override fun ensurePublicDirectoryForCurrentUser(
        profile: UserProfile,
        onResult: (FriendActionResult) -> Unit
    ) {
        val uid = currentUidOrReturn(onResult) ?: return
        // The profile must belong to the signed-in user, and a mismatched userId is refused before
        // any read.
        if (profile.userId != uid) {
            onResult(
                FriendActionResult.Error(
                    "Your public profile could not be indexed safely."
                )
            )
            return
        }
        val docRef = firestore.collection(PUBLIC_DIRECTORY).document(uid)
        val safeProfile = profile.copy(userId = uid)
        val indexEntry = safeProfile.toSearchIndexEntry()
        // The index document id comes from the search index entry, not directly from the uid.
        val indexRef = firestore.collection("searchIndex").document(indexEntry.id)
        docRef.get()
            .addOnSuccessListener { snapshot ->
                val createdAt = snapshot.getTimestamp("createdAt") ?: FieldValue.serverTimestamp()
                val data = safeProfile.toSafePublicDirectoryData(
                    createdAt = createdAt,
                    updatedAt = FieldValue.serverTimestamp()
                )
                // set without merge replaces the whole document with the data built from the
                // profile, so any field that toSafePublicDirectoryData does not produce is
                // removed.
                docRef.set(data)
                    .addOnSuccessListener {
                        // The index entry keeps its own createdAt the same way before it is
                        // overwritten.
                        indexRef.get()
                            .addOnSuccessListener { indexSnapshot ->
                                val indexCreatedAt = indexSnapshot.getTimestamp("createdAt")
                                    ?: FieldValue.serverTimestamp()
                                indexRef.set(
                                    indexEntry.toFirestoreData(
                                        createdAt = indexCreatedAt,
                                        updatedAt = FieldValue.serverTimestamp()
                                    )
                                )
                                    .addOnSuccessListener { onResult(FriendActionResult.Success) }
                                    .addOnFailureListener { error ->
                                        logSafeFirestoreWrite(
                                            operation = "profile_search_index_write",
                                            path = "searchIndex/user_{uid}",
                                            fieldNames = indexEntry.toFirestoreData(
                                                createdAt = FieldValue.serverTimestamp(),
                                                updatedAt = FieldValue.serverTimestamp()
                                            ).keys,
                                            canIncludeFirestoreCode = true,
                                            error = error
                                        )
                                        onResult(
                                            FriendActionResult.Error(
                                                "Search is temporarily unavailable. Please try again."
                                            )
                                        )
                                    }
                            }
                            .addOnFailureListener { error ->
                                logSafeFirestoreWrite(
                                    operation = "profile_search_index_read",
                                    path = "searchIndex/user_{uid}",
                                    canIncludeFirestoreCode = true,
                                    error = error
                                )
                                onResult(
                                    FriendActionResult.Error(
                                        "Search is temporarily unavailable. Please try again."
                                    )
                                )
                            }
                    }
                    .addOnFailureListener { error ->
                        logFirestoreFailure(FirestoreFeature.PublicDirectory, error)
                        onResult(
                            FriendActionResult.Error(
                                error.toFriendMessage(FirestoreFeature.PublicDirectory)
                            )
                        )
                    }
            }
            .addOnFailureListener { error ->
                logFirestoreFailure(FirestoreFeature.PublicDirectory, error)
                onResult(FriendActionResult.Error(error.toFriendMessage(FirestoreFeature.PublicDirectory)))
            }
    }

    /**
     * Last fallback for @ queries. It matches the normalizedHandle field instead of
     * usernameNormalized, with the same searchable filter, limit of 10 and local-account filter.
     * An empty list is a normal result here.
     */
    private fun searchLegacyUsername(
        normalizedQuery: String,
        onResult: (List<FriendPublicProfile>) -> Unit,
        onError: (String) -> Unit
    ) {
        logPeopleSearchQuery(
            collection = PUBLIC_DIRECTORY,
            strategy = "legacy_exact_username_fallback",
            originalQuery = normalizedQuery,
            normalizedQuery = normalizedQuery,
            whereClause = "isSearchable==true,normalizedHandle==<normalizedQuery>",
            limit = 10
        )
        firestore.collection(PUBLIC_DIRECTORY)
            .whereEqualTo("isSearchable", true)
            .whereEqualTo("normalizedHandle", normalizedQuery)
            .limit(10)
            .get()
            .addOnSuccessListener { snapshot ->
                val profiles = snapshot.documents
                    .mapNotNull { it.toFriendPublicProfile() }
                    .filter { it.accountType == "local" }
                onResult(profiles)
            }
            .addOnFailureListener { error ->
                logPeopleSearchFailure(
                    collection = PUBLIC_DIRECTORY,
                    strategy = "legacy_exact_username_fallback",
                    originalQuery = normalizedQuery,
                    normalizedQuery = normalizedQuery,
                    whereClause = "isSearchable==true,normalizedHandle==<normalizedQuery>",
                    error = error
                )
                logFirestoreFailure(FirestoreFeature.PublicDirectory, error)
                onError(error.toFriendMessage(FirestoreFeature.PublicDirectory))
            }
    }

    /**
     * Shared transition for cancel and reject. expectedField names the side of the request the
     * caller must be on: "fromUid" for cancel and "toUid" for reject. The read and the status
     * update happen in one transaction, so if the other side changes the request in between, the
     * status check fails and the no-longer-pending error is reported.
     */
    private fun updatePendingRequest(
        requestId: String,
        expectedUid: String,
        expectedField: String,
        newStatus: FriendRequestStatus,
        onResult: (FriendActionResult) -> Unit
    ) {
        val requestRef = firestore.collection(FRIEND_REQUESTS).document(requestId)
        firestore.runTransaction { transaction ->
            val snapshot = transaction.get(requestRef)
            // Example: user B rejecting A's request passes expectedField "toUid" and expectedUid
            // B, so the document must exist, have toUid B and have status Pending.
            val isValid = snapshot.exists() &&
                snapshot.getString(expectedField) == expectedUid &&
                snapshot.friendRequestStatus() == FriendRequestStatus.Pending
            if (!isValid) {
                throw FriendOperationException("This friend request is no longer pending.")
            }
            // The request is parsed after the check. A null parse still lets the status update go
            // through and only skips the notification.
            val request = snapshot.toFriendRequest()
            transaction.update(
                requestRef,
                mapOf(
                    "status" to newStatus.firestoreValue,
                    "updatedAt" to FieldValue.serverTimestamp()
                )
            )
            // Only a rejection notifies the original sender. The notification goes under the
            // sender's userNotifications, and actorUid is the rejecting user.
            if (newStatus == FriendRequestStatus.Rejected && request != null) {
                // The notification id is built from the type, request id and actor, so it depends
                // only on those three values.
                val notificationId = notificationDocumentId(
                    type = UserNotificationType.FriendRejected,
                    sourceId = requestId,
                    actorUid = expectedUid
                )
                val notificationRef = firestore.collection("userNotifications")
                    .document(request.fromUid)
                    .collection("items")
                    .document(notificationId)
                // The title and actor details come from the receiver fields stored on the request,
                // not from a fresh profile read.
                transaction.set(
                    notificationRef,
                    userNotificationData(
                        notificationId = notificationId,
                        recipientUid = request.fromUid,
                        type = UserNotificationType.FriendRejected,
                        title = "${request.toDisplayName} declined your friend request",
                        subtitle = "You can send a request again later.",
                        sourceType = "friend_request",
                        sourceId = requestId,
                        actorUid = expectedUid,
                        actorName = request.toDisplayName,
                        actorHandle = request.toUsername,
                        actorAvatar = request.toAvatar,
                        now = FieldValue.serverTimestamp()
                    )
                )
            }
        }.addOnSuccessListener {
            onResult(FriendActionResult.Success)
        }.addOnFailureListener { error ->
            onResult(FriendActionResult.Error(error.toFriendMessage()))
        }
    }

    /**
     * Final step of sendFriendRequest. It looks up the sender's earlier request to this user and
     * refuses on a pending, accepted or unreadable status. Otherwise it writes the request and the
     * receiver's notification in one batch, so both commit together or neither does.
     */
    private fun createOrResendFriendRequest(
        requestId: String,
        fromUid: String,
        toUid: String,
        sender: FriendPublicProfile,
        receiver: FriendPublicProfile,
        onResult: (FriendActionResult) -> Unit
    ) {
        val requestRef = firestore.collection(FRIEND_REQUESTS).document(requestId)
        val logicalRequestId = "$FRIEND_REQUESTS/$requestId"
        logFirestoreQuery(FirestoreFeature.OutgoingFriendRequests, fromUid)
        // All requests from the sender are fetched with no status filter, and the client picks the
        // one whose document id is requestId and whose toUid matches.
        firestore.collection(FRIEND_REQUESTS)
            .whereEqualTo("fromUid", fromUid)
            .get()
            .addOnSuccessListener { historySnapshot ->
                val existingDocument = historySnapshot.documents
                    .firstOrNull { document ->
                        document.id == requestId &&
                            document.getString("toUid") == toUid
                    }
                val existingStatus = existingDocument?.friendRequestStatus()
                when {
                    existingStatus == FriendRequestStatus.Pending -> {
                        onResult(FriendActionResult.Error("A friend request is already pending."))
                    }

                    existingStatus == FriendRequestStatus.Accepted -> {
                        onResult(FriendActionResult.Error("You are already friends."))
                    }

                    // A document exists but its status could not be read, so the flow stops with
                    // the generic error.
                    existingStatus == null && existingDocument != null -> {
                        onResult(
                            FriendActionResult.Error(
                                "Could not send request. Please try again."
                            )
                        )
                    }

                    else -> {
                        val notificationId = notificationDocumentId(
                            type = UserNotificationType.FriendRequest,
                            sourceId = requestId,
                            actorUid = fromUid
                        )
                        val notificationRef = firestore.collection("userNotifications")
                            .document(toUid)
                            .collection("items")
                            .document(notificationId)
                        // A WriteBatch cannot read, so the status decision rests on the history
                        // query above; the batch then commits the request and the notification
                        // together.
                        val batch = firestore.batch()
                        // When FriendRelationshipPolicy.canResend accepts the earlier status, only
                        // visibility, status and updatedAt change, which keeps createdAt and the
                        // stored names. Otherwise the request is written in full. With no earlier
                        // document, existingStatus is null and canResend(null) decides which
                        // branch runs.
                        if (FriendRelationshipPolicy.canResend(existingStatus)) {
                            batch.update(
                                requestRef,
                                mapOf(
                                    "targetProfileVisibility" to receiver.profileVisibility,
                                    "status" to FriendRequestStatus.Pending.firestoreValue,
                                    "updatedAt" to FieldValue.serverTimestamp()
                                )
                            )
                        } else {
                            batch.set(
                                requestRef,
                                mapOf(
                                    "requestId" to requestId,
                                    "fromUid" to fromUid,
                                    "toUid" to toUid,
                                    "fromDisplayName" to sender.displayName,
                                    "fromUsername" to sender.username,
                                    "fromAvatar" to sender.avatar,
                                    "toDisplayName" to receiver.displayName,
                                    "toUsername" to receiver.username,
                                    "toAvatar" to receiver.avatar,
                                    "targetProfileVisibility" to receiver.profileVisibility,
                                    "status" to FriendRequestStatus.Pending.firestoreValue,
                                    "createdAt" to FieldValue.serverTimestamp(),
                                    "updatedAt" to FieldValue.serverTimestamp()
                                )
                            )
                        }
                        // The notification id comes from the type, requestId and sender, so a
                        // resend targets the same notification document and set replaces it.
                        batch.set(
                            notificationRef,
                            userNotificationData(
                                notificationId = notificationId,
                                recipientUid = toUid,
                                type = UserNotificationType.FriendRequest,
                                title = "${sender.displayName} sent you a friend request",
                                subtitle = "Respond to connect locally.",
                                sourceType = "friend_request",
                                sourceId = requestId,
                                actorUid = fromUid,
                                actorName = sender.displayName,
                                actorHandle = sender.username,
                                actorAvatar = sender.avatar,
                                now = FieldValue.serverTimestamp()
                            )
                        )
                        // The failure log chooses its field set with the same canResend test used
                        // for the write.
                        batch.commit()
                            .addOnSuccessListener { onResult(FriendActionResult.Success) }
                            .addOnFailureListener { error ->
                                logSafeFirestoreWrite(
                                    operation = "friend_request_write",
                                    path = "$FRIEND_REQUESTS/{fromUid_toUid}",
                                    fieldNames = if (FriendRelationshipPolicy.canResend(existingStatus)) {
                                        setOf("targetProfileVisibility", "status", "updatedAt")
                                    } else {
                                        setOf(
                                            "requestId", "fromUid", "toUid", "fromDisplayName",
                                            "fromUsername", "fromAvatar", "toDisplayName",
                                            "toUsername", "toAvatar", "targetProfileVisibility",
                                            "status", "createdAt", "updatedAt"
                                        )
                                    },
                                    canIncludeFirestoreCode = true,
                                    error = error
                                )
                                onResult(
                                    FriendActionResult.Error(
                                        error.toSendFriendRequestMessage()
                                    )
                                )
                            }
                    }
                }
            }
            .addOnFailureListener { error ->
                logSafeFirestoreWrite(
                    operation = "friend_request_history",
                    path = "$FRIEND_REQUESTS/{fromUid_toUid}",
                    canIncludeFirestoreCode = true,
                    error = error
                )
                // A failed history read stops the flow before anything is written.
                onResult(FriendActionResult.Error(error.toSendFriendRequestMessage()))
            }
    }

    /**
     * Reports SESSION_ERROR through onResult and returns null for a missing or blank uid, so
     * callers write ?: return and never call onResult twice.
     */
    private fun currentUidOrReturn(onResult: (FriendActionResult) -> Unit): String? {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onResult(FriendActionResult.Error(SESSION_ERROR))
            return null
        }
        return uid
    }

    /**
     * Firestore collection names, the callable function name and shared messages.
     * FRIEND_REQUEST_ERROR has the same text that createOrResendFriendRequest writes inline for an
     * unreadable status.
     */
    private companion object {
        const val SESSION_ERROR = "Your session expired. Please log in again."
        const val FRIEND_REQUEST_ERROR = "Could not send request. Please try again."
        const val CALL_REQUESTS = "callRequests"
        const val FRIEND_REQUESTS = "friendRequests"
        const val FRIENDSHIPS = "friendships"
        const val PUBLIC_DIRECTORY = "publicDirectory"
        const val CONVERSATIONS = "conversations"
        const val MESSAGES = "messages"
        const val CLUB_MEMBERSHIPS = "clubMemberships"
        const val GROUP_MEMBERSHIPS = "groupMemberships"
        /**
         * The name passed to getHttpsCallable in acceptFriendRequest.
         */
        const val FRIEND_ACCEPT_FUNCTION = "acceptFriendRequest"
    }
}
