/*
 * Holds one table booking at a business as an immutable value that links the business, its owner
 * and the customer.
 */
package com.drarara.app.model

/**
 * Only the last four fields have defaults, and confirmedAtMillis is null when no confirmation time
 * is known.
 */
data class BusinessBooking(
    val bookingId: String,
    val businessId: String,
    val businessOwnerUid: String,
    val customerUid: String,
    val businessName: String,
    val businessAddress: String,
    val startAtMillis: Long,
    val partySize: Int,
    val specialRequest: String,
    val status: BusinessBookingStatus,
    val tableLabel: String = "",
    val assignOnArrival: Boolean = false,
    val bookingCode: String = "",
    val confirmedAtMillis: Long? = null
) {
}
