/*
 * Classifies public posts and local moments as 24-hour flash stories or persistent content. It
 * decides whether a flash is still live from its status, expiry and visibility. It also supplies
 * helpers for the expiry time, the age label, the minimum view time and whether every flash has
 * been seen.
 */
package com.drarara.app.model

const val FLASH_24H_LIFECYCLE = "flash_24h"

const val FLASH_LIFETIME_MILLIS = 24L * 60L * 60L * 1000L

const val FLASH_STATUS_ACTIVE = "active"

const val FLASH_MEDIA_LINKED_POST = "linked_post"

const val FLASH_MEDIA_OWNED = "flash_owned"

const val PERSISTENT_MEDIA_OWNED = "persistent_owned"

const val PERSISTENT_CONTENT_LIFECYCLE = "persistent"

const val FLASH_STATUS_EXPIRED = "expired"

/**
 * Both the FlashStory post type and the literal "flash" count as a flash story.
 */
fun isFlashStoryPostType(postType: String): Boolean {
    return postType == UserContentType.FlashStory.postType ||
        postType == "flash"
}

fun PublicPost.isEphemeralFlash(): Boolean {
    return contentLifecycle == FLASH_24H_LIFECYCLE && isFlashStoryPostType(postType)
}

/**
 * A null expiry counts as inactive, and an expiry equal to nowMillis has already lapsed; hidden
 * and private posts are excluded.
 */
fun PublicPost.isActiveFlash(nowMillis: Long = System.currentTimeMillis()): Boolean {
    return isEphemeralFlash() &&
        status == FLASH_STATUS_ACTIVE &&
        expiresAtMillis.let { it != null && it > nowMillis } &&
        visibility != "hidden" &&
        visibility != "private"
}

fun PublicPost.isPersistentContent(): Boolean {
    return contentLifecycle != FLASH_24H_LIFECYCLE
}

fun PublicPost.isPubliclyVisible(): Boolean {
    return visibility == "public"
}

fun LocalMoment.isEphemeralFlash(): Boolean {
    return contentLifecycle == FLASH_24H_LIFECYCLE
}

/**
 * Unlike the PublicPost check, there is no post-type test here, and only Private visibility
 * excludes a moment.
 */
fun LocalMoment.isActiveFlash(nowMillis: Long = System.currentTimeMillis()): Boolean {
    return isEphemeralFlash() &&
        status == FLASH_STATUS_ACTIVE &&
        expiresAtMillis.let { it != null && it > nowMillis } &&
        visibility != MomentVisibility.Private
}

fun LocalMoment.isPersistentContent(): Boolean = !isEphemeralFlash()

/**
 * An empty collection returns false, so having no flashes never counts as all viewed.
 */
fun allActiveFlashesViewed(
    flashIds: Collection<String>,
    viewedFlashIds: Set<String>
): Boolean = flashIds.isNotEmpty() && flashIds.all(viewedFlashIds::contains)

fun flashAgeLabel(createdAtMillis: Long, nowMillis: Long = System.currentTimeMillis()): String {
    // A negative elapsed time clamps to 0. For example, 90 minutes gives 1, so "1h", and 30 hours
    // shows as "23h".
    val elapsedHours = ((nowMillis - createdAtMillis).coerceAtLeast(0L) / (60L * 60L * 1000L))
    return when (elapsedHours) {
        0L -> "Now"
        1L -> "1h"
        else -> "${elapsedHours.coerceAtMost(23L)}h"
    }
}

fun isMeaningfulContentView(
    mediaType: LocalMomentMediaType,
    activeDurationMillis: Long
): Boolean {
    // A video counts only after 2 s of active viewing; for example, 1,800 ms counts for an image
    // but not for a video.
    val minimumDuration = when (mediaType) {
        LocalMomentMediaType.Video -> 2_000L
        else -> 1_500L
    }
    return activeDurationMillis >= minimumDuration
}

fun flashExpiresAt(createdAtMillis: Long): Long =
    createdAtMillis + FLASH_LIFETIME_MILLIS
