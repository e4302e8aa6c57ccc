package com.drarara.app.ui.event

/**
 * Ignores its argument and always returns null; Nothing? allows no other value.
 */
object EventInviteListDefaultLambda : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
