/*
 * Wraps a message callback so that each booking result goes through bookingResultMessage before it
 * is passed on.
 */
package com.drarara.app.ui.business

import com.drarara.app.model.BusinessBookingResult

internal fun businessBookingResultHandler(onMessage: (String) -> Unit): (BusinessBookingResult) -> Unit =
    { result -> onMessage(bookingResultMessage(result)) }
