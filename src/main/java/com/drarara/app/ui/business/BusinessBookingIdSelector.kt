/*
 * Gives a function reference that takes each booking's bookingId as its String key.
 */
package com.drarara.app.ui.business

import com.drarara.app.model.BusinessBooking

internal val businessBookingIdSelector: (BusinessBooking) -> String = BusinessBooking::bookingId
