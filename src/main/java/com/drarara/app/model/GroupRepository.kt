package com.drarara.app.model

/**
 * Every observe method takes an onError that defaults to doing nothing, so failures go unseen
 * unless the caller passes a handler.
 */
interface GroupRepository {
    /**
     * The return is nullable, so callers must handle null before using it.
     */
    fun currentUserUid(): String?
    fun observeMyGroups(
        onUpdate: (List<LocalGroup>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeInvites(
        onUpdate: (List<GroupInvite>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observePublicGroups(
        onUpdate: (List<LocalGroup>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeNeighborhoodGroups(
        city: String,
        neighborhood: String,
        onUpdate: (List<LocalGroup>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    /**
     * Callers may omit onResult; the default discards the outcome.
     */
    fun ensureNeighborhoodGroupIfThresholdMet(
        city: String,
        neighborhood: String,
        onResult: (GroupActionResult) -> Unit = {}
    )

    fun createGroup(group: LocalGroup, onResult: (GroupActionResult) -> Unit)
    fun inviteFriend(group: LocalGroup, friendUid: String, onResult: (GroupActionResult) -> Unit)
    fun joinPublicGroup(group: LocalGroup, onResult: (GroupActionResult) -> Unit)
    fun acceptInvite(invite: GroupInvite, onResult: (GroupActionResult) -> Unit)
    fun declineInvite(invite: GroupInvite, onResult: (GroupActionResult) -> Unit)
}
