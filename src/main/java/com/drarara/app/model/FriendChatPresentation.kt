/*
 * Turns conversation and friendship records into friend chat list rows, and picks which list state
 * to show. buildRealFriendChatRows keeps only the current user's direct conversations, newest
 * first. It then appends friendships that no conversation already covers, ordered by last
 * interaction. Each row takes its name and username from several fallbacks, skipping blank values
 * and any that merely repeat a uid or record id, so raw identifiers are not shown as names.
 * resolveFriendChatsContentState ranks rows above errors, and errors above the loading flag.
 */
package com.drarara.app.model

const val EMPTY_DIRECT_CHAT_PREVIEW = "Say Hii \uD83D\uDC4B"

const val FRIENDS_LOAD_ERROR_MESSAGE = "Could not load friends. Please try again."

/**
 * The order matters: existing rows win even if a later load failed, and an error shows before
 * isLoaded is set. Empty needs the list loaded, no error and zero rows.
 */
fun resolveFriendChatsContentState(input: FriendChatsUiInput): FriendChatsContentState =
    when {
        input.realFriendRowCount > 0 -> FriendChatsContentState.Content
        input.loadError != null -> FriendChatsContentState.Error
        !input.isLoaded -> FriendChatsContentState.Loading
        else -> FriendChatsContentState.Empty
    }

fun buildRealFriendChatRows(
    currentUid: String,
    conversations: List<DirectConversation>,
    friendships: List<Friendship>,
): List<RealFriendChatRow> {
    // Without a user id there is no viewer to build rows for, so the result is empty.
    if (currentUid.isBlank()) return emptyList()
    val userFriendships = friendships.filter { currentUid in it.memberUids }
    val userDirectConversations =
        conversations.filter { conversation ->
            conversation.type == ConversationType.Direct && currentUid in conversation.memberUids
        }.sortedByDescending { it.lastMessageAt }

    val chatRows =
        userDirectConversations.mapNotNull { conversation ->
            val friendshipId =
                conversation.sourceFriendshipId.ifBlank { conversation.conversationId }
            val friendship = userFriendships.firstOrNull { it.pairId == friendshipId }
            // A conversation with no other member yields null here and is dropped.
            conversation.toRealFriendChatRow(currentUid, friendship)
        }
    // Friendships already shown through a conversation are not listed again.
    val representedIdentityKeys =
        userDirectConversations
            .flatMap { listOf(it.conversationId, it.sourceFriendshipId) }
            .toSet()
    // A friendship is skipped if its pairId equals any conversation id or source friendship id,
    // for example pairId "p1" against a conversation whose sourceFriendshipId is "p1".
    val acceptedOnlyRows =
        userFriendships
            .filterNot { it.pairId in representedIdentityKeys }
            .sortedByDescending { it.lastInteractionAt }
            .mapNotNull { it.toRealFriendChatRow(currentUid) }

    // Conversation rows always come before friendship-only rows, whatever their timestamps.
    return chatRows + acceptedOnlyRows
}

private fun DirectConversation.toRealFriendChatRow(
    currentUid: String,
    friendship: Friendship?,
): RealFriendChatRow? {
    // If every member is the current user, there is no other member and the conversation is
    // dropped.
    val otherUid = memberUids.firstOrNull { it != currentUid } ?: return null
    val otherMember = friendship?.otherMember(currentUid)
    // A candidate name equal to any of these ids, ignoring case, is rejected.
    val unsafeIdentityKeys = setOf(currentUid, otherUid, conversationId, sourceFriendshipId)
    // Name preference is the friendship member's name, then the conversation's stored member name,
    // then its title, then a fixed fallback label.
    val safeFullName =
        sequenceOf(otherMember?.displayName, memberNames[otherUid], title)
            .firstSafeIdentityValue(unsafeIdentityKeys)
            ?: "JustLocalz friend"
    val safeUsername =
        sequenceOf(otherMember?.username, memberUsernames[otherUid])
            .firstSafeUsername(unsafeIdentityKeys)
            ?.asVisibleUsername()
            ?: "@username_unavailable"
    val safeAvatar =
        otherMember?.avatar?.trim().orEmpty().ifBlank { memberAvatars[otherUid]?.trim().orEmpty() }
    val safeLastMessage = lastMessage.trim().ifBlank { EMPTY_DIRECT_CHAT_PREVIEW }

    return RealFriendChatRow(
        uid = otherUid,
        conversationId = conversationId,
        displayName = safeFullName,
        username = safeUsername,
        avatar = safeAvatar,
        lastMessage = safeLastMessage,
        lastMessageAt = lastMessageAt,
        unreadCount = (unreadCounts[currentUid] ?: 0L).coerceAtLeast(0L),
    )
}

/**
 * A friendship without a conversation uses its pairId as the conversation id, the placeholder
 * preview and zero unread.
 */
private fun Friendship.toRealFriendChatRow(currentUid: String): RealFriendChatRow? {
    val otherMember = otherMember(currentUid) ?: return null
    val unsafeIdentityKeys = setOf(currentUid, otherMember.uid, pairId)
    val safeFullName =
        sequenceOf(otherMember.displayName)
            .firstSafeIdentityValue(unsafeIdentityKeys)
            ?: "JustLocalz friend"
    val safeUsername =
        sequenceOf(otherMember.username)
            .firstSafeUsername(unsafeIdentityKeys)
            ?.asVisibleUsername()
            ?: "@username_unavailable"

    return RealFriendChatRow(
        uid = otherMember.uid,
        conversationId = pairId,
        displayName = safeFullName,
        username = safeUsername,
        avatar = otherMember.avatar.trim(),
        lastMessage = EMPTY_DIRECT_CHAT_PREVIEW,
        lastMessageAt = lastInteractionAt,
        unreadCount = 0L,
    )
}

/**
 * Returns the first trimmed, non-blank candidate that equals no blocked value. Blank blocked
 * entries are ignored, so an empty id blocks nothing.
 */
private fun Sequence<String?>.firstSafeIdentityValue(blockedValues: Set<String>): String? =
    mapNotNull { it?.trim() }
        .firstOrNull { candidate ->
            candidate.isNotBlank() &&
                blockedValues.none { blocked ->
                    blocked.isNotBlank() && candidate.equals(blocked, ignoreCase = true)
                }
        }

private fun Sequence<String?>.firstSafeUsername(blockedValues: Set<String>): String? =
    mapNotNull { it?.trim() }
        .firstOrNull { candidate ->
            val normalizedUsername = candidate.removePrefix("@")
            normalizedUsername.isNotBlank() &&
                blockedValues.none { blocked ->
                    blocked.isNotBlank() &&
                        (
                            candidate.equals(blocked, ignoreCase = true) ||
                                normalizedUsername.equals(blocked, ignoreCase = true)
                        )
                }
        }

private fun String.asVisibleUsername(): String = "@${removePrefix("@")}"
