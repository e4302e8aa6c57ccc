/*
 * Holds one member's uid, name, handle and avatar for group conversation records.
 */
package com.drarara.app.model

internal data class GroupPublicProfile(
    val uid: String,
    val displayName: String,
    val username: String,
    val avatar: String
)
