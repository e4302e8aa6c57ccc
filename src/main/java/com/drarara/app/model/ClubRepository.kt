/*
 * Defines the callback-based club data source and the helpers its implementations share. The
 * helpers cover query tokenizing, keyword building, mapping between Club and Firestore documents,
 * id formats and user-facing error text. A club is written through toFirestoreMap, whose
 * searchKeywords use the same normalization that clubSearchToken applies to a query, so a query
 * token can equal a stored keyword exactly. Reads go back through toClub, which fills in fields
 * the map never stores.
 */
package com.drarara.app.model

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestoreException

/**
 * Every operation reports through callbacks rather than return values; onError defaults to a
 * no-op, so a caller that omits it ignores failures.
 */
interface ClubRepository {
    fun currentUserUid(): String?
    fun observeClubs(
        onUpdate: (List<Club>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription
    fun observeOwnMemberships(
        onUpdate: (ClubMembershipState) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription
    fun searchClubs(
        query: String,
        onResult: (List<Club>) -> Unit,
        onError: (String) -> Unit = {}
    )
    fun createOwnedClub(
        club: Club,
        onResult: (ClubActionResult) -> Unit
    )
    fun joinPublicClub(
        club: Club,
        onResult: (ClubActionResult) -> Unit
    )
    fun requestPrivateClub(
        club: Club,
        onResult: (ClubActionResult) -> Unit
    )
    fun syncSearchableClubs(
        clubs: List<Club>,
        onResult: (ClubActionResult) -> Unit = {}
    )
}

/**
 * Words too common in club names to be a useful search token; clubSearchToken prefers any other
 * word.
 */
private val clubSearchStopWords = setOf(
    "club", "clubs", "group", "groups", "circle", "riders", "founders", "students",
)

/**
 * Reduces a query to one token: it lowercases, turns each run of characters outside a-z and 0-9
 * into a space, splits, and takes the first word that is not a stop word. Example: "Bike Riders
 * Club" gives [bike, riders, club] and returns "bike".
 */
internal fun clubSearchToken(query: String): String {
    val tokens = query
        .lowercase()
        .replace(Regex("[^a-z0-9]+"), " ")
        .trim()
        .split(Regex("\\s+"))
        .filter { it.isNotBlank() }
    // If every token is a stop word, the first one is used ("Club Riders" gives "club"); an empty
    // or punctuation-only query leaves no tokens and returns an empty string. Letters outside a-z,
    // such as accented ones, act as separators.
    return tokens.firstOrNull { it !in clubSearchStopWords } ?: tokens.firstOrNull().orEmpty()
}

/**
 * The description is not indexed, so words found only there cannot match.
 */
fun clubSearchKeywords(club: Club): List<String> =
    searchableKeywords(club.name, club.category, club.city, club.neighborhood)

// Each value contributes its whole normalized text plus its words of two or more characters.
fun searchableKeywords(vararg values: String): List<String> =
    values.flatMap { value ->
        val normalized = value.lowercase().replace(Regex("[^a-z0-9]+"), " ").trim()
        // Example: "Sector 5" yields "sector 5" and "sector"; the single character "5" is dropped
        // as a word but stays inside the whole text. Duplicates across values keep their first
        // position, and only the first 40 are kept.
        buildList {
            if (normalized.isNotBlank()) add(normalized)
            addAll(normalized.split(Regex("\\s+")).filter { it.length >= 2 })
        }
    }.distinct().take(40)

/**
 * rangeLabel, status and lastMessage are not stored; toClub puts constants back for the first two,
 * and lastMessage falls back to its default. imagePlaceholder is the first two characters
 * uppercased, so "Udaipur Football Club" gives "UD".
 */
internal fun Club.toFirestoreMap(ownerUid: String, source: String): Map<String, Any?> = mapOf(
    "clubId" to id,
    "name" to name,
    "nameNormalized" to name.lowercase(),
    "description" to description,
    "category" to category,
    "tags" to listOf(category),
    "city" to city,
    "neighborhood" to neighborhood,
    "imagePlaceholder" to name.take(2).uppercase(),
    "visibility" to if (isPrivate) "private" else "public",
    "ownerUid" to ownerUid,
    "creatorId" to creatorId,
    "creatorName" to creatorName,
    "memberCount" to memberCount,
    "searchKeywords" to clubSearchKeywords(this),
    "createdAt" to FieldValue.serverTimestamp(),
    "updatedAt" to FieldValue.serverTimestamp(),
    "source" to source,
)

/**
 * Returns null for a missing document or one without clubId or name, so callers can skip entries
 * they cannot use.
 */
internal fun DocumentSnapshot.toClub(): Club? {
    if (!exists()) return null
    val id = getString("clubId").orEmpty()
    val name = getString("name").orEmpty()
    if (id.isBlank() || name.isBlank()) return null
    // A missing creatorId falls back to ownerUid, then to empty, and a missing creatorName becomes
    // "Club host". memberCount accepts any numeric type, such as the Long that Firestore returns,
    // and is 0 when it is absent or not a number. Any visibility other than "private" reads as
    // public.
    return Club(
        id = id,
        creatorId = getString("creatorId") ?: getString("ownerUid").orEmpty(),
        creatorName = getString("creatorName") ?: "Club host",
        name = name,
        category = getString("category").orEmpty(),
        description = getString("description").orEmpty(),
        city = getString("city").orEmpty(),
        neighborhood = getString("neighborhood").orEmpty(),
        rangeLabel = "City",
        memberCount = (get("memberCount") as? Number)?.toInt() ?: 0,
        isPrivate = getString("visibility") == "private",
        status = "Active",
    )
}

/**
 * Example: club "club-football" with uid "u1" gives "club-football_u1", and its conversation id is
 * "club_club-football".
 */
internal fun membershipId(clubId: String, uid: String) = "${clubId}_$uid"
fun clubConversationId(clubId: String) = "club_$clubId"

/**
 * Only PERMISSION_DENIED and UNAVAILABLE get their own text; other Firestore codes and any
 * non-Firestore throwable get the generic message.
 */
internal fun Throwable.clubMessage(): String = when ((this as? FirebaseFirestoreException)?.code) {
    FirebaseFirestoreException.Code.PERMISSION_DENIED ->
        "Club access is not available for this build. Check Firestore rules."
    FirebaseFirestoreException.Code.UNAVAILABLE ->
        "Could not reach the club service. Check your connection and try again."
    else -> "Club information could not be loaded. Please try again."
}

internal fun logClubReadAttempt(feature: ClubFirestoreFeature, currentUid: String?) {
}

internal fun logClubReadFailure(feature: ClubFirestoreFeature, currentUid: String?, error: Throwable) {
}

internal fun logClubWriteAttempt(
    action: ClubWriteAction,
    clubId: String,
    path: String,
    currentUserExists: Boolean,
) {
}

internal fun logClubWriteFailure(
    action: ClubWriteAction,
    clubId: String,
    path: String,
    currentUserExists: Boolean,
    error: Throwable,
) {
}
