/*
 * Checks the sign-up validators against fixed inputs. It covers phone normalization and rejection,
 * email trimming and lowercasing, and password confirmation and strength labels. It also checks
 * which usernames and business handles are refused.
 */
package com.drarara.app.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthValidatorsTest {
    @Test
    fun phoneEmailAndPasswordRules() {
        // The country code and the spaced digits are joined with the spaces dropped: "+91" and
        // "98765 43210" give "+919876543210".
        assertEquals("+919876543210", AuthValidators.validatePhone("+91", "98765 43210").normalized)
        assertFalse(AuthValidators.validatePhone("91", "5876543210").isValid)
        assertFalse(AuthValidators.validatePhone("91", "98765").isValid)
        assertEquals("a@b.co", AuthValidators.validateEmail("  A@B.co ").normalized)
        assertFalse(AuthValidators.validateEmail("a@b").isValid)
        // Eight letters with no digit fails. "abcdefg1" passes on its own but fails when the
        // second argument differs from it.
        assertFalse(AuthValidators.validatePassword("abcdefgh").isValid)
        assertFalse(AuthValidators.validatePassword("abcdefg1", "abcdefg2").isValid)
        assertEquals("Medium", AuthValidators.validatePassword("abcdefg1").strengthLabel)
        assertEquals("Strong", AuthValidators.validatePassword("abcdefgh123!").strengthLabel)
    }

    @Test
    fun usernamesAndBusinessHandlesRefuseReservedTakenAndMalformed() {
        assertFalse(AuthValidators.validateUsername("admin", emptyList()).isValid)
        assertFalse(AuthValidators.validateUsername("a..b", emptyList()).isValid)
        // The taken check ignores case: "Aditi_Local" in the list blocks "aditi_local".
        assertEquals("This username is already taken.", AuthValidators.validateUsername("aditi_local", listOf("Aditi_Local")).error)
        assertTrue(AuthValidators.validateUsername("kiran.local", emptyList()).isValid)
        // A handle without the business@ prefix is refused, and so is one with "support" after the
        // prefix.
        assertFalse(AuthValidators.validateBusinessHandle("brew_lane", emptyList()).isValid)
        assertFalse(AuthValidators.validateBusinessHandle("business@support", emptyList()).isValid)
        assertEquals("This business handle is already taken.", AuthValidators.validateBusinessHandle("business@brew_lane", listOf("Business@Brew_Lane")).error)
        assertTrue(AuthValidators.validateBusinessHandle("business@brew_lane", emptyList()).isValid)
    }
}
