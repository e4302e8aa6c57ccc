/*
 * Holds another user's displayable profile and privacy flags, which default to an open, searchable
 * profile when omitted.
 */
package com.drarara.app.model

data class FriendPublicProfile(
    val uid: String,
    val displayName: String,
    val username: String,
    val avatar: String,
    val city: String,
    val neighborhood: String,
    val accountType: String,
    val bio: String = "",
    val interests: List<String> = emptyList(),
    val profileVisibility: String = "public",
    val allowFriendRequests: Boolean = true,
    val isSearchable: Boolean = true,
    val showNeighborhood: Boolean = true,
    val showActivity: Boolean = true
) {
    /**
     * Any casing of "private" counts, while every other value, including the default, reads as not
     * private.
     */
    val isPrivate: Boolean
        get() = profileVisibility.equals("private", ignoreCase = true)
}
