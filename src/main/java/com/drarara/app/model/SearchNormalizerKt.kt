/*
 * Top-level wrappers forwarding to SearchNormalizer; this buildSearchPrefixes exposes only the
 * minimum, so length and count caps stay at 20 and 80.
 */
@file:JvmName("SearchNormalizerKt")

package com.drarara.app.model

fun normalizeSearchInput(input: String): String = SearchNormalizer.normalizeSearchInput(input)

fun tokenizeForSearch(text: String): List<String> = SearchNormalizer.tokenizeForSearch(text)

fun buildSearchPrefixes(
    tokens: Iterable<String>,
    minimumPrefixLength: Int = 1,
): List<String> = SearchNormalizer.buildSearchPrefixes(tokens, minimumPrefixLength)
