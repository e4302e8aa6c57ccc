/*
 * Unit tests for the accept and reject friend request actions, run without Firebase. A
 * java.lang.reflect.Proxy implements FriendRepository, logs each method with its first argument
 * and invokes the second argument, the callback, with a fixed result. Each action is built from
 * the repository, the request and a message sink, then invoked; the test checks that calls go by
 * request id and which message each outcome reports.
 */
package com.drarara.app.ui.hub

import com.drarara.app.model.FriendActionResult
import com.drarara.app.model.FriendRepository
import com.drarara.app.model.FriendRequest
import com.drarara.app.model.FriendRequestStatus
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test

class FriendRequestActionsTest {
    private val request = FriendRequest(
        requestId = "ann_me", fromUid = "ann", toUid = "me",
        fromDisplayName = "Ann", fromUsername = "@ann", fromAvatar = "",
        toDisplayName = "Me", toUsername = "@me", toAvatar = "",
        status = FriendRequestStatus.Pending, createdAt = 1L, updatedAt = 1L,
    )

    // A repository that records which request each answer was for, and answers with the result.
    private fun repositoryAnswering(result: FriendActionResult, calls: MutableList<String>): FriendRepository =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FriendRepository::class.java)) { _, method, args ->
            calls += "${method.name}:${args[0]}"
            // The handler assumes every method takes the request id first and a result callback
            // second; a method shaped otherwise would fail here with an index or cast error.
            @Suppress("UNCHECKED_CAST")
            (args[1] as (FriendActionResult) -> Unit)(result)
        } as FriendRepository

    @Test
    fun answersGoByRequestIdAndReportTheOutcome() {
        val calls = mutableListOf<String>()
        val messages = mutableListOf<String>()
        // Each action is built and invoked at once with (), and the proxy answers synchronously,
        // so the lists fill in call order.
        AcceptFriendRequestAction(repositoryAnswering(FriendActionResult.Success, calls), request) { messages += it }()
        RejectFriendRequestAction(repositoryAnswering(FriendActionResult.Success, calls), request) { messages += it }()
        AcceptFriendRequestAction(repositoryAnswering(FriendActionResult.Error("This friend request is no longer pending."), calls), request) { messages += it }()
        // Without a repository nothing is sent and nothing is said.
        AcceptFriendRequestAction(null, request) { messages += it }()

        // The missing repository left no entry, so three calls are logged for four actions.
        assertEquals(listOf("acceptFriendRequest:ann_me", "rejectFriendRequest:ann_me", "acceptFriendRequest:ann_me"), calls)
        // Success maps to a fixed text for each action, while an error's own text is passed
        // through as the message.
        assertEquals(
            listOf("Friend request accepted.", "Friend request declined.", "This friend request is no longer pending."),
            messages,
        )
    }
}
