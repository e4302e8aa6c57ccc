/*
 * Defines the content operations the app relies on, plus helpers that turn Firestore documents
 * into model objects and errors into user text. Publish and record calls report back through a
 * ContentActionResult callback. Observe calls push fresh lists to onUpdate and return a
 * ContentSubscription, which asContentSubscription builds from a Firestore ListenerRegistration.
 * The document mappers read fields loosely: a missing string becomes empty, and numbers are read
 * as Number so Long or Double storage both work. Most mappers return null when a required id is
 * blank or a stored enum string is unknown, so callers can filter those documents out with
 * mapNotNull.
 */
package com.drarara.app.model

import android.net.Uri
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import java.util.Locale

interface ContentRepository {
    fun publishLocalMoment(
        profile: UserProfile,
        moment: LocalMoment,
        contentType: UserContentType,
        onResult: (ContentActionResult) -> Unit,
    )

    fun publishLocalPlace(
        profile: UserProfile,
        businessCard: BusinessCard,
        onResult: (ContentActionResult) -> Unit,
    )

    fun publishNeed(
        profile: UserProfile,
        needCard: NeedCard,
        onResult: (ContentActionResult) -> Unit,
    )

    fun publishBusinessPost(
        profile: BusinessProfile,
        draft: BusinessPostDraft,
        onResult: (ContentActionResult) -> Unit,
    )

    fun publishBusinessFlashStory(
        profile: BusinessProfile,
        moment: LocalMoment,
        onResult: (ContentActionResult) -> Unit,
    )

    fun createAdDraft(
        profile: BusinessProfile,
        draft: AdCampaignDraft,
        onResult: (ContentActionResult) -> Unit,
    )
    /**
     * Callbacks with a default of {} let callers fire and forget; the same pattern is used by the
     * other record and mark methods below.
     */
    fun recordAppOpen(onResult: (ContentActionResult) -> Unit = {})

    fun recordRecommendationSignal(
        signal: RecommendationSignal,
        onResult: (ContentActionResult) -> Unit = {},
    )

    fun loadRecentRecommendationSignals(
        onResult: (List<RecommendationSignal>) -> Unit,
        onError: (String) -> Unit = {},
    )

    fun markFlashViewed(
        flash: LocalMoment,
        onResult: (ContentActionResult) -> Unit = {},
    )

    /**
     * The returned subscription is the caller's only handle for stopping these updates, so it must
     * be kept and removed when the caller no longer wants them.
     */
    fun observeOwnPublicPosts(
        onUpdate: (List<PublicPost>) -> Unit,
        onError: (String) -> Unit = {},
    ): ContentSubscription

    fun observeClubPosts(
        clubId: String,
        onUpdate: (List<PublicPost>) -> Unit,
        onError: (String) -> Unit = {},
    ): ContentSubscription

    fun observeBusinessFlashStories(
        businessId: String,
        onUpdate: (List<PublicPost>) -> Unit,
        onError: (String) -> Unit = {},
    ): ContentSubscription

    fun observePublicPosts(
        city: String,
        onUpdate: (List<PublicPost>) -> Unit,
        onError: (String) -> Unit = {},
    ): ContentSubscription

    fun observeBusinessPosts(
        city: String,
        onUpdate: (List<BusinessPost>) -> Unit,
        onError: (String) -> Unit = {},
    ): ContentSubscription

    fun observeOwnAdCampaigns(
        onUpdate: (List<AdCampaign>) -> Unit,
        onError: (String) -> Unit = {},
    ): ContentSubscription

    fun observeBusinessStatsInsight(
        profile: BusinessProfile,
        period: BusinessAnalyticsPeriod,
        offers: List<PublicPost>,
        onUpdate: (BusinessStatsInsight) -> Unit,
        onError: (String) -> Unit = {},
    ): ContentSubscription

    fun observeFlashViews(
        onUpdate: (Set<String>) -> Unit,
        onError: (String) -> Unit = {},
    ): ContentSubscription

    /**
     * The defaults (Unknown source, empty contentId, area and interest) match what
     * toBusinessAnalyticsEvent produces when those fields are absent, so events recorded without
     * them read back the same way.
     */
    fun recordBusinessAnalyticsEvent(
        businessUid: String,
        eventType: BusinessAnalyticsEventType,
        source: BusinessAnalyticsSource = BusinessAnalyticsSource.Unknown,
        contentId: String = "",
        area: String = "",
        interest: String = "",
        onResult: (ContentActionResult) -> Unit = {},
    )

    fun loadOwnedPostInsights(
        postId: String,
        onResult: (PostInsights) -> Unit,
        onError: (String) -> Unit = {},
    )

    /**
     * InterestAction values have a fixed RecommendationAction counterpart through
     * toRecommendationAction below.
     */
    fun recordInterestSignal(
        contentId: String,
        contentType: String,
        tags: List<String>,
        action: InterestAction,
        onResult: (ContentActionResult) -> Unit = {},
    )

    fun hideOwnedPost(
        post: LocalMoment,
        onResult: (ContentActionResult) -> Unit,
    )

    fun deleteOwnedPost(
        post: LocalMoment,
        onResult: (ContentActionResult) -> Unit,
    )
}

/**
 * Order matters: lowercasing happens before distinct, so " Cafe " and "cafe" merge, and take(12)
 * runs last so the cap counts unique tags. Example: [" Cafe ", "cafe", "", "FOOD"] gives ["cafe",
 * "food"]. Locale.ROOT keeps casing the same on every device language.
 */
internal fun normalizedTags(tags: List<String>): List<String> = tags.map { it.trim() }
    .filter { it.isNotBlank() }
    .map { it.lowercase(Locale.ROOT) }
    .distinct()
    .take(12)

/**
 * The when is exhaustive with no else, so adding an InterestAction entry will not compile until it
 * gets a mapping here; for example, Hide records as NotInterested.
 */
internal fun InterestAction.toRecommendationAction(): RecommendationAction = when (this) {
    InterestAction.View -> RecommendationAction.Impression
    InterestAction.Open -> RecommendationAction.OpenedFullPost
    InterestAction.Like -> RecommendationAction.Like
    InterestAction.Save -> RecommendationAction.Save
    InterestAction.Hide -> RecommendationAction.NotInterested
    InterestAction.Directions -> RecommendationAction.Directions
}

/**
 * Returns null when actionType matches no RecommendationAction or contentId is blank. signalValue
 * falls back to the action's own points, and a missing createdAt reads as 0.
 */
internal fun DocumentSnapshot.toRecommendationSignal(): RecommendationSignal? {
    val action = RecommendationAction.entries.firstOrNull { it.firestoreValue == getString("actionType") } ?: return null
    // ifBlank is inline, so this return leaves toRecommendationSignal itself and not just the
    // lambda.
    val contentId = getString("contentId").orEmpty().ifBlank { return null }
    return RecommendationSignal(
        uid = getString("uid").orEmpty(),
        contentId = contentId,
        contentType = getString("contentType").orEmpty(),
        creatorUid = getString("creatorUid").orEmpty(),
        tags = (get("tags") as? List<*>)?.filterIsInstance<String>().orEmpty(),
        action = action,
        signalValue = (get("signalValue") as? Number)?.toInt() ?: action.points,
        watchDurationMillis = (get("watchDurationMillis") as? Number)?.toLong(),
        mediaDurationMillis = (get("mediaDurationMillis") as? Number)?.toLong(),
        completionRatio = (get("completionRatio") as? Number)?.toDouble(),
        createdAtMillis = getTimestamp("createdAt")?.toDate()?.time ?: 0L
    )
}

/**
 * The bound reference this::remove becomes the single method of the fun interface, so calling
 * remove() on the result removes the Firestore listener.
 */
internal fun ListenerRegistration.asContentSubscription(): ContentSubscription = ContentSubscription(this::remove)

/**
 * Returns null for a missing document or a blank postId or businessUid; every other field falls
 * back to empty, zero, false or null.
 */
internal fun DocumentSnapshot.toBusinessPost(): BusinessPost? {
    if (!exists()) return null
    val postId = getString("postId").orEmpty()
    val businessUid = getString("businessUid").orEmpty()
    if (postId.isBlank() || businessUid.isBlank()) return null
    // Location visibility defaults to Hidden when the stored value is missing or unrecognised.
    val location = run {
        val visibility = LocationVisibility.entries.firstOrNull { it.firestoreValue == getString("locationVisibility") }
            ?: LocationVisibility.Hidden
        val latitude = getDouble("latitude")
        val longitude = getDouble("longitude")
        // Both coordinates are needed; a document with latitude but no longitude gets no
        // PostLocation, though city and neighborhood are still copied onto the post itself.
        if (latitude != null && longitude != null) {
            PostLocation(
                latitude = latitude,
                longitude = longitude,
                locationLabel = getString("locationLabel").orEmpty(),
                accuracyMeters = (get("locationAccuracyMeters") as? Number)?.toFloat(),
                visibility = visibility,
                city = getString("city").orEmpty(),
                neighborhood = getString("neighborhood").orEmpty()
            )
        } else {
            null
        }
    }
    // mediaDurationMillis and boostCampaignId stay null when absent, while mediaSizeBytes becomes
    // 0 and isBoosted false.
    return BusinessPost(
        postId = postId,
        businessUid = businessUid,
        businessName = getString("businessName").orEmpty(),
        businessHandle = getString("businessHandle").orEmpty(),
        category = getString("category").orEmpty(),
        title = getString("title").orEmpty(),
        caption = getString("caption").orEmpty(),
        tags = (get("tags") as? List<*>)?.filterIsInstance<String>().orEmpty(),
        city = getString("city").orEmpty(),
        neighborhood = getString("neighborhood").orEmpty(),
        location = location,
        contentAddress = getString("contentAddress").orEmpty(),
        businessPublicAddress = getString("businessPublicAddress").orEmpty(),
        imagePlaceholder = getString("imagePlaceholder").orEmpty(),
        mediaUrl = getString("mediaUrl").orEmpty(),
        mediaStoragePath = getString("mediaStoragePath").orEmpty(),
        mediaType = getString("mediaType").orEmpty(),
        mediaContentType = getString("mediaContentType").orEmpty(),
        mediaSizeBytes = (get("mediaSizeBytes") as? Number)?.toLong() ?: 0L,
        mediaDurationMillis = (get("mediaDurationMillis") as? Number)?.toLong(),
        isBoosted = getBoolean("isBoosted") ?: false,
        boostCampaignId = getString("boostCampaignId"),
        createdAtMillis = getTimestamp("createdAt").toContentMillis(),
        updatedAtMillis = getTimestamp("updatedAt").toContentMillis()
    )
}

/**
 * Name fields try alternate keys in turn, for example ownerDisplayName, then ownerName, then
 * "Local member". When postType is missing it is derived from ownerType: "business" gives
 * "business_post", and anything else gives "moment".
 */
internal fun DocumentSnapshot.toPublicPost(): PublicPost? {
    if (!exists()) return null
    val postId = getString("postId").orEmpty()
    val ownerUid = getString("ownerUid").orEmpty()
    if (postId.isBlank() || ownerUid.isBlank()) return null
    // Missing fields get defaults that favour a visible, ordinary post: status "active",
    // visibility "public", lifecycle "persistent", mediaOwnership "persistent_owned" and zero
    // counts. requiresApproval defaults to true, and the event start, event end and expiry times
    // stay null rather than 0.
    return PublicPost(
        postId = postId,
        ownerUid = ownerUid,
        ownerType = getString("ownerType").orEmpty(),
        ownerDisplayName = getString("ownerDisplayName") ?: getString("ownerName") ?: "Local member",
        ownerUsernameOrHandle = getString("ownerUsernameOrHandle") ?: getString("ownerHandle").orEmpty(),
        ownerAvatar = getString("ownerAvatar").orEmpty(),
        postType = getString("postType") ?: if (getString("ownerType") == "business") "business_post" else "moment",
        title = getString("title").orEmpty(),
        caption = getString("caption").orEmpty(),
        tags = (get("tags") as? List<*>)?.filterIsInstance<String>().orEmpty(),
        city = getString("city").orEmpty(),
        neighborhood = getString("neighborhood").orEmpty(),
        latitude = getDouble("latitude"),
        longitude = getDouble("longitude"),
        locationLabel = getString("locationLabel"),
        businessPublicAddress = getString("businessPublicAddress").orEmpty(),
        imagePlaceholder = getString("imagePlaceholder").orEmpty(),
        imageUrl = getString("imageUrl").orEmpty(),
        mediaUrl = getString("mediaUrl").orEmpty(),
        mediaStoragePath = getString("mediaStoragePath").orEmpty(),
        mediaType = getString("mediaType").orEmpty(),
        mediaContentType = getString("mediaContentType").orEmpty(),
        mediaSizeBytes = (get("mediaSizeBytes") as? Number)?.toLong() ?: 0L,
        mediaDurationMillis = (get("mediaDurationMillis") as? Number)?.toLong(),
        createdAtMillis = getTimestamp("createdAt").toContentMillis(),
        updatedAtMillis = getTimestamp("updatedAt").toContentMillis(),
        likeCount = (get("likeCount") as? Number)?.toInt() ?: 0,
        commentCount = (get("commentCount") as? Number)?.toInt() ?: 0,
        saveCount = (get("saveCount") as? Number)?.toInt() ?: 0,
        eventId = getString("eventId"),
        eventStartAtMillis = getTimestamp("eventStartAt")?.toDate()?.time,
        eventEndAtMillis = getTimestamp("eventEndAt")?.toDate()?.time,
        maxParticipants = (get("maxParticipants") as? Number)?.toInt() ?: 0,
        approvedParticipantCount = (get("approvedParticipantCount") as? Number)?.toInt() ?: 0,
        applicationCount = (get("applicationCount") as? Number)?.toInt() ?: 0,
        eventStatus = getString("eventStatus"),
        requiresApproval = getBoolean("requiresApproval") ?: true,
        formQuestions = (get("formQuestions") as? List<*>)?.filterIsInstance<String>().orEmpty(),
        clubId = getString("clubId"),
        audienceType = getString("audienceType").orEmpty(),
        contentLifecycle = getString("contentLifecycle") ?: "persistent",
        linkedPostId = getString("linkedPostId"),
        expiresAtMillis = getTimestamp("expiresAt")?.toDate()?.time,
        status = getString("status") ?: "active",
        visibility = getString("visibility") ?: "public",
        mediaOwnership = getString("mediaOwnership") ?: "persistent_owned"
    )
}

/**
 * Returns null when the field is missing or not numeric; a stored Double is truncated toward zero,
 * so 3.9 gives 3.
 */
internal fun DocumentSnapshot.longOrNull(field: String): Long? = (get(field) as? Number)?.toLong()

/**
 * The stored strings differ from the enum names: FriendsOnly is stored as "friends" and Private as
 * "hidden".
 */
internal fun MomentVisibility.toFirestoreVisibility(): String = when (this) {
    MomentVisibility.Public -> "public"
    MomentVisibility.FriendsOnly -> "friends"
    MomentVisibility.Private -> "hidden"
}

/**
 * An unknown eventType drops the event, while an unknown source only falls back to Unknown, so
 * only the type is treated as required.
 */
internal fun DocumentSnapshot.toBusinessAnalyticsEvent(): BusinessAnalyticsEvent? {
    if (!exists()) return null
    val eventId = getString("eventId").orEmpty()
    val businessUid = getString("businessUid").orEmpty()
    if (eventId.isBlank() || businessUid.isBlank()) return null
    val eventType = BusinessAnalyticsEventType.entries.firstOrNull { it.firestoreValue == getString("eventType") }
        ?: return null
    return BusinessAnalyticsEvent(
        eventId = eventId,
        businessUid = businessUid,
        eventType = eventType,
        source = BusinessAnalyticsSource.entries.firstOrNull { it.firestoreValue == getString("source") }
            ?: BusinessAnalyticsSource.Unknown,
        contentId = getString("contentId").orEmpty(),
        createdAtMillis = getTimestamp("createdAt").toContentMillis(),
        area = getString("area").orEmpty(),
        interest = getString("interest").orEmpty()
    )
}

/**
 * Only status is required here; unlike the other mappers, a blank campaignId or businessUid still
 * produces a campaign. A missing startAt or endAt gives 0.
 */
internal fun DocumentSnapshot.toAdCampaign(): AdCampaign? {
    if (!exists()) return null
    val status = AdCampaignStatus.entries.firstOrNull { it.firestoreValue == getString("status") } ?: return null
    return AdCampaign(
        campaignId = getString("campaignId").orEmpty(),
        businessUid = getString("businessUid").orEmpty(),
        businessName = getString("businessName").orEmpty(),
        businessHandle = getString("businessHandle").orEmpty(),
        title = getString("title").orEmpty(),
        caption = getString("caption").orEmpty(),
        imagePlaceholder = getString("imagePlaceholder").orEmpty(),
        targetCity = getString("targetCity").orEmpty(),
        targetNeighborhood = getString("targetNeighborhood").orEmpty(),
        targetTags = (get("targetTags") as? List<*>)?.filterIsInstance<String>().orEmpty(),
        radiusMeters = (get("radiusMeters") as? Number)?.toInt() ?: 0,
        priceInRupees = (get("priceInRupees") as? Number)?.toInt() ?: 0,
        status = status,
        impressions = (get("impressions") as? Number)?.toLong() ?: 0L,
        clicks = (get("clicks") as? Number)?.toLong() ?: 0L,
        startDateMillis = getTimestamp("startAt")?.toDate()?.time ?: 0L,
        endDateMillis = getTimestamp("endAt")?.toDate()?.time ?: 0L,
        createdAtMillis = getTimestamp("createdAt").toContentMillis(),
        updatedAtMillis = getTimestamp("updatedAt").toContentMillis()
    )
}

/**
 * A null timestamp, such as a pending or missing createdAt, reads as 0, the epoch start.
 */
private fun Timestamp?.toContentMillis(): Long = this?.toDate()?.time ?: 0L

/**
 * Errors that are not FirebaseFirestoreException have no code and take the generic branch. With
 * operation "Publishing", PERMISSION_DENIED gives "Publishing is blocked by Firestore rules.";
 * UNAUTHENTICATED ignores the operation name.
 */
internal fun Throwable.toContentMessage(operation: String): String = when ((this as? FirebaseFirestoreException)?.code) {
    FirebaseFirestoreException.Code.PERMISSION_DENIED -> "$operation is blocked by Firestore rules."
    FirebaseFirestoreException.Code.UNAVAILABLE -> "$operation could not be saved. Check your connection and try again."
    FirebaseFirestoreException.Code.UNAUTHENTICATED -> "Your session expired. Please log in again."
    else -> "$operation could not be completed. Please try again."
}

private fun Throwable.firestoreCodeName(): String = (this as? FirebaseFirestoreException)?.code?.name ?: javaClass.simpleName

// Post write logging is a no-op in this build.
internal fun logSafePostWrite(
    postType: String,
    data: Map<String, Any?>,
    authUid: String?,
    error: Throwable? = null
) {
}

// Renders only a fixed set of payload keys, with values shortened and URLs stripped of query and fragment.
private fun Map<String, Any>.safePublicPostPayloadForLog(): String {
    val allowedKeys = listOf(
        "postId",
        "ownerUid",
        "ownerType",
        "ownerDisplayName",
        "ownerUsernameOrHandle",
        "ownerAvatar",
        "postType",
        "title",
        "caption",
        "tags",
        "city",
        "neighborhood",
        "latitude",
        "longitude",
        "locationLabel",
        "imagePlaceholder",
        "imageUrl",
        "mediaUrl",
        "mediaStoragePath",
        "mediaType",
        "mediaContentType",
        "mediaSizeBytes",
        "mediaDurationMillis",
        "likeCount",
        "commentCount",
        "saveCount",
        "createdAt",
        "updatedAt"
    )
    return allowedKeys.joinToString(prefix = "{", postfix = "}") { key ->
        val value = this[key]
        val rendered = when {
            !containsKey(key) -> "ABSENT"
            value == null -> "PRESENT_NULL"
            else -> safeLogValue(key, value)
        }
        "$key=$rendered"
    }
}

private fun safeLogValue(key: String, value: Any): String {
    val typeName = when (value) {
        is String -> "String"
        is Int -> "Int"
        is Long -> "Long"
        is Double -> "Double"
        is Float -> "Float"
        is Boolean -> "Boolean"
        is List<*> -> "List"
        is FieldValue -> "FieldValue"
        else -> value.javaClass.simpleName
    }
    val rendered = when (value) {
        is String -> if (key == "imageUrl" || key == "mediaUrl") value.withoutUrlSecrets().take(180) else value.take(140)
        is Number, is Boolean -> value.toString()
        is List<*> -> value.joinToString(prefix = "[", postfix = "]") { it.toString().take(60) }
        is FieldValue -> "SERVER_TIMESTAMP"
        else -> value.javaClass.simpleName
    }
    return "PRESENT_WITH_VALUE<$typeName>=$rendered"
}

private fun String.withoutUrlSecrets(): String = runCatching {
    Uri.parse(this).buildUpon().clearQuery().fragment(null).build().toString()
}.getOrElse { substringBefore('?').substringBefore('#') }
