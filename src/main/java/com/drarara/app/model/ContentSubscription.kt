/*
 * Handle whose remove call stops a live content listener.
 */
package com.drarara.app.model

fun interface ContentSubscription {
    fun remove()
}
