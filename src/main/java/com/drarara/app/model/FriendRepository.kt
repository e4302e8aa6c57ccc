/*
 * Declares the contract for a social and messaging backend: people search and public profiles,
 * friend requests and friendships, direct, business-customer and club conversations, messages and
 * voice calls. One-shot operations report back through onResult or onError callbacks rather than
 * return values. The observe methods deliver repeated updates through onUpdate and return a
 * FriendSubscription handle, which the caller keeps and later calls remove() on. Every onError
 * parameter defaults to an empty lambda, so a caller that omits it ignores failures.
 */
package com.drarara.app.model

interface FriendRepository {
    fun currentUserUid(): String?

    fun searchPeople(
        query: String,
        onResult: (List<FriendPublicProfile>) -> Unit,
        onError: (String) -> Unit = {}
    )

    fun searchPeopleByUsername(
        username: String,
        onResult: (List<FriendPublicProfile>) -> Unit,
        onError: (String) -> Unit = {}
    )

    fun getPublicProfile(
        uid: String,
        onResult: (FriendPublicProfile) -> Unit,
        onError: (String) -> Unit = {}
    )

    /**
     * Sending and cancelling address the other user by uid, but accepting and rejecting take a
     * requestId, so callers need FriendRequest.requestId from the incoming list for those two.
     */
    fun sendFriendRequest(toUid: String, onResult: (FriendActionResult) -> Unit)
    fun acceptFriendRequest(requestId: String, onResult: (FriendActionResult) -> Unit)
    fun rejectFriendRequest(requestId: String, onResult: (FriendActionResult) -> Unit)
    fun cancelFriendRequest(toUid: String, onResult: (FriendActionResult) -> Unit)

    fun observeFriends(
        onUpdate: (List<Friendship>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeIncomingRequests(
        onUpdate: (List<FriendRequest>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeOutgoingRequests(
        onUpdate: (List<FriendRequest>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    /**
     * onResult defaults to a no-op, so a call without it gives the caller no signal of success or
     * failure.
     */
    fun ensurePublicDirectoryForCurrentUser(
        profile: UserProfile,
        onResult: (FriendActionResult) -> Unit = {}
    )

    /**
     * The default body only forwards the same profile and callback to
     * ensurePublicDirectoryForCurrentUser; an implementation may override it.
     */
    fun syncPublicProfile(profile: UserProfile, onResult: (FriendActionResult) -> Unit = {}) {
        ensurePublicDirectoryForCurrentUser(profile, onResult)
    }

    fun observeDirectConversations(
        onUpdate: (List<DirectConversation>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun ensureBusinessCustomerConversation(
        business: BusinessProfile,
        onResult: (BusinessConversationOpenResult) -> Unit
    )

    fun observeBusinessCustomerConversations(
        onUpdate: (List<DirectConversation>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun ensureClubConversation(club: Club, onResult: (FriendActionResult) -> Unit)

    fun observeClubConversations(
        onUpdate: (List<DirectConversation>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeMessages(
        conversationId: String,
        onUpdate: (List<ChatMessage>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun sendMessage(conversationId: String, text: String, onResult: (FriendActionResult) -> Unit)

    fun sendSystemAction(
        conversationId: String,
        action: SystemChatAction,
        onResult: (FriendActionResult) -> Unit
    )

    fun markConversationRead(conversationId: String)

    fun startVoiceCall(conversationId: String, onResult: (CallActionResult) -> Unit)

    fun updateVoiceCallStatus(
        callId: String,
        status: CallStatus,
        onResult: (CallActionResult) -> Unit
    )

    /**
     * onUpdate receives a nullable CallRequest, so observers must handle null as well as a
     * populated call.
     */
    fun observeVoiceCall(
        callId: String,
        onUpdate: (CallRequest?) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeIncomingVoiceCalls(
        onUpdate: (List<CallRequest>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun getFriendshipStatus(
        otherUid: String,
        onResult: (FriendshipStatus) -> Unit,
        onError: (String) -> Unit = {}
    )

    fun observeFriendshipStatus(
        otherUid: String,
        onUpdate: (FriendshipStatus) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription
}
