/*
 * Issues numbered tokens for search queries. accepts takes a token only if it is the newest issued
 * and its normalized query still matches.
 */
package com.drarara.app.model

class LatestSearchRequestTracker {
    private var latestId: Long = 0

    fun next(query: String): SearchRequestToken {
        latestId += 1
        return SearchRequestToken(id = latestId, normalizedQuery = normalizeSearchInput(query))
    }

    fun accepts(token: SearchRequestToken, currentQuery: String): Boolean =
        token.id == latestId && token.normalizedQuery == normalizeSearchInput(currentQuery)
}
