/*
 * Describes one local event: host, schedule, venue and access settings, plus a status worked out
 * on read. Search and visibility defaults follow the access type, so a Private event starts
 * unsearchable with visibility "private". A stored status other than Cancelled is ignored in
 * favour of the clock.
 */
package com.drarara.app.model

data class LocalEvent(
    val eventId: String,
    val hostUid: String,
    val hostAccountType: EventAccountType,
    val hostDisplayName: String,
    val hostHandle: String,
    val hostAvatarUrl: String = "",
    val title: String,
    val description: String,
    val category: String,
    val startAtMillis: Long,
    val endAtMillis: Long,
    val city: String,
    val neighborhood: String = "",
    val venueName: String,
    val address: String = "",
    val accessType: LocalEventAccessType,
    val showParticipantCount: Boolean,
    val status: LocalEventStatus = LocalEventStatus.Upcoming,
    val coverImageUrl: String = "",
    val participantCount: Int = 0,
    val ticketSequenceCounter: Int = 0,
    val isSearchable: Boolean = accessType == LocalEventAccessType.Public,
    val visibility: String = accessType.firestoreValue,
    val createdAtMillis: Long = 0L,
    val updatedAtMillis: Long = 0L
) {
    val isPublic: Boolean get() = accessType == LocalEventAccessType.Public

    // Derives the status from the current time unless the event was cancelled.
    val effectiveStatus: LocalEventStatus
        get() = when {
            // Cancelled overrides the clock, even after endAtMillis has passed.
            status == LocalEventStatus.Cancelled -> LocalEventStatus.Cancelled
            // End is checked before start, so at exactly endAtMillis the result is Completed, not
            // Active.
            System.currentTimeMillis() >= endAtMillis -> LocalEventStatus.Completed
            System.currentTimeMillis() >= startAtMillis -> LocalEventStatus.Active
            else -> LocalEventStatus.Upcoming
        }
}
