/*
 * Turns a per-profile content-type function into the index-based lookup a lazy list takes, by
 * reading the profile at that index.
 */
package com.drarara.app.ui.home

import com.drarara.app.model.UserProfile

class RecommendationContentTypeLookup(
    private val contentType: (UserProfile) -> Any?,
    private val items: List<UserProfile>
) : (Int) -> Any? {
    override operator fun invoke(
        index: Int
    ): Any? {
        return this.contentType.invoke(this.items.get(index))
    }
}
