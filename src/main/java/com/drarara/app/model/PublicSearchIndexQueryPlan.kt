/*
 * Describes one public search index query: equalityFilters always require isSearchable true and
 * visibility "public", add a type match only when typeFilter is set, and prefixes are matched in
 * searchPrefixes.
 */
package com.drarara.app.model

internal data class PublicSearchIndexQueryPlan(
    val feature: String,
    val queryType: String,
    val normalizedQuery: String,
    val debugNormalizedQuery: String,
    val prefix: String,
    val typeFilter: SearchIndexType?,
    val limit: Long
) {
    val equalityFilters: Map<String, Any>
        get() = buildMap {
            put("isSearchable", true)
            put("visibility", "public")
            typeFilter?.let { put("type", it.firestoreValue) }
        }
    val arrayContainsField: String
        get() = "searchPrefixes"
}
