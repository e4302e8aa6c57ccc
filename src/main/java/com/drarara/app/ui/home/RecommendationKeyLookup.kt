/*
 * Turns a per-profile key function into the index-to-key lookup a lazy list takes, via the profile
 * at that index.
 */
package com.drarara.app.ui.home

import com.drarara.app.model.UserProfile

class RecommendationKeyLookup(
    private val key: (UserProfile) -> Any,
    private val items: List<UserProfile>
) : (Int) -> Any {
    override operator fun invoke(
        index: Int
    ): Any {
        return this.key.invoke(this.items.get(index))
    }
}
