/*
 * Unit-tests sendRequest without a UI by giving it a java.lang.reflect.Proxy FriendRepository that
 * answers sendFriendRequest with a fixed result. Three calls share one message list and the same
 * busy and status holders. Success sets RequestedByMe and clears busy, an error leaves the status
 * at None and passes its text on, and a null repository reports that requests are unavailable.
 */
package com.drarara.app.ui.explore

import androidx.compose.runtime.mutableStateOf
import com.drarara.app.model.FriendActionResult
import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.FriendRepository
import com.drarara.app.model.FriendshipStatus
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test

class ExploreFriendRequestTest {
    private val ana = FriendPublicProfile("u-ana", "Ana", "@ana", "", "Lisbon", "Alfama", "personal")

    // A repository that answers every friend request with the given result.
    private fun repositoryAnswering(result: FriendActionResult): FriendRepository =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FriendRepository::class.java)) { _, method, args ->
            check(method.name == "sendFriendRequest")
            // The proxy fails on any method other than sendFriendRequest. args[1] is taken as the
            // result callback and is called at once, so sendRequest gets its answer synchronously.
            @Suppress("UNCHECKED_CAST")
            (args[1] as (FriendActionResult) -> Unit)(result)
        } as FriendRepository

    @Test
    fun sendRequestMarksRequestedOrReportsTheError() {
        val messages = mutableListOf<String>()
        val busy = mutableStateOf(false)
        val status = mutableStateOf(FriendshipStatus.None)

        sendRequest(repositoryAnswering(FriendActionResult.Success), ana, busy, { messages += it }, status)
        assertEquals(FriendshipStatus.RequestedByMe, status.value)
        assertEquals(false, busy.value)

        // The status is reset so the error case can show it left at None.
        status.value = FriendshipStatus.None
        sendRequest(repositoryAnswering(FriendActionResult.Error("Ana is not accepting requests.")), ana, busy, { messages += it }, status)
        assertEquals(FriendshipStatus.None, status.value)

        // With a null repository, only the unavailable message is added.
        sendRequest(null, ana, busy, { messages += it }, status)
        assertEquals(
            listOf("Friend request sent to Ana.", "Ana is not accepting requests.", "Friend requests are unavailable right now."),
            messages,
        )
    }
}
