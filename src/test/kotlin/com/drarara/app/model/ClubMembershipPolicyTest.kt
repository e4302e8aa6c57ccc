/*
 * Checks the order in which ClubMembershipPolicy picks a club's main action: membership first,
 * then a pending request, then the club's privacy setting.
 */
package com.drarara.app.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClubMembershipPolicyTest {
    private val club = Club("c1", "owner", name = "Riders", category = "Sports", description = "", city = "Udaipur",
        neighborhood = "", rangeLabel = "City", memberCount = 3, isPrivate = true, status = "active")

    @Test
    fun membershipWinsOverPendingWhichWinsOverPrivacy() {
        // The last two arguments are sets of club ids. With "c1" in both and a non-blank user, the
        // result is OpenChat.
        assertEquals(ClubPrimaryAction.OpenChat, ClubMembershipPolicy.primaryAction(club, "u1", setOf("c1"), setOf("c1")))
        // With a blank user id and the same sets, the result drops to Requested, and the line
        // below shows chat cannot be opened.
        assertEquals(ClubPrimaryAction.Requested, ClubMembershipPolicy.primaryAction(club, "", setOf("c1"), setOf("c1")))
        assertEquals(ClubPrimaryAction.Request, ClubMembershipPolicy.primaryAction(club, "u1", emptySet(), emptySet()))
        assertEquals(ClubPrimaryAction.Join, ClubMembershipPolicy.primaryAction(club.copy(isPrivate = false), "u1", emptySet(), emptySet()))
        assertFalse(ClubMembershipPolicy.canOpenChat(club, "", setOf("c1")))
    }
}
