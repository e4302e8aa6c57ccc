/*
 * Tests the top-level `sendRequest` and `withdrawRequest` functions against a `FriendRepository`
 * built as a dynamic proxy. The proxy records each call and keeps its callback unanswered, so the
 * test chooses when and how each request completes. A second send while the first is pending must
 * not reach the repository. A success moves the friendship status, while an error leaves it as it
 * was. Both outcomes clear the busy flag and add a message.
 */
package com.drarara.app.ui.components

import androidx.compose.runtime.mutableStateOf
import com.drarara.app.model.FriendActionResult
import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.FriendRepository
import com.drarara.app.model.FriendshipStatus
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

// Friend actions on a viewed profile: one at a time, and only a success moves the status.
class ViewedProfileFriendActionsTest {
    private val ravi = FriendPublicProfile("u-ravi", "Ravi", "@ravi", "", "Udaipur", "Sector 4", "personal")
    private val calls = mutableListOf<String>()
    /**
     * Holds the callback of the latest call. Each new call overwrites it.
     */
    private var pending: ((FriendActionResult) -> Unit)? = null

    // Records each call and keeps its callback, so the test answers it when it likes.
    private val repository = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FriendRepository::class.java)) { _, method, args ->
        calls += "${method.name}:${args[0]}"
        // Assumes every method called takes a target id first and a result callback second.
        @Suppress("UNCHECKED_CAST")
        pending = args[1] as (FriendActionResult) -> Unit
        // Returns null for every call, which works only for methods with no return value.
        null
    } as FriendRepository

    @Test
    fun actionsRunOneAtATimeAndOnlySuccessMovesTheStatus() {
        val messages = mutableListOf<String>()
        val busy = mutableStateOf(false)
        val status = mutableStateOf(FriendshipStatus.None)

        sendRequest(repository, ravi, busy, { messages += it }, status)
        // `busy` is still true from the first call, so this one must not reach the repository.
        // `calls` stays at one entry.
        sendRequest(repository, ravi, busy, { messages += it }, status)
        assertEquals(listOf("sendFriendRequest:u-ravi"), calls)
        // Answering the pending send with success moves the status to `RequestedByMe` and clears
        // `busy`.
        pending!!(FriendActionResult.Success)
        assertEquals(FriendshipStatus.RequestedByMe, status.value)
        assertFalse(busy.value)

        withdrawRequest(repository, ravi, busy, { messages += it }, status)
        // An error leaves the status at `RequestedByMe`, still clears `busy`, and passes its text
        // on as the message.
        pending!!(FriendActionResult.Error("Network error."))
        assertEquals(FriendshipStatus.RequestedByMe, status.value)
        assertFalse(busy.value)
        assertEquals("cancelFriendRequest:u-ravi", calls.last())
        assertEquals(listOf("Friend request sent to Ravi.", "Network error."), messages)
    }
}
