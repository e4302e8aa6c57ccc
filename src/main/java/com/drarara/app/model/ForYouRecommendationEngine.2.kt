package com.drarara.app.model

private fun DiscoveryPost.recommendationTokens(): Set<String> =
    (
        tags +
            listOf(
                type.label,
                title,
                caption,
                city,
                neighborhood,
            )
        )
        .flatMap { value -> tokens(value) }
        .toSet()

/**
 * First token of the first tag, or the lowercased type name when there are no usable tags.
 */
private fun DiscoveryPost.primaryCategory(): String =
    tags.firstOrNull()?.let { tokens(it) }?.firstOrNull() ?: type.name.lowercase()

/**
 * Substring match in either direction, so "art" matches "party".
 */
private fun String.matchesInterest(other: String): Boolean =
    this == other || contains(other) || other.contains(this)

/**
 * Lowercases, turns anything outside a-z, 0-9 and space into a space, and keeps pieces of two or
 * more characters, e.g. "Café-Bar" gives caf, bar.
 */
private fun tokens(value: String): List<String> =
    value.lowercase()
        .replace(Regex("[^a-z0-9 ]"), " ")
        .split(" ")
        .map { it.trim() }
        .filter { it.length >= 2 }
