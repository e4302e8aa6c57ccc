package com.drarara.app.ui.explore

// Default item key: items are not keyed.
internal object SuggestedSearchesNoKey : kotlin.jvm.functions.Function1<String, Nothing?> {
    /**
     * Returning null lets the lazy list fall back to position-based keys.
     */
    override fun invoke(suggestion: String): Nothing? = null
}
