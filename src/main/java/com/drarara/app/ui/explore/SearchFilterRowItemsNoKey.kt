package com.drarara.app.ui.explore

// Default item key: items are not keyed.
internal object SearchFilterRowItemsNoKey : kotlin.jvm.functions.Function1<SmartFilter, Nothing?> {
    /**
     * Returning null lets the lazy list fall back to position-based keys.
     */
    override fun invoke(filter: SmartFilter): Nothing? = null
}
