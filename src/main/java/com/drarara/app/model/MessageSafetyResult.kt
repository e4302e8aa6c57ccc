/*
 * Holds the trimmed message text and the first rejection reason found; no reason means allowed.
 */
package com.drarara.app.model

data class MessageSafetyResult(
    val normalizedText: String,
    val issue: MessageSafetyIssue? = null
) {
    val isAllowed: Boolean get() = issue == null
}
