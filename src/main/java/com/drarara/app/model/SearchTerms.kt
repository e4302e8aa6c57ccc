/*
 * Holds whole-keyword and prefix lists for search together.
 */
package com.drarara.app.model

data class SearchTerms(
    val keywords: List<String>,
    val prefixes: List<String>,
)
