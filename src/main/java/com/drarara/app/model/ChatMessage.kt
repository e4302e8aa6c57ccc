/*
 * Immutable record of one chat message. Audio, call and booking fields default to null, empty or
 * false, so a caller building a plain text message can leave them out.
 */
package com.drarara.app.model

/**
 * As a data class, equality, hashCode and copy cover every listed property, including the optional
 * booking fields.
 */
data class ChatMessage(
    val messageId: String,
    val conversationId: String,
    val senderUid: String,
    val senderDisplayName: String,
    val senderAvatar: String = "",
    val text: String,
    val type: ChatMessageType,
    val audioUrl: String? = null,
    val audioDurationMs: Long? = null,
    val createdAt: Long,
    val status: String,
    val blockedByFilter: Boolean = false,
    val callId: String? = null,
    val bookingId: String = "",
    val businessId: String = "",
    val businessName: String = "",
    val businessAddress: String = "",
    val bookingCode: String = "",
    val bookingStartAtMillis: Long? = null,
    val bookingPartySize: Int? = null,
    val tableLabel: String = "",
    val assignOnArrival: Boolean = false,
)
