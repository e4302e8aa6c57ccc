/*
 * Turns user, business, club, group, card, moment, need and public-post data, whether app models
 * or Firestore documents, into SearchIndexEntry records, and turns a typed query into one or more
 * prefix query plans over those records. Every record builder passes its text fields through
 * searchTerms, so all entry types share the same keyword and prefix rules. On the query side,
 * buildPublicSearchIndexQueryPlan normalizes the text and picks a single prefix, and the
 * product-order builder then either keeps that one plan or fans it out into one plan per entry
 * type. The toXxxOrNull mappers go the other way and rebuild profiles, clubs, business previews
 * and discovery posts from only the fields an entry keeps. Any value the index does not keep is
 * filled with a fixed value. debugSafeNormalizedSearchQuery and searchFailureMessage supply the
 * redacted query text and the user-facing error text used around those queries.
 */
package com.drarara.app.model

import com.google.firebase.Timestamp

const val SEARCH_INDEX_COLLECTION = "searchIndex"
const val SEARCH_INDEX_SCHEMA_VERSION = 2
const val SEARCH_CONNECTION_ERROR_MESSAGE = "Search could not be refreshed. Check your connection and try again."
const val SEARCH_TEMPORARILY_UNAVAILABLE_MESSAGE = "Search is temporarily unavailable. Please try again."

val searchIndexForbiddenKeys = setOf(
    "email",
    "privateEmail",
    "phone",
    "password",
    "token",
    "idToken",
    "accessToken",
    "refreshToken",
    "otp",
    "verificationId"
)

/**
 * Filler words that are skipped when a plain query picks its prefix token; they are still used if
 * nothing else is left.
 */
private val ignoredUnifiedSearchWords = setOf(
    "find",
    "search",
    "show",
    "person",
    "people",
    "user",
    "users",
    "near",
    "nearby"
)

/**
 * The text is lowercased before the prefix is removed, so "Business@Cafe" and "business@cafe" both
 * lose the prefix before normalizeUsername runs.
 */
fun normalizeBusinessHandleQuery(query: String): String =
    normalizeUsername(query.trim().lowercase().removePrefix("business@"))

/**
 * Returns null when no usable prefix remains, for example for a blank query or one whose
 * normalization leaves no text or tokens.
 */
internal fun buildPublicSearchIndexQueryPlan(
    query: String,
    scope: UnifiedSearchScope = UnifiedSearchScope.All
): PublicSearchIndexQueryPlan? {
    val trimmedQuery = query.trim()
    // A leading "@" marks a people handle. "business@" is checked case-insensitively and is kept
    // out of the "@" case so the two handle kinds never overlap.
    val isAtHandleQuery = trimmedQuery.startsWith("@") && !trimmedQuery.startsWith("business@", ignoreCase = true)
    val isBusinessHandleQuery = trimmedQuery.startsWith("business@", ignoreCase = true)
    val normalizedQuery = when {
        isAtHandleQuery -> normalizeUsername(trimmedQuery)
        isBusinessHandleQuery -> normalizeBusinessHandleQuery(trimmedQuery)
        else -> normalizeSearchInput(trimmedQuery)
    }
    // Handle queries use the whole normalized handle as the prefix. Plain queries use only one
    // token: the first one not in ignoredUnifiedSearchWords. For example, tokens find, people,
    // yoga give "yoga", and tokens find, near fall back to "find".
    val semanticText = if (isAtHandleQuery || isBusinessHandleQuery) {
        normalizedQuery
    } else {
        val tokens = tokenizeForSearch(normalizedQuery)
        tokens.firstOrNull { it !in ignoredUnifiedSearchWords }
            .orEmpty()
            .ifBlank { tokens.firstOrNull().orEmpty() }
    }
    if (semanticText.isBlank()) return null

    // People wins over business: a "business@" query run under the People scope becomes a people
    // search, and a business-handle search happens only under the All scope.
    val scopedPeopleSearch = isAtHandleQuery || scope == UnifiedSearchScope.People
    val scopedBusinessSearch = isBusinessHandleQuery && scope == UnifiedSearchScope.All
    // This value becomes the plan's feature, while announcedQueryType below becomes its queryType.
    val queryType = when {
        scopedPeopleSearch -> "people_search"
        scopedBusinessSearch -> "business_place_search"
        else -> "unified_search"
    }
    val announcedQueryType = when {
        scopedPeopleSearch -> "public_prefix_people"
        scopedBusinessSearch -> "public_prefix_business_handle"
        else -> "public_prefix_all"
    }
    val debugQuery = debugSafeNormalizedSearchQuery(query, normalizedQuery)
    val typeFilter = when {
        scopedPeopleSearch -> SearchIndexType.User
        scopedBusinessSearch -> SearchIndexType.Business
        else -> null
    }
    // The limit is chosen by the same people, business or unified split as the type filter. An
    // unscoped query gets the widest limit, 40.
    val limit = when {
        scopedPeopleSearch -> 20L
        scopedBusinessSearch -> 15L
        else -> 40L
    }
    return PublicSearchIndexQueryPlan(
        feature = queryType,
        queryType = announcedQueryType,
        normalizedQuery = normalizedQuery,
        debugNormalizedQuery = debugQuery,
        prefix = semanticText,
        typeFilter = typeFilter,
        limit = limit
    )
}

/**
 * Returns an empty list when the base plan is null. Scoped searches return exactly one plan.
 * Unscoped searches return ten plans sharing the same prefix and normalized query, one per entry
 * type, in the listed order.
 */
internal fun buildPublicSearchIndexQueryPlansInProductOrder(
    query: String,
    scope: UnifiedSearchScope = UnifiedSearchScope.All
): List<PublicSearchIndexQueryPlan> {
    val basePlan = buildPublicSearchIndexQueryPlan(query, scope) ?: return emptyList()
    // The People scope counts even when the base plan had no type filter, so the result is always
    // a single user plan with a limit of 20.
    if (basePlan.typeFilter == SearchIndexType.User || scope == UnifiedSearchScope.People) {
        return listOf(basePlan.copy(limit = 20))
    }
    if (basePlan.typeFilter == SearchIndexType.Business) {
        return listOf(basePlan.copy(limit = 15))
    }
    // The when below names every SearchIndexType value with no else branch, so adding a new type
    // stops compilation here until it gets a feature name.
    fun typedPlan(type: SearchIndexType, limit: Long = 15): PublicSearchIndexQueryPlan {
        val announcedQueryType = when (type) {
            SearchIndexType.User -> "people_search"
            SearchIndexType.Club, SearchIndexType.Group -> "club_search"
            SearchIndexType.Business, SearchIndexType.Place, SearchIndexType.Offer, SearchIndexType.Event -> "business_place_search"
            SearchIndexType.Post, SearchIndexType.Flash, SearchIndexType.Need -> "post_flash_search"
        }
        return PublicSearchIndexQueryPlan(
            feature = announcedQueryType,
            queryType = "public_prefix_${type.firestoreValue}",
            normalizedQuery = basePlan.normalizedQuery,
            debugNormalizedQuery = basePlan.debugNormalizedQuery,
            prefix = basePlan.prefix,
            typeFilter = type,
            limit = limit
        )
    }
    // User plans get a limit of 20 and the other nine types get 15 each, so an unscoped search can
    // ask for up to 20 + 9 × 15 = 155 entries in total.
    return listOf(
        typedPlan(SearchIndexType.User, limit = 20),
        typedPlan(SearchIndexType.Club),
        typedPlan(SearchIndexType.Group),
        typedPlan(SearchIndexType.Business),
        typedPlan(SearchIndexType.Place),
        typedPlan(SearchIndexType.Offer),
        typedPlan(SearchIndexType.Event),
        typedPlan(SearchIndexType.Post),
        typedPlan(SearchIndexType.Flash),
        typedPlan(SearchIndexType.Need)
    )
}

// Hides queries that look like e-mail addresses or phone numbers.
fun debugSafeNormalizedSearchQuery(rawQuery: String, normalizedQuery: String): String {
    // Text counts as email-like when something after its first '@' contains a dot. That means
    // "@john.doe" is also redacted, while "@johndoe" is not.
    val trimmed = rawQuery.trim()
    val looksLikeEmail = trimmed.contains('@') && trimmed.substringAfter('@').contains('.')
    // Seven or more digits anywhere in the query trigger redaction, whether or not they are next
    // to each other. Otherwise the normalized query is cut to its first 64 characters.
    val looksLikeSensitiveIdentifier = trimmed.count { it.isDigit() } >= 7
    return if (looksLikeEmail || looksLikeSensitiveIdentifier) "<redacted>" else normalizedQuery.take(64)
}

/**
 * A null code, or any code other than the two listed, gets the generic "temporarily unavailable"
 * message.
 */
fun searchFailureMessage(firestoreCode: String?): String = when (firestoreCode) {
    "UNAVAILABLE", "DEADLINE_EXCEEDED" -> SEARCH_CONNECTION_ERROR_MESSAGE
    else -> SEARCH_TEMPORARILY_UNAVAILABLE_MESSAGE
}

internal fun logSearchAttempt(
    feature: String,
    collection: String,
    queryType: String,
    normalizedQuery: String,
    condition: String,
    resultLimit: Long? = null,
    expectedPublicRead: Boolean? = null
) {
}

internal fun logSearchSuccess(
    feature: String,
    collection: String,
    queryType: String,
    normalizedQuery: String,
    condition: String,
    resultCount: Int,
    expectedPublicRead: Boolean? = null
) {
}

internal fun logSearchFailure(
    feature: String,
    collection: String,
    queryType: String,
    normalizedQuery: String,
    condition: String,
    error: Throwable,
    expectedPublicRead: Boolean? = null
) {
}

/**
 * Keywords hold each whole normalized value plus every token, while prefixes are built only from
 * the tokens and exact tokens. minimumPrefixLength is passed straight through to SearchNormalizer.
 */
fun searchTerms(
    values: Iterable<String>,
    exactTokens: Iterable<String> = emptyList(),
    minimumPrefixLength: Int = 1
): SearchTerms {
    // Blank values are dropped after normalization, so empty optional fields add neither keywords
    // nor tokens.
    val normalizedValues = values.map(::normalizeSearchInput).filter { it.isNotBlank() }
    val tokens = normalizedValues.flatMap(::tokenizeForSearch)
    // Exact tokens are only lowercased and skip normalizeSearchInput. A handle therefore enters
    // the prefix set as one whole token, alongside any tokens that come from its normalized form.
    val exact = exactTokens.map { it.lowercase() }.filter { it.isNotBlank() }
    val prefixTokens = (tokens + exact).distinct()
    // Whole values come before tokens, so when the distinct list is cut to 40 items the full
    // phrases survive and later tokens are dropped first.
    val keywords = (normalizedValues + prefixTokens)
        .distinct()
        .take(40)
    return SearchTerms(
        keywords = keywords,
        prefixes = SearchNormalizer.buildSearchPrefixes(prefixTokens, minimumPrefixLength)
    )
}

fun UserProfile.toSearchIndexEntry(): SearchIndexEntry {
    val normalizedHandle = normalizeUsername(username)
    // Only the exact word "Private", in any case, makes a profile private. Any other value,
    // including blank, is indexed as public.
    val profilePrivate = profilePrivacy.equals("Private", ignoreCase = true)
    val indexedVisibility = if (profilePrivate) "private" else "public"
    // A private profile stays searchable only if it accepts connect requests. Its interests are
    // also withheld from both the tags and the search terms.
    val searchable = !profilePrivate || allowConnectRequests
    // The neighborhood is indexed, shown in the subtitle and made searchable only when the user
    // chose to show it.
    val visibleNeighborhood = if (showNeighborhood) neighborhood.trim() else ""
    val visibleInterests = if (profilePrivate) emptyList() else interests
    val terms = searchTerms(
        values = listOf(fullName, normalizedHandle, currentCity, visibleNeighborhood, visibleInterests.joinToString(" ")),
        exactTokens = listOf(normalizedHandle)
    )
    return SearchIndexEntry(
        id = "user_$userId",
        sourceCollection = "publicDirectory",
        sourceId = userId,
        type = SearchIndexType.User,
        title = fullName.trim(),
        subtitle = listOf(
            formatVisibleUsername(normalizedHandle),
            visibleNeighborhood,
            currentCity
        ).filter { it.isNotBlank() }.joinToString(" · "),
        handle = formatVisibleUsername(normalizedHandle),
        handleNormalized = normalizedHandle,
        ownerUid = userId,
        city = currentCity.trim(),
        neighborhood = visibleNeighborhood,
        category = "Local profile",
        tags = visibleInterests,
        avatar = avatarValue,
        searchKeywords = terms.keywords,
        searchPrefixes = terms.prefixes,
        isSearchable = searchable,
        visibility = indexedVisibility,
        profileVisibility = indexedVisibility,
        allowFriendRequests = allowConnectRequests,
        rankingScore = 0
    )
}

fun BusinessProfile.toSearchIndexEntry(): SearchIndexEntry {
    // Mirrors the handle cleanup in toBusinessProfilePreviewOrNull. For example, "Business@Joe's
    // Cafe!" becomes "joescafe": it is lowercased, the prefix is removed, and only letters,
    // digits, '_' and '.' are kept, up to 32 characters.
    val normalizedHandle = businessHandle.lowercase().removePrefix("business@")
        .filter { it.isLetterOrDigit() || it == '_' || it == '.' }
        .take(32)
    val terms = searchTerms(
        values = listOf(businessName, normalizedHandle, category, city, neighborhood, services.joinToString(" "), description),
        exactTokens = listOf(normalizedHandle)
    )
    return SearchIndexEntry(
        id = "business_$ownerAccountId",
        sourceCollection = "businessProfiles",
        sourceId = ownerAccountId,
        type = SearchIndexType.Business,
        title = businessName.trim(),
        subtitle = description.trim().take(500),
        handle = "business@$normalizedHandle",
        handleNormalized = normalizedHandle,
        ownerUid = ownerAccountId,
        businessUid = ownerAccountId,
        city = city.trim(),
        neighborhood = neighborhood.trim(),
        category = category.trim(),
        tags = services,
        avatar = avatarValue,
        searchKeywords = terms.keywords,
        searchPrefixes = terms.prefixes,
        isSearchable = true,
        visibility = "public",
        rankingScore = if (accountVerificationStatus.equals("Verified", ignoreCase = true)) 10 else 0
    )
}

/**
 * ownerUid defaults to the creator, but a caller can pass another owner, as toClubSearchIndexEntry
 * does with the stored ownerUid field.
 */
fun Club.toSearchIndexEntry(ownerUid: String = creatorId): SearchIndexEntry {
    val terms = searchTerms(listOf(name, category, city, neighborhood, description))
    return SearchIndexEntry(
        id = "club_$id",
        sourceCollection = "clubs",
        sourceId = id,
        type = SearchIndexType.Club,
        title = name.trim(),
        subtitle = description.trim().take(500),
        ownerUid = ownerUid,
        clubId = id,
        city = city.trim(),
        neighborhood = neighborhood.trim(),
        category = category.trim(),
        tags = listOf(category),
        imagePlaceholder = name.take(2).uppercase(),
        searchKeywords = terms.keywords,
        searchPrefixes = terms.prefixes,
        isSearchable = !isPrivate,
        visibility = if (isPrivate) "private" else "public",
        rankingScore = (memberCount / 10).coerceAtMost(20)
    )
}

fun LocalGroup.toSearchIndexEntry(): SearchIndexEntry {
    val terms = searchTerms(listOf(name, category, city, neighborhood, description))
    return SearchIndexEntry(
        id = "group_$groupId",
        sourceCollection = "groups",
        sourceId = groupId,
        type = SearchIndexType.Group,
        title = name.trim(),
        subtitle = description.trim().take(500),
        ownerUid = createdByUid,
        clubId = groupId,
        city = city.trim(),
        neighborhood = neighborhood.trim(),
        category = category.trim(),
        tags = listOf(category).filter { it.isNotBlank() },
        imagePlaceholder = avatar.ifBlank { name.take(2).uppercase() },
        searchKeywords = terms.keywords,
        searchPrefixes = terms.prefixes,
        isSearchable = !isPrivate,
        visibility = if (isPrivate) "private" else "public",
        rankingScore = (memberCount / 10).coerceAtMost(20)
    )
}

fun BusinessCard.toLocalSearchIndexEntry(): SearchIndexEntry {
    // A non-blank offer turns the card into an Offer entry, which uses the offer text as its title
    // and "business · title" as its subtitle.
    val type = if (offer.isNotBlank()) SearchIndexType.Offer else SearchIndexType.Place
    val terms = searchTerms(listOf(businessName, category, title, description, offer, city, neighborhood, tags.joinToString(" ")))
    return SearchIndexEntry(
        id = "local_business_$id",
        sourceCollection = "local",
        sourceId = id,
        type = type,
        title = if (type == SearchIndexType.Offer) offer.ifBlank { title } else businessName,
        subtitle = if (type == SearchIndexType.Offer) "$businessName · $title" else description,
        ownerUid = ownerId,
        businessUid = ownerId,
        postId = id,
        city = city,
        neighborhood = neighborhood,
        category = category,
        tags = tags + listOfNotNull(offer.takeIf { it.isNotBlank() }),
        imagePlaceholder = category,
        avatar = businessName.take(2).uppercase(),
        searchKeywords = terms.keywords,
        searchPrefixes = terms.prefixes,
        isSearchable = true,
        visibility = "public",
        rankingScore = if (isVerified) 10 else 0
    )
}

fun LocalMoment.toLocalSearchIndexEntry(): SearchIndexEntry {
    val terms = searchTerms(listOf(text, placeName.orEmpty(), city, neighborhood.orEmpty(), category.label))
    // Only public moments are searchable. Every other visibility is indexed as "friends" and is
    // not searchable.
    val public = visibility == MomentVisibility.Public
    return SearchIndexEntry(
        id = "local_flash_$id",
        sourceCollection = "local",
        sourceId = id,
        type = SearchIndexType.Flash,
        title = category.label,
        subtitle = text,
        handle = authorUsername,
        handleNormalized = normalizeUsername(authorUsername),
        ownerUid = authorId,
        postId = id,
        city = city,
        neighborhood = neighborhood.orEmpty(),
        category = category.label,
        tags = listOf(category.label, placeName.orEmpty()),
        avatar = authorAvatar,
        searchKeywords = terms.keywords,
        searchPrefixes = terms.prefixes,
        isSearchable = public,
        visibility = if (public) "public" else "friends",
        updatedAtMillis = createdOrder,
        createdAtMillis = createdOrder
    )
}

fun NeedCard.toLocalSearchIndexEntry(): SearchIndexEntry {
    // Cards for which isEventNeed() is true are indexed as Event, and all others as Need. Both are
    // always public and searchable.
    val postType = if (isEventNeed()) SearchIndexType.Event else SearchIndexType.Need
    val terms = searchTerms(listOf(title, description, category, city, neighborhood, targetInterest, tags.joinToString(" ")))
    return SearchIndexEntry(
        id = "local_need_$id",
        sourceCollection = "local",
        sourceId = id,
        type = postType,
        title = title,
        subtitle = description,
        handle = creatorUsername,
        handleNormalized = normalizeUsername(creatorUsername),
        ownerUid = creatorId,
        postId = id,
        city = city,
        neighborhood = neighborhood,
        category = category,
        tags = tags + listOf(category, targetInterest),
        imagePlaceholder = imagePlaceholder,
        avatar = creatorName.take(2).uppercase(),
        searchKeywords = terms.keywords,
        searchPrefixes = terms.prefixes,
        isSearchable = true,
        visibility = "public",
        createdAtMillis = createdAtMillis,
        updatedAtMillis = updatedAtMillis
    )
}

/**
 * publicData is an untyped map. Missing or non-string values read as "", and non-list tags read as
 * an empty list, so a partly filled map still produces an entry.
 */
fun buildPublicPostSearchIndexEntry(postId: String, publicData: Map<String, Any?>): SearchIndexEntry {
    fun string(key: String): String = publicData[key] as? String ?: ""
    fun strings(key: String): List<String> = (publicData[key] as? List<*>)?.mapNotNull { it as? String }.orEmpty()
    val postType = string("postType")
    val tags = strings("tags")
    // Special tags carry extra data. The first tag starting with "offer:", "business_name:" or
    // "category:" supplies that value. If there is no non-blank category tag, the category falls
    // back to the first tag of any kind.
    val offerTitle = tags.firstOrNull { it.startsWith("offer:") }?.substringAfter("offer:").orEmpty()
    val linkedBusinessName = tags.firstOrNull { it.startsWith("business_name:") }?.substringAfter("business_name:").orEmpty()
    val category = tags.firstOrNull { it.startsWith("category:") }?.substringAfter("category:")?.takeIf { it.isNotBlank() }
        ?: tags.firstOrNull().orEmpty()
    // The branches are checked in order. A "place" post with an offer tag becomes an Offer. A
    // "business_post" becomes an Offer only if its title, caption or tags contain a deal word such
    // as "sale" or "free"; otherwise it becomes a Business. Unknown post types become Post.
    val type = when {
        postType == "flash" || postType == "moment" || postType == "event_feedback" -> SearchIndexType.Flash
        postType == "need" -> SearchIndexType.Need
        postType == "place" -> if (offerTitle.isNotBlank()) SearchIndexType.Offer else SearchIndexType.Place
        postType == "event_need" -> SearchIndexType.Event
        postType == "club_post" -> SearchIndexType.Post
        postType == "business_post" && tokenizeForSearch(listOf(string("title"), string("caption"), tags.joinToString(" ")).joinToString(" ")).any { it in setOf("offer", "discount", "deal", "sale", "off", "free") } -> SearchIndexType.Offer
        postType == "business_post" -> SearchIndexType.Business
        else -> SearchIndexType.Post
    }
    val ownerHandle = string("ownerUsernameOrHandle")
    val terms = searchTerms(
        values = listOf(
            if (type == SearchIndexType.Offer && offerTitle.isNotBlank()) offerTitle else if (type == SearchIndexType.Business && linkedBusinessName.isNotBlank()) linkedBusinessName else string("title"),
            string("title"),
            string("caption"),
            string("ownerDisplayName"),
            ownerHandle,
            linkedBusinessName,
            offerTitle,
            category,
            string("city"),
            string("neighborhood"),
            tags.joinToString(" ")
        ),
        exactTokens = listOf(normalizeUsername(ownerHandle.removePrefix("business@")))
    )
    return SearchIndexEntry(
        id = "post_$postId",
        sourceCollection = "publicPosts",
        sourceId = postId,
        type = type,
        title = if (type == SearchIndexType.Offer && offerTitle.isNotBlank()) offerTitle else if (type == SearchIndexType.Business && linkedBusinessName.isNotBlank()) linkedBusinessName else string("title").ifBlank { string("title") },
        subtitle = string("caption"),
        handle = ownerHandle,
        handleNormalized = normalizeUsername(ownerHandle.removePrefix("business@")),
        ownerUid = string("ownerUid"),
        businessUid = if (string("ownerType") == "business") string("ownerUid") else "",
        postId = postId,
        city = string("city"),
        neighborhood = string("neighborhood"),
        category = category,
        tags = tags,
        imagePlaceholder = string("imagePlaceholder"),
        avatar = string("ownerAvatar"),
        searchKeywords = terms.keywords,
        searchPrefixes = terms.prefixes,
        isSearchable = true,
        visibility = "public",
        rankingScore = ((publicData["likeCount"] as? Number)?.toInt() ?: 0).div(5).coerceAtMost(20)
    )
}

/**
 * Bio is not indexed, so it gets a fixed value here, and every user entry is a local account.
 * showNeighborhood follows whether a neighborhood was stored.
 */
fun SearchIndexEntry.toFriendPublicProfileOrNull(): FriendPublicProfile? {
    // Returns null for every type except User. The uid falls back to sourceId, and the username
    // falls back to the raw handle when no normalized handle was stored.
    if (type != SearchIndexType.User) return null
    return FriendPublicProfile(
        uid = ownerUid.ifBlank { sourceId },
        displayName = title,
        username = formatVisibleUsername(handleNormalized.ifBlank { handle }),
        avatar = avatar,
        city = city,
        neighborhood = neighborhood,
        accountType = "local",
        bio = "",
        interests = tags,
        profileVisibility = profileVisibility.ifBlank { visibility },
        allowFriendRequests = allowFriendRequests,
        isSearchable = isSearchable,
        showNeighborhood = neighborhood.isNotBlank()
    )
}

fun SearchIndexEntry.toClubOrNull(): Club? {
    // Both Club and Group entries map to a Club, and the id falls back to sourceId when clubId is
    // blank. The creator name, range label and status are fixed values.
    if (type != SearchIndexType.Club && type != SearchIndexType.Group) return null
    return Club(
        id = clubId.ifBlank { sourceId },
        creatorId = ownerUid,
        creatorName = "Club host",
        name = title,
        category = category,
        description = subtitle,
        city = city,
        neighborhood = neighborhood,
        rangeLabel = "City",
        memberCount = (rankingScore * 10).coerceAtLeast(0),
        isPrivate = visibility == "private",
        status = "Active"
    )
}

// Builds a preview profile from the indexed fields only.
fun SearchIndexEntry.toBusinessProfilePreviewOrNull(): BusinessProfile? {
    // Only Business and Place entries qualify, so Offer entries return null here.
    if (type !in setOf(SearchIndexType.Business, SearchIndexType.Place)) return null
    // When no normalized handle was stored, it is rebuilt with the same cleanup as
    // BusinessProfile.toSearchIndexEntry, with a leading "@" also removed.
    val normalizedHandle = handleNormalized.ifBlank {
        handle.lowercase().removePrefix("business@").removePrefix("@")
            .filter { it.isLetterOrDigit() || it == '_' || it == '.' }
            .take(32)
    }
    // The id is taken from the first non-blank of businessUid, ownerUid and sourceId, and finally
    // from the entry id with "business_" removed.
    val businessId = businessUid.ifBlank { ownerUid }.ifBlank { sourceId }.ifBlank { id.removePrefix("business_") }
    return BusinessProfile(
        businessId,
        ownerUid.ifBlank { businessId },
        title.trim(),
        if (normalizedHandle.isBlank()) "" else "business@$normalizedHandle",
        category.trim(),
        subtitle.trim(),
        avatar.ifBlank { imagePlaceholder },
        "",
        "",
        city.trim(),
        neighborhood.trim(),
        "",
        "",
        tags.map { it.trim() }.filter { it.isNotBlank() }.distinct().take(12),
        showPhone = false,
        showEmail = false,
        showAddress = false,
        allowCustomerMessages = true,
        accountVerificationStatus = if (sourceCollection != "publicPosts" && rankingScore > 0) "Verified" else "Public",
        createdAt = createdAtMillis
    )
}

/**
 * Returns null for User, Club and Group entries. Every other type maps to a discovery content
 * type; Post becomes Moment and Business becomes Place.
 */
fun SearchIndexEntry.toDiscoveryPostOrNull(): DiscoveryPost? {
    val discoveryType = when (type) {
        SearchIndexType.User -> return null
        SearchIndexType.Business -> DiscoveryContentType.Place
        SearchIndexType.Place -> DiscoveryContentType.Place
        SearchIndexType.Offer -> DiscoveryContentType.Offer
        SearchIndexType.Event -> DiscoveryContentType.Event
        SearchIndexType.Post -> DiscoveryContentType.Moment
        SearchIndexType.Flash -> DiscoveryContentType.Flash
        SearchIndexType.Need -> DiscoveryContentType.Need
        SearchIndexType.Club, SearchIndexType.Group -> return null
    }
    // The id gets a "search_" prefix. When the handle is blank the owner name falls back to the
    // title, and the category is added to the tags even if it is blank.
    return DiscoveryPost(
        id = "search_$id",
        type = discoveryType,
        title = title,
        caption = subtitle,
        ownerUid = ownerUid,
        ownerName = handle.ifBlank { title },
        ownerAvatar = avatar.ifBlank { imagePlaceholder },
        ownerUsernameOrHandle = handle,
        tags = tags + listOf(category),
        city = city,
        neighborhood = neighborhood,
        createdAtMillis = createdAtMillis,
        timeLabel = "Search result",
        cardSize = CollageCardSize.Wide,
        isBusinessOffer = type == SearchIndexType.Offer
    )
}

internal fun com.google.firebase.firestore.DocumentSnapshot.toSearchIndexEntry(): SearchIndexEntry? {
    if (!exists()) return null
    // Returns null when the document is missing, the stored type is unknown, or the sourceId or
    // title is blank. The stored id field is used first, then the document id.
    val type = SearchIndexType.fromFirestore(getString("type")) ?: return null
    val sourceId = getString("sourceId").orEmpty()
    val title = getString("title").orEmpty()
    if (sourceId.isBlank() || title.isBlank()) return null
    return SearchIndexEntry(
        id = getString("id")?.takeIf { it.isNotBlank() } ?: id,
        sourceCollection = getString("sourceCollection").orEmpty(),
        sourceId = sourceId,
        type = type,
        title = title,
        subtitle = getString("subtitle").orEmpty(),
        handle = getString("handle").orEmpty(),
        handleNormalized = getString("handleNormalized").orEmpty(),
        ownerUid = getString("ownerUid").orEmpty(),
        businessUid = getString("businessUid").orEmpty(),
        clubId = getString("clubId").orEmpty(),
        postId = getString("postId").orEmpty(),
        city = getString("city").orEmpty(),
        neighborhood = getString("neighborhood").orEmpty(),
        category = getString("category").orEmpty(),
        tags = getStringList("tags"),
        imagePlaceholder = getString("imagePlaceholder").orEmpty(),
        avatar = getString("avatar").orEmpty(),
        searchKeywords = getStringList("searchKeywords"),
        searchPrefixes = getStringList("searchPrefixes"),
        isSearchable = getBoolean("isSearchable") == true,
        visibility = getString("visibility").orEmpty(),
        profileVisibility = getString("profileVisibility").orEmpty().ifBlank {
            getString("visibility").orEmpty()
        },
        allowFriendRequests = getBoolean("allowFriendRequests") ?: (getString("visibility") == "public"),
        rankingScore = (get("rankingScore") as? Number)?.toInt() ?: 0,
        createdAtMillis = getTimestamp("createdAt").toMillis(),
        updatedAtMillis = getTimestamp("updatedAt").toMillis()
    )
}

/**
 * Builds entries from directory documents. Only the account types "business" and "local" produce
 * an entry, and requireSearchable drops documents that are not marked searchable before any other
 * check runs.
 */
internal fun com.google.firebase.firestore.DocumentSnapshot.toDirectorySearchIndexEntry(requireSearchable: Boolean): SearchIndexEntry? {
    if (!exists()) return null
    val accountType = getString("accountType").orEmpty()
    val searchable = getBoolean("isSearchable") == true
    if (requireSearchable && !searchable) return null
    if (accountType == "business") {
        val businessUid = getString("uid").orEmpty().ifBlank { id }
        val businessName = getString("businessName").orEmpty().ifBlank { getString("displayName").orEmpty() }
        val handle = getString("businessHandle").orEmpty()
        // When no normalized handle was stored, it is derived from businessHandle, and the entry
        // is dropped if the uid, name or handle is still blank.
        val handleNormalized = getString("handleNormalized").orEmpty().ifBlank { normalizeBusinessHandleQuery(handle) }
        if (businessUid.isBlank() || businessName.isBlank() || handleNormalized.isBlank()) return null
        val tags = getStringList("tags")
        val category = getString("category").orEmpty()
        val city = getString("city").orEmpty()
        val neighborhood = getString("neighborhood").orEmpty()
        val bioPreview = getString("bioPreview").orEmpty()
        val terms = searchTerms(
            values = listOf(businessName, handleNormalized, category, city, neighborhood, tags.joinToString(" "), bioPreview),
            exactTokens = listOf(handleNormalized)
        )
        return SearchIndexEntry(
            id = "business_$businessUid",
            sourceCollection = "publicDirectory",
            sourceId = businessUid,
            type = SearchIndexType.Business,
            title = businessName,
            subtitle = listOf(category, neighborhood, city).filter { it.isNotBlank() }.joinToString(" · ").ifBlank { bioPreview },
            handle = "business@$handleNormalized",
            handleNormalized = handleNormalized,
            ownerUid = businessUid,
            businessUid = businessUid,
            city = city,
            neighborhood = neighborhood,
            category = category,
            tags = tags,
            avatar = getString("avatar").orEmpty(),
            searchKeywords = terms.keywords,
            searchPrefixes = terms.prefixes,
            isSearchable = searchable,
            visibility = "public",
            rankingScore = 10,
            createdAtMillis = getTimestamp("createdAt").toMillis(),
            updatedAtMillis = getTimestamp("updatedAt").toMillis()
        )
    }
    // Any account type other than "local", including a blank one, returns null.
    if (accountType != "local") return null
    val rawProfileVisibility = getString("profileVisibility").orEmpty().lowercase()
    // A stored "public" or "private" value, in any case, is kept as is. Any other value is derived
    // from the searchable flag.
    val indexedVisibility = rawProfileVisibility.takeIf { it == "public" || it == "private" }
        ?: if (searchable) "public" else "private"
    val allowFriendRequests = getBoolean("allowFriendRequests") ?: (indexedVisibility == "public")
    val userId = getString("uid").orEmpty().ifBlank { id }
    val fullName = getString("displayName").orEmpty()
    // A stored usernameNormalized is used even when it is blank; only a missing one falls back to
    // username. A blank result drops the entry at the check below.
    val username = getString("usernameNormalized") ?: getString("username").orEmpty()
    if (userId.isBlank() || fullName.isBlank() || username.isBlank()) return null
    val city = getString("city").orEmpty()
    val neighborhood = getString("neighborhood").orEmpty()
    val interests = getStringList("interests")
    val terms = searchTerms(listOf(fullName, username, city, neighborhood, interests.joinToString(" ")), listOf(username))
    return SearchIndexEntry(
        id = "user_$userId",
        sourceCollection = "publicDirectory",
        sourceId = userId,
        type = SearchIndexType.User,
        title = fullName,
        subtitle = getString("bioPreview").orEmpty(),
        handle = formatVisibleUsername(username),
        handleNormalized = normalizeUsername(username),
        ownerUid = userId,
        city = city,
        neighborhood = neighborhood,
        category = "Local profile",
        tags = interests,
        avatar = getString("avatar").orEmpty(),
        searchKeywords = terms.keywords,
        searchPrefixes = terms.prefixes,
        isSearchable = searchable,
        visibility = indexedVisibility,
        profileVisibility = indexedVisibility,
        allowFriendRequests = allowFriendRequests,
        createdAtMillis = getTimestamp("createdAt").toMillis(),
        updatedAtMillis = getTimestamp("updatedAt").toMillis()
    )
}

/**
 * Rebuilds a Club from the document and passes it to Club.toSearchIndexEntry, so clubs read from
 * Firestore share its ranking, placeholder and visibility rules. Returns null unless both the id
 * and the name are non-blank.
 */
internal fun com.google.firebase.firestore.DocumentSnapshot.toClubSearchIndexEntry(): SearchIndexEntry? {
    if (!exists()) return null
    return Club(
        id = getString("clubId").orEmpty().ifBlank { id },
        creatorId = getString("creatorId").orEmpty(),
        creatorName = getString("creatorName").orEmpty().ifBlank { "Club host" },
        name = getString("name").orEmpty(),
        category = getString("category").orEmpty(),
        description = getString("description").orEmpty(),
        city = getString("city").orEmpty(),
        neighborhood = getString("neighborhood").orEmpty(),
        rangeLabel = "City",
        memberCount = (get("memberCount") as? Number)?.toInt() ?: 0,
        isPrivate = getString("visibility") == "private",
        status = "Active"
    ).takeIf { it.id.isNotBlank() && it.name.isNotBlank() }?.let { club -> club.toSearchIndexEntry(getString("ownerUid").orEmpty().ifBlank { club.creatorId }) }
}

/**
 * Returns null when the title is blank. Otherwise the document fields are copied into the map
 * shape that buildPublicPostSearchIndexEntry reads, so live documents and map data follow the same
 * type and ranking rules.
 */
internal fun com.google.firebase.firestore.DocumentSnapshot.toPublicPostSearchIndexEntry(): SearchIndexEntry? {
    if (!exists()) return null
    val postId = getString("postId").orEmpty().ifBlank { id }
    if (postId.isBlank() || getString("title").isNullOrBlank()) return null
    return buildPublicPostSearchIndexEntry(
        postId = postId,
        publicData = mapOf(
            "postType" to (getString("postType").orEmpty()),
            "ownerUid" to (getString("ownerUid").orEmpty()),
            "ownerType" to (getString("ownerType").orEmpty()),
            "ownerDisplayName" to (getString("ownerDisplayName").orEmpty()),
            "ownerUsernameOrHandle" to (getString("ownerUsernameOrHandle").orEmpty()),
            "ownerAvatar" to (getString("ownerAvatar").orEmpty()),
            "title" to (getString("title").orEmpty()),
            "caption" to (getString("caption").orEmpty()),
            "tags" to getStringList("tags"),
            "city" to (getString("city").orEmpty()),
            "neighborhood" to (getString("neighborhood").orEmpty()),
            "imagePlaceholder" to (getString("imagePlaceholder").orEmpty()),
            "likeCount" to ((get("likeCount") as? Number)?.toInt() ?: 0)
        )
    ).copy(
        createdAtMillis = getTimestamp("createdAt").toMillis(),
        updatedAtMillis = getTimestamp("updatedAt").toMillis()
    )
}

/**
 * A null Timestamp becomes 0 milliseconds rather than an error.
 */
private fun Timestamp?.toMillis(): Long = this?.toDate()?.time ?: 0L
/**
 * A missing field or a non-list value gives an empty list, and non-string elements are skipped.
 */
private fun com.google.firebase.firestore.DocumentSnapshot.getStringList(field: String): List<String> =
    (get(field) as? List<*>)?.mapNotNull { it as? String }.orEmpty()
