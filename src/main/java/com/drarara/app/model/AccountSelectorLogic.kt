/*
 * Maps a dragged selector offset to an account type: offsets are clamped to ±170, an account is
 * chosen only at ±80 or beyond, and each account snaps to ±150.
 */
package com.drarara.app.model

object AccountSelectorLogic {
    const val MaxTrackOffset: Float = 170f
    const val SelectionThreshold: Float = 80f

    fun clampSelectorOffset(offset: Float): Float {
        return offset.coerceIn(-MaxTrackOffset, MaxTrackOffset)
    }

    fun accountForOffset(offset: Float): AccountType? {
        // Example: -90 gives LocalUser, 40 gives null, 80 gives Business.
        return when {
            offset <= -SelectionThreshold -> AccountType.LocalUser
            offset >= SelectionThreshold -> AccountType.Business
            else -> null
        }
    }

    fun snapOffsetFor(accountType: AccountType): Float {
        return when (accountType) {
            AccountType.LocalUser -> -150f
            AccountType.Business -> 150f
        }
    }
}
