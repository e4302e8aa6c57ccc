/*
 * Checks date ranges and converts dates to and from UTC midnight millis, so a stored date reads
 * back as the same calendar day in any time zone.
 */
package com.drarara.app.model

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit

fun validateDateRange(
    startDate: LocalDate?,
    endDate: LocalDate?,
    isRequired: Boolean = true,
): DateRangeValidation {
    // The same start and end day is valid, because only an end strictly before the start fails.
    if (isRequired && (startDate == null || endDate == null)) {
        return DateRangeValidation(false, "Choose a start date and end date.")
    }

    if (startDate != null && endDate != null && endDate.isBefore(startDate)) {
        return DateRangeValidation(false, "End date must be after the start date.")
    }

    return DateRangeValidation(true)
}

fun validatePromotionDateRange(startDate: LocalDate?, endDate: LocalDate?): DateRangeValidation {
    val base = validateDateRange(startDate, endDate, isRequired = false)
    // When either date is missing and dates are optional, the base result (valid) is returned
    // unchanged.
    if (!base.isValid || startDate == null || endDate == null) return base

    // With start on day 1, an end on day 7 passes (7 inclusive days) and day 8 fails.
    return if (!endDate.isAfter(startDate.plusDays(6))) {
        DateRangeValidation(true)
    } else {
        DateRangeValidation(false, "Promotions can run for up to 7 days.")
    }
}

/**
 * A one-day range returns 1, not 0.
 */
fun promotionInclusiveDays(startDate: LocalDate, endDate: LocalDate): Long =
    ChronoUnit.DAYS.between(startDate, endDate) + 1

fun LocalDate.toCanonicalDateMillis(): Long =
    atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

fun canonicalMillisToLocalDate(value: Long): LocalDate =
    Instant.ofEpochMilli(value).atZone(ZoneOffset.UTC).toLocalDate()
