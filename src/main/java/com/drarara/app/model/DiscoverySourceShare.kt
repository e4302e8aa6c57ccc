/*
 * Pairs a BusinessAnalyticsSource with its count and its share as a whole-number percent.
 */
package com.drarara.app.model

data class DiscoverySourceShare(
    val source: BusinessAnalyticsSource,
    val count: Int,
    val percent: Int,
)
