/*
 * Builds demo chat messages. initialDemoMessages turns a friend's sample texts into timed messages
 * from that friend, and createLocalDemoMessage turns validated typed text into a message from
 * DEMO_CURRENT_USER_UID. Both use "demo-" plus the friend id as the conversation id, so they share
 * one thread.
 */
package com.drarara.app.model

const val DEMO_CURRENT_USER_UID = "demo-current-user"

val demoFriendProfiles: List<DemoFriend> = emptyList()

fun initialDemoMessages(friend: DemoFriend, now: Long): List<ChatMessage> {
    // Times step back one minute per message, oldest first: with three texts, index 0 gets now -
    // 180000 and index 2 gets now - 60000. An empty list gives no messages.
    return friend.sampleMessages.mapIndexed { index, text ->
        ChatMessage(
            messageId = "${friend.id}-sample-$index",
            conversationId = "demo-${friend.id}",
            senderUid = friend.id,
            senderDisplayName = friend.displayName,
            senderAvatar = friend.avatar,
            text = text,
            type = ChatMessageType.Text,
            createdAt = now - ((friend.sampleMessages.size - index) * 60_000L),
            status = "demo"
        )
    }
}

/**
 * sequence must differ per call, or message ids repeat. When validation reports an issue, only
 * errorMessage is set and no message is built.
 */
fun createLocalDemoMessage(friend: DemoFriend, text: String, now: Long, sequence: Int): LocalDemoMessageResult {
    val validation = MessageSafetyValidator.validate(text, 500)
    validation.issue?.let { issue ->
        return LocalDemoMessageResult(errorMessage = issue.userMessage)
    }

    return LocalDemoMessageResult(
        message = ChatMessage(
            messageId = "local-demo-$sequence",
            conversationId = "demo-${friend.id}",
            senderUid = DEMO_CURRENT_USER_UID,
            senderDisplayName = "You",
            text = validation.normalizedText,
            type = ChatMessageType.Text,
            createdAt = now,
            status = "demo"
        )
    )
}
