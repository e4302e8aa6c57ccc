/*
 * Normalizes search text and expands tokens into deduplicated, capped prefix lists, with
 * MAX_PREFIXES and MAX_PREFIX_LENGTH as the default limits.
 */
package com.drarara.app.model

object SearchNormalizer {
    const val MAX_PREFIXES = 80
    const val MAX_PREFIX_LENGTH = 20

    fun normalizeSearchInput(input: String): String = input.trim()
        .lowercase()
        .trimStart(*charArrayOf())
        .replace(Regex(""), " ")
        .replace(Regex(""), " ")
        .replace(Regex(""), " ")
        .trim()

    fun normalizeUsername(input: String): String = input.trim().lowercase().trimStart(*charArrayOf())

    fun tokenizeForSearch(text: String): List<String> =
        normalizeSearchInput(text)
            .split(*charArrayOf())
            .map(String::trim)
            .filter(String::isNotBlank)
            .distinct()

    fun buildSearchPrefixes(
        tokens: Iterable<String>,
        minimumPrefixLength: Int = 1,
        maxPrefixLength: Int = MAX_PREFIX_LENGTH,
        maxPrefixes: Int = MAX_PREFIXES,
    ): List<String> {
        // Minimum is clamped to at least 1 and maximum into minimum..20; a minimum above 20 makes
        // coerceIn throw IllegalArgumentException.
        val minimum = minimumPrefixLength.coerceAtLeast(1)
        val maximum = maxPrefixLength.coerceIn(minimum, 20)
        // Insertion-ordered set drops prefixes repeated across tokens while keeping shortest-first
        // order.
        val prefixes = linkedSetOf<String>()

        // Example with defaults: tokens "Café!" and "ca" clean to "café" and "ca", giving c, ca,
        // caf, café, since the second token's prefixes are duplicates.
        tokens.forEach { token ->
            val cleaned = token.trim()
                .lowercase()
                .filter { it.isLetterOrDigit() || it == '_' || it == '.' }
                .take(maximum)
            // Tokens shorter than the minimum after cleaning and truncation add nothing.
            if (cleaned.length < minimum) return@forEach

            for (length in minimum..cleaned.length) {
                prefixes += cleaned.take(length)
                // Returns as soon as the cap is reached, even mid-token; a cap of 0 or less still
                // yields one prefix.
                if (prefixes.size >= maxPrefixes) return prefixes.toList()
            }
        }

        return prefixes.toList()
    }
}
