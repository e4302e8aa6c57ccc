/*
 * Maps Firestore snapshots into a public BusinessProfile or a BusinessBooking. Each mapper returns
 * null when the document is missing or fails its required check. Otherwise it substitutes defaults
 * for absent or mistyped fields instead of failing. Timestamps become epoch milliseconds and any
 * Number becomes an Int.
 */
package com.drarara.app.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot

/**
 * showAddress needs an explicit true, while allowCustomerMessages is on unless it is explicitly
 * false; unset or non-numeric booking settings fall back to 8 guests, 30-minute intervals, 60
 * minutes' notice and a 7-day horizon.
 */
internal fun DocumentSnapshot.toPublicBusinessProfile(): BusinessProfile? {
    if (!exists()) return null
    // Any other or missing accountType yields null rather than a partial profile.
    if (getString("accountType") != "business") return null
    // Both id fields come from uid; the contact fields are empty and the status is fixed, not read.
    return BusinessProfile(
        ownerAccountId = getString("uid").orEmpty(),
        businessId = getString("uid").orEmpty(),
        businessName = getString("businessName").orEmpty(),
        businessHandle = getString("businessHandle").orEmpty(),
        category = getString("category").orEmpty(),
        description = getString("bioPreview").orEmpty(),
        avatarValue = getString("avatar").orEmpty(),
        verifiedPhone = "",
        verifiedEmail = "",
        city = getString("city").orEmpty(),
        neighborhood = getString("neighborhood").orEmpty(),
        publicAddress = getString("publicAddress").orEmpty(),
        openingHours = getString("openingHours").orEmpty(),
        services = getStringList("tags"),
        showPhone = false,
        showEmail = false,
        showAddress = getBoolean("showAddress") == true,
        allowCustomerMessages = getBoolean("allowCustomerMessages") != false,
        accountVerificationStatus = "Public",
        createdAt = (get("createdAt") as? Timestamp)
            ?.toDate()
            ?.time
            ?: 0L,
        // Dining and table-booking settings
        diningServices = getStringList("diningServices"),
        tableBookingEnabled = getBoolean("tableBookingEnabled") == true,
        onlineBookableTables = (get("onlineBookableTables") as? Number)?.toInt() ?: 0,
        maxGuestsPerBooking = (get("maxGuestsPerBooking") as? Number)?.toInt() ?: 8,
        bookingIntervalMinutes = (get("bookingIntervalMinutes") as? Number)?.toInt() ?: 30,
        minimumAdvanceMinutes = (get("minimumAdvanceMinutes") as? Number)?.toInt() ?: 60,
        bookingHorizonDays = (get("bookingHorizonDays") as? Number)?.toInt() ?: 7,
        galleryUrls = getStringList("galleryUrls"),
        bannerImageUrl = getString("bannerImageUrl").orEmpty()
    )
}

/**
 * Absent or non-list fields give an empty list, and a list such as ["a", 3] gives ["a"].
 */
private fun DocumentSnapshot.getStringList(field: String): List<String> {
    return (get(field) as? List<*>)?.filterIsInstance<String>().orEmpty()
}

internal fun DocumentSnapshot.toBusinessBooking(): BusinessBooking? {
    if (!exists()) return null
    // A missing status drops the document, since status is the one field with no default.
    val statusName = getString("status") ?: return null
    // valueOf throws for names that match no constant exactly, case included; runCatching turns
    // that into null so the document is skipped.
    val status = runCatching { BusinessBookingStatus.valueOf(statusName) }.getOrNull() ?: return null
    // A missing partySize becomes 1 and a missing startAt becomes 0, bookingId falls back to the
    // document id, and confirmedAtMillis alone stays null.
    return BusinessBooking(
        bookingId = getString("bookingId") ?: id,
        businessId = getString("businessId").orEmpty(),
        businessOwnerUid = getString("businessOwnerUid").orEmpty(),
        customerUid = getString("customerUid").orEmpty(),
        businessName = getString("businessName").orEmpty(),
        businessAddress = getString("businessAddress").orEmpty(),
        startAtMillis = (get("startAt") as? Timestamp)?.toDate()?.time ?: 0L,
        partySize = (get("partySize") as? Number)?.toInt() ?: 1,
        specialRequest = getString("specialRequest").orEmpty(),
        status = status,
        tableLabel = getString("tableLabel").orEmpty(),
        assignOnArrival = getBoolean("assignOnArrival") == true,
        bookingCode = getString("bookingCode").orEmpty(),
        confirmedAtMillis = (get("confirmedAt") as? Timestamp)?.toDate()?.time
    )
}
