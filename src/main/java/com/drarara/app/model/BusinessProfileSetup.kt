/*
 * Builds the key-value maps written when a business account finishes setup: an account record, a
 * handle reservation and a cleaned business profile. It also defines the fixed order of write
 * targets and a set of key names. Every builder normalizes the handle the same way, trims and caps
 * free text, and forces enumerated fields onto allowed values with fallbacks. Timestamps are typed
 * Any and placed into each map exactly as given.
 */
package com.drarara.app.model

/**
 * Five targets in a fixed sequence, account first and search index last; position in this list is
 * the only ordering defined here.
 */
val businessProfileSetupWriteOrder: List<BusinessProfileSetupWriteTarget> =
    listOf(
        BusinessProfileSetupWriteTarget.Account,
        BusinessProfileSetupWriteTarget.BusinessProfile,
        BusinessProfileSetupWriteTarget.Handle,
        BusinessProfileSetupWriteTarget.PublicDirectory,
        BusinessProfileSetupWriteTarget.SearchIndex
    )

/**
 * Lookups against this set are exact and case-sensitive, so a key spelled "Email" or
 * "phone_number" is not covered.
 */
val businessProfileForbiddenKeys: Set<String> =
    setOf(
        "email",
        "verifiedEmail",
        "privateEmail",
        "phone",
        "phoneNumber",
        "verifiedPhone",
        "password",
        "token",
        "idToken",
        "accessToken",
        "refreshToken",
        "otp",
        "verificationId"
    )

fun completedBusinessAccountData(
    uid: String,
    authProvider: String,
    createdAt: Any,
    updatedAt: Any,
    schemaVersion: Int = 1
): Map<String, Any> {
    // Always marks the account as a completed, active business account; schemaVersion is 1 unless
    // the caller passes another value.
    return mapOf(
        "uid" to uid,
        "accountType" to "business",
        "setupCompleted" to true,
        "status" to "active",
        "authProvider" to authProvider,
        "createdAt" to createdAt,
        "updatedAt" to updatedAt,
        "schemaVersion" to schemaVersion
    )
}

fun businessHandleReservationData(
    uid: String,
    normalizedHandle: String,
    createdAt: Any,
    updatedAt: Any
): Map<String, Any> {
    // Trimming and lowercasing before stripping the prefix removes it even from mixed-case input:
    // " Business@Cafe_X " becomes "cafe_x", giving handleId "business_cafe_x" and displayHandle
    // "business@cafe_x".
    val handle = normalizedHandle.trim().lowercase().removePrefix("business@")
    return mapOf(
        "handleId" to "business_$handle",
        "ownerUid" to uid,
        "type" to "business",
        "normalizedHandle" to handle,
        "displayHandle" to "business@$handle",
        "createdAt" to createdAt,
        "updatedAt" to updatedAt
    )
}

fun BusinessProfile.toSafeFirestoreBusinessProfileData(
    createdAt: Any,
    updatedAt: Any
): Map<String, Any?> {
    val normalizedHandle = businessHandle.trim().lowercase().removePrefix("business@")
    // Entries are trimmed before distinct, so " Wifi" and "Wifi" collapse to one; at most the
    // first 20 remain.
    val safeServices = services
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .distinct()
        .take(20)
    val allowedDiningServices = setOf("Dine-in", "Takeaway", "Delivery")
    // The allow-list match is case-sensitive after trimming, so "takeaway" is dropped while "
    // Takeaway " is kept.
    val safeDiningServices = diningServices
        .map { it.trim() }
        .filter { it in allowedDiningServices }
        .distinct()
    val tableBookingSupported = supportsTableBooking(category)
    // Anything other than "radius" falls back to city-wide discovery; radius only keeps supported sizes.
    val normalizedDiscoveryRadiusMode = if (discoveryRadiusMode == "radius") "radius" else "city"
    val normalizedDiscoveryRadiusMeters =
        if (normalizedDiscoveryRadiusMode == "radius") {
            // A null size or one outside 500, 2000 or 10000 becomes 2000; for example, 1000 is
            // stored as 2000.
            discoveryRadiusMeters?.takeIf { it in setOf(500, 2000, 10000) } ?: 2000
        } else {
            null
        }
    // Keeps only URLs that isRemoteStorageUrl accepts, drops duplicates and caps the list at 12.
    val safeGalleryUrls = galleryUrls
        .filter { MediaStoragePaths.isRemoteStorageUrl(it) }
        .distinct()
        .take(12)
    // Worked clamps: 150 bookable tables become 100, a 45-minute interval becomes 30, and 3000
    // advance minutes become 1440. Table booking is stored as enabled only when the category
    // supports it, the flag is set and at least one table is bookable. An unrecognized payment
    // status becomes null in takeIf, orEmpty turns that into an empty string, and ifBlank replaces
    // it with NOT_AVAILABLE.
    return mapOf(
        "uid" to ownerAccountId,
        "ownerAccountId" to ownerAccountId,
        "businessName" to businessName.trim().take(100),
        "businessHandle" to "business@$normalizedHandle",
        "businessHandleNormalized" to normalizedHandle,
        "category" to category.trim().take(60),
        "description" to description.trim().take(500),
        "avatarType" to avatarType,
        "avatarValue" to avatarValue.take(1000),
        "city" to city.trim().take(80),
        "neighborhood" to neighborhood.trim().take(80),
        "publicAddress" to if (showAddress) publicAddress.trim().take(200) else "",
        "openingHours" to openingHours.trim().take(200),
        "services" to safeServices,
        "diningServices" to if (tableBookingSupported) safeDiningServices else emptyList<String>(),
        "tableBookingEnabled" to (
            tableBookingSupported &&
                tableBookingEnabled &&
                onlineBookableTables > 0
            ),
        "onlineBookableTables" to
            if (tableBookingSupported) onlineBookableTables.coerceIn(0, 100) else 0,
        "maxGuestsPerBooking" to maxGuestsPerBooking.coerceIn(1, 50),
        "bookingIntervalMinutes" to (bookingIntervalMinutes
            .takeIf { it in setOf(15, 30, 60) }
            ?: 30),
        "minimumAdvanceMinutes" to minimumAdvanceMinutes.coerceIn(0, 1440),
        "bookingHorizonDays" to bookingHorizonDays.coerceIn(1, 7),
        "galleryUrls" to safeGalleryUrls,
        "bannerImageUrl" to
            bannerImageUrl
                ?.takeIf { MediaStoragePaths.isRemoteStorageUrl(it) }
                .orEmpty(),
        "paymentOnboardingStatus" to
            paymentOnboardingStatus
                .takeIf { it in setOf("NOT_AVAILABLE", "NOT_STARTED", "ACTIVE") }
                .orEmpty()
                .ifBlank { "NOT_AVAILABLE" },
        "priceRange" to priceRange.trim().take(80),
        "showPhone" to showPhone,
        "showEmail" to showEmail,
        "showAddress" to showAddress,
        "allowCustomerMessages" to allowCustomerMessages,
        "verificationStatus" to "Verified",
        "discoveryRadiusMode" to normalizedDiscoveryRadiusMode,
        "discoveryRadiusMeters" to normalizedDiscoveryRadiusMeters,
        "createdAt" to createdAt,
        "updatedAt" to updatedAt,
        "schemaVersion" to 1
    )
}
