package com.drarara.app.ui.home

import kotlin.jvm.internal.Lambda

// Default content type for lazy items: none
private object EditorialFlashNullMapper : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every item shares one null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
