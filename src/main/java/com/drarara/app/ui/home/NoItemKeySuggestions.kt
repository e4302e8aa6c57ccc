package com.drarara.app.ui.home

// Default content type for the contact suggestion items: always null.
object NoItemKeySuggestions : (Any?) -> Any? {
    override fun invoke(
        item: Any?
    ): Any? {
        // One shared null type lets all items reuse compositions.
        return null
    }
}
