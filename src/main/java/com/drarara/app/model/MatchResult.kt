/*
 * Holds whether to show a match, its integer score and the reason.
 */
package com.drarara.app.model

data class MatchResult(
    val shouldShow: Boolean,
    val score: Int,
    val reason: String
)
