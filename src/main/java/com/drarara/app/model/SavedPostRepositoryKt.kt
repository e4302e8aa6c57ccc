/*
 * Maps need, discovery, business and flash items, and stored Firestore documents, onto the shared
 * SavedPost shape, and turns save errors into user-facing text. Item mappers take the saver's uid
 * from the caller; the document reader rebuilds the same fields and rejects records missing ids.
 */
@file:JvmName("SavedPostRepositoryKt")

package com.drarara.app.model

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException

/**
 * Event needs get tag "event_need", others "need"; a blank imageUrl falls back to
 * imagePlaceholder.
 */
fun NeedCard.toSavedPost(uid: String): SavedPost =
    SavedPost(
        postId = id,
        uid = uid,
        postType = if (isEventNeed()) "event_need" else "need",
        title = title,
        ownerUid = creatorId,
        ownerDisplayName = creatorName,
        thumbnail = imageUrl.ifBlank { imagePlaceholder },
        city = city,
        neighborhood = neighborhood,
    )

/**
 * Keys on canonicalPostId, lowercases the enum constant name for postType, and stores no
 * thumbnail.
 */
fun DiscoveryPost.toSavedPost(uid: String): SavedPost =
    SavedPost(
        postId = canonicalPostId,
        uid = uid,
        postType = type.name.lowercase(),
        title = title,
        ownerUid = ownerUid,
        ownerDisplayName = ownerName,
        thumbnail = "",
        city = city,
        neighborhood = neighborhood,
    )

/**
 * The thumbnail field carries the category string, and businessName serves as owner display name.
 */
fun BusinessCard.toSavedPost(uid: String): SavedPost =
    SavedPost(
        postId = id,
        uid = uid,
        postType = "business_post",
        title = title,
        ownerUid = ownerId,
        ownerDisplayName = businessName,
        city = city,
        neighborhood = neighborhood,
        thumbnail = category,
    )

/**
 * Title keeps the first 120 characters; thumbnail prefers mediaThumbnailUri, then mediaUri when
 * that is null or blank.
 */
fun LocalMoment.toSavedPost(uid: String): SavedPost =
    SavedPost(
        postId = id,
        uid = uid,
        postType = "flash",
        title = text.take(120),
        ownerUid = authorId,
        ownerDisplayName = authorName,
        city = city,
        neighborhood = neighborhood.orEmpty(),
        thumbnail = mediaThumbnailUri.orEmpty().ifBlank { mediaUri.orEmpty() },
    )

internal fun DocumentSnapshot.toSavedPost(): SavedPost? {
    if (!exists()) return null
    val postId = getString("postId").orEmpty()
    val uid = getString("uid").orEmpty()
    // Blank postId or uid drops the record; other missing fields become empty strings, and a
    // missing savedAt becomes 0.
    if (postId.isBlank() || uid.isBlank()) return null
    return SavedPost(
        postId = postId,
        uid = uid,
        postType = getString("postType").orEmpty(),
        title = getString("title").orEmpty(),
        ownerUid = getString("ownerUid").orEmpty(),
        ownerDisplayName = getString("ownerDisplayName").orEmpty(),
        thumbnail = getString("thumbnail").orEmpty(),
        city = getString("city").orEmpty(),
        neighborhood = getString("neighborhood").orEmpty(),
        savedAtMillis = getTimestamp("savedAt")?.toDate()?.time ?: 0L,
    )
}

/**
 * Non-Firestore errors cast to null and, like other codes, get the generic message.
 */
internal fun Throwable.toSavedMessage(): String = when ((this as? FirebaseFirestoreException)?.code) {
    FirebaseFirestoreException.Code.PERMISSION_DENIED ->
        "Saved posts are blocked by Firestore rules."
    FirebaseFirestoreException.Code.UNAVAILABLE ->
        "Saved posts could not be updated. Check your connection and try again."
    FirebaseFirestoreException.Code.UNAUTHENTICATED ->
        "Your session expired. Please log in again."
    else -> "Saved posts could not be updated. Please try again."
}

internal fun logSavedAttempt(feature: String, path: String, currentUid: String?) {
}

internal fun logSavedFailure(
    feature: String,
    path: String,
    currentUid: String?,
    error: Throwable,
) {
}
