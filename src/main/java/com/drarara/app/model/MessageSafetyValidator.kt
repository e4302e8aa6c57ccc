/*
 * Checks a message against rules in a fixed order and reports the first one it breaks. validate
 * trims the text, then tests blankness, length, blocked phrases, character runs, symbol and
 * uppercase ratios, and phone numbers or links, returning at the first failure with the trimmed
 * text attached.
 */
package com.drarara.app.model

object MessageSafetyValidator {

    const val DIRECT_MAX_LENGTH = 500
    const val CLUB_MAX_LENGTH = 700

    private val blockedPhrases = setOf(
        "idiot",
        "stupid",
        "shut up",
        "hate you",
        "go away loser"
    )

    /**
     * Matches 10 to 14 digits, each optionally led by + and followed by a space or dash, with no
     * digit on either side, so 555-123-4567 matches but 15 bare digits do not.
     */
    private val phonePattern = Regex("""(?<!\d)(?:\+?\d[\s-]?){10,14}(?!\d)""")
    private val externalLinkPattern = Regex("""https?://|www\.""", RegexOption.IGNORE_CASE)

    fun validate(
        text: String,
        maxLength: Int = DIRECT_MAX_LENGTH
    ): MessageSafetyResult {
        val normalized = text.trim()

        if (normalized.isBlank()) return MessageSafetyResult(normalized, MessageSafetyIssue.Blank)
        if (normalized.length > maxLength) {
            return MessageSafetyResult(normalized, MessageSafetyIssue.TooLong)
        }

        val lower = normalized.lowercase()
        // Phrases match only as whole words after lowercasing, so "stupidity" passes but "So
        // stupid!" is rejected.
        if (blockedPhrases.any { phrase -> lower.contains(Regex("(^|\\W)${Regex.escape(phrase)}($|\\W)")) }) {
            return MessageSafetyResult(normalized, MessageSafetyIssue.Abusive)
        }

        // A run of more than 10 identical characters is spam: 11 "!" fail, 10 pass.
        if (hasRepeatedCharacterRun(normalized, 10)) {
            return MessageSafetyResult(normalized, MessageSafetyIssue.SymbolSpam)
        }

        val symbolCount = normalized.count { !it.isLetterOrDigit() && !it.isWhitespace() }
        // For example, "!!??ab" has 4 symbols among 6 non-space characters, a ratio of about 0.67.
        val symbolRatio = symbolCount.toDouble() / normalized.count { !it.isWhitespace() }.coerceAtLeast(1)
        val letters = normalized.filter { it.isLetter() }
        val uppercaseRatio = if (letters.isEmpty()) {
            0.0
        } else {
            letters.count { it.isUpperCase() }.toDouble() / letters.length
        }

        // Mostly symbols, symbols only, or long shouting text counts as spam.
        if (
            symbolRatio > 0.6 && normalized.length > 8 ||
            letters.isEmpty() && symbolCount > 12 ||
            normalized.length > 30 && letters.length >= 20 && uppercaseRatio > 0.8
        ) {
            return MessageSafetyResult(normalized, MessageSafetyIssue.SymbolSpam)
        }

        // A single link is allowed; two or more link starts are rejected.
        if (phonePattern.containsMatchIn(normalized) || externalLinkPattern.findAll(normalized).count() > 1) {
            return MessageSafetyResult(normalized, MessageSafetyIssue.PrivateContact)
        }

        return MessageSafetyResult(normalized)
    }

    /**
     * Resets the count whenever the character changes and stops as soon as a run exceeds
     * maximumAllowed.
     */
    private fun hasRepeatedCharacterRun(text: String, maximumAllowed: Int): Boolean {
        var previous: Char? = null
        var count = 0
        for (character in text) {
            count = if (character == previous) count + 1 else 1
            previous = character
            if (count > maximumAllowed) return true
        }
        return false
    }
}
