/*
 * Checks that validateBusinessCardDraft flags blank, whitespace-only and null fields, and that a
 * fully filled draft passes.
 */
package com.drarara.app.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusinessCardValidationTest {
    @Test
    fun blankOrWhitespaceFieldsAndMissingCategoryFail() {
        val bad = validateBusinessCardDraft(" ", null, "Title", "", "Udaipur", "  ")
        // There is one flag per argument, in order. True appears exactly where the argument is
        // blank, whitespace-only or null; only "Title" and "Udaipur" get false.
        assertEquals(BusinessCardValidation(true, true, false, true, false, true), bad)
        assertFalse(bad.isValid)
        assertTrue(validateBusinessCardDraft("Brew Lane", "Cafe", "New cafe", "Coffee", "Udaipur", "Bhuwana").isValid)
    }
}
