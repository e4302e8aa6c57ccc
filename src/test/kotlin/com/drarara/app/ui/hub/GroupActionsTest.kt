/*
 * Unit tests for group actions, run without Firebase. A proxy implements GroupRepository, logs
 * each method name and answers through the last argument, the result callback. Join actions get a
 * group, a message sink, the repository and four Compose states that receive the opened group's
 * id, title, subtitle and avatar. The tests check that a private group is refused before any call,
 * that a failed join leaves the id empty and that a successful join fills the states; invite
 * clicks are checked the same way for accept and decline.
 */
package com.drarara.app.ui.hub

import androidx.compose.runtime.mutableStateOf
import com.drarara.app.model.GroupActionResult
import com.drarara.app.model.GroupInvite
import com.drarara.app.model.GroupRepository
import com.drarara.app.model.LocalGroup
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test

class GroupActionsTest {
    private val walkers = LocalGroup(
        groupId = "walkers", name = "Walkers", description = "", city = "Lisbon",
        createdByUid = "ana", createdByName = "Ana", createdByUsername = "@ana",
    )
    private val invite = GroupInvite("walkers_me", "walkers", "me", "ana", "pending", "Walkers", "private")

    // A repository that records each call by name and answers it with the result.
    private fun repositoryAnswering(result: GroupActionResult, calls: MutableList<String>): GroupRepository =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GroupRepository::class.java)) { _, method, args ->
            calls += method.name
            // Only the last argument is taken as the callback, so methods with any number of
            // leading parameters fit.
            @Suppress("UNCHECKED_CAST")
            (args.last() as (GroupActionResult) -> Unit)(result)
        } as GroupRepository

    @Test
    fun joiningOpensTheGroupOnlyWhenTheRepositoryAgrees() {
        val calls = mutableListOf<String>()
        val messages = mutableListOf<String>()
        // The states start empty, so any write by a join shows in the assertions.
        val id = mutableStateOf("")
        val title = mutableStateOf("")
        val subtitle = mutableStateOf("")
        val avatar = mutableStateOf("")

        // A private group is refused before the repository is asked.
        PublicGroupJoinAction(walkers.copy(privacy = "private"), { messages += it }, repositoryAnswering(GroupActionResult.Success, calls), id, title, subtitle, avatar)()
        // The repository's error is only reported, and the id stays empty because no group was
        // opened.
        PublicGroupJoinAction(walkers, { messages += it }, repositoryAnswering(GroupActionResult.Error("Group is full."), calls), id, title, subtitle, avatar)()
        assertEquals("", id.value)
        GroupJoinAction(repositoryAnswering(GroupActionResult.Success, calls), walkers, { messages += it }, id, title, subtitle, avatar)()

        // Two logged calls for three joins: the private group never reached the repository, and
        // GroupJoinAction also goes through joinPublicGroup.
        assertEquals(listOf("joinPublicGroup", "joinPublicGroup"), calls)
        assertEquals(listOf("Private groups are invite only.", "Group is full.", "Joined Walkers."), messages)
        // The expected subtitle comes from groupSubtitle() on the same group, so this follows
        // whatever text that function builds.
        assertEquals(listOf("walkers", "Walkers", walkers.groupSubtitle()), listOf(id.value, title.value, subtitle.value))
    }

    @Test
    fun invitesAreAnsweredThroughTheRepository() {
        val calls = mutableListOf<String>()
        val messages = mutableListOf<String>()
        AcceptInviteClick(repositoryAnswering(GroupActionResult.Success, calls), invite) { messages += it }()
        DeclineInviteClick(repositoryAnswering(GroupActionResult.Success, calls), invite) { messages += it }()
        AcceptInviteClick(repositoryAnswering(GroupActionResult.Error("This invite has expired."), calls), invite) { messages += it }()

        // Success gives a fixed message per click, while an error's own text is passed through.
        assertEquals(listOf("acceptInvite", "declineInvite", "acceptInvite"), calls)
        assertEquals(listOf("Group invite accepted.", "Group invite declined.", "This invite has expired."), messages)
    }
}
