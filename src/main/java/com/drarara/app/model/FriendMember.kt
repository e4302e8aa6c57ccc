/*
 * One friend's uid, display name, username and avatar, all as plain strings.
 */
package com.drarara.app.model

data class FriendMember(
    val uid: String,
    val displayName: String,
    val username: String,
    val avatar: String,
)
