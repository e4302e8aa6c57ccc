package com.drarara.app.model

/**
 * Equality and hashCode cover every field, so two cards with the same id but different counts or
 * timestamps are unequal. Event fields default to null or zero, so a basic need can be built
 * without them, yet requiresApproval still defaults to true.
 */
data class NeedCard(
    val id: String,
    val creatorId: String,
    val creatorName: String = "Local member",
    val creatorUsername: String = "",
    val type: NeedCardType = NeedCardType.BASIC_NEED,
    val category: String,
    val title: String,
    val description: String,
    val city: String,
    val neighborhood: String,
    val centerLatitude: Double?,
    val centerLongitude: Double?,
    val rangeLabel: String,
    val rangeMeters: Int,
    val timeLabel: String,
    val actionLabel: String,
    val interestedCount: Int,
    val status: String,
    val replyCount: Int = 0,
    val lastReplyPreview: String = "",
    val audienceType: String = "Everyone Nearby",
    val targetCity: String = "",
    val targetNeighborhood: String = "",
    val targetInterest: String = "",
    val clubId: String? = null,
    val societyId: String? = null,
    val matchReason: String = "",
    val tags: List<String> = emptyList(),
    val createdAtMillis: Long = 0L,
    val updatedAtMillis: Long = 0L,
    val eventStartAtMillis: Long? = null,
    val eventEndAtMillis: Long? = null,
    val maxParticipants: Int = 0,
    val approvedParticipantCount: Int = 0,
    val applicationCount: Int = 0,
    val eventStatus: EventNeedStatus? = null,
    val locationLabel: String? = null,
    val imagePlaceholder: String = "",
    val imageUrl: String = "",
    val requiresApproval: Boolean = true,
    val formQuestions: List<String> = emptyList()
)
