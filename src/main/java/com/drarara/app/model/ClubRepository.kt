package com.drarara.app.model

/**
 * Results arrive through callbacks, not return values. The observe methods return a
 * FriendSubscription handle.
 */
interface ClubRepository {
    fun currentUserUid(): String
    fun observeClubs(
        onUpdate: (List<Club>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription
    fun observeOwnMemberships(
        onUpdate: (ClubMembershipState) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription
    fun searchClubs(
        query: String,
        onResult: (List<Club>) -> Unit,
        onError: (String) -> Unit = {}
    )
    fun createOwnedClub(
        club: Club,
        onResult: (ClubActionResult) -> Unit
    )
    fun joinPublicClub(
        club: Club,
        onResult: (ClubActionResult) -> Unit
    )
    fun requestPrivateClub(
        club: Club,
        onResult: (ClubActionResult) -> Unit
    )
    /**
     * onResult defaults to a no-op, so callers may ignore the outcome.
     */
    fun syncSearchableClubs(
        clubs: List<Club>,
        onResult: (ClubActionResult) -> Unit = {}
    )
}
