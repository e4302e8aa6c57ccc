/*
 * Holds one friendship between two members and finds which member is the other side for a given
 * uid.
 */
package com.drarara.app.model

data class Friendship(
    val pairId: String,
    val memberUids: List<String>,
    val memberA: FriendMember,
    val memberB: FriendMember,
    val createdAt: Long,
    val updatedAt: Long,
    val lastInteractionAt: Long
) {
    /**
     * Returns null when currentUid matches neither member; memberA is checked first, so if both
     * share the uid, memberB is returned.
     */
    fun otherMember(currentUid: String): FriendMember? =
        when (currentUid) {
            memberA.uid -> memberB
            memberB.uid -> memberA
            else -> null
        }
}
