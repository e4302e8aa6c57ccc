/*
 * Pairs a need card and its match result with its original position.
 */
package com.drarara.app.model

internal data class IndexedMatch(
    val card: NeedCard,
    val result: MatchResult,
    val originalIndex: Int
)
