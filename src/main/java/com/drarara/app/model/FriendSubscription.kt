/*
 * Single-method handle returned by every observe method; as a fun interface, a lambda can
 * implement it.
 */
package com.drarara.app.model

fun interface FriendSubscription {
    fun remove()
}
