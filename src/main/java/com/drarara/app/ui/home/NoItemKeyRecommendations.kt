package com.drarara.app.ui.home

// Default content type for the recommendation items: always null.
object NoItemKeyRecommendations : (Any?) -> Any? {
    override fun invoke(
        item: Any?
    ): Any? {
        return null
    }
}
