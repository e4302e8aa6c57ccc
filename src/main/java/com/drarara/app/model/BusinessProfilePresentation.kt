/*
 * Formats a public business handle, scores how complete a profile is as a percentage, and flags
 * posts whose text contains offer keywords.
 */
package com.drarara.app.model

import java.util.Locale

object BusinessProfilePresentation {
    fun visibleHandle(rawHandle: String): String {
        val cleaned = rawHandle
            .trim()
            .removePrefix("business@")
            .removePrefix("@")
        return if (cleaned.isBlank()) "@business" else "@$cleaned"
    }

    fun completionPercent(profile: BusinessProfile): Int {
        val checks = listOf(
            profile.businessName.isNotBlank(),
            profile.businessHandle.isNotBlank(),
            profile.category.isNotBlank(),
            profile.description.isNotBlank(),
            profile.city.isNotBlank(),
            profile.neighborhood.isNotBlank(),
            profile.openingHours.isNotBlank(),
            profile.services.any { it.isNotBlank() },
            !profile.showAddress || profile.publicAddress.isNotBlank(),
            profile.accountVerificationStatus.equals("Verified", ignoreCase = true)
        )
        // Ten equally weighted checks with integer division, so 7 passing gives 70; a hidden
        // address counts as complete.
        return checks.count { it } * 100 / checks.size
    }

    fun isOfferPost(post: PublicPost): Boolean {
        val searchableText = "${post.title} ${post.caption} ${post.tags.joinToString(" ")}"
            .lowercase(Locale.ROOT)
        // Case-insensitive substring match over title, caption and tags, so a keyword inside a
        // longer word also matches.
        return listOf("offer", "discount", "% off", "deal", "combo", "buy 1", "bogo")
            .any { searchableText.contains(it) }
    }
}
