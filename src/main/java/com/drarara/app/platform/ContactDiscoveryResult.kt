package com.drarara.app.platform

import com.drarara.app.model.UserProfile

/**
 * One contact suggestion: a matched user to add, or an invite entry with no user.
 */
data class ContactDiscoveryResult(
    val id: String,
    val displayName: String,
    val matchedUser: UserProfile?,
    val relationship: ContactSuggestionState,
    val reason: String
)
