/*
 * Bundles a smart search's normalized query, detected intent, optional top hit and grouped
 * results.
 */
package com.drarara.app.model

data class SmartSearchResponse(
    val normalizedQuery: String,
    val detectedIntent: SearchIntent,
    val topResult: UniversalSearchResult?,
    val groupedResults: Map<SearchResultGroup, List<UniversalSearchResult>>,
    val totalResultCount: Int
)
