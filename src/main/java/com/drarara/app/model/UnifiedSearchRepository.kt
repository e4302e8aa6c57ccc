/*
 * Callback-based search contract: results go to onResult and failure messages go to onError, which
 * ignores them by default.
 */
package com.drarara.app.model

interface UnifiedSearchRepository {
    fun search(
        query: String,
        context: UnifiedSearchContext,
        scope: UnifiedSearchScope = UnifiedSearchScope.All,
        onResult: (UnifiedSearchResponse) -> Unit,
        onError: (String) -> Unit = {}
    )

    fun repairVisibleSearchIndex(
        profile: UserProfile,
        onResult: (SearchRepairResult) -> Unit
    )
}
