/*
 * Declares the booking operations the app relies on: reading a business's public profile,
 * requesting, cancelling and answering bookings, and watching booking lists for a customer or an
 * owner. Results arrive through callbacks rather than return values, and the two observe calls
 * return a FriendSubscription handle.
 */
package com.drarara.app.model

interface BusinessBookingRepository {
    fun loadPublicBusinessProfile(businessId: String, onResult: (BusinessProfile?) -> Unit)

    fun requestBooking(
        bookingId: String,
        businessId: String,
        startAtMillis: Long,
        partySize: Int,
        specialRequest: String,
        onResult: (BusinessBookingResult) -> Unit
    )

    fun cancel(bookingId: String, onResult: (BusinessBookingResult) -> Unit)

    fun observeCustomerBookings(
        customerUid: String,
        onUpdate: (List<BusinessBooking>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeBusinessBookings(
        ownerUid: String,
        onUpdate: (List<BusinessBooking>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    /**
     * confirm picks between accepting and refusing, and the table fields default to empty and
     * false.
     */
    fun respond(
        bookingId: String,
        confirm: Boolean,
        tableLabel: String = "",
        assignOnArrival: Boolean = false,
        onResult: (BusinessBookingResult) -> Unit
    )
}
