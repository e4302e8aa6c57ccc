package com.drarara.app.model

/**
 * Handle for one active observation started by a ContentRepository observe call.
 */
interface ContentSubscription {
    fun remove()
}
