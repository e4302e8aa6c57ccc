/*
 * Pairs each club write kind with a log tag and the user-facing message for a failed write.
 */
package com.drarara.app.model

internal enum class ClubWriteAction(
    val logValue: String,
    val userMessage: String,
) {
    JoinPublic("join_public_club", "Could not join this club. Check Firestore rules."),
    RequestPrivate("request_private_club", "Could not send join request. Check Firestore rules."),
}
