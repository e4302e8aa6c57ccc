package com.drarara.app.model

/**
 * Single-character pieces are dropped. Example: "Café & Bar" cleans to "caf bar" and gives ["caf",
 * "bar"].
 */
fun String.toSearchTokens(): List<String> =
    cleanSearchText(this)
        .split(" ", "-", "'", "&", "_")
        .map { it.trim() }
        .filter { it.length > 1 }

/**
 * Only lowercase ASCII letters, digits and @ _ % ' - and space survive. Any other run of
 * characters becomes one space, so accented letters split words.
 */
internal fun cleanSearchText(text: String): String =
    text.lowercase()
        .replace(Regex("[^a-z0-9@_&% '\\-]+"), " ")
        .replace("&", " ")
        .replace(Regex("\\s+"), " ")
        .trim()

/**
 * An empty token list never matches.
 */
internal fun String.fuzzyContainsAll(tokens: List<String>): Boolean =
    tokens.isNotEmpty() && tokens.all { fuzzyContains(this, it) }

internal fun String.fuzzyContainsAny(tokens: List<String>): Boolean =
    tokens.any { fuzzyContains(this, it) }

private fun fuzzyContains(thisString: String, token: String): Boolean {
    if (thisString.contains(token)) return true
    // Tokens under 5 characters must appear as exact substrings. Longer ones may also match a
    // whole word of 5 or more characters within one edit.
    if (token.length < 5) return false
    return thisString.split(" ", "-", "_").any { word ->
        word.length >= 5 && oneEditAway(word, token)
    }
}

// True when the two strings differ by at most one insertion, deletion or substitution.
private fun oneEditAway(left: String, right: String): Boolean {
    // A length gap over 1 already needs at least two edits.
    if (kotlin.math.abs(left.length - right.length) > 1) return false
    var leftIndex = 0
    var rightIndex = 0
    var edits = 0
    while (leftIndex < left.length && rightIndex < right.length) {
        if (left[leftIndex] == right[rightIndex]) {
            leftIndex++
            rightIndex++
            continue
        }
        edits++
        if (edits > 1) return false
        when {
            // Unequal lengths skip a character in the longer string, which is a deletion. Equal
            // lengths advance both, which is a substitution.
            left.length > right.length -> leftIndex++
            right.length > left.length -> rightIndex++
            else -> {
                leftIndex++
                rightIndex++
            }
        }
    }
    // Characters left at the end count as edits, so "cafes" against "cafe" ends with one leftover
    // and passes.
    edits += (left.length - leftIndex) + (right.length - rightIndex)
    return edits <= 1
}

/**
 * All fields are joined into one string so a token can match any of them.
 */
private fun BusinessCard.searchBlob(): String =
    cleanSearchText(
        listOf(
            businessName,
            derivedBusinessHandle(),
            category,
            title,
            description,
            offer,
            city,
            neighborhood,
            address,
            createdAtLabel
        ).joinToString(" ")
    )

private fun Club.searchBlob(): String =
    cleanSearchText(
        listOf(
            name,
            category,
            description,
            city,
            neighborhood,
            rangeLabel
        ).joinToString(" ")
    )

/**
 * Null fields are dropped before joining.
 */
private fun LocalMoment.searchBlob(): String =
    cleanSearchText(
        listOfNotNull(
            text,
            placeName,
            city,
            neighborhood,
            category.label,
            authorName,
            authorUsername
        ).joinToString(" ")
    )

private fun NeedCard.searchBlob(): String =
    cleanSearchText(
        listOf(
            title,
            description,
            category,
            city,
            neighborhood,
            creatorName,
            rangeLabel,
            timeLabel,
            actionLabel,
            audienceType,
            targetCity,
            targetNeighborhood,
            targetInterest
        ).joinToString(" ")
    )
