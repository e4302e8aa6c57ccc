/*
 * Checks date-range messages, the promotion length limit and the round trip between a LocalDate
 * and its canonical date millis.
 */
package com.drarara.app.model

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateRangeValidationTest {
    private val day = LocalDate.of(2026, 3, 1)

    @Test
    fun rangesAndPromotionLength() {
        assertEquals("Choose a start date and end date.", validateDateRange(day, null).message)
        assertTrue(validateDateRange(null, null, isRequired = false).isValid)
        assertEquals("End date must be after the start date.", validateDateRange(day, day.minusDays(1)).message)
        assertTrue(validateDateRange(day, day).isValid)
        // Both ends are counted. Start plus six days is seven days and passes; start plus seven
        // days is eight days and fails.
        assertTrue(validatePromotionDateRange(day, day.plusDays(6)).isValid)
        assertFalse(validatePromotionDateRange(day, day.plusDays(7)).isValid)
        assertEquals(7L, promotionInclusiveDays(day, day.plusDays(6)))
        // Converting a day to canonical millis and back returns the same day.
        assertEquals(day, canonicalMillisToLocalDate(day.toCanonicalDateMillis()))
    }
}
