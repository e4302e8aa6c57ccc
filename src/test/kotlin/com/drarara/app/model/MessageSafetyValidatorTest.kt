/*
 * Gives MessageSafetyValidator one text per issue and checks which issue it reports, showing that
 * the checks run in a fixed order and the first hit is returned.
 */
package com.drarara.app.model

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageSafetyValidatorTest {
    @Test
    fun checksRunInOrderAndTheFirstHitWins() {
        assertEquals(MessageSafetyIssue.Blank, MessageSafetyValidator.validate("   ").issue)
        // The text is both abusive and too long, and TooLong is reported, so length is checked
        // before wording.
        assertEquals(MessageSafetyIssue.TooLong, MessageSafetyValidator.validate("idiot " + "a".repeat(500)).issue)
        assertEquals(MessageSafetyIssue.Abusive, MessageSafetyValidator.validate("you are an idiot").issue)
        // A blocked word inside a longer word is not flagged.
        assertEquals(null, MessageSafetyValidator.validate("stupidity is not a word we block").issue)
        // Eleven of the same character count as symbol spam.
        assertEquals(MessageSafetyIssue.SymbolSpam, MessageSafetyValidator.validate("a".repeat(11)).issue)
        assertEquals(MessageSafetyIssue.PrivateContact, MessageSafetyValidator.validate("call me +91 98765 43210").issue)
        // A single link is allowed, but two links are reported as PrivateContact.
        assertEquals(null, MessageSafetyValidator.validate("see https://example.org").issue)
        assertEquals(MessageSafetyIssue.PrivateContact, MessageSafetyValidator.validate("https://a.org and www.b.org").issue)
    }
}
