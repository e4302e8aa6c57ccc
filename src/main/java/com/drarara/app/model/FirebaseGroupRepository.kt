/*
 * Backs the group features with Firebase Auth and Cloud Firestore. Live listeners feed callbacks
 * with the user's groups, public groups, neighborhood groups and pending invites. One-shot actions
 * create groups, join them, send and answer invites, and create a neighborhood group
 * automatically. Every entry point first reads the signed-in uid and stops when there is none,
 * usually with the session error. Observers return a FriendSubscription that the caller must
 * invoke to detach its listeners. Multi-document writes go through a batch or a transaction so the
 * related documents change together, and each Firestore failure is logged under its own tag before
 * its message reaches the callback.
 */
package com.drarara.app.model

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration

/**
 * Both clients default to the shared app instances, and other instances can be passed in. The
 * class keeps no mutable state of its own: each observer keeps its state inside that call.
 */
class FirebaseGroupRepository(
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance(),
) : GroupRepository {
    /**
     * Null when nobody is signed in; every caller also treats a blank uid as signed out.
     */
    override fun currentUserUid(): String? = auth.currentUser?.uid

    /**
     * Listens on two levels. A query over the user's active membership documents decides which
     * group documents to watch, and each watched group gets its own document listener. A change at
     * either level republishes the whole list, newest updatedAtMillis first.
     */
    override fun observeMyGroups(
        onUpdate: (List<LocalGroup>) -> Unit,
        onError: (String) -> Unit,
    ): FriendSubscription {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            // Returns a no-op subscription so the caller can cancel it without checking anything.
            return FriendSubscription {}
        }
        // Both maps are keyed by groupId and are touched only inside listener callbacks and the
        // cancel lambda; publish re-sorts, so insertion order does not decide the output.
        val groupsById = linkedMapOf<String, LocalGroup>()
        val groupListeners = linkedMapOf<String, ListenerRegistration>()

        // Emits a freshly sorted copy each time, so the callback never holds the live map; groups
        // with equal updatedAtMillis keep insertion order because the sort is stable.
        fun publish() {
            onUpdate(groupsById.values.sortedByDescending { it.updatedAtMillis })
        }

        // One listener per joined group, kept in sync with the active memberships.
        val membershipRegistration = firestore.collection(GROUP_MEMBERSHIPS)
            .whereEqualTo("uid", uid)
            .whereEqualTo("status", "active")
            .addSnapshotListener { snapshots, exception ->
                if (exception != null) {
                    // A membership query error leaves the existing group listeners attached, so
                    // their later snapshots can still publish.
                    logGroupFailure("group_memberships_list", exception)
                    onError(exception.groupMessage())
                    return@addSnapshotListener
                }
                // Membership documents without a groupId are dropped, and toSet folds two
                // memberships that point at one group into a single listener.
                val groupIds = snapshots?.documents.orEmpty()
                    .mapNotNull { it.getString("groupId") }
                    .toSet()
                (groupListeners.keys - groupIds).forEach { staleId ->
                    groupListeners.remove(staleId)?.remove()
                    // Dropping the cached group as well keeps a left group out of the next
                    // publish. For example, if the ids go from {a,b} to {b}, a's listener is
                    // removed and a leaves the list.
                    groupsById.remove(staleId)
                }
                (groupIds - groupListeners.keys).forEach { groupId ->
                    groupListeners[groupId] = firestore.collection(GROUPS)
                        .document(groupId)
                        .addSnapshotListener { snapshot, groupException ->
                            if (groupException != null) {
                                // Errors are reported per group; the other group listeners keep
                                // running.
                                logGroupFailure("group_read", groupException)
                                onError(groupException.groupMessage())
                                return@addSnapshotListener
                            }
                            // When the snapshot yields no group, the entry is removed instead of
                            // keeping the previous value.
                            val group = snapshot?.toLocalGroup()
                            if (group != null) {
                                groupsById[groupId] = group
                            } else {
                                groupsById.remove(groupId)
                            }
                            publish()
                        }
                }
                // Publishing here makes removals show at once; a newly joined group appears only
                // when its own first snapshot arrives.
                publish()
            }
        // The membership listener is removed first so no new group listeners get attached. Each
        // group listener is then detached, and toList copies the values before iterating.
        return FriendSubscription {
            membershipRegistration.remove()
            groupListeners.values.toList().forEach { it.remove() }
            groupListeners.clear()
        }
    }

    /**
     * Live list of at most 30 active public groups, in query order. Documents that fail conversion
     * are skipped, so fewer than 30 can be emitted.
     */
    override fun observePublicGroups(
        onUpdate: (List<LocalGroup>) -> Unit,
        onError: (String) -> Unit,
    ): FriendSubscription {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return FriendSubscription {}
        }
        val registration = firestore.collection(GROUPS)
            .whereEqualTo("visibility", "public")
            .whereEqualTo("status", "active")
            .limit(30)
            .addSnapshotListener { snapshots, exception ->
                if (exception != null) {
                    logGroupFailure("groups_public_list", exception)
                    onError(exception.groupMessage())
                    return@addSnapshotListener
                }
                val groups = snapshots?.documents.orEmpty()
                    .mapNotNull { snapshot -> snapshot.toLocalGroup() }
                onUpdate(groups)
            }
        return registration.asFriendSubscription()
    }

    /**
     * Filters on the normalized city and neighborhood, so stored groups must hold values produced
     * by the same normalizeGroupLocation; returns at most 10 groups.
     */
    override fun observeNeighborhoodGroups(
        city: String,
        neighborhood: String,
        onUpdate: (List<LocalGroup>) -> Unit,
        onError: (String) -> Unit,
    ): FriendSubscription {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return FriendSubscription {}
        }
        val normalizedCity = normalizeGroupLocation(city)
        val normalizedNeighborhood = normalizeGroupLocation(neighborhood)
        // A location that is blank after normalization emits one empty list and attaches no
        // listener, so cancelling the result does nothing.
        if (normalizedCity.isBlank() || normalizedNeighborhood.isBlank()) {
            onUpdate(emptyList())
            return FriendSubscription {}
        }
        val registration = firestore.collection(GROUPS)
            .whereEqualTo("visibility", "neighborhood")
            .whereEqualTo("normalizedCity", normalizedCity)
            .whereEqualTo("normalizedNeighborhood", normalizedNeighborhood)
            .whereEqualTo("status", "active")
            .limit(10)
            .addSnapshotListener { snapshots, exception ->
                if (exception != null) {
                    logGroupFailure("groups_neighborhood_list", exception)
                    onError(exception.groupMessage())
                    return@addSnapshotListener
                }
                onUpdate(snapshots?.documents.orEmpty().mapNotNull { it.toLocalGroup() })
            }
        return registration.asFriendSubscription()
    }

    /**
     * Live list of the current user's invites that are still pending; an accepted or declined
     * invite drops out on the next snapshot because the query filters on status.
     */
    override fun observeInvites(
        onUpdate: (List<GroupInvite>) -> Unit,
        onError: (String) -> Unit,
    ): FriendSubscription {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onError(SESSION_ERROR)
            return FriendSubscription {}
        }
        val registration = firestore.collection(GROUP_INVITES)
            .whereEqualTo("toUid", uid)
            .whereEqualTo("status", "pending")
            .addSnapshotListener { snapshots, exception ->
                if (exception != null) {
                    logGroupFailure("group_invites_list", exception)
                    onError(exception.groupMessage())
                    return@addSnapshotListener
                }
                val invites = snapshots?.documents.orEmpty()
                    .mapNotNull { snapshot -> snapshot.toGroupInvite() }
                onUpdate(invites)
            }
        return registration.asFriendSubscription()
    }

    /**
     * Reads the creator's directory profile, then writes five documents in one batch: the group,
     * the owner membership, the group conversation, a creation system message and a search index
     * entry. The batch commits atomically, so a failed commit leaves none of them written.
     */
    override fun createGroup(group: LocalGroup, onResult: (GroupActionResult) -> Unit) {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onResult(GroupActionResult.Error(SESSION_ERROR))
            return
        }
        // A caller-supplied groupId is kept; a blank one is derived by newGroupId from the name
        // and the uid.
        val groupId = group.groupId.ifBlank { newGroupId(group.name, uid) }
        val groupRef = firestore.collection(GROUPS).document(groupId)
        val membershipRef = firestore.collection(GROUP_MEMBERSHIPS).document(groupMembershipId(groupId, uid))
        val conversationId = groupConversationId(groupId)
        val conversationRef = firestore.collection(CONVERSATIONS).document(conversationId)
        // The message id is the conversation id plus "_created", so each conversation has exactly
        // one creation message.
        val messageRef = conversationRef.collection(MESSAGES).document("${conversationId}_created")
        firestore.collection(PUBLIC_DIRECTORY)
            .document(uid)
            .get()
            .addOnSuccessListener { profileSnapshot ->
                val profile = profileSnapshot.toGroupPublicProfile(uid)
                // Replaces whatever creator, admin, count and status the caller set. The creator
                // becomes the sole admin and the only counted member, which matches the owner
                // membership written below.
                val finalGroup = group.copy(
                    groupId = groupId,
                    avatar = group.avatar.ifBlank { group.name.initialsForGroup() },
                    createdByUid = uid,
                    createdByName = profile.displayName,
                    createdByUsername = profile.username,
                    adminUids = listOf(uid),
                    memberCount = 1,
                    status = "active",
                )
                // One sentinel is shared by every document in the batch; Firestore fills it in
                // with the server commit time.
                val now = FieldValue.serverTimestamp()
                // set without merge replaces any existing document with the same id, including a
                // group whose id the caller supplied.
                firestore.batch().apply {
                    set(groupRef, finalGroup.toFirestoreMap(now))
                    set(
                        membershipRef,
                        mapOf(
                            "membershipId" to membershipRef.id,
                            "groupId" to groupId,
                            "uid" to uid,
                            "role" to "owner",
                            "status" to "active",
                            "joinedAt" to now,
                            "updatedAt" to now,
                        ),
                    )
                    set(conversationRef, finalGroup.toConversationMap(conversationId, profile, now))
                    set(messageRef, groupSystemMessage(messageRef.id, conversationId, "${profile.displayName} created this group", now))
                    // The index document id comes from the entry itself, not from groupId.
                    finalGroup.toSearchIndexEntry().also { entry ->
                        set(
                            firestore.collection(SEARCH_INDEX_COLLECTION).document(entry.id),
                            entry.toFirestoreData(now, now),
                        )
                    }
                }.commit()
                    .addOnSuccessListener { onResult(GroupActionResult.Success) }
                    .addOnFailureListener { exception ->
                        logGroupFailure("group_create", exception)
                        onResult(GroupActionResult.Error(exception.groupMessage()))
                    }
            }
            .addOnFailureListener { exception ->
                logGroupFailure("group_create_profile", exception)
                // A failed profile read ends creation before anything is written.
                onResult(GroupActionResult.Error(exception.groupMessage()))
            }
    }

    /**
     * Joins with no inviter and no invite to close. The privacy check runs before the session
     * check, so a private group is refused even when signed out.
     */
    override fun joinPublicGroup(group: LocalGroup, onResult: (GroupActionResult) -> Unit) {
        if (group.isPrivate) {
            onResult(GroupActionResult.Error("Private groups are invite only."))
            return
        }
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onResult(GroupActionResult.Error(SESSION_ERROR))
            return
        }
        addMembershipAndConversationMember(group, invitedByUid = "", acceptedInvite = null, onResult = onResult)
    }

    /**
     * Checks the invite locally, then reloads the group so the membership is built from current
     * group data rather than from the copy held in the invite.
     */
    override fun acceptInvite(invite: GroupInvite, onResult: (GroupActionResult) -> Unit) {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onResult(GroupActionResult.Error(SESSION_ERROR))
            return
        }
        // Only the addressee can accept, and only while this in-memory invite still says pending;
        // the status is not re-read from Firestore.
        if (invite.toUid != uid || invite.status != "pending") {
            onResult(GroupActionResult.Error("This invite is no longer available."))
            return
        }
        firestore.collection(GROUPS)
            .document(invite.groupId)
            .get()
            .addOnSuccessListener { snapshot ->
                val group = snapshot.toLocalGroup()
                // The invite stays pending when the group document yields no group.
                if (group == null) {
                    onResult(GroupActionResult.Error("This group is no longer available."))
                } else {
                    addMembershipAndConversationMember(
                        group = group,
                        invitedByUid = invite.fromUid,
                        acceptedInvite = invite,
                        onResult = onResult,
                    )
                }
            }
            .addOnFailureListener { exception ->
                logGroupFailure("group_invite_accept_group_read", exception)
                onResult(GroupActionResult.Error(exception.groupMessage()))
            }
    }

    /**
     * Declining only changes the invite status; no membership or conversation is touched.
     */
    override fun declineInvite(invite: GroupInvite, onResult: (GroupActionResult) -> Unit) {
        updateInviteStatus(invite, "declined", onResult)
    }

    /**
     * Runs the duplicate checks and both writes in one transaction. The membership and invite
     * reads are therefore part of the same atomic step as the invite and notification writes.
     */
    override fun inviteFriend(
        group: LocalGroup,
        friendUid: String,
        onResult: (GroupActionResult) -> Unit,
    ) {
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onResult(GroupActionResult.Error(SESSION_ERROR))
            return
        }
        if (friendUid == uid) {
            onResult(GroupActionResult.Error("You are already in this group."))
            return
        }
        // The admin check uses adminUids from the group object passed in, not a fresh read.
        if (!group.adminUids.contains(uid)) {
            onResult(GroupActionResult.Error("Only group admins can invite friends."))
            return
        }
        // The invite id depends only on the group and the invitee, so re-inviting someone targets
        // the same document. A declined or accepted invite there is overwritten by the new pending
        // one.
        val inviteId = groupInviteId(group.groupId, friendUid)
        val membershipRef = firestore.collection(GROUP_MEMBERSHIPS).document(groupMembershipId(group.groupId, friendUid))
        val inviteRef = firestore.collection(GROUP_INVITES).document(inviteId)
        val profileRef = firestore.collection(PUBLIC_DIRECTORY).document(uid)
        // Firestore transactions need all reads before any writes, which is why the three gets
        // come first; the function may run more than once on contention.
        firestore.runTransaction { transaction ->
            if (transaction.get(membershipRef).exists()) {
                // Throwing aborts the transaction and fails the task, so the failure listener
                // below receives the exception.
                throw GroupOperationException("This person is already in the group.")
            }
            val existingInvite = transaction.get(inviteRef)
            if (existingInvite.exists() && existingInvite.getString("status") == "pending") {
                throw GroupOperationException("This invite is already pending.")
            }
            // actor is the inviter's own profile, used for the notification text and the actor
            // fields.
            val actor = transaction.get(profileRef).toGroupPublicProfile(uid)
            val now = FieldValue.serverTimestamp()
            // A private invite gets a generic title and names the inviter only in the subtitle; a
            // public invite puts the inviter and the group in the title.
            val notificationType = if (group.isPrivate) UserNotificationType.PrivateGroupInvite else UserNotificationType.GroupInvite
            // The notification id is built from the type, the invite id and the inviter, so a
            // repeated invite overwrites the same notification item.
            val notificationId = notificationDocumentId(notificationType, inviteId, uid)
            transaction.set(
                inviteRef,
                mapOf(
                    "inviteId" to inviteId,
                    "groupId" to group.groupId,
                    "toUid" to friendUid,
                    "fromUid" to uid,
                    "status" to "pending",
                    "groupName" to group.name,
                    "groupPrivacy" to group.privacy,
                    "createdAt" to now,
                    "updatedAt" to now,
                ),
            )
            // Written to the invitee's userNotifications items subcollection inside the same
            // transaction as the invite.
            transaction.set(
                firestore.collection("userNotifications").document(friendUid).collection("items").document(notificationId),
                userNotificationData(
                    notificationId = notificationId,
                    recipientUid = friendUid,
                    type = notificationType,
                    title = if (group.isPrivate) "Private group invite" else "${actor.displayName} invited you to ${group.name}",
                    subtitle = if (group.isPrivate) "${actor.displayName} invited you to ${group.name}" else "Join this group chat.",
                    sourceType = "group_invite",
                    sourceId = inviteId,
                    actorUid = uid,
                    actorName = actor.displayName,
                    actorHandle = actor.username,
                    actorAvatar = actor.avatar,
                    conversationId = groupConversationId(group.groupId),
                    groupId = group.groupId,
                    now = now,
                ),
            )
        }
            .addOnSuccessListener { onResult(GroupActionResult.Success) }
            .addOnFailureListener { exception ->
                logGroupFailure("group_invite_create", exception)
                onResult(GroupActionResult.Error(exception.groupMessage()))
            }
    }

    /**
     * Makes sure an active neighborhood group exists once at least 3 searchable directory profiles
     * share the normalized city and neighborhood. Every path that writes nothing reports Success,
     * including signed out and a blank location.
     */
    override fun ensureNeighborhoodGroupIfThresholdMet(
        city: String,
        neighborhood: String,
        onResult: (GroupActionResult) -> Unit,
    ) {
        val uid = currentUserUid()
        val normalizedCity = normalizeGroupLocation(city)
        val normalizedNeighborhood = normalizeGroupLocation(neighborhood)
        if (uid.isNullOrBlank() || normalizedCity.isBlank() || normalizedNeighborhood.isBlank()) {
            onResult(GroupActionResult.Success)
            return
        }
        val groupId = neighborhoodGroupId(city, neighborhood)
        val groupRef = firestore.collection(GROUPS).document(groupId)
        // limit(1) is enough because only whether any active neighborhood group exists matters.
        firestore.collection(GROUPS)
            .whereEqualTo("visibility", "neighborhood")
            .whereEqualTo("normalizedCity", normalizedCity)
            .whereEqualTo("normalizedNeighborhood", normalizedNeighborhood)
            .whereEqualTo("status", "active")
            .limit(1)
            .get()
            .addOnSuccessListener { existingSnapshots ->
                if (!existingSnapshots.isEmpty) {
                    onResult(GroupActionResult.Success)
                    return@addOnSuccessListener
                }
                firestore.collection(PUBLIC_DIRECTORY)
                    .whereEqualTo("normalizedCity", normalizedCity)
                    .whereEqualTo("normalizedNeighborhood", normalizedNeighborhood)
                    .whereEqualTo("isSearchable", true)
                    .limit(3)
                    .get()
                    .addOnSuccessListener { directorySnapshots ->
                        if (directorySnapshots.size() < 3) {
                            onResult(GroupActionResult.Success)
                            return@addOnSuccessListener
                        }
                        // The group starts with memberCount 0 and no membership documents; the
                        // caller is stored as creator and admin but does not join.
                        val group = LocalGroup(
                            groupId = groupId,
                            name = "${neighborhood.trim()} Local Group",
                            description = "A local group for ${neighborhood.trim()}, ${city.trim()}.",
                            avatar = neighborhood.trim().initialsForGroup(),
                            category = "Neighborhood",
                            city = city.trim(),
                            neighborhood = neighborhood.trim(),
                            normalizedCity = normalizedCity,
                            normalizedNeighborhood = normalizedNeighborhood,
                            visibility = "neighborhood",
                            groupType = "neighborhood_auto",
                            createdByUid = uid,
                            createdByName = "JustLocalz",
                            createdByUsername = "@justlocalz",
                            adminUids = listOf(uid),
                            memberCount = 0,
                        )
                        // A single set, not a batch. No conversation, membership or index entry is
                        // written here; the first join creates the conversation when it is absent.
                        groupRef.set(group.toFirestoreMap(FieldValue.serverTimestamp()))
                            .addOnSuccessListener { onResult(GroupActionResult.Success) }
                            .addOnFailureListener { exception ->
                                logGroupFailure("group_neighborhood_create", exception)
                                onResult(GroupActionResult.Error(exception.groupMessage()))
                            }
                    }
                    .addOnFailureListener { exception ->
                        logGroupFailure("group_neighborhood_threshold", exception)
                        onResult(GroupActionResult.Error(exception.groupMessage()))
                    }
            }
            .addOnFailureListener { exception ->
                logGroupFailure("groups_neighborhood_existing_check", exception)
                onResult(GroupActionResult.Error(exception.groupMessage()))
            }
    }

    /**
     * Shared join path for public joins and accepted invites. It reads the joiner's profile, then
     * the group conversation, then commits the membership, the conversation entry, the member
     * count and an optional invite acceptance in one batch.
     */
    private fun addMembershipAndConversationMember(
        group: LocalGroup,
        invitedByUid: String,
        acceptedInvite: GroupInvite? = null,
        onResult: (GroupActionResult) -> Unit,
    ) {
        // Checked again because acceptInvite reaches this from a group-read callback, after an
        // asynchronous gap.
        val uid = currentUserUid()
        if (uid.isNullOrBlank()) {
            onResult(GroupActionResult.Error(SESSION_ERROR))
            return
        }
        val membershipRef = firestore.collection(GROUP_MEMBERSHIPS).document(groupMembershipId(group.groupId, uid))
        val conversationRef = firestore.collection(CONVERSATIONS).document(groupConversationId(group.groupId))
        firestore.collection(PUBLIC_DIRECTORY)
            .document(uid)
            .get()
            .addOnSuccessListener { profileSnapshot ->
                val profile = profileSnapshot.toGroupPublicProfile(uid)
                conversationRef.get()
                    .addOnSuccessListener { conversationSnapshot ->
                        // A member or the owner is already in the conversation: their membership
                        // and the member count stay as they are, and an invite is only accepted.
                        if (conversationSnapshot.get("memberUids").asStringList().contains(uid)) {
                            // With an invite, a separate update marks it accepted; without one,
                            // the join is reported as done.
                            acceptedInvite?.let { updateInviteStatus(it, "accepted", onResult) } ?: onResult(GroupActionResult.Success)
                            return@addOnSuccessListener
                        }
                        val now = FieldValue.serverTimestamp()
                        firestore.batch().apply {
                            set(
                                membershipRef,
                                buildMap<String, Any?> {
                                    put("membershipId", membershipRef.id)
                                    put("groupId", group.groupId)
                                    put("uid", uid)
                                    put("role", "member")
                                    put("status", "active")
                                    // For public joins, invitedByUid is left out rather than
                                    // stored as an empty string.
                                    if (invitedByUid.isNotBlank()) put("invitedByUid", invitedByUid)
                                    put("joinedAt", now)
                                    put("updatedAt", now)
                                },
                            )
                            // An existing conversation gets the joiner through dotted field paths,
                            // each of which sets one key in a per-member map and leaves the other
                            // keys alone; arrayUnion adds the uid only if it is absent. A missing
                            // conversation is created from the group with this joiner's profile.
                            if (conversationSnapshot.exists()) {
                                update(
                                    conversationRef,
                                    mapOf(
                                        "memberUids" to FieldValue.arrayUnion(uid),
                                        "memberNames.$uid" to profile.displayName,
                                        "memberUsernames.$uid" to profile.username,
                                        "memberAvatars.$uid" to profile.avatar,
                                        "unreadCounts.$uid" to 0L,
                                        "updatedAt" to now,
                                    ),
                                )
                            } else {
                                set(conversationRef, group.toConversationMap(groupConversationId(group.groupId), profile, now))
                            }
                            // The count rises by 1 atomically on the server, so concurrent joins
                            // do not overwrite each other. update fails when the group document is
                            // missing, which fails the whole batch.
                            update(
                                firestore.collection(GROUPS).document(group.groupId),
                                mapOf(
                                    "memberCount" to FieldValue.increment(1),
                                    "updatedAt" to now,
                                ),
                            )
                            // Accepting the invite inside the same batch means it turns accepted
                            // only if the membership is written too.
                            if (acceptedInvite != null) {
                                update(
                                    firestore.collection(GROUP_INVITES).document(acceptedInvite.inviteId),
                                    mapOf(
                                        "status" to "accepted",
                                        "updatedAt" to now,
                                    ),
                                )
                            }
                        }.commit()
                            .addOnSuccessListener { onResult(GroupActionResult.Success) }
                            .addOnFailureListener { exception ->
                                logGroupFailure("group_membership_create", exception)
                                onResult(GroupActionResult.Error(exception.groupMessage()))
                            }
                    }
                    .addOnFailureListener { exception ->
                        logGroupFailure("group_conversation_join_read", exception)
                        onResult(GroupActionResult.Error(exception.groupMessage()))
                    }
            }
            .addOnFailureListener { exception ->
                logGroupFailure("group_membership_profile", exception)
                onResult(GroupActionResult.Error(exception.groupMessage()))
            }
    }

    /**
     * Used to decline an invite and to accept one for a user who is already in the conversation;
     * it writes only status and updatedAt.
     */
    private fun updateInviteStatus(
        invite: GroupInvite,
        status: String,
        onResult: (GroupActionResult) -> Unit,
    ) {
        val uid = currentUserUid()
        // An invite addressed to someone else is reported with the session message.
        if (uid.isNullOrBlank() || invite.toUid != uid) {
            onResult(GroupActionResult.Error(SESSION_ERROR))
            return
        }
        // update fails when the invite document no longer exists, and that failure reaches the
        // callback.
        firestore.collection(GROUP_INVITES)
            .document(invite.inviteId)
            .update(
                mapOf(
                    "status" to status,
                    "updatedAt" to FieldValue.serverTimestamp(),
                ),
            )
            .addOnSuccessListener { onResult(GroupActionResult.Success) }
            .addOnFailureListener { exception ->
                logGroupFailure("group_invite_update", exception)
                onResult(GroupActionResult.Error(exception.groupMessage()))
            }
    }

    /**
     * Top-level collection names, except MESSAGES, which is a subcollection under each
     * conversation document.
     */
    private companion object {
        const val GROUPS = "groups"
        const val GROUP_MEMBERSHIPS = "groupMemberships"
        const val GROUP_INVITES = "groupInvites"
        const val CONVERSATIONS = "conversations"
        const val MESSAGES = "messages"
        const val PUBLIC_DIRECTORY = "publicDirectory"
        const val SEARCH_INDEX_COLLECTION = "searchIndex"
        /**
         * Shown when no signed-in uid is found, and by updateInviteStatus when the invite's
         * addressee differs from the current user.
         */
        const val SESSION_ERROR = "Your session expired. Please log in again."
    }
}
