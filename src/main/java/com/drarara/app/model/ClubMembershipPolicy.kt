/*
 * Decides which single action a club offers and whether its chat may open. It works from the
 * user's uid and the sets of club ids with active and pending memberships.
 */
package com.drarara.app.model

object ClubMembershipPolicy {
    fun primaryAction(
        club: Club,
        currentUid: String,
        activeClubIds: Set<String>,
        pendingClubIds: Set<String>
    ): ClubPrimaryAction = when {
        // Branch order matters: an active membership beats a pending one, and OpenChat needs a
        // non-blank uid while Requested does not. Example: a private club found only in
        // pendingClubIds gives Requested, not Request.
        currentUid.isNotBlank() && club.id in activeClubIds -> ClubPrimaryAction.OpenChat
        club.id in pendingClubIds -> ClubPrimaryAction.Requested
        club.isPrivate -> ClubPrimaryAction.Request
        else -> ClubPrimaryAction.Join
    }

    /**
     * Uses the same test as the OpenChat branch, so the shown action and this chat gate always
     * agree.
     */
    fun canOpenChat(
        club: Club,
        currentUid: String,
        activeClubIds: Set<String>
    ): Boolean = currentUid.isNotBlank() && club.id in activeClubIds
}
