/*
 * Builds the field maps written to the public directory for user and business profiles, and splits
 * a typed people query into search candidates. The user mapper derives visibility from
 * profilePrivacy and, from that, decides which personal fields and keywords it exposes; the
 * business mapper clamps booking settings to fixed ranges. Both stamp the shared schema version
 * and pass createdAt and updatedAt through unchanged. None of the field names in
 * publicDirectoryForbiddenKeys appear as keys in either map.
 */
package com.drarara.app.model

internal const val PUBLIC_DIRECTORY_SCHEMA_VERSION = 4

internal fun publicDirectorySearchKeywords(vararg values: String): List<String> =
    searchableKeywords(*values)

// Returns the whole normalized query first, followed by its meaningful single terms.
internal fun peopleSearchCandidates(query: String): List<String> {
    // Runs of anything other than a–z and 0–9 become one space, so "Find @Sam_Lee!" normalizes to
    // "find sam lee" and yields ["find sam lee", "sam", "lee"].
    val normalized = query.trim().lowercase()
        .replace(Regex("[^a-z0-9]+"), " ").trim()
    // A query made only of punctuation or spaces also ends up blank here.
    if (normalized.isBlank()) return emptyList()

    val stopWords = setOf(
        "find", "person", "people", "search", "user", "users", "username",
        "friend", "friends", "name"
    )
    val meaningfulTerms = normalized
        .split(Regex("\\s+"))
        .filter { it.length >= 2 && it !in stopWords }

    // distinct removes the repeat when the query is a single term, and take(6) keeps the whole
    // query plus at most five terms.
    return listOf(normalized)
        .plus(meaningfulTerms)
        .distinct()
        .take(6)
}

val publicDirectoryForbiddenKeys = setOf(
    "email", "privateEmail", "phone", "password", "token", "idToken",
    "accessToken", "refreshToken", "otp", "verificationId"
)

fun UserProfile.toSafePublicDirectoryData(
    createdAt: Any,
    updatedAt: Any
): Map<String, Any?> {
    val normalizedUsername = normalizeUsername(username)
    // Any value other than "Private", in any case and including empty, counts as public.
    val profileVisibility = if (profilePrivacy.equals("Private", ignoreCase = true)) "private" else "public"
    val isPublic = profileVisibility == "public"
    // A private profile that allows connect requests stays searchable, but its interests and bio
    // are blanked.
    val isSearchable = isPublic || allowConnectRequests
    val safeInterests = if (isPublic) interests else emptyList()
    val safeNeighborhood = if (showNeighborhood) neighborhood.trim() else ""
    val searchableValues = if (isSearchable) {
        listOf(
            fullName,
            normalizedUsername,
            currentCity,
            safeNeighborhood,
            if (isPublic) safeInterests.joinToString(" ") else ""
        )
    } else {
        emptyList()
    }
    // The normalized username is added again after the derived keywords; the map keeps at most 40
    // after distinct.
    val searchKeywords = if (isSearchable) publicDirectorySearchKeywords(*searchableValues.toTypedArray()) + normalizedUsername else emptyList()

    return mapOf(
        "uid" to userId,
        "accountType" to "local",
        "displayName" to fullName.trim(),
        "username" to normalizedUsername,
        "usernameNormalized" to normalizedUsername,
        "avatar" to avatarValue,
        "city" to currentCity.trim(),
        "neighborhood" to safeNeighborhood,
        "normalizedCity" to normalizeGroupLocation(currentCity),
        "normalizedNeighborhood" to normalizeGroupLocation(safeNeighborhood),
        "bioPreview" to if (isPublic) bio.trim().take(120) else "",
        "interests" to safeInterests,
        "profileVisibility" to profileVisibility,
        "allowFriendRequests" to allowConnectRequests,
        "showNeighborhood" to showNeighborhood,
        "showActivity" to showActivity,
        "searchKeywords" to searchKeywords.distinct().take(40),
        "isSearchable" to isSearchable,
        "schemaVersion" to PUBLIC_DIRECTORY_SCHEMA_VERSION,
        "createdAt" to createdAt,
        "updatedAt" to updatedAt
    )
}

fun BusinessProfile.toSafePublicDirectoryData(
    createdAt: Any,
    updatedAt: Any
): Map<String, Any?> {
    // "Business@Cafe " becomes "cafe" here, and the map re-adds the prefix as "business@cafe".
    val normalizedHandle = businessHandle.trim().lowercase().removePrefix("business@")
    val safeAddress = if (showAddress) publicAddress.trim().take(200) else ""
    // Table booking is on only when the category supports it, the flag is set and at least one
    // online table exists; an interval outside 15, 30 or 60, such as 45, becomes 30.
    return mapOf(
        "uid" to ownerAccountId,
        "accountType" to "business",
        "displayName" to businessName.trim(),
        "businessName" to businessName.trim(),
        "businessHandle" to "business@$normalizedHandle",
        "handleNormalized" to normalizedHandle,
        "avatar" to avatarValue,
        "city" to city.trim(),
        "neighborhood" to neighborhood.trim(),
        "normalizedCity" to normalizeGroupLocation(city),
        "normalizedNeighborhood" to normalizeGroupLocation(neighborhood),
        "bioPreview" to description.trim().take(120),
        "category" to category.trim(),
        "tags" to services,
        "publicAddress" to safeAddress,
        "showAddress" to showAddress,
        "openingHours" to openingHours.trim(),
        "allowCustomerMessages" to allowCustomerMessages,
        "diningServices" to diningServices.filter { it in setOf("Dine-in", "Takeaway", "Delivery") },
        "tableBookingEnabled" to (supportsTableBooking(category) && tableBookingEnabled && onlineBookableTables > 0),
        "onlineBookableTables" to onlineBookableTables.coerceIn(0, 100),
        "maxGuestsPerBooking" to maxGuestsPerBooking.coerceIn(1, 50),
        "bookingIntervalMinutes" to (bookingIntervalMinutes.takeIf { it in setOf(15, 30, 60) } ?: 30),
        "minimumAdvanceMinutes" to minimumAdvanceMinutes.coerceIn(0, 1_440),
        "bookingHorizonDays" to bookingHorizonDays.coerceIn(1, 7),
        "galleryUrls" to galleryUrls.filter(MediaStoragePaths::isRemoteStorageUrl).distinct().take(12),
        "bannerImageUrl" to bannerImageUrl.takeIf(MediaStoragePaths::isRemoteStorageUrl).orEmpty(),
        "searchKeywords" to publicDirectorySearchKeywords(
            businessName,
            normalizedHandle,
            category,
            city,
            neighborhood,
            services.joinToString(" ")
        ),
        "isSearchable" to true,
        "schemaVersion" to PUBLIC_DIRECTORY_SCHEMA_VERSION,
        "createdAt" to createdAt,
        "updatedAt" to updatedAt
    )
}
