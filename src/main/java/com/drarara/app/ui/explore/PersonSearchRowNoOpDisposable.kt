/*
 * A DisposableEffect result whose disposal does nothing, for effects without cleanup.
 */
package com.drarara.app.ui.explore

import androidx.compose.runtime.DisposableEffectResult

internal class PersonSearchRowNoOpDisposable : DisposableEffectResult {
    override fun dispose() {}
}
