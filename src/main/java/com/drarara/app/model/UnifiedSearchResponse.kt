/*
 * As built by UnifiedSearchRanker.rank, allResults is the grouped lists joined in group order.
 */
package com.drarara.app.model

data class UnifiedSearchResponse(
    val normalizedQuery: String,
    val isUsernameQuery: Boolean,
    val groupedResults: Map<UnifiedSearchGroup, List<SearchIndexEntry>>,
    val allResults: List<SearchIndexEntry>
)
