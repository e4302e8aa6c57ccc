/*
 * Records one applicant's request for an event, with applicant profile fields, creator uid,
 * status, answer, note and millisecond timestamps.
 */
package com.drarara.app.model

data class EventApplication(
    val applicationId: String,
    val eventId: String,
    val applicantUid: String,
    val applicantName: String,
    val applicantUsername: String,
    val applicantAvatar: String,
    val creatorUid: String,
    val status: EventApplicationStatus,
    val answer: String,
    val note: String,
    val createdAtMillis: Long,
    val updatedAtMillis: Long,
)
