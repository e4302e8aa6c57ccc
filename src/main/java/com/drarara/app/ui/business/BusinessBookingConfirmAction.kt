/*
 * Returns a click callback that only records the given booking as the one awaiting confirmation in
 * shared state.
 */
package com.drarara.app.ui.business

import androidx.compose.runtime.MutableState
import com.drarara.app.model.BusinessBooking

internal fun businessBookingConfirmAction(booking: BusinessBooking, bookingToConfirm: MutableState<BusinessBooking?>): () -> Unit =
    { bookingToConfirm.value = booking }
