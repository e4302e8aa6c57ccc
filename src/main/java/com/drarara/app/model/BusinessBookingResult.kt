/*
 * Booking outcome: a booking id with its status, or an error message.
 */
package com.drarara.app.model

sealed class BusinessBookingResult {
    data class Success(val bookingId: String, val status: BusinessBookingStatus) : BusinessBookingResult()
    data class Error(val message: String) : BusinessBookingResult()
}
