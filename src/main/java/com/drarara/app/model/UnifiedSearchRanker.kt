/*
 * Ranks search-index entries for a query: rank normalizes the query, keeps only entries the
 * current user may see, and scores each one through score. It then sorts the scored entries, caps
 * the list and buckets it in a fixed group order. score returns null to drop an entry that matches
 * nothing; otherwise it adds type, location and recency bonuses to the entry's stored
 * rankingScore.
 */
package com.drarara.app.model

object UnifiedSearchRanker {
    /**
     * This is the fixed display order of groups. A group not listed here is left out of the
     * response, even if entries carry it.
     */
    private val groupOrder = listOf(
        UnifiedSearchGroup.People,
        UnifiedSearchGroup.ClubsAndGroups,
        UnifiedSearchGroup.PlacesAndCafes,
        UnifiedSearchGroup.Offers,
        UnifiedSearchGroup.Events,
        UnifiedSearchGroup.PostsAndFlash
    )

    fun rank(
        query: String,
        entries: Iterable<SearchIndexEntry>,
        context: UnifiedSearchContext
    ): UnifiedSearchResponse {
        // A leading @ after trimming switches to username mode, which keeps only User entries and
        // lowers the cap from 40 to 20.
        val isUsernameQuery = query.trim().startsWith("@")
        val normalizedQuery = if (isUsernameQuery) normalizeUsername(query) else normalizeSearchInput(query)
        // If the query normalizes to blank, an empty response comes back without any entry being
        // examined.
        if (normalizedQuery.isBlank()) {
            return UnifiedSearchResponse("", isUsernameQuery, emptyMap(), emptyList())
        }
        val terms = tokenizeForSearch(normalizedQuery)
        val ranked = entries
            .distinctBy { it.id }
            .asSequence()
            // Own and friends' entries are always visible; others only when searchable and public,
            // or private users who still accept friend requests.
            .filter { entry ->
                entry.ownerUid == context.currentUid ||
                    entry.ownerUid in context.friendUids ||
                    entry.isSearchable && (entry.visibility == "public" || (entry.type == SearchIndexType.User && entry.visibility == "private" && entry.allowFriendRequests))
            }
            .filter { entry -> !isUsernameQuery || entry.type == SearchIndexType.User }
            .mapNotNull { entry -> score(entry, normalizedQuery, terms, context)?.let { entry to it } }
            .sortedWith(compareByDescending<Pair<SearchIndexEntry, Int>> { it.second }.thenByDescending { it.first.updatedAtMillis }.thenBy { it.first.title.lowercase() })
            .map { it.first }
            .take(if (isUsernameQuery) 20 else 40)
            .toList()

        // Each bucket keeps its rank order. allResults is rebuilt from the buckets, so it follows
        // group order rather than pure score order.
        val grouped = groupOrder.mapNotNull { group ->
            val items = ranked.filter { it.group == group }
            if (items.isEmpty()) null else group to items
        }.toMap(mutableMapOf())
        return UnifiedSearchResponse(normalizedQuery, isUsernameQuery, grouped, grouped.values.flatten())
    }

    private fun score(
        entry: SearchIndexEntry,
        normalizedQuery: String,
        queryTokens: List<String>,
        context: UnifiedSearchContext
    ): Int? {
        val normalizedHandle = entry.handleNormalized.ifBlank { normalizeUsername(entry.handle) }
        val title = normalizeSearchInput(entry.title)
        val subtitle = normalizeSearchInput(entry.subtitle)
        val titleTerms = tokenizeForSearch(entry.title)
        val tagTerms = entry.tags.flatMap { tokenizeForSearch(it) }.distinct()
        val keywordTerms = (titleTerms + tokenizeForSearch(entry.subtitle) + entry.searchKeywords.flatMap { tokenizeForSearch(it) }).distinct()
        // A hit counts if any query token is an exact stored prefix, starts a title, subtitle or
        // keyword token, or starts the handle.
        val prefixMatch = queryTokens.any { q ->
            entry.searchPrefixes.contains(q) || keywordTerms.any { it.startsWith(q) } || normalizedHandle.startsWith(q)
        }
        val keywordContains = title.startsWith(normalizedQuery) || subtitle.contains(normalizedQuery)
        // An entry with no prefix hit, no title-start or subtitle-substring hit, and no exact
        // handle match is rejected.
        if (!prefixMatch && !keywordContains && normalizedHandle != normalizedQuery) return null

        var score = entry.rankingScore
        when (entry.type) {
            SearchIndexType.User -> {
                // The bonuses stack. An exact handle match also passes the handle-prefix check, so
                // a user passing all four checks gains 150+120+110+90 = 470.
                if (normalizedHandle.isNotBlank() && normalizedHandle == normalizedQuery) score += 150
                if (title.startsWith(normalizedQuery)) score += 120
                if (normalizedHandle.isNotBlank() && normalizedHandle.startsWith(normalizedQuery)) score += 110
                if (queryTokens.any { q -> titleTerms.any { it.startsWith(q) } }) score += 90
                // The friend and pending bonuses are independent, so a uid found in both sets
                // gains 40.
                if (entry.ownerUid in context.friendUids) score += 30
                if (entry.ownerUid in context.pendingFriendUids) score += 10
            }
            SearchIndexType.Post, SearchIndexType.Flash, SearchIndexType.Need -> {
                if (title.startsWith(normalizedQuery)) score += 60
                if (subtitle.startsWith(normalizedQuery)) score += 40
                if (queryTokens.any { q -> tagTerms.any { it.startsWith(q) } }) score += 30
            }
            else -> {
                if (title.startsWith(normalizedQuery)) score += 60
                if (prefixMatch) score += 40
            }
        }
        if (entry.city.equals(context.city, ignoreCase = true)) score += 20
        if (entry.neighborhood.isNotBlank() && entry.neighborhood.equals(context.neighborhood, ignoreCase = true)) score += 15
        // Small bonus for entries touched within the last week.
        val last = entry.updatedAtMillis.takeIf { it > 0 } ?: entry.createdAtMillis
        if (last > 0 && (context.nowMillis - last) <= 7L * 24 * 60 * 60 * 1000) score += 5
        return score
    }
}
