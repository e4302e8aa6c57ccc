/*
 * Singleton one-argument function that ignores its argument and returns null for every input.
 */
package com.drarara.app.ui.hub

import kotlin.jvm.internal.Lambda

object ChatHubNullContentType: Lambda<Nothing?>(1), (Any?) -> Nothing? {
    @Suppress("UNUSED_ANONYMOUS_PARAMETER")
    public override fun invoke(item: Any?): Nothing? = null
}
