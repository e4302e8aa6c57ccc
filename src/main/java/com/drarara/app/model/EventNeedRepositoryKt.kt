/*
 * Builds the Firestore field maps written when an event is published (the event document, its feed
 * post and a gallery entry), reads application documents back into EventApplication values, and
 * turns exceptions into user-facing messages. The three maps share the same trimming and length
 * caps, start every counter at zero and use server timestamps for createdAt and updatedAt. Start
 * and end times are stored as whole seconds.
 */
package com.drarara.app.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestoreException

/**
 * Both eventStartAtMillis and eventEndAtMillis must be set, or the !! throws a
 * NullPointerException. Tags are lowercased before distinct(), so "Art" and " art" collapse to one
 * "art", and only the first 12 survive. Timestamps drop sub-second precision: 1_700_000_123_456 ms
 * becomes 1_700_000_123 s with 0 nanos. eventId and postId both carry the card id, and new events
 * always start OPEN with approval required.
 */
internal fun NeedCard.eventFirestoreMap(profile: UserProfile): Map<String, Any?> = mapOf(
    "eventId" to id,
    "postId" to id,
    "creatorUid" to creatorId,
    "creatorName" to creatorName.take(100),
    "creatorUsername" to profile.username.take(50),
    "title" to title.trim().take(120),
    "description" to description.trim().take(1000),
    "city" to city.trim().take(80),
    "neighborhood" to neighborhood.trim().take(80),
    "tags" to tags
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .map { it.lowercase() }
        .distinct()
        .take(12),
    "createdAt" to FieldValue.serverTimestamp(),
    "updatedAt" to FieldValue.serverTimestamp(),
    "eventStartAt" to Timestamp(eventStartAtMillis!! / 1_000L, 0),
    "eventEndAt" to Timestamp(eventEndAtMillis!! / 1_000L, 0),
    "maxParticipants" to maxParticipants,
    "approvedParticipantCount" to 0,
    "applicationCount" to 0,
    "eventStatus" to EventNeedStatus.OPEN.firestoreValue,
    "locationLabel" to locationLabel?.trim()?.take(200),
    "latitude" to centerLatitude,
    "longitude" to centerLongitude,
    "imagePlaceholder" to imagePlaceholder.take(100),
    "imageUrl" to imageUrl.take(1000),
    "requiresApproval" to true,
    "formQuestions" to formQuestions.map { it.trim() }.filter { it.isNotBlank() }.take(6),
    "clubId" to clubId?.take(200),
    "audienceType" to audienceType.take(80)
)

/**
 * Feed post for the same event, keyed by the event id in both postId and eventId. A non-blank
 * clubId makes it private; otherwise it is public. A blank image placeholder falls back to
 * "event". Tag and text limits match the event document; the category tag comes before them.
 */
internal fun NeedCard.publicEventPostMap(profile: UserProfile): Map<String, Any?> {
    // Uses the same 1000-character cap as the event document's description, so the post caption
    // and the event text agree.
    val shortDescription = description.trim().take(1000)
    // Like the event map, this dereferences both event times with !!, so publishing a post for an
    // event without start and end times throws. Counters, status and form questions repeat the
    // event document's initial values.
    return mapOf(
        "postId" to id,
        "ownerUid" to creatorId,
        "ownerType" to "local",
        "ownerDisplayName" to creatorName.take(100),
        "ownerUsernameOrHandle" to profile.username.take(50),
        "ownerAvatar" to profile.avatarValue.take(1000),
        "postType" to "event_need",
        "eventId" to id,
        "title" to title.trim().take(120),
        "caption" to shortDescription,
        // The chosen category leads as a "category:" tag, as a need's post carries it, so a user's
        // tag naming another category doesn't replace it on the card.
        "tags" to listOf("category:$category") + tags
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .map { it.lowercase() }
            .distinct()
            .take(12),
        "city" to city.trim().take(80),
        "neighborhood" to neighborhood.trim().take(80),
        "latitude" to centerLatitude,
        "longitude" to centerLongitude,
        "locationLabel" to locationLabel?.trim()?.take(200),
        "imagePlaceholder" to imagePlaceholder.take(100).ifBlank { "event" },
        "imageUrl" to imageUrl.take(1000),
        "createdAt" to FieldValue.serverTimestamp(),
        "updatedAt" to FieldValue.serverTimestamp(),
        "likeCount" to 0,
        "commentCount" to 0,
        "saveCount" to 0,
        "contentLifecycle" to "persistent",
        "linkedPostId" to null,
        "expiresAt" to null,
        "status" to "active",
        "visibility" to if (!clubId.isNullOrBlank()) "private" else "public",
        "mediaOwnership" to "persistent_owned",
        "clubId" to clubId?.take(200),
        "audienceType" to audienceType.take(80),
        "eventStartAt" to Timestamp(eventStartAtMillis!! / 1_000L, 0),
        "eventEndAt" to Timestamp(eventEndAtMillis!! / 1_000L, 0),
        "maxParticipants" to maxParticipants,
        "approvedParticipantCount" to 0,
        "applicationCount" to 0,
        "eventStatus" to EventNeedStatus.OPEN.firestoreValue,
        "requiresApproval" to true,
        "formQuestions" to formQuestions.map { it.trim() }.filter { it.isNotBlank() }.take(6)
    )
}

/**
 * Smaller record with a cover image taken from imageUrl and its own feedback and post counters,
 * both starting at 0; it also needs both event times set.
 */
internal fun NeedCard.eventGalleryMap(): Map<String, Any?> = mapOf(
    "eventId" to id,
    "creatorUid" to creatorId,
    "title" to title.trim().take(120),
    "city" to city.trim().take(80),
    "neighborhood" to neighborhood.trim().take(80),
    "eventStartAt" to Timestamp(eventStartAtMillis!! / 1_000L, 0),
    "eventEndAt" to Timestamp(eventEndAtMillis!! / 1_000L, 0),
    "coverImage" to imageUrl.take(1000),
    "createdAt" to FieldValue.serverTimestamp(),
    "updatedAt" to FieldValue.serverTimestamp(),
    "feedbackCount" to 0,
    "postCount" to 0
)

/**
 * Returns null instead of a partial object when the document is missing, any of the four ids is
 * blank, or the status is unknown, so callers can skip such documents with mapNotNull-style
 * handling.
 */
internal fun DocumentSnapshot.toEventApplication(): EventApplication? {
    if (!exists()) return null
    val applicationId = getString("applicationId").orEmpty()
    val eventId = getString("eventId").orEmpty()
    val applicantUid = getString("applicantUid").orEmpty()
    val creatorUid = getString("creatorUid").orEmpty()
    if (
        applicationId.isBlank() ||
        eventId.isBlank() ||
        applicantUid.isBlank() ||
        creatorUid.isBlank()
    ) return null
    // Matches the stored string exactly against each firestoreValue; a missing or differently
    // cased status rejects the whole document instead of falling back to a default.
    val status = EventApplicationStatus.entries.firstOrNull {
        it.firestoreValue == getString("status")
    } ?: return null
    // Display fields default to empty strings, and a missing timestamp, or one the server hasn't
    // filled in yet, reads as 0L.
    return EventApplication(
        applicationId = applicationId,
        eventId = eventId,
        applicantUid = applicantUid,
        applicantName = getString("applicantName").orEmpty(),
        applicantUsername = getString("applicantUsername").orEmpty(),
        applicantAvatar = getString("applicantAvatar").orEmpty(),
        creatorUid = creatorUid,
        status = status,
        answer = getString("answer").orEmpty(),
        note = getString("note").orEmpty(),
        createdAtMillis = getTimestamp("createdAt")?.toDate()?.time ?: 0L,
        updatedAtMillis = getTimestamp("updatedAt")?.toDate()?.time ?: 0L
    )
}

/**
 * Accepts any stored Number, so a Long or Double both work, and truncates it: 3.9 becomes 3. A
 * missing or non-numeric field gives 0.
 */
internal fun DocumentSnapshot.numberInt(field: String): Int =
    (get(field) as? Number)?.toInt() ?: 0

/**
 * Only FirebaseFirestoreException codes get specific text. Any other throwable, or any other code,
 * falls to the generic message. The action is used as the sentence subject, for example "Joining"
 * becomes "Joining is blocked by Firestore rules."
 */
internal fun Throwable.toEventMessage(action: String): String {
    val firestoreException = this as? FirebaseFirestoreException
    return when (firestoreException?.code) {
        FirebaseFirestoreException.Code.PERMISSION_DENIED ->
            "$action is blocked by Firestore rules."
        // This message ignores the action because the fix is to log in again, whatever was
        // attempted.
        FirebaseFirestoreException.Code.UNAUTHENTICATED ->
            "Your session expired. Please log in again."
        FirebaseFirestoreException.Code.UNAVAILABLE ->
            "$action could not be saved. Check your connection and try again."
        else -> "$action could not be completed. Please try again."
    }
}
