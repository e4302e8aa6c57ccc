/*
 * Holds top areas and interests; hasEnoughData is true when topArea or topInterest is non-null.
 */
package com.drarara.app.model

data class AudienceInsight(
    val topArea: String? = null,
    val topInterest: String? = null,
    val topAreas: List<String> = emptyList(),
    val topInterests: List<String> = emptyList(),
) {
    val hasEnoughData: Boolean get() = topArea != null || topInterest != null
}
