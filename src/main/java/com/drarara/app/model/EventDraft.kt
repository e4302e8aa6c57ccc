/*
 * Holds the user-entered fields of an event before it is saved, with start and end times as epoch
 * milliseconds.
 */
package com.drarara.app.model

data class EventDraft(
    val title: String,
    val description: String,
    val category: String,
    val startAtMillis: Long,
    val endAtMillis: Long,
    val city: String,
    val neighborhood: String,
    val venueName: String,
    val address: String,
    val accessType: LocalEventAccessType,
    val showParticipantCount: Boolean,
    val coverImageUrl: String = ""
)
