/*
 * Holds the club ids where the user is an active member or has a pending request.
 */
package com.drarara.app.model

data class ClubMembershipState(
    val activeClubIds: Set<String> = emptySet(),
    val pendingClubIds: Set<String> = emptySet()
)
