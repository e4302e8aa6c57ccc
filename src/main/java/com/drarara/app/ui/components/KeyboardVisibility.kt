/*
 * Reports whether the on-screen keyboard is showing by reading the bottom inset of the IME window;
 * any positive inset counts as visible.
 */
package com.drarara.app.ui.components

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity

@Composable
fun rememberKeyboardVisible(): Boolean {
    val density = LocalDensity.current
    val imeBottom = WindowInsets.ime.getBottom(density)
    return imeBottom > 0
}
