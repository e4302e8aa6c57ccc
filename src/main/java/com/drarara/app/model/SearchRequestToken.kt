/*
 * Pairs a numeric request id with the normalized query it carries.
 */
package com.drarara.app.model

data class SearchRequestToken(
    val id: Long,
    val normalizedQuery: String,
)
